package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.opengl2.BodyRendererFactory;
import com.sollazo.mobileobservatoryfree.opengl2.ShaderProgram;
import com.sollazo.mobileobservatoryfree.opengl2.ShaderSourceReader;
import com.sollazo.mobileobservatoryfree.opengl2.StarFieldRenderer;

/**
 * An object of the OpenGL sky view: its program (compiled from the shader sources the subclass names), its
 * sphere, its position from the ephemeris and where it lands on the screen. The sky spheres around the eye
 * (milky way, grid, constellation art, atmosphere) draw their sphere with draw(); the bodies are placed and
 * labelled.
 */
public abstract class SkyRenderable {

	protected Context context;
	protected CelestialBody celestialBody;
	protected boolean initializeLater;
	protected float sizeScale = 1.0f;
	protected float radius;
	protected final SphereMesh sphere = new SphereMesh();
	protected int programHandle;
	protected float[] mvpMatrix = new float[16];
	protected float[] modelMatrix = new float[16];
	protected float[] viewMatrix = new float[16];
	protected float[] projectionMatrix = new float[16];
	protected DatePosition datePosition;
	protected SkyCoordinate sphericalPosition;
	protected Vector3 currentPosition;
	protected Vector3 cartesianPosition;
	protected Vector3 rotationAxis = new Vector3();
	protected int positionMode;
	protected StarFieldRenderer atmosphereMesh;

	private boolean lightingEnabled;
	private String[] attributeNames;
	private LabelRenderer labelRenderer;
	private boolean selected;
	private String textureKey;
	private int viewWidth, viewHeight;
	private float distance;
	private final double[] position = {0.0, 0.0, 0.0};
	private final float[] screenCoords = new float[4];
	private final int[] viewport = {0, 0, 0, 0};

	protected SkyRenderable() {
		Matrix.setIdentityM(modelMatrix, 0);
	}

	/** Lit spheres are shaded by the Sun (tex_and_light), the others show their texture as it is (emission). */
	public void setLightingEnabled(boolean isLight) {
		lightingEnabled = isLight;
	}

	/** The attributes bound to the locations 0, 1, 2 ... when the program is linked. */
	public void setAttributeNames(String[] attributeNames) {
		this.attributeNames = attributeNames;
	}

	/** Compiles and links the program (on the GL thread) and looks up its locations. */
	public void initialize(Context context) {
		this.context = context;
		new ShaderProgram() {
			@Override
			public String getVertexSource() {
				return getVertexShaderSource();
			}

			@Override
			public String getFragmentSource() {
				return getFragmentShaderSource();
			}

			@Override
			protected void onLinked(int program) {
				programHandle = program;
				bindShaderLocations(program);
			}
		}.bindAttributes(attributeNames);
	}

