package com.sollazo.mobileobservatoryfree.opengl;

/**
 * The textured globe of a body in the planet view (planets, the Earth's clouds, Jupiter's moons): the rings of
 * SphereMesh placed on a sphere, from the south pole (first row) to the north pole, the pole on the y axis; the
 * polar radius is the radius times oblate (the body's flattening, polar over equatorial radius).
 */
public class SphereSprite extends SphereMesh {

	@Override
	protected void setRingVertex(float[] vertices, int i, float oblate, double t, double cosU, double sinU,
			double cosLn, double sinLn) {
		vertices[i] = (float) (radius * cosU * cosLn);
		vertices[i + 1] = (float) (radius * oblate * sinU);
		vertices[i + 2] = (float) (radius * cosU * sinLn);
	}
}
