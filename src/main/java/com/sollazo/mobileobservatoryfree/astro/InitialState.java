package com.sollazo.mobileobservatoryfree.astro;

/**
 * A coordinate transform holding a single position vector.
 */
public class InitialState extends CoordinateTransform {
	public InitialState() {
		super();
	}

	public final void copyVectorTo(double[] destination) {
		// Stores the current position within destination.
		// Does not precess, transform or correct
		// the position in any way.
		destination[0] = vectors[0];
		destination[1] = vectors[1];
		destination[2] = vectors[2];
	}

	/**
	 * Must run before copyVectorTo. The stored vector is the given one after inverse precession
	 * and nutation.
	 */
	public void initialize() {
		allocate(1);
		double[] eclipticCartesian = { 2.623E+11, 0.0, 0.0 };
		setCartesianAt(0, eclipticCartesian);
	}
}
