package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured mesh of revolution for OpenGL 2.0, drawn as a triangle strip
 * using shaders.
 *
 */
public class SphereMesh {

	private FloatBuffer vertexBuffer; // buffer that holds the final array
										// of vertices for the triangle
										// strips that form the object.

	private FloatBuffer texCoordBuffer; // buffer that holds the texture
										// coordinates of those vertices.

	private float[] texCoords = null;
	private int lonSteps;
	private int latSteps;
	private float radius;

	private float[] projectionMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];

	private float[] modelMatrix;
	private float[] viewMatrix = new float[16];

	private float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };
	private int mvpHandle;
	private int colorHandle;
	private int mvHandle;

	private int textureHandle;
	private int texCoordHandle;
	private int positionHandle;

	private Bitmap bitmap;

	private final int[] textureIds = new int[1];


	/**
	 * Needs a current GL context. A null bitmap leaves no texture, and a failed name allocation
	 * throws.
	 */
	private void loadTexture() {
		if (bitmap == null)
			return;

		// Generate texture.
		GLES20.glGenTextures(1, textureIds, 0);

		// Zero is never a valid texture name, so it signals that generation failed.
		if (textureIds[0] == 0) {
			throw new RuntimeException("Error generating texture name.");
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Use the original resolution for texture loading.
		options.inScaled = false;

		// Bind to the texture in OpenGL.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

		// Set filtering.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

	}

	/**
	 * GL reads client arrays from direct buffers in native byte order, at 4 bytes per float.
	 * Position is reset to 0 so reading starts at the first value.
	 */
	private static FloatBuffer toFloatBuffer(float[] array) {
		// initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
				array.length * 4);
		// use the device hardware's native byte order
		bb.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		FloatBuffer fbuf = bb.asFloatBuffer();
		// add the coordinates to the FloatBuffer
		fbuf.put(array);
		// set the buffer to read the first coordinate
		fbuf.position(0);
		return fbuf;
	}

	public SphereMesh() {
	}

	/**
	 * Encapsulates any state that needs to be set before draw(int) can be
	 * called.
	 * 
	 * @param viewMatrix
	 */
	public void setViewMatrix(float[] viewMatrix) {
		this.viewMatrix = viewMatrix;
	}

	/**
	 * Encapsulates any state that needs to be set before draw(int) can be
	 * called.
	 * 
	 * @param modelMatrix
	 */
	public void setModelMatrix(float[] modelMatrix) {
		this.modelMatrix = modelMatrix;
	}

	/**
	 * Call after the program is linked and before draw. The names must match the shader's uniforms
	 * and attributes.
	 */
	public void loadHandles(int programId) {
		mvpHandle = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		mvHandle = GLES20.glGetUniformLocation(programId, "u_MVMatrix");
		textureHandle = GLES20.glGetUniformLocation(programId, "u_Texture");
		positionHandle = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoordHandle = GLES20.glGetAttribLocation(programId, "a_TexCoordinate");
		colorHandle = GLES20.glGetUniformLocation(programId, "u_Color");

	}

	/**
	 * Encapsulates any state that needs to be set before draw(int) can be
	 * called.
	 * 
	 * @param projectionMatrix
	 */
	public void setProjectionMatrix(float[] projectionMatrix) {
		this.projectionMatrix = projectionMatrix;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	private float radiusScale = 1.0f;

	public void draw(int programId) {
		GLES20.glUniform4fv(colorHandle, 1, color, 0);
		// Culling is off, so both faces of the surface are drawn. It is still off when draw
		// returns.
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		if (texCoords != null) {
			// Set the active texture unit to texture unit 0.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			// Bind the texture to this unit.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

			// Tell the texture uniform sampler to use this texture in the
			// shader by binding to texture unit 0.
			GLES20.glUniform1i(textureHandle, 0);

		}

		// Rewinds both buffers so each draw starts at the first vertex.
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 3,
				GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		// Pass in the texture coordinate information
		texCoordBuffer.position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, 2,
				GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		// Multiply the view matrix by the model matrix, and store the result in
		// the MVP matrix
		// (which currently contains model * view).
		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);

		// Pass in the modelview matrix.
		GLES20.glUniformMatrix4fv(mvHandle, 1, false, mvpMatrix, 0);

		// This multiplies the modelview matrix by the projection matrix, and stores
		// the result in the MVP matrix
		// (which now contains model * view * projection).
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 0 + lonSteps * 2
				* latSteps + 2);

		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
	}

	/**
	 * radiusScale is 1, so the radius passes through unchanged. The bitmap is uploaded before the
	 * mesh is built.
	 */
	public void init(int latitudeSteps, int longitudeSteps, float radius, float aspect, boolean doTexture, Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		
		loadTexture();
		radius *= radiusScale;

		this.radius = radius;

		this.latSteps = latitudeSteps;
		this.lonSteps = longitudeSteps;

		// Each latitude step holds two vertices per longitude step plus two join vertices. At 100
		// by 100 steps that is 60600 floats.
		float verts[] = new float[(longitudeSteps * 2 + 2) * 3 * latitudeSteps];
		texCoords = new float[(longitudeSteps * 2 + 2) * 2 * latitudeSteps];

		int writeos = 0;
		int texos = 0;

		for (int ss = 0; ss < latitudeSteps; ss++) {
			double angle0 = ((ss + 0) * (1.0f / latitudeSteps) - 0.5f)
					* Math.PI;
			double angle1 = ((ss + 1) * (1.0f / latitudeSteps) - 0.5f)
					* Math.PI;

			// Height fractions of the two rings of this strip.
			double y0 = ((ss + 0.0) * 1.0 / (latitudeSteps + 0.0));
			double y1 = ((ss + 1.0) * 1.0 / (latitudeSteps + 0.0));
			
			double co0 = Math.cos(angle0);
			double si0 = Math.sin(angle0);
			double co1 = Math.cos(angle1);
			double si1 = Math.sin(angle1);

			for (int ls = 0; ls < longitudeSteps; ls++) {
				// Divides by longitudeSteps - 1 so the last column reaches 2π and closes the seam.
				// longitudeSteps must be at least 2.
				double angleg = ((double) ls) * 2.0 * Math.PI
						* (1.0f / (longitudeSteps - 1));
				double cog = Math.cos(angleg);
				double sig = Math.sin(angleg);

				// A vertex at height radius·t has horizontal radius radius·aspect·√t, where t runs
				// from 0 to 1 over the latitude steps.
				verts[writeos + 0] = (float) ((radius * aspect) * Math.sqrt(y0) * cog);
				verts[writeos + 1] = (float) ((radius) * y0);
				verts[writeos + 2] = (float) ((radius * aspect) * (Math.sqrt(y0) * sig));

				verts[writeos + 3] = (float) ((radius * aspect) * Math.sqrt(y1) * cog);
				verts[writeos + 4] = (float) ((radius) * y1);
				verts[writeos + 5] = (float) ((radius * aspect) * (Math.sqrt(y1) * sig));

				if (texCoords != null) {
					// u runs from 1 to 0 around the mesh, and v is 1 - t.
					texCoords[texos + 0] = 1 - (ls * (1.0f / (float) (longitudeSteps - 1)));
					texCoords[texos + 1] = 1 - (1.0f / latitudeSteps * (ss + 0));

					texCoords[texos + 2] = 1 - (ls * (1.0f / (float) (longitudeSteps - 1)));
					texCoords[texos + 3] = 1 - (1.0f / latitudeSteps * (ss + 1));
				}

				writeos += 6;
				if (texCoords != null)
					texos += 4;

			}
			// Repeat the last vertex to join the next strip.
			verts[writeos + 3] = verts[writeos + 0 - 3];
			verts[writeos + 4] = verts[writeos + 1 - 3];
			verts[writeos + 5] = verts[writeos + 2 - 3];
			verts[writeos + 0] = verts[writeos + 0 - 3];
			verts[writeos + 1] = verts[writeos + 1 - 3];
			verts[writeos + 2] = verts[writeos + 2 - 3];

			if (texCoords != null) {
				texCoords[texos + 2] = texCoords[texos + 0 - 2];
				texCoords[texos + 3] = texCoords[texos + 1 - 2];
				texCoords[texos + 0] = texCoords[texos + 0 - 2];
				texCoords[texos + 1] = texCoords[texos + 1 - 2];
			}
		}

		// Each init replaces both buffers.
		vertexBuffer = toFloatBuffer(verts);
		if (texCoords != null)
			texCoordBuffer = toFloatBuffer(texCoords);
	}
}
