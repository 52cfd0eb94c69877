package com.sollazo.mobileobservatoryfree.celestial;

import android.graphics.PointF;

public class DefaultProjection implements Projection {
	// atmospheric refraction in radians for an altitude given in radians; below -5 degrees the formula's tangent
	// passes 90 degrees (the correction has fallen to 0 there) and meets its pole at -5.11: no refraction there
	private double refraction(double a) {
		a = a * 57.29577951308232;
		if (a < -5) {
			return 0;
		}
		// The numerator is 1.02 arc minutes in radians. At 0 degrees the tangent's argument is
		// about 2.02 degrees, which gives about 0.0084 radians (29 arc minutes) of lift.
		return 0.00029670597 / Math.tan((a + 10.3 / (a + 5.11)) * 0.017453292519943295);
	}

	@Override
	public double evaluate(double ls, double dec, double ra, double sinLat,
			double cosLat) {
		// This is the geometric altitude from the hour angle ra - ls, at the latitude given by its
		// sine and cosine.
		double a = Math.asin(sinLat * Math.sin(dec) + cosLat * Math.cos(dec)
				* Math.cos(ra - ls));
		a = a + refraction(a);
		return a;
	}

	@Override
	public void evaluateInto(double ls, double dec, double ra, double sinLat,
			double cosLat, PointF result) {
		
		double a = Math.asin(sinLat * Math.sin(dec) + cosLat * Math.cos(dec)
				* Math.cos(ra - ls));

		// one-sided derivatives of the refracted altitude with a step of 0.25 degrees
		double delta = Math.PI / 720;
		double upper = (a + delta);
		double lower = (a - delta);
		upper = (upper + refraction(upper));
		double middle = (a + refraction(a));
		lower = (lower + refraction(lower));
		// x is the forward slope and y the backward one. Both are near 1 high in the sky and draw
		// apart near the horizon, where refraction changes fastest.
		result.x = (float) ((upper - middle) / delta);
		result.y = (float) ((middle - lower) / delta);
	}
}
