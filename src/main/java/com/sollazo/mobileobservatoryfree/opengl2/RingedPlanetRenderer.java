package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;

/**
 * A planet with rings (Saturn): the planet as PlanetRenderer2 draws it, and the rings as a flat
 * annulus in its equator plane, lit from both sides. The ring texture is computed from the
 * rings' radii (km): C ring 74,658-92,000, B ring 92,000-117,580, Cassini division to 122,170,
 * A ring 122,170-136,775 (Encke gap at 133,590), in units of Saturn's equatorial radius 60,268 km.
 */
public class RingedPlanetRenderer extends PlanetRenderer2 {

	/**
	 * buildRing divides by this, so the rings scale with radius: the inner edge is 74658 / 60268 ≈
	 * 1.24 radii and the outer edge ≈ 2.27.
	 */
	private static final float PLANET_RADIUS_KM = 60268.0f;
	private static final float INNER_KM = 74658.0f;
	private static final float OUTER_KM = 136775.0f;
	private static final int SEGMENTS = 180;

	// the rings' strip, drawn with the planet's program; made by onLinked, which runs in the super constructor
	// before this class's field initializers, so it has no initializer
	private BaseLayerRenderer rings;
	/**
	 * draw skips the rings until buildRing has filled the strip.
	 */
	private boolean ringsBuilt;

	public RingedPlanetRenderer(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		super(body, context, computed, baseScale, scale, highQuality);
		// rings exists here because onLinked made it during the super constructor; the mesh is
		// built before the texture.
		buildRing();
		rings.textureIds[0] = TexturedQuadRenderer.loadTextureFromBitmap(createRingBitmap());
		rings.setColor(new float[] { 0.95f, 0.88f, 0.74f, 1.0f });
	}

	/** Opacity of the rings at distance r (km) from the planet's centre. */
	static float ringOpacity(float r) {
		// Zero outside the annulus; each later test relies on the ones before it having ruled out
		// smaller radii.
		if (r < INNER_KM || r > OUTER_KM) return 0.0f;
		if (r < 92000.0f) return 0.25f;            // C ring, faint
		if (r < 117580.0f) return 0.9f;            // B ring, the densest
		if (r < 122170.0f) return 0.08f;           // Cassini division
		// Checked after the Cassini test, so the gap lies inside the A ring. It is 322 km wide,
		// about 1.3 texels of the 243 km each texel covers.
		if (r > 133423.0f && r < 133745.0f) return 0.1f; // Encke gap
		return 0.6f;                               // A ring
	}

	private static Bitmap createRingBitmap() {
		final int width = 256;
		Bitmap bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			// Sampled at texel centres: x = 0 gives 74658 + 62117 × 0.5 / 256 ≈ 74779 km.
			float r = INNER_KM + (OUTER_KM - INNER_KM) * (x + 0.5f) / width;
			int a = Math.round(255 * ringOpacity(r));
			// Only alpha varies; the RGB stays white, so the colour comes from the tint set with
			// rings.setColor.
			bitmap.setPixel(x, 0, (a << 24) | 0x00ffffff);
		}
		return bitmap;
	}

	/** The annulus as a triangle strip in the planet's equator plane (y = 0), in mesh units. */
	private void buildRing() {
		float inner = radius * INNER_KM / PLANET_RADIUS_KM;
		float outer = radius * OUTER_KM / PLANET_RADIUS_KM;
		// SEGMENTS + 1 pairs of inner and outer vertices; the last pair repeats the first to close
		// the strip, which gives 362 vertices.
		float[] v = new float[(SEGMENTS + 1) * 2 * 3];
		float[] n = new float[(SEGMENTS + 1) * 2 * 3];
		float[] t = new float[(SEGMENTS + 1) * 2 * 2];
		for (int i = 0; i <= SEGMENTS; i++) {
			double a = 2.0 * Math.PI * i / SEGMENTS;
			float s = (float) Math.sin(a), c = (float) Math.cos(a);
			int k = i * 2;
			v[k * 3] = inner * s;       v[k * 3 + 1] = 0; v[k * 3 + 2] = inner * c;
			v[k * 3 + 3] = outer * s;   v[k * 3 + 4] = 0; v[k * 3 + 5] = outer * c;
			// Normals point along +y, the ring's pole; their x and z entries stay 0.
			n[k * 3 + 1] = 1.0f;        n[k * 3 + 4] = 1.0f;
			// u runs from 0 at the inner edge to 1 at the outer edge; v 0.5 samples the bitmap's
			// single row.
			t[k * 2] = 0.0f;            t[k * 2 + 1] = 0.5f;
			t[k * 2 + 2] = 1.0f;        t[k * 2 + 3] = 0.5f;
		}
		rings.setMesh(v, n, t);
		ringsBuilt = true;
	}

	@Override
	public void onLinked(int programId) {
		super.onLinked(programId);
		// onLinked can run again on relinking; the existing strip keeps its mesh and texture, and
		// only its handles are refreshed.
		if (rings == null) {
			rings = new BaseLayerRenderer();
		}
		rings.initHandles(programId);
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		// buildRing reads radius, so the strip is rebuilt after super.setScale.
		buildRing();
	}

	@Override
	public void setMatrices(float[] viewMatrix, float[] projectionMatrix, float[] lightPos, float[] eyePosition) {
		super.setMatrices(viewMatrix, projectionMatrix, lightPos, eyePosition);
		rings.setViewMatrix(viewMatrix);
		rings.setProjectionMatrix(projectionMatrix);
		rings.setLightPosition(lightPos);
		rings.setColorMask(eyePosition);
		// modelMatrix holds the planet's position and pole once super.draw has run
		rings.setModelMatrix(modelMatrix);
	}

	@Override
	public void draw(boolean doUpdate, float[] eyePosition, double planeOfSkyFieldOfView, ObjectFinder finder, boolean isFocused) {
		super.draw(doUpdate, eyePosition, planeOfSkyFieldOfView, finder, isFocused);
		if (!doUpdate || !ringsBuilt) {
			return;
		}
		GLES20.glUseProgram(programId);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// No culling, so the ring shows from both sides of its plane; the depth test lets the
		// planet hide the ring's far part.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		rings.drawStrip((SEGMENTS + 1) * 2);
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}
