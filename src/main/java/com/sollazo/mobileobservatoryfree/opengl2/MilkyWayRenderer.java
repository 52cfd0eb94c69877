package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;

/**
 * The Milky Way behind the solar system: an equatorial map of the sky on the inside of a sphere
 * around the eye, drawn with the sky's view matrix (rotation only) and without depth, so that it
 * stays at infinity. The map's equator is tilted against the ecliptic (the scene's x-z plane) by
 * the obliquity, about the vernal equinox direction (the scene's z axis).
 */
public class MilkyWayRenderer extends PlanetRenderer2 {

	/** Obliquity of the ecliptic, J2000, degrees. */
	static final float OBLIQUITY_DEGREES = 23.4393f;

	/**
	 * Alpha source for dimming: draw takes the mesh's alpha from here each frame, so halving never
	 * compounds over frames.
	 */
	private final float[] skyColor;
	private final int textureResource;

	public MilkyWayRenderer(Context context, boolean computed, float radiusFactor, boolean reducedSize) {
		this(context, computed, radiusFactor, reducedSize, R.drawable.milkyway_visible_huge3, new float[] { 0.7f, 0.7f, 0.75f, 1.0f });
	}

	MilkyWayRenderer(Context context, boolean computed, float radiusFactor, boolean reducedSize, int textureResource, float[] color) {
		this.context = context;
		this.visible = computed;
		this.textureResource = textureResource;
		this.skyColor = color;
		init(reducedSize);
		bindAttributes(new String[] { "a_Position", "a_Normal", "a_TexCoordinate" });

		// The map is decoded at its own pixel size, not scaled to the screen density.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureResource, options);
		radius = radiusFactor;
		// 60x60 segments, or 30x30 for the reduced size; the sphere's radius is radiusFactor.
		sphere.initMesh(reducedSize ? 30 : 60, reducedSize ? 30 : 60, radiusFactor, 1.0f, true, new Bitmap[] { bitmap });
		// seen from inside: cull the outer faces
		sphere.setCullFace(GLES20.GL_FRONT);
		// the mesh gets its own copy: draw() changes its alpha when the view is dimmed
		sphere.setColor(color.clone());
	}

	@Override
	public String getFragmentSource() {
		return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_emission);
	}

	@Override
	public void draw(boolean doUpdate, float[] eyePosition, double planeOfSkyFieldOfView, ObjectFinder finder, boolean isFocused) {
		// Without an update nothing is drawn and no GL state is touched.
		if (!doUpdate) {
			return;
		}
		GLES20.glUseProgram(programId);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Additive blending, with depth writes off, so the map only adds light and bodies drawn
		// later are never hidden by it.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

		float[] color = sphere.color;
		// Taken from skyColor, not from the mesh colour, so dimmed always means exactly half.
		color[3] = dimmed ? skyColor[3] * 0.5f : skyColor[3];

		Matrix.setIdentityM(modelMatrix, 0);
		// rotateM post-multiplies, so vertices get the 180 degree turn about y first and the tilt
		// about z second.
		Matrix.rotateM(modelMatrix, 0, -OBLIQUITY_DEGREES, 0.0f, 0.0f, 1.0f);
		// the map is centred on 12h right ascension
		Matrix.rotateM(modelMatrix, 0, 180.0f, 0.0f, 1.0f, 0.0f);
		sphere.setModelMatrix(modelMatrix);
		sphere.draw();

		// Restores the depth and blend state that later renderers expect.
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}
}
