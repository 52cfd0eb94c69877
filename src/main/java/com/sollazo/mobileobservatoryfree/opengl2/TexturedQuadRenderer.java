package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.sollazo.mobileobservatoryfree.R;

import java.nio.FloatBuffer;

/**
 * Draws textured quads: the bodies' name labels beside them in the 3D scene (billboards that
 * face the camera and keep their size on screen) and sprites in screen pixels (the lens flare).
 * Uses the lit-sphere vertex shader with the emission fragment shader, so the texture shows
 * unshaded, tinted by u_Color. LineRenderer draws the orbits with the same program.
 */
public class TexturedQuadRenderer extends ShaderProgram {

	/** Height of a label as a fraction of its distance from the eye (about 2.3 degrees). */
	private static final float LABEL_ANGULAR_HEIGHT = 0.04f;

	/**
	 * Set by initShader before bindAttributes; the shader source getters read it.
	 */
	private Context context;
	/**
	 * -1 until onLinked has looked the handles up.
	 */
	protected int mvpMatrixHandle = -1;
	protected int mvMatrixHandle = -1;
	protected int textureHandle = -1;
	protected int colorHandle = -1;
	protected int positionHandle = -1;
	protected int normalHandle = -1;
	protected int texCoordHandle = -1;

	/**
	 * Scratch arrays reused for every quad so that no frame allocates; they are shared, so use one
	 * instance on the GL thread only.
	 */
	private final float[] quad = new float[12];
	private final float[] texCoords = new float[8];
	/**
	 * The buffers match quad (12 floats) and texCoords (8 floats).
	 */
	private final FloatBuffer quadBuffer = BaseLayerRenderer.toFloatBuffer(new float[12]);
	private final FloatBuffer texCoordBuffer = BaseLayerRenderer.toFloatBuffer(new float[8]);
	/**
	 * Passed as the model-view matrix, because quads are built in eye or screen space already.
	 */
	private final float[] identity = new float[16];
	private final float[] eyePoint = new float[4];
	private final float[] worldPoint = new float[4];
	private final float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };

	public TexturedQuadRenderer() {
		Matrix.setIdentityM(identity, 0);
		Matrix.setIdentityM(modelMatrix, 0);
	}

	/** Compiles the program; call on the GL thread. */
	public void initShader(Context context) {
		this.context = context;
		bindAttributes(new String[] { "a_Position", "a_Normal", "a_TexCoordinate" });
	}

	@Override
	public String getVertexSource() {
		return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_vertex_shader_tex_and_light);
	}

	@Override
	public String getFragmentSource() {
		return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_emission);
	}

	@Override
	protected void onLinked(int program) {
		mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		mvMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVMatrix");
		textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
		colorHandle = GLES20.glGetUniformLocation(program, "u_Color");
		positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		normalHandle = GLES20.glGetAttribLocation(program, "a_Normal");
		texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
	}

	public void setViewMatrix(float[] viewMatrix) {
		// Kept by reference: the caller's array is read at draw time.
		this.viewMatrix = viewMatrix;
	}

	public void setProjectionMatrix(float[] projectionMatrix) {
		this.projectionMatrix = projectionMatrix;
	}

	public void setModelMatrix(float[] modelMatrix) {
		// Copied, so the caller may reuse its array.
		System.arraycopy(modelMatrix, 0, this.modelMatrix, 0, 16);
	}

	/** Loads a drawable as a texture and returns its name (0 if it cannot be decoded). */
	public static int loadTextureFromResource(Context context, int resourceId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		if (bitmap == null) {
			return 0;
		}
		int textureId = loadTextureFromBitmap(bitmap);
		// Recycled once uploaded: GL holds its own copy of the pixels.
		bitmap.recycle();
		return textureId;
	}

	/** Loads a bitmap as a texture (linear filtering, clamped edges) and returns its name. */
	public static int loadTextureFromBitmap(Bitmap bitmap) {
		final int[] textureIds = new int[1];
		GLES20.glGenTextures(1, textureIds, 0);
		// 0 means GL gave no texture name; nothing is bound or uploaded.
		if (textureIds[0] == 0) {
			return 0;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// The texture is still bound to GL_TEXTURE_2D on return.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return textureIds[0];
	}

	/**
	 * Draws a body's name label (a 512x64 texture) beside the body at world position (x, y, z):
	 * the quad is built in eye space, so it faces the camera, its height is a fixed fraction of
	 * the distance (a constant size on screen), and it starts right of the body's disc.
	 *
	 * @param radius     the body's radius, the label keeps clear of its disc
	 * @param distance   the body's distance from the eye
	 * @param eyePosition the eye in world space (unused when the view matrix is set)
	 * @param scale      the body's magnification; the gap to the disc grows with it
	 * @param uStart     first texture column (0..1) of the label text
	 * @param uEnd       last texture column (0..1)
	 * @param align      gap between disc and label, in body radii
	 * @param fade       opacity from focus (0..1)
	 * @param alpha      opacity from distance (0..1)
	 */
	public void drawLabel(String text, float x, float y, float z, float radius, float distance, float[] eyePosition,
			float scale, int textureId, float uStart, float uEnd, float align, float fade, float alpha) {
		if (textureId == 0 || viewMatrix == null || text == null) {
			return;
		}
		worldPoint[0] = x;
		worldPoint[1] = y;
		worldPoint[2] = z;
		worldPoint[3] = 1.0f;
		Matrix.multiplyMV(eyePoint, 0, viewMatrix, 0, worldPoint, 0);
		// Eye space looks down -z, so z >= 0 lies at or behind the eye.
		if (eyePoint[2] >= 0.0f) {
			return; // behind the camera
		}
		// For a body 10 units away the label is 0.4 high and 3.2 wide, the 8:1 aspect of the
		// 512x64 texture.
		float height = Math.max(distance, -eyePoint[2]) * LABEL_ANGULAR_HEIGHT;
		float width = height * 8.0f;
		// Starts radius × (1 + align) right of the body's centre, plus 0.2 label heights; that
		// margin grows past scale 1000 (scale 5000 gives one full height).
		float left = eyePoint[0] + radius * (1.0f + align) + height * 0.2f * Math.max(1.0f, scale / 1000.0f);
		float bottom = eyePoint[1] - height * 0.5f;
		float depth = eyePoint[2];

		setQuad(left, bottom, left + width, bottom + height, depth, uStart, 0.0f, uEnd, 1.0f);
		color[0] = 1.0f;
		color[1] = 1.0f;
		color[2] = 1.0f;
		// Clamped to 0..1 whatever fade and alpha come in.
		color[3] = Math.max(0.0f, Math.min(1.0f, fade * alpha));
		// Projection alone is the MVP, since the quad is in eye space.
		drawQuad(textureId, identity, projectionMatrix);
	}

	/**
	 * Draws a square sprite centred at screen pixel (cx, cy), size pixels wide, in a view of
	 * width x height pixels (y counts from the top).
	 */
	public void drawSprite(int textureId, float cx, float cy, float size, float width, float height, float[] rgba) {
		if (textureId == 0 || width <= 0 || height <= 0) {
			return;
		}
		// top = 0 and bottom = height flip y, so y counts from the top.
		Matrix.orthoM(scratchMatrix, 0, 0.0f, width, height, 0.0f, -1.0f, 1.0f);
		float half = size / 2.0f;
		setQuad(cx - half, cy - half, cx + half, cy + half, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
		// rgba must hold at least 4 values.
		System.arraycopy(rgba, 0, color, 0, 4);
		drawQuad(textureId, identity, scratchMatrix);
	}

	private void setQuad(float left, float bottom, float right, float top, float depth, float u0, float v0, float u1, float v1) {
		// triangle strip: bottom-left, bottom-right, top-left, top-right
		quad[0] = left;  quad[1] = bottom;  quad[2] = depth;
		quad[3] = right; quad[4] = bottom;  quad[5] = depth;
		quad[6] = left;  quad[7] = top;     quad[8] = depth;
		quad[9] = right; quad[10] = top;    quad[11] = depth;
		texCoords[0] = u0; texCoords[1] = v0;
		texCoords[2] = u1; texCoords[3] = v0;
		texCoords[4] = u0; texCoords[5] = v1;
		texCoords[6] = u1; texCoords[7] = v1;
		// Writes start at 0 and the position is reset afterwards, so GL reads the buffer from its
		// start.
		quadBuffer.position(0);
		quadBuffer.put(quad).position(0);
		texCoordBuffer.position(0);
		texCoordBuffer.put(texCoords).position(0);
	}

	private void drawQuad(int textureId, float[] mvMatrix, float[] mvpMatrix) {
		GLES20.glUseProgram(programId);
		// Quads are drawn over everything; the depth test is enabled again at the end, whatever
		// its state before.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(textureHandle, 0);
		GLES20.glUniform4fv(colorHandle, 1, color, 0);

		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, quadBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		// a flat quad facing the eye: one constant normal
		if (normalHandle >= 0) {
			GLES20.glDisableVertexAttribArray(normalHandle);
			// With the array disabled, GL uses this constant value for every vertex.
			GLES20.glVertexAttrib3f(normalHandle, 0.0f, 0.0f, 1.0f);
		}

		GLES20.glUniformMatrix4fv(mvMatrixHandle, 1, false, mvMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}
}
