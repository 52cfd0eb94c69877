/*
 * Draws one celestial body as a lit, textured sphere, with an optional halo sprite, a name label
 * and an orbit line, and computes where the body falls on screen. Per frame, updatePosition turns
 * ephemeris output into worldPosition and the pole orientation, updateEyeDistance sets distance,
 * and draw builds the model matrix, draws the sphere and then calls computeScreenPosition, which
 * depends on that distance. Orbit points come either from a resource in the constructor or from
 * OrbitLoadTask on a background thread when the body is selected. Positions and radii share one
 * scene unit: kilometres times 1e-5.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.AsyncTask;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.OrbitLoader;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.Interpolation;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.util.List;

public class PlanetRenderer2 extends ShaderProgram {

	/**
	 * Flattened xyz triples for the orbit line, already in the same y, z, x axis order as
	 * worldPosition.
	 */
	float[] orbitVertices;
	protected OrbitLoadTask orbitTask;
	float rotationDegrees = 0.0f;
	StarFieldRenderer halo;
	protected Context context;
	protected boolean visible = true;
	CelestialBody planet;
	float radius;
	final BaseLayerRenderer sphere = new BaseLayerRenderer();
	private GLSurfaceView glView;
	final TexturedQuadRenderer label = new TexturedQuadRenderer();
	private float viewWidth, viewHeight;
	int mode;
	Vector3 position;
	Vector3 parentPosition;
	private int labelTexture = 0;
	boolean focused = false;
	/**
	 * Filled by computeScreenPosition: pixel x, pixel y from the top, distance signed by the view
	 * direction, and apparent size in pixels.
	 */
	protected final float[] screenCoords = new float[4];
	protected boolean showHalo = false;
	private boolean loadingOrbit = false;
	private final int[] viewport = { 0, 0, 0, 0 };
	LineRenderer ring;
	Vector3 lastPosition;
	OrbitLoader orbitPath;

	/**
	 * Scene position in GL axis order: Vector3 y, z and x go to slots 0, 1 and 2.
	 */
	final double[] worldPosition = { 0, 0, 0 };
	
	PlanetRenderer2() {
	}

	/**
	 * When computed is false, the body also gets a label texture and a LineRenderer, and its orbit
	 * is read at once if it has an orbit resource; computed bodies get neither, so ring stays
	 * null.
	 */
	public PlanetRenderer2(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		this.context = context;
		this.planet = body;
		this.visible = computed;

		init(highQuality);

		// Initialize an array complete with attribute names which will be
		// bound to the indices of each attribute.
		final String[] attribNames = { "a_Position", "a_Normal", "a_TexCoordinate" };

		// Populate the attributeLocations with the indices of each
		// attribute.
		bindAttributes(attribNames);

		initSphere(context, scale, new Bitmap[] { ObjectCoordinatesManager.getInstance(context, parentBody).getOrLoadBitmap(context, body.getTextureName(), body.getTextureVariant(context)) });

		halo = new StarFieldRenderer(context, 1, scale);
		label.initShader(context);

		if (!computed) {
			createLabelTexture(context);

			ring = new LineRenderer(context);

			// Load the orbit from resources when the body has one.
			if (body.getOrbitResourceId() > 0) {
				orbitPath = new OrbitLoader();
				orbitPath.loadOrbitResource(context, body.getOrbitResourceId());

				List<Vector3> list = orbitPath.getPoints();

				int step = 1;
				// With step 1 this holds exactly three floats per point.
				orbitVertices = new float[(list.size() * 3) / step];

				int j = 0;
				for (int i = 0; i < list.size(); i++)
				{
					Vector3 pos = list.get(i);
					if (i % step != 0)
						continue;
					
					// Radius in AU becomes kilometres (1.495978707e8 km per AU) and then scene
					// units; setRadius changes the loader's point in place.
					pos.setRadius((float) (pos.getRadius() * 1.495978707e8 * 1.0e-5 * 1.0));
					
					lastPosition = pos.toCartesian();
					orbitVertices[j++] = (float) lastPosition.y;
					orbitVertices[j++] = (float) lastPosition.z;
					orbitVertices[j++] = (float) lastPosition.x;
				}

				ring.setVertices(orbitVertices);
			}
		}
	}

	public float getRadius() {
		return radius;
	}

	public float[] getScreenPosition() {
		return screenCoords;
	}

	public CelestialBody getObject() {
		return planet;
	}

	/**
	 * Does nothing if orbitPosition is null; otherwise it expects longitude and latitude in
	 * degrees, which updatePosition provides through toDegrees.
	 */
	void applyOrbitRotation() {
		if (orbitPosition == null)
			return;

		// Rotate about the y axis by the pole's longitude.
		Matrix.rotateM(modelMatrix, 0, (float) orbitPosition.getLongitude(), 0.0f, 1.0f, 0.0f);

		// Tilt about the x axis by the pole's co-latitude.
		Matrix.rotateM(modelMatrix, 0, (float) (90.0f - orbitPosition.getLatitude()), 1.0f, 0.0f,
				0.0f);
	}

	/** Distance from the viewer eye to this renderer object. **/
	float distance;

	/**
	 * Builds the orbit trail for the current planet and parentBody off the UI thread; the vertex
	 * array is handed to ring only in onPostExecute, which runs on the UI thread.
	 */
	protected class OrbitLoadTask extends AsyncTask<Void, Void, Integer> {
		final OrbitLoader loader = new OrbitLoader();
		float[] mOrbitVertices;

		protected OrbitLoadTask() {
			// Set when the task is created, so drawOrbit stops drawing the old line right away,
			// before the background work starts.
			loadingOrbit = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Heavy processing occurs when building the orbit (interpolating
			// ephemeris), so it runs on a background thread.
			loader.buildTrail(planet, parentBody);

			List<Vector3> list = loader.getPoints();
			
			int step = 1;
			// The arrays are local to the task, so a cancelled task never touches orbitVertices.
			mOrbitVertices = new float[(list.size() * 3) / step];

			int j = 0;
			for (int i = 0; i < list.size(); i++)
			{
				Vector3 pos = list.get(i);
				if (i % step != 0)
					continue;
				
				pos.setRadius((float) (pos.getRadius() * 1.495978707e8 * 1.0e-5));
				
				// Writes the shared lastPosition field from the background thread.
				lastPosition = pos.toCartesian();						
				
				mOrbitVertices[j++] = (float) lastPosition.y;
				mOrbitVertices[j++] = (float) lastPosition.z;
				mOrbitVertices[j++] = (float) lastPosition.x;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A cancelled task skips the vertex copy but still clears loadingOrbit and asks for a
			// redraw; requestRender needs setView to have been called first.
			if (!this.isCancelled()) {
				orbitVertices = new float[mOrbitVertices.length];
				System.arraycopy(mOrbitVertices, 0, orbitVertices, 0, mOrbitVertices.length);

				ring.setVertices(orbitVertices);
			}
			loadingOrbit = false;
			glView.requestRender();
		}

		@Override
		protected void onCancelled() {
		}
	}

	public void setSurfaceSize(float width, float height) {
		viewWidth = width;
		viewHeight = height;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setView(GLSurfaceView view) {
		glView = view;
	}

	/**
	 * Only an existing ring is highlighted, and an orbit load starts only when the body gains
	 * focus, so computed bodies never load one.
	 */
	public void setSelected(boolean focused) {
		this.focused = focused;

		if (ring != null) {
			ring.setHighlighted(focused);

			if (focused) 
				startOrbitLoad();
		}
	}

	void setPosition(Vector3 position) {
		worldPosition[0] = position.y;
		worldPosition[1] = position.z;
		worldPosition[2] = position.x;
	}

	public void setScale(float scale) {
		initSphere(context, scale, null);
	}

	float scale;

	/**
	 * Example: a body with radiusKm 6371 and scale 100 gets a mesh radius of 6371 × 1e-5 × 100 =
	 * 6.371 scene units; bitmaps may be null, as setScale passes.
	 */
	void initSphere(Context context, float scale, Bitmap bitmaps[]) {
		this.scale = scale;
		final float rad = (float) (planet.getRadiusKm() * 1.0e-5 * scale);
		this.radius = rad;

		sphere.initMesh(100, 100, rad, planet.getAspect(), true, bitmaps);
	}

	public void setShowHalo(boolean showHalo) {
		this.showHalo = showHalo;
	}

	/**
	 * Keeps the caller's arrays and forwards the same modelMatrix array to sphere and label; draw
	 * refills that array each frame.
	 */
	public void setMatrices(float[] viewMatrix, float[] projectionMatrix, float[] lightPos, float[] colorMask) {
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projectionMatrix;

		// update matrices in models used in the planet renderer.
		sphere.setViewMatrix(viewMatrix);
		sphere.setProjectionMatrix(projectionMatrix);
		sphere.setLightPosition(lightPos);
		sphere.setColorMask(colorMask);
		
		sphere.setModelMatrix(modelMatrix);

		if (halo != null)
			halo.setMatrices(viewMatrix, projectionMatrix);

		label.setViewMatrix(viewMatrix);
		label.setProjectionMatrix(projectionMatrix);
		label.setModelMatrix(modelMatrix);

		if (ring != null)
			ring.setMatrices(viewMatrix, projectionMatrix);
	}

	/**
	 * Requires ring to be non-null; an older task still running is cancelled before a new one
	 * starts.
	 */
	protected void startOrbitLoad() {
		// do nothing if there is already orbit loaded.
		if (ring.isLoaded()) {
			return;
		}

		if (orbitTask != null) {
			orbitTask.cancel(true);
		}

		orbitTask = new OrbitLoadTask();
		orbitTask.execute();
	}

	/**
	 * Computes the screen (pixel) coordinates of this object into
	 * screenCoords: [0] = x, [1] = y, [2] = distance signed by the view
	 * direction, [3] = apparent size.
	 * 
	 * @param eyePos
	 *            the eye position.
	 * @param fov
	 *            the field of view in degrees.
	 * @param scaling
	 *            scaling of the drawn sphere.
	 */
	void computeScreenPosition(float[] eyePos, double fov, float scaling) {
		// The shorter side of the view sets the pixel scale.
		float len = viewHeight;
		if (viewHeight > viewWidth)
			len = viewWidth;
		// Degrees become radians. Example: a 1000 px short side, fov 90 and scaling 1 give 1000 /
		// tan(45°) = 1000, and a distance of 10 turns that into an apparent size of 100 px;
		// distance must already be set by updateEyeDistance.
		double scale1 = len / Math.tan(0.5 * fov * 0.017453292519943295) * scaling;

		scale1 /= distance;

		// Only width and height are set; the viewport origin stays at 0, 0.
		viewport[2] = (int) viewWidth;
		viewport[3] = (int) viewHeight;

		double[] viewVector = NewSolarSystemOpenGLView.getViewVector();
		// Dot product of the view direction with the eye-to-body vector: positive when the body
		// lies ahead of the eye, negative when it is behind.
		double dotz = viewVector[0]
				* (worldPosition[0] - eyePos[0])
				+ viewVector[1]
				* (worldPosition[1] - eyePos[1])
				+ viewVector[2]
				* (worldPosition[2] - eyePos[2]);

		GLU.gluProject((float) worldPosition[0], (float) worldPosition[1],
				(float) worldPosition[2], viewMatrix, 0, projectionMatrix, 0, viewport, 0, screenCoords, 0);

		// Flip y so that it counts from the top of the view.
		screenCoords[1] = viewHeight - screenCoords[1];
		// The sign lets callers tell bodies behind the eye from those in front.
		screenCoords[2] = (float) (distance * Math.signum(dotz));
		screenCoords[3] = (float) scale1;
	}

	@Override
	public String getFragmentSource() {
		return ShaderSourceReader.readRawResource(context,
				R.raw.per_pixel_fragment_shader_tex_and_light);
	}

	@Override
	public String getVertexSource() {
		return ShaderSourceReader.readRawResource(context,
				R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	@Override
	public void onLinked(int programId) {
		sphere.initHandles(programId);
	}

	/**
	 * Straight-line distance from the eye to the body in scene units; computeScreenPosition,
	 * drawOrbit, drawHalo and getFade all read it.
	 */
	public void updateEyeDistance(float[] eyePos) {
		distance = Matrix.length(
				(float) (worldPosition[0] - eyePos[0]),
				(float) (worldPosition[1] - eyePos[1]),
				(float) (worldPosition[2] - eyePos[2])
				);
	}

	// temporary variable for setting orbit and spin matrix
	Vector3 orbitPosition = new Vector3();
	DatePosition parentBody;

	/**
	 * Sets parentBody, which OrbitLoadTask and setTexture then use. Mode 0 places the body at its
	 * scaled heliocentric position and turns the rotation pole by the 0.4093197 obliquity
	 * argument. Mode 1 uses the position from getPosition and takes the pole as it is. Any other
	 * mode leaves worldPosition unchanged but still updates the spin angle.
	 */
	public void updatePosition(DatePosition datePosition, double distScale) {
		if (planet == null)
			return;

		parentBody = datePosition.copy();
		position = planet.getPosition(datePosition);

		switch (mode) {
		case 0: // center around parent.
			parentPosition = planet.getHeliocentricPosition().copy();
			parentPosition.setRadius((float) (parentPosition.getRadius() * 1.495978707e8 * 1.0e-5 * distScale));
			lastPosition = parentPosition.toCartesian();
			setPosition(lastPosition);
			AstroMath.rotateByObliquity(planet.getRotationPole(), 0.4093197, orbitPosition);
			orbitPosition.toDegrees();
			break;
		case 1: // orbital
			Vector3 relPosition = position;
			// Changes the radius of the Vector3 returned by getPosition in place.
			relPosition.setRadius(relPosition.getRadius() * 1.495978707e8 * 1.0e-5 * distScale);
			lastPosition = relPosition.toCartesian();
			setPosition(lastPosition);

			// orbitPosition now refers to the object getRotationPole returned, so toDegrees acts
			// on that object.
			orbitPosition = planet.getRotationPole();
			orbitPosition.toDegrees();
		}

		rotationDegrees = (float) Math.toDegrees(planet.getRotationAngle());
	}

	/*
	 * Approximate overlap of this object's screen disc with the disc of
	 * another object.
	 */
	public double getSunOcclusion(PlanetRenderer2 other) {
		// Both renderers need computeScreenPosition to have run for the current frame; radii are
		// half of each apparent size.
		float otherX = other.getScreenPosition()[0];
		float otherY = other.getScreenPosition()[1];
		float otherRadius = other.getScreenPosition()[3] / 2;

		double d = Math.sqrt(Math.pow(otherX - screenCoords[0], 2) + Math.pow(otherY - screenCoords[1], 2));

		double overlap = DistanceMath.circleOverlapFraction(d, otherRadius, screenCoords[3] / 2);

		return overlap;
	}

	/**
	 * Renders the body's name into a transparent 512×64 bitmap, with the text 35 px high and its
	 * baseline at x 10, y 42, then uploads it as a texture.
	 */
	void createLabelTexture(Context context) {
		// Create an empty, mutable bitmap
		Bitmap bitmap = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_4444);
		// get a canvas to paint over the bitmap
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(0);

		final Drawable maskDrawable = context.getResources().getDrawable(
				R.color.transparent);

		maskDrawable.setBounds(0, 0, 512, 64);
		maskDrawable.draw(canvas);

		// Draw the text
		Paint textPaint = new Paint();
		textPaint.setTextSize(35);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0xff, 0xff, 0xff);

		// Text is drawn flipped vertically.
		canvas.save();
		// Mirrors about the bitmap's centre row (y 32), so the text keeps its place in the bitmap
		// while it is flipped.
		canvas.scale(1.0f, -1.0f, 256.0f, 32.0f);
		canvas.drawText(planet.getName(context), 10, 42, textPaint);
		canvas.restore();

		labelTexture = TexturedQuadRenderer.loadTextureFromBitmap(bitmap);
	}

	void drawLabel(float[] mvp, float alpha) {
		// A focused body's label uses 0.5 for both fade and align; other bodies use 1.
		float fade = 1.0f;
		if (focused)
			fade = 0.5f;

		float align = fade;
		label.drawLabel(planet.getName(context), (float) worldPosition[0], (float) worldPosition[1], (float) worldPosition[2], radius, distance, mvp, scale, labelTexture, 0.0f, 1.0f, align, fade, alpha);
	}

	public void drawOrbit() {
		// Draws only when no load is pending and ring has vertices, and only for a focused body or
		// one with a resource orbit.
		if (!loadingOrbit && ring.isLoaded() && (focused || planet.getOrbitResourceId() > 0)) {
			// Eye distance in AU (1495.978707 scene units per AU) is passed to clampedFraction
			// with bounds 0.1 and 0.3, and the result is multiplied by 0.3.
			float fade = Interpolation.clampedFraction((float)(distance/(1495.978707*1.0)), 0.1f, 0.3f) * 0.3f;
			
			boolean fullSphere = planet.getEventKind() <= 10;
			ring.setAlpha(fade);
			
			float radius2 = radius * 4.0f;
			
			ring.draw(fullSphere, radius2);
		}
	}

	// Render the planet
	public void draw(boolean doUpdate, float[] eyePosition, double planeOfSkyFieldOfView, ObjectFinder finder, boolean isFocused) {
		GLES20.glUseProgram(programId);

		// Enable depth testing
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Enable back-face culling.
		GLES20.glEnable(GLES20.GL_CULL_FACE);

		// rotateM post-multiplies, so each vertex gets the spin first, then the pole tilt, then
		// the translation to worldPosition.
		Matrix.setIdentityM(modelMatrix, 0);

		Matrix.translateM(modelMatrix, 0, (float) worldPosition[0],
				(float) worldPosition[1], (float) worldPosition[2]);

		// Orient the planet's rotation axis.
		applyOrbitRotation();
		// Rotate the planet about its axis.
		Matrix.rotateM(modelMatrix, 0, rotationDegrees + 180.0f, 0.0f, 1.0f, 0.0f);

		// When doUpdate is false the sphere is not drawn, but screen position, halo and label are
		// still handled.
		if (doUpdate) {
			sphere.draw();
		}
		
		computeScreenPosition(eyePosition, planeOfSkyFieldOfView, sphere.getScaling());

		drawHalo(eyePosition);

		if (isFocused)
			drawLabel(eyePosition, getFade());
	}

	protected void drawHalo(float[] eyePosition) {
		if (showHalo && halo != null) {
			// Halo only for bodies under 50 px across. Alpha is 1 at 20 px, 0.5 at 35 px and 0 at
			// 50 px, and rises above 1 below 20 px.
			if (screenCoords[3] < 50.0f) {
				float alpha = Math.max(
						0.0f, 1.0f - (screenCoords[3] - 20.0f) / 30.0f);
				
				final double perihelionLengthAU = distance / 1495.978707;
				final double rmin = planet.getMinimumDistance()
						/ 1495.978707;
				final double earthDistanceAU = vectorLength(eyePosition)
						/ 1495.978707;

				// Heliocentric distance comes from parentPosition, which only mode 0 of
				// updatePosition sets; 3 is subtracted from the magnitude before it is passed to
				// the halo.
				float mag = (float) planet.getMagnitudeAt(parentPosition.getRadius() / 1495.978707, perihelionLengthAU, earthDistanceAU) - 3.0f;
				
				halo.setStarData(0, (float)worldPosition[0], (float)worldPosition[1], (float)worldPosition[2], mag, alpha);
				halo.draw();
			}
		}
	}

	public Vector3 getParentPosition() {
		return parentPosition;
	}

	/**
	 * Distance of the eye from the scene origin.
	 */
	protected double vectorLength(float[] eyePosition) {
		return Math.sqrt(Math.pow(eyePosition[0], 2) + Math.pow(eyePosition[1], 2) + Math.pow(eyePosition[2], 2));
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * A focused body always returns 1. Otherwise the eye distance in AU, less ten times the body's
	 * minimum distance in AU, is passed to clampedInverseFraction with bounds 10 and 20.
	 */
	float getFade() {
		float fade = 1.0f;
		if (!focused) {
			float lumivalue = (float) (distance / 1495.978707) - (float) (planet.getMinimumDistance() / 1495.978707) * 10.0f;
			fade = Interpolation.clampedInverseFraction(lumivalue, 10, 20);
		}
		return fade;
	}

	public double[] getPosition() {
		return worldPosition;
	}

	/** The rotation pole's longitude and latitude (degrees) after the last updatePosition. */
	public Vector3 getOrientation() {
		return orbitPosition;
	}

	private String textureKey;

	/** Shows the surface map cached under this key (the body's own map when it has none cached). */
	public void setTexture(String key) {
		// Null keys, a repeat of the current key and a missing planet are all ignored; the key is
		// stored before the bitmap is loaded.
		if (key == null || key.equals(textureKey) || planet == null) {
			return;
		}
		textureKey = key;
		Bitmap bitmap = ObjectCoordinatesManager.getInstance(context, parentBody).getOrLoadBitmap(context, key, planet.getTextureVariant(context));
		sphere.setTextures(new Bitmap[] { bitmap });
	}

	/** Realistic view: the body at its true size; otherwise magnified by its category's factor. */
	public void setRealistic(boolean realistic) {
		// Rebuilds the sphere mesh at the scale that BodyRendererFactory gives for this body and
		// mode.
		if (planet != null) {
			setScale(BodyRendererFactory.computeScale(planet, realistic));
		}
	}
}