	public String getVertexShaderSource() {
		return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	public String getFragmentShaderSource() {
		return ShaderSourceReader.readRawResource(context, lightingEnabled ? R.raw.per_pixel_fragment_shader_tex_and_light : R.raw.per_pixel_fragment_shader_tex_and_emission);
	}

	public void bindShaderLocations(int shaderProgram) {
		sphere.initHandles(shaderProgram);
	}

	/** Hands the camera and the light (the Sun in eye space) on to the meshes. */
	public void updateMatrices(final float[] viewMatrix, final float[] projectionMatrix, final float[] lightPosInEyeSpace, final float[] lightPosition) {
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projectionMatrix;

		sphere.setViewMatrix(viewMatrix);
		sphere.setProjectionMatrix(projectionMatrix);
		sphere.setLightPosition(lightPosInEyeSpace);
		sphere.setModelMatrix(modelMatrix);
	}

	public void setMatrices(float[] viewMatrix, float[] projectionMatrix, float[] lightPosInEyeSpace, float[] lookVector) {
		updateMatrices(viewMatrix, projectionMatrix, lightPosInEyeSpace, lookVector);
	}

	/** Rebuilds the sphere for the size factor; null keeps the textures. */
	public void rebuildMeshes(Context context, float size, Bitmap[] textures) {
		sizeScale = size;
		radius = (float) (celestialBody.getRadiusKm() * 1e-5 * size);
		sphere.initMesh(30, 30, radius, celestialBody.getAspect(), true, textures);
	}

	/** Places the object at its equatorial position, the distance in units of 1e5 km times distanceFactor (as CometSphere does). */
	public void updatePosition(DatePosition simulationDatePosition, double distanceFactor) {
		CelestialObject object = getObject();
		if (object == null)
			return;

		datePosition = simulationDatePosition.copy();
		sphericalPosition = object.getEquatorialPosition(simulationDatePosition);
		// astronomical units to units of 1e5 km
		sphericalPosition.setRadius(sphericalPosition.getRadius() * 1.495978707e8 * 1e-5 * distanceFactor);
		setPosition(cartesianPosition = DistanceMath.cartesianOf(sphericalPosition));
	}

	public void setPosition(Vector3 position) {
		this.position[0] = position.x;
		this.position[1] = position.y;
		this.position[2] = position.z;
	}

	public double[] getPosition() {
		return position;
	}

	/** Right ascension (longitude) and declination (latitude) of the last updatePosition. */
	public Vector3 getCoordinates() {
		return sphericalPosition;
	}

	public CelestialObject getObject() {
		return celestialBody;
	}

	/**
	 * The distance from the point the view looks at, and the place on the screen: [0] x, [1] y (pixels from the
	 * top left), [2] the distance, negative behind the eye, [3] the apparent radius in pixels. Hands the label
	 * on to the label renderer.
	 */
	public void computeDistance(float[] lookVector) {
		distance = Matrix.length((float) (position[0] - lookVector[0]), (float) (position[1] - lookVector[1]), (float) (position[2] - lookVector[2]));
		double facing = position[0] * lookVector[0] + position[1] * lookVector[1] + position[2] * lookVector[2];

		viewport[2] = viewWidth;
		viewport[3] = viewHeight;
		GLU.gluProject((float) position[0], (float) position[1], (float) position[2], viewMatrix, 0, projectionMatrix, 0, viewport, 0, screenCoords, 0);
		screenCoords[1] = viewHeight - screenCoords[1];
		screenCoords[2] = (float) (distance * Math.signum(facing));
		double eyeDistance = Math.sqrt(position[0] * position[0] + position[1] * position[1] + position[2] * position[2]);
		screenCoords[3] = eyeDistance > 0 ? (float) (radius / eyeDistance * projectionMatrix[5] * viewHeight * 0.5) : 0.0f;

		if (labelRenderer != null && screenCoords[2] > 0.0f)
			labelRenderer.drawLabel(getObject(), screenCoords, distance, selected, viewWidth, viewHeight);
	}

	public float getDistance() {
		return distance;
	}

	public float[] getScreenPosition() {
		return screenCoords;
	}

	public void setDrawMode(int mode) {
		positionMode = mode;
	}

	/** The object needs nothing of its view (the view reads the object's screen place): nothing is kept. */
	public void setView(SkyViewOpenGL view) {
	}

	public void setViewportSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setLabelRenderer(LabelRenderer labelRenderer) {
		this.labelRenderer = labelRenderer;
	}

	/** Shows the surface map cached under this key (see RenderableFactory.createTexture). */
	public void setTexture(String key) {
		if (key == null || key.equals(textureKey) || celestialBody == null)
			return;
		textureKey = key;
		Bitmap bitmap = ObjectCoordinatesManager.getInstance(context, datePosition).getOrLoadBitmap(context, key, celestialBody.getTextureVariant(context));
		sphere.setTextures(new Bitmap[]{bitmap});
	}

	/** Realistic view: the body at its true size; otherwise magnified by its category's factor. */
	public void setRealistic(boolean realistic) {
		if (celestialBody != null)
			rebuildMeshes(context, BodyRendererFactory.computeScale(celestialBody, realistic), null);
	}

	public void setDatePosition(DatePosition datePosition) {
		this.datePosition = datePosition;
	}

	/** Draws the sphere around the eye (seen from inside, without depth); additive over what is drawn before. */
	public void draw(boolean useAdditiveDrawing, final float[] modelMatrix) {
		System.arraycopy(modelMatrix, 0, this.modelMatrix, 0, 16);
		GLES20.glUseProgram(programHandle);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		if (useAdditiveDrawing) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		}
		sphere.setModelMatrix(this.modelMatrix);
		sphere.setViewMatrix(viewMatrix);
		sphere.setProjectionMatrix(projectionMatrix);
		sphere.setCullFace(GLES20.GL_FRONT);
		sphere.draw();
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}
}
