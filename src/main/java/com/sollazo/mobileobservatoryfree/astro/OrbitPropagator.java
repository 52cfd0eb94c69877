package com.sollazo.mobileobservatoryfree.astro;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

/**
 * The observer's side of the satellite positions for one date: the Julian date, the Greenwich mean sidereal
 * time and the observer's geocentric position (km) in the same true-equator frame the SGP4 positions use.
 * One instance is shared by all satellites drawn for a date, so this is computed once per date.
 */
public class OrbitPropagator {

	// WGS-72 flattening, the ellipsoid SGP4 is defined with
	private static final double FLATTENING = 1.0 / 298.26;

	private final Vector3 position = new Vector3();
	private double julianDate = Double.NaN;
	private double siderealTime;
	private float latitude, longitude, elevation;

	public OrbitPropagator() {
	}

	// forgets the last date, so the next update computes again
	public void reset() {
		julianDate = Double.NaN;
	}

	public void update(DatePosition datePosition) {
		double jd = datePosition.getMillis() / 86400000.0 + 2440587.5;
		if (jd == julianDate && latitude == datePosition.getLatitude() && longitude == datePosition.getLongitude()
				&& elevation == datePosition.getElevation())
			return;
		julianDate = jd;
		latitude = datePosition.getLatitude();
		longitude = datePosition.getLongitude();
		elevation = datePosition.getElevation();
		siderealTime = greenwichSiderealTime(jd);
		observerPosition(Math.toRadians(latitude), siderealTime + Math.toRadians(longitude), elevation / 1000.0,
				position);
	}

	/** Greenwich mean sidereal time (IAU 1982) in radians for a Julian date (UT). */
	public static double greenwichSiderealTime(double jd) {
		double t = (jd - 2451545.0) / 36525.0;
		double seconds = -6.2e-6 * t * t * t + 0.093104 * t * t + (876600.0 * 3600.0 + 8640184.812866) * t
				+ 67310.54841;
		double gmst = Math.toRadians(seconds / 240.0) % (2.0 * Math.PI);
		return gmst < 0.0 ? gmst + 2.0 * Math.PI : gmst;
	}

	/**
	 * Geocentric position (km) of a place at geodetic latitude (radians) and height (km) whose meridian lies
	 * at the sidereal angle localSiderealTime (radians) from the equinox.
	 */
	public static void observerPosition(double latitude, double localSiderealTime, double heightKm, Vector3 result) {
		double e2 = FLATTENING * (2.0 - FLATTENING);
		double sinLat = Math.sin(latitude);
		double c = 1.0 / Math.sqrt(1.0 - e2 * sinLat * sinLat);
		double rxy = (SpaceObject.EARTH_RADIUS_KM * c + heightKm) * Math.cos(latitude);
		result.set(rxy * Math.cos(localSiderealTime), rxy * Math.sin(localSiderealTime),
				(SpaceObject.EARTH_RADIUS_KM * c * (1.0 - e2) + heightKm) * sinLat);
	}

	public double getJulianDate() {
		return julianDate;
	}

	// Greenwich mean sidereal time, radians
	public double getSiderealTime() {
		return siderealTime;
	}

	// the observer's geocentric position, km
	public Vector3 getPosition() {
		return position;
	}
}
