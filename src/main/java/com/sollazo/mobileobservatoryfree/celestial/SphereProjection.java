package com.sollazo.mobileobservatoryfree.celestial;

import android.graphics.PointF;

/**
 * The sky map's projection of the sphere onto the screen: stereographic about the view centre (longitude or
 * azimuth, latitude or altitude, radians), the centre at a screen point, the scale in pixels per radian at the
 * centre. Longitude increases to the right, latitude upwards. As a Projection it gives the geometric altitude
 * (without refraction) of an equatorial position.
 */
public class SphereProjection implements Projection {
	private double centerLongitude;
	private double centerLatitude;
	private double sinCenterLatitude;
	/**
	 * Before setView the view is centred at longitude and latitude 0 with 1 pixel per radian, so
	 * nothing divides by zero.
	 */
	private double cosCenterLatitude = 1.0;
	private float centerX;
	private float centerY;
	private float scale = 1.0f;

	/** Sets the view: the direction at the centre, the screen point it falls on and the pixels per radian there. */
	public void setView(Vector3 center, PointF centerPoint, float scale) {
		this.centerLongitude = center.getLongitude();
		this.centerLatitude = center.getLatitude();
		this.sinCenterLatitude = Math.sin(centerLatitude);
		this.cosCenterLatitude = Math.cos(centerLatitude);
		this.centerX = centerPoint.x;
		this.centerY = centerPoint.y;
		this.scale = scale;
	}

	/** Angle in [0, 2 pi). */
	private static double normalize(double angle) {
		// Java's % keeps the sign of the dividend, so a negative remainder is shifted up by 2 pi.
		double a = angle % (2.0 * Math.PI);
		return a < 0 ? a + 2.0 * Math.PI : a;
	}

	/** Cosine of the angular distance of a direction from the view centre. */
	private double cosDistance(double longitude, double latitude) {
		return sinCenterLatitude * Math.sin(latitude)
				+ cosCenterLatitude * Math.cos(latitude) * Math.cos(longitude - centerLongitude);
	}

	/**
	 * Screen position of a direction: result[0] x, result[1] y, and where the array is longer, result[2] the
	 * cosine of its distance from the centre (negative behind the viewer).
	 */
	public void forward(double longitude, double latitude, float[] result) {
		double cosC = cosDistance(longitude, latitude);
		// k = 2 scale / (1 + cos c): scale at the centre, 2 scale at 90 degrees. The floor keeps
		// the point opposite the centre finite instead of infinite or NaN.
		double k = 2.0 * scale / Math.max(1.0 + cosC, 1e-9);
		double dLon = longitude - centerLongitude;
		double x = k * Math.cos(latitude) * Math.sin(dLon);
		double y = k * (cosCenterLatitude * Math.sin(latitude) - sinCenterLatitude * Math.cos(latitude) * Math.cos(dLon));
		result[0] = (float) (centerX + x);
		// Screen y grows downwards, so north goes up by subtraction.
		result[1] = (float) (centerY - y);
		if (result.length > 2) {
			result[2] = (float) cosC;
		}
	}

	public void forward(float longitude, float latitude, float[] result) {
		forward((double) longitude, (double) latitude, result);
	}

	/** Direction of a screen point: result[0] longitude (0 to 2 pi), result[1] latitude, radians. */
	public void inverse(float x, float y, float[] result) {
		double px = x - centerX;
		// Flipped to match forward, where latitude grows upwards.
		double py = centerY - y;
		double rho = Math.sqrt(px * px + py * py);
		// At the centre rho is 0, and the division by rho below would give NaN.
		if (rho < 1e-9) {
			result[0] = (float) normalize(centerLongitude);
			result[1] = (float) centerLatitude;
			return;
		}
		// Inverse of rho = 2 scale tan(c / 2).
		double c = 2.0 * Math.atan(rho / (2.0 * scale));
		double sinC = Math.sin(c), cosC = Math.cos(c);
		double latitude = Math.asin(cosC * sinCenterLatitude + py * sinC * cosCenterLatitude / rho);
		double longitude = centerLongitude
				+ Math.atan2(px * sinC, rho * cosCenterLatitude * cosC - py * sinCenterLatitude * sinC);
		result[0] = (float) normalize(longitude);
		result[1] = (float) latitude;
	}

	/** Pixels per radian of the map at a direction (the stereographic scale grows away from the centre). */
	public float computeScale(Vector3 direction) {
		double cosC = cosDistance(direction.getLongitude(), direction.getLatitude());
		return (float) (2.0 * scale / Math.max(1.0 + cosC, 1e-9));
	}

	/** Pixels per radian of the map at a screen point. */
	public float getScaleAt(float x, float y) {
		double px = x - centerX, py = y - centerY;
		double half = Math.sqrt(px * px + py * py) / (2.0 * scale);
		// Equals 2 scale / (1 + cos c) as computeScale gives it. The sign of py does not matter,
		// since it is squared; at rho = 2 scale, twice the centre scale.
		return (float) (scale * (1.0 + half * half));
	}

	/** Distance on the screen, pixels, of a direction from the view centre. */
	public float angularDistance(double longitude, double latitude) {
		double c = Math.acos(Math.max(-1.0, Math.min(1.0, cosDistance(longitude, latitude))));
		// The same radius forward gives, 2 scale tan(c / 2); the cosine is clamped against
		// rounding.
		return (float) (2.0 * scale * Math.tan(c / 2.0));
	}

	// ---------------------------------------------------------------- Projection: geometric altitude

	@Override
	public double evaluate(double siderealTime, double declination, double rightAscension, double sinLatitude,
			double cosLatitude) {
		// Altitude from the hour angle (sidereal time minus right ascension); the cosine makes its
		// sign irrelevant.
		return Math.asin(sinLatitude * Math.sin(declination)
				+ cosLatitude * Math.cos(declination) * Math.cos(rightAscension - siderealTime));
	}

	/** Derivatives of the altitude above and below the position: 1, as nothing bends it. */
	@Override
	public void evaluateInto(double siderealTime, double declination, double rightAscension, double sinLatitude,
			double cosLatitude, PointF result) {
		// Constant, whatever the arguments.
		result.x = 1.0f;
		result.y = 1.0f;
	}
}
