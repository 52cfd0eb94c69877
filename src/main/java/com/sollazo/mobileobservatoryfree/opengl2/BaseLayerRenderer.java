package com.sollazo.mobileobservatoryfree.opengl2;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A lit, textured sphere (or spheroid) for OpenGL ES 2.0: positions, normals and texture
 * coordinates of one triangle strip, the textures of its layers and the shader handles it is
 * drawn with. The strip runs band by band from the south to the north pole; each band closes
 * its ring at the seam, so the bands join without extra triangles.
 */
public class BaseLayerRenderer {

	protected FloatBuffer vertexBuffer;
	protected FloatBuffer normalBuffer;
	protected FloatBuffer texCoordBuffer;
	protected int lonSteps;
	protected int latSteps;
	protected float radius;

	/** Texture names: [0] surface map, [1] second layer (e.g. night side), [2] overlay (clouds). */
	protected final int[] textureIds = new int[3];
	protected float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };
	protected int cullFace = GLES20.GL_BACK;

	protected float[] modelMatrix = new float[16];
	protected float[] viewMatrix = new float[16];
	protected float[] projectionMatrix = new float[16];
	protected final float[] scratchMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	protected float[] lightPosInEye = { 0.0f, 0.0f, 0.0f, 1.0f };
	protected float[] eyePos = { 0.0f, 0.0f, 0.0f, 1.0f };

	private int mvpMatrixHandle = -1;
	private int mvMatrixHandle = -1;
	private int lightPosHandle = -1;
	private int eyePosHandle = -1;
	private int textureHandle = -1;
	private int colorHandle = -1;
	private int positionHandle = -1;
	private int normalHandle = -1;
	private int texCoordHandle = -1;

	static FloatBuffer toFloatBuffer(float[] data) {
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Builds the mesh: latitudeSteps rings from pole to pole, longitudeSteps segments around.
	 * aspect scales the equatorial axes against the polar one (1: a sphere). The bitmaps (up to
	 * three layers) are loaded as textures; null keeps the textures already loaded.
	 */
	public void initMesh(int latitudeSteps, int longitudeSteps, float radius, float aspect, boolean doTexture, Bitmap[] bitmaps) {
		this.latSteps = Math.max(2, latitudeSteps);
		this.lonSteps = Math.max(3, longitudeSteps);
		this.radius = radius;
		if (aspect <= 0.0f) {
			aspect = 1.0f;
		}

		final int count = (lonSteps + 1) * 2 * (latSteps - 1) + 2;
		float[] positions = new float[count * 3];
		float[] normals = new float[count * 3];
		float[] texCoords = new float[count * 2];

		int v = 0;
		for (int band = 0; band < latSteps - 1; band++) {
			for (int lon = 0; lon <= lonSteps; lon++) {
				// the upper ring first, so that the triangles wind counter-clockwise seen from outside
				for (int ring = band + 1; ring >= band; ring--) {
					double lat = Math.PI * ring / (latSteps - 1) - Math.PI / 2.0;
					double lng = 2.0 * Math.PI * lon / lonSteps;
					double nx = Math.cos(lat) * Math.sin(lng);
					double ny = Math.sin(lat);
					double nz = Math.cos(lat) * Math.cos(lng);
					positions[v * 3] = (float) (radius * aspect * nx);
					positions[v * 3 + 1] = (float) (radius * ny);
					positions[v * 3 + 2] = (float) (radius * aspect * nz);
					// normal of the spheroid: the gradient of x²/a² + y²/b² + z²/a²
					double gx = nx / aspect, gy = ny * aspect, gz = nz / aspect;
					double len = Math.sqrt(gx * gx + gy * gy + gz * gz);
					normals[v * 3] = (float) (gx / len);
					normals[v * 3 + 1] = (float) (gy / len);
					normals[v * 3 + 2] = (float) (gz / len);
					texCoords[v * 2] = (float) lon / lonSteps;
					texCoords[v * 2 + 1] = 1.0f - (float) ring / (latSteps - 1);
					v++;
				}
			}
		}
		// two degenerate vertices close the strip at the north pole
		for (; v < count; v++) {
			System.arraycopy(positions, (v - 1) * 3, positions, v * 3, 3);
			System.arraycopy(normals, (v - 1) * 3, normals, v * 3, 3);
			System.arraycopy(texCoords, (v - 1) * 2, texCoords, v * 2, 2);
		}

		setMesh(positions, normals, texCoords);

		if (doTexture && bitmaps != null) {
			setTextures(bitmaps);
		}
	}

	/** Takes one triangle strip (positions, normals, texture coordinates) as the mesh. */
	public void setMesh(float[] positions, float[] normals, float[] texCoords) {
		vertexBuffer = toFloatBuffer(positions);
		normalBuffer = toFloatBuffer(normals);
		texCoordBuffer = toFloatBuffer(texCoords);
	}

	/** Loads up to three bitmaps as the layers' textures (on the GL thread). */
	public void setTextures(Bitmap[] bitmaps) {
		for (int i = 0; i < bitmaps.length && i < textureIds.length; i++) {
			if (bitmaps[i] == null) {
				continue;
			}
			if (textureIds[i] != 0 && (i == 0 || textureIds[i] != textureIds[0])) {
				GLES20.glDeleteTextures(1, textureIds, i);
			}
			GLES20.glGenTextures(1, textureIds, i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
		}
		// layers without a bitmap of their own show the surface map
		for (int i = 1; i < textureIds.length; i++) {
			if (textureIds[i] == 0) {
				textureIds[i] = textureIds[0];
			}
		}
	}

	/** Looks up the handles of the tex_and_light program (attributes and uniforms by name). */
	public void initHandles(int programId) {
		mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		mvMatrixHandle = GLES20.glGetUniformLocation(programId, "u_MVMatrix");
		lightPosHandle = GLES20.glGetUniformLocation(programId, "u_LightPos");
		eyePosHandle = GLES20.glGetUniformLocation(programId, "u_EyePos");
		textureHandle = GLES20.glGetUniformLocation(programId, "u_Texture");
		colorHandle = GLES20.glGetUniformLocation(programId, "u_Color");
		positionHandle = GLES20.glGetAttribLocation(programId, "a_Position");
		normalHandle = GLES20.glGetAttribLocation(programId, "a_Normal");
		texCoordHandle = GLES20.glGetAttribLocation(programId, "a_TexCoordinate");
	}

	public void setModelMatrix(float[] modelMatrix) {
		this.modelMatrix = modelMatrix;
	}

	public void setViewMatrix(float[] viewMatrix) {
		this.viewMatrix = viewMatrix;
	}

	public void setProjectionMatrix(float[] projectionMatrix) {
		this.projectionMatrix = projectionMatrix;
	}

	/** The light (the Sun) in eye space. */
	public void setLightPosition(float[] lightPosInEye) {
		this.lightPosInEye = lightPosInEye;
	}

	/** The eye in world space, handed on to the shader's u_EyePos. */
	public void setColorMask(float[] eyePosition) {
		this.eyePos = eyePosition;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	public void setCullFace(int cullFace) {
		this.cullFace = cullFace;
	}

	/** The radius of the mesh: the apparent size on screen is computed from it. */
	public float getScaling() {
		return radius;
	}

	public int getVertexCount() {
		return (lonSteps + 1) * 2 * (latSteps - 1) + 2;
	}

	/** Draws the mesh with the program in use, whose handles initHandles looked up. */
	public void draw() {
		if (vertexBuffer == null) {
			return;
		}
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(cullFace);
		drawStrip(getVertexCount());
		GLES20.glDisable(GLES20.GL_CULL_FACE);
	}

	/**
	 * Draws the first count vertices of the strip with the program in use: the surface texture, the colour,
	 * the model-view and projection matrices, the light and the eye.
	 */
	public void drawStrip(int count) {
		GLES20.glUniform4fv(colorHandle, 1, color, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
		GLES20.glUniform1i(textureHandle, 0);

		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		normalBuffer.position(0);
		GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
		GLES20.glEnableVertexAttribArray(normalHandle);

		texCoordBuffer.position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		// model-view = view * model, then projection * model-view
		Matrix.multiplyMM(scratchMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvMatrixHandle, 1, false, scratchMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, scratchMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

		GLES20.glUniform3f(lightPosHandle, lightPosInEye[0], lightPosInEye[1], lightPosInEye[2]);
		GLES20.glUniform3f(eyePosHandle, eyePos[0], eyePos[1], eyePos[2]);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);

		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(normalHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
	}
}
