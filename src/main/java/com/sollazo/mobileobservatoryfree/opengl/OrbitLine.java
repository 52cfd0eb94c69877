/*
 * Holds a polyline's points in a direct float buffer and draws them as a translucent line, either
 * open or closed. setPoints must run before draw. draw sets up untextured, unlit vertex-array
 * state, draws points.length / 3 vertices and then turns lighting back on.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * This class represents a line through a list of points, such as an orbit.
 * 
 * 
 */
public class OrbitLine {
	// --- Attributes ---
	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	private boolean highlighted = false;

	private float[] points;

	// --- Constructors ---
	public OrbitLine() {

	}

	/**
	 * The copy shares the same buffers and point array, and it starts unhighlighted because
	 * highlighted is not carried over.
	 */
	private OrbitLine(OrbitLine orbitLine) {
		vertexBuffer = orbitLine.vertexBuffer;
		colorBuffer = orbitLine.colorBuffer;
		points = orbitLine.points;
	}

	private static FloatBuffer toFloatBuffer(float[] a) {
		// Four bytes per float in native byte order; the position is reset to 0 so that drawing
		// reads from the first float.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(a.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer result = byteBuffer.asFloatBuffer();
		result.put(a);
		result.position(0);
		return result;
	}

	public OrbitLine copy() {
		return new OrbitLine(this);
	}

	// --- Methods ---
	/**
	 * Draws the line.
	 * 
	 * @param gl
	 *            The OpenGLES context.
	 * @param isPickingActive
	 *            true draws a closed loop, false an open strip
	 * @param orbitFocusBodyID
	 *            the line width
	 */
	public void draw(GL10 gl, boolean isPickingActive, int orbitFocusBodyID) {
		gl.glPushMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// With lighting off, the glColor4f call below sets the line colour directly.
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		gl.glLineWidth(orbitFocusBodyID);
		if (highlighted)
			gl.glColor4f(1.0f, 0.5f, 0.5f, 0.4f);
		else
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.4f);

		// The vertex count is points.length / 3, so 30 floats make 10 vertices.
		if (isPickingActive)
			gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, ((points.length / 3)));
		else
			gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, ((points.length / 3)));

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glPopMatrix();
	}

	public void setPoints(float[] mPoints) {
		points = mPoints;
		vertexBuffer = toFloatBuffer(points);
		// Four colour floats per vertex, all set to 1: 30 point floats give 10 vertices and 40
		// colours.
		float[] colors = new float[points.length * 4 / 3];
		for (int i = 0; i < colors.length; ++i)
			colors[i] = 1.0f;
		colorBuffer = toFloatBuffer(colors);
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

}
