package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A body's orbit as a line through its positions (world coordinates, as the bodies are placed),
 * drawn with the emission shader over a white texture: blue-grey, brighter when the body is
 * selected, faded by the caller with the distance.
 */
public class LineRenderer extends TexturedQuadRenderer {

	private FloatBuffer vertexBuffer;
	private int vertexCount = 0;
	private boolean highlighted = false;
	private int whiteTexture = 0;

	private final float[] color = { 0.45f, 0.6f, 0.85f, 1.0f };
	private final float[] mvMatrix = new float[16];

	/** Compiles the program (the labels' one, see TexturedQuadRenderer) and makes the white texture; on the GL thread. */
	public LineRenderer(Context context) {
		initShader(context);
		Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		white.eraseColor(0xffffffff);
		whiteTexture = loadTextureFromBitmap(white);
		white.recycle();
	}

	/** The orbit's points, x, y, z one after another. */
	public void setVertices(float[] vertices) {
		vertexBuffer = BaseLayerRenderer.toFloatBuffer(vertices);
		vertexCount = vertices.length / 3;
	}

	public boolean isLoaded() {
		return vertexBuffer != null && vertexCount > 1;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * Draws the orbit: closed for a full revolution (the planets' and moons' orbits), open for a
	 * trail computed over a time span. lineWidth is the base width in pixels (at least 1).
	 */
	public void draw(boolean closed, float lineWidth) {
		if (!isLoaded() || viewMatrix == null) {
			return;
		}
		GLES20.glUseProgram(programId);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);

		float a = highlighted ? Math.min(1.0f, alpha * 2.5f + 0.3f) : alpha;
		color[3] = dimmed ? a * 0.5f : a;
		GLES20.glUniform4fv(colorHandle, 1, color, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, whiteTexture);
		GLES20.glUniform1i(textureHandle, 0);

		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		if (normalHandle >= 0) {
			GLES20.glDisableVertexAttribArray(normalHandle);
			GLES20.glVertexAttrib3f(normalHandle, 0.0f, 1.0f, 0.0f);
		}
		if (texCoordHandle >= 0) {
			GLES20.glDisableVertexAttribArray(texCoordHandle);
			GLES20.glVertexAttrib2f(texCoordHandle, 0.5f, 0.5f);
		}

		Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvMatrixHandle, 1, false, mvMatrix, 0);
		Matrix.multiplyMM(scratchMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, scratchMatrix, 0);

		GLES20.glLineWidth(Math.max(1.0f, highlighted ? 2.0f * Math.min(lineWidth, 2.0f) : 1.0f));
		GLES20.glDrawArrays(closed ? GLES20.GL_LINE_LOOP : GLES20.GL_LINE_STRIP, 0, vertexCount);

		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}
