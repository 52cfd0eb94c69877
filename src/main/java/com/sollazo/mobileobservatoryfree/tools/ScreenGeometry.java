package com.sollazo.mobileobservatoryfree.tools;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

/**
 * Plane geometry on the screen for drawing paths: offsets perpendicular to and along a segment, the angle of a
 * direction, and the turn of two consecutive segments.
 */
public class ScreenGeometry {

	private ScreenGeometry() {
	}

	// Offset of the given length perpendicular to the segment (x1, y1) - (x2, y2), rotated 90° to the left
	public static void perpendicular(float x1, float y1, float x2, float y2, Vector3 out, float length) {
		final double dx = x2 - x1, dy = y2 - y1;
		final double norm = Math.sqrt(dx * dx + dy * dy);
		// A zero-length segment has no direction, so the zero vector is returned instead of
		// dividing by a zero norm and producing NaN.
		if (norm == 0) {
			out.set(0, 0, 0);
			return;
		}
		// Turning (dx, dy) left gives (-dy, dx). For example, (0, 0) - (2, 0) with length 3 gives
		// (0, 3).
		out.set(-dy / norm * length, dx / norm * length, 0);
	}

	// Offset of the given length along the segment (x1, y1) - (x2, y2)
	public static void direction(float x1, float y1, float x2, float y2, Vector3 out, float length) {
		final double dx = x2 - x1, dy = y2 - y1;
		final double norm = Math.sqrt(dx * dx + dy * dy);
		if (norm == 0) {
			out.set(0, 0, 0);
			return;
		}
		out.set(dx / norm * length, dy / norm * length, 0);
	}

	// Angle (radians, -pi..pi) of the direction (x, y) against the x axis
	public static double angle(double x, double y) {
		return Math.atan2(y, x);
	}

	// z component of the cross product of (p2 - p1) and (p3 - p2): positive when the path turns one way, negative the other
	public static double crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
		// For example, (0, 0), (1, 0), (1, 1) gives 1 and (0, 0), (1, 0), (1, -1) gives -1.
		return (double) (x2 - x1) * (y3 - y2) - (double) (y2 - y1) * (x3 - x2);
	}
}
