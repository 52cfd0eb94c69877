package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;

/**
 * The Earth in three layers drawn by SphereLayerRenderer, each with its own program: [0] the day
 * side (surface map lit by the Sun, cloud shadows), [1] the city lights on the night side, added
 * over it, [2] the clouds on a slightly larger sphere, blended over both. The handles of the
 * three programs are kept per layer in the *Locations arrays.
 */
public class EarthRenderer extends PlanetRenderer2 {

	final int[] mvpMatrixLocations = new int[3];
	final int[] mvMatrixLocations = new int[3];
	final int[] lightPosLocations = new int[3];
	final int[] eyePosLocations = new int[3];
	final int[] textureLocations = new int[3];
	final int[] cloudTextureLocations = new int[3];
	final int[] positionLocations = new int[3];
	final int[] normalLocations = new int[3];
	final int[] texCoordLocations = new int[3];
	final int[] colorLocations = new int[3];

	private final ShaderProgram[] layerShaders = new ShaderProgram[3];
	private final SphereLayerRenderer surfaceLayer = new SphereLayerRenderer();
	private final SphereLayerRenderer cloudLayer = new SphereLayerRenderer();
	private Bitmap[] layerBitmaps;

	public EarthRenderer(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		super(body, context, computed, baseScale, scale, highQuality);
		final int[] fragmentShaders = { R.raw.per_pixel_fragment_shader_earth,
				R.raw.per_pixel_fragment_shader_earth_night, R.raw.per_pixel_fragment_shader_clouds };
		for (int i = 0; i < 3; i++) {
			final int index = i;
			layerShaders[i] = new ShaderProgram() {
				@Override
				public String getVertexSource() {
					return ShaderSourceReader.readRawResource(EarthRenderer.this.context, R.raw.per_pixel_vertex_shader_earth);
				}

				@Override
				public String getFragmentSource() {
					return ShaderSourceReader.readRawResource(EarthRenderer.this.context, fragmentShaders[index]);
				}

				@Override
				protected void onLinked(int program) {
					storeLocations(program, index);
				}
			};
			layerShaders[i].bindAttributes(new String[] { "a_Position", "a_Normal", "a_TexCoordinate" });
		}

		ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(context, parentBody);
		layerBitmaps = new Bitmap[] {
				manager.getOrLoadBitmap(context, body.getTextureName(), body.getTextureVariant(context)),
				manager.getOrLoadBitmap(context, "earth_night", R.drawable.map_earth_night_2048),
				manager.getOrLoadBitmap(context, "earth_clouds", R.drawable.earth_cloud_map_2048) };
		buildLayers(layerBitmaps);
	}

	private void storeLocations(int program, int index) {
		mvpMatrixLocations[index] = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		mvMatrixLocations[index] = GLES20.glGetUniformLocation(program, "u_MVMatrix");
		lightPosLocations[index] = GLES20.glGetUniformLocation(program, "u_LightPos");
		eyePosLocations[index] = GLES20.glGetUniformLocation(program, "u_EyePos");
		textureLocations[index] = GLES20.glGetUniformLocation(program, "u_Texture");
		cloudTextureLocations[index] = GLES20.glGetUniformLocation(program, "u_CloudTexture");
		positionLocations[index] = GLES20.glGetAttribLocation(program, "a_Position");
		normalLocations[index] = GLES20.glGetAttribLocation(program, "a_Normal");
		texCoordLocations[index] = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
		colorLocations[index] = GLES20.glGetUniformLocation(program, "u_Color");
	}

	private void buildLayers(Bitmap[] bitmaps) {
		// the clouds float 2% above the ground (exaggerated, about 130 km, so they stay visible)
		surfaceLayer.initMesh(100, 100, radius, planet.getAspect(), true, bitmaps);
		cloudLayer.initMesh(100, 100, radius * 1.02f, planet.getAspect(), true, bitmaps);
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		buildLayers(null);
	}

	@Override
	public void setMatrices(float[] viewMatrix, float[] projectionMatrix, float[] lightPos, float[] eyePosition) {
		super.setMatrices(viewMatrix, projectionMatrix, lightPos, eyePosition);
		for (SphereLayerRenderer layer : new SphereLayerRenderer[] { surfaceLayer, cloudLayer }) {
			layer.setViewMatrix(viewMatrix);
			layer.setProjectionMatrix(projectionMatrix);
			layer.setLightPosition(lightPos);
			layer.setColorMask(eyePosition);
			layer.setModelMatrix(modelMatrix);
		}
	}

	@Override
	public void draw(boolean doUpdate, float[] eyePosition, double planeOfSkyFieldOfView, ObjectFinder finder, boolean isFocused) {
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, (float) worldPosition[0], (float) worldPosition[1], (float) worldPosition[2]);
		applyOrbitRotation();
		Matrix.rotateM(modelMatrix, 0, rotationDegrees + 180.0f, 0.0f, 1.0f, 0.0f);

		if (doUpdate) {
			GLES20.glUseProgram(layerShaders[0].getProgram());
			surfaceLayer.draw(this, 0);

			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			GLES20.glUseProgram(layerShaders[1].getProgram());
			surfaceLayer.draw(this, 1);

			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUseProgram(layerShaders[2].getProgram());
			cloudLayer.draw(this, 2);
			GLES20.glDisable(GLES20.GL_BLEND);
		}

		computeScreenPosition(eyePosition, planeOfSkyFieldOfView, surfaceLayer.getScaling());
		drawHalo(eyePosition);
		if (isFocused) {
			drawLabel(eyePosition, getFade());
		}
	}
}
