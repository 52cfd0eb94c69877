package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

/**
 * A rotation quaternion x i + y j + z k + w for turning the camera of the 3D planet view about
 * its target (see PlanetOpenGLView.PlanetRenderer.rotateCamera and ScreenProjection), and for the
 * view and sky orientation of skyviewopengl.SkyViewOpenGL and AtmosphereDrawer.
 */
public class Quaternion {
	public double x, y, z, w;

	/** The identity: no rotation. */
	public Quaternion() {
		this(0.0, 0.0, 0.0, 1.0);
	}

	public Quaternion(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/** The Hamilton product this * other. */
	Quaternion product(Quaternion other) {
		return new Quaternion(
				w * other.x + x * other.w + y * other.z - z * other.y,
				w * other.y - x * other.z + y * other.w + z * other.x,
				w * other.z + x * other.y - y * other.x + z * other.w,
				w * other.w - x * other.x - y * other.y - z * other.z);
	}

	/** Replaces this by this * other: the other rotation first, then this one. */
	public void multiplyBy(Quaternion other) {
		Quaternion p = product(other);
		x = p.x;
		y = p.y;
		z = p.z;
		w = p.w;
	}

	/**
	 * Sets this to the rotation by the angles (degrees) about the x, y and z axes, turned in that order
	 * (qz * qy * qx).
	 */
	public void setEulerAngles(float angleX, float angleY, float angleZ) {
		double hx = Math.toRadians(angleX) * 0.5, hy = Math.toRadians(angleY) * 0.5, hz = Math.toRadians(angleZ) * 0.5;
		Quaternion q = new Quaternion(0.0, 0.0, Math.sin(hz), Math.cos(hz))
				.product(new Quaternion(0.0, Math.sin(hy), 0.0, Math.cos(hy)))
				.product(new Quaternion(Math.sin(hx), 0.0, 0.0, Math.cos(hx)));
		x = q.x;
		y = q.y;
		z = q.z;
		w = q.w;
	}

	/** The inverse: the conjugate divided by the squared norm. */
	Quaternion inverse() {
		double n = x * x + y * y + z * z + w * w;
		if (n == 0.0) {
			return new Quaternion(0.0, 0.0, 0.0, 1.0);
		}
		return new Quaternion(-x / n, -y / n, -z / n, w / n);
	}

	/**
	 * Rotates v by this quaternion: this * (v, 0) * conjugate, divided by norm.w, where norm is
	 * this * inverse() (or this * conjugate for the squared norm); for a unit quaternion 1.
	 */
	Vector3 rotate(Quaternion norm, Vector3 v) {
		Quaternion vq = new Quaternion(v.x, v.y, v.z, 0.0);
		Quaternion conjugate = new Quaternion(-x, -y, -z, w);
		Quaternion r = product(vq).product(conjugate);
		double scale = norm.w == 0.0 ? 1.0 : norm.w;
		return new Vector3(r.x / scale, r.y / scale, r.z / scale);
	}

	/** Sets this to the rotation of the 3x3 matrix m (m[row][column], acting on column vectors). */
	void fromMatrix(double[][] m) {
		double trace = m[0][0] + m[1][1] + m[2][2];
		if (trace > 0.0) {
			double s = Math.sqrt(trace + 1.0) * 2.0;
			w = 0.25 * s;
			x = (m[2][1] - m[1][2]) / s;
			y = (m[0][2] - m[2][0]) / s;
			z = (m[1][0] - m[0][1]) / s;
		} else if (m[0][0] > m[1][1] && m[0][0] > m[2][2]) {
			double s = Math.sqrt(1.0 + m[0][0] - m[1][1] - m[2][2]) * 2.0;
			w = (m[2][1] - m[1][2]) / s;
			x = 0.25 * s;
			y = (m[0][1] + m[1][0]) / s;
			z = (m[0][2] + m[2][0]) / s;
		} else if (m[1][1] > m[2][2]) {
			double s = Math.sqrt(1.0 + m[1][1] - m[0][0] - m[2][2]) * 2.0;
			w = (m[0][2] - m[2][0]) / s;
			x = (m[0][1] + m[1][0]) / s;
			y = 0.25 * s;
			z = (m[1][2] + m[2][1]) / s;
		} else {
			double s = Math.sqrt(1.0 + m[2][2] - m[0][0] - m[1][1]) * 2.0;
			w = (m[1][0] - m[0][1]) / s;
			x = (m[0][2] + m[2][0]) / s;
			y = (m[1][2] + m[2][1]) / s;
			z = 0.25 * s;
		}
	}

	/** The rotation angle in radians (0..2 pi). */
	double getAngle() {
		double n = Math.sqrt(x * x + y * y + z * z + w * w);
		double c = n == 0.0 ? 1.0 : Math.max(-1.0, Math.min(1.0, w / n));
		return 2.0 * Math.acos(c);
	}

	/** The unit rotation axis (the x axis when there is no rotation). */
	Vector3 getAxis() {
		double len = Math.sqrt(x * x + y * y + z * z);
		if (len < 1.0e-12) {
			return new Vector3(1.0, 0.0, 0.0);
		}
		return new Vector3(x / len, y / len, z / len);
	}
}
