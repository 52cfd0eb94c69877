/*
 * Represents one artificial satellite through a SatelliteTracker that holds its orbit elements and
 * position. The tracker is either loaded by NORAD number or set from a ready SpaceObject. update
 * must run before the position, Sun and phase methods give results, because it advances the
 * tracker and stores ra, dec and lastDate. Tracker distances are scaled by 1000000 to give km. If
 * loading by number fails, the tracker is null, isValid returns false, and the other tracker
 * getters must not be called.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.astro.AstroException;
import com.sollazo.mobileobservatoryfree.astro.OrbitPropagator;
import com.sollazo.mobileobservatoryfree.astro.SatelliteTracker;
import com.sollazo.mobileobservatoryfree.astro.SpaceObject;
import com.sollazo.mobileobservatoryfree.database.SatelliteDatabase;

import java.io.IOException;

public class SatelliteModel extends BasisObject {

	private String designation;
	private final int noradId;
	private SatelliteTracker propagator;
	private final Context context;
	private final float sizeFactor;

	/**
	 * A duplicate loads its own tracker again rather than sharing one. It starts with lastDate
	 * null, so isVisible and getPhase return false and 0 until it is updated. A failed load here
	 * is only printed, and the tracker is kept.
	 */
	private SatelliteModel(final SatelliteModel s) {
		super(s);
		this.designation = s.designation;
		this.noradId = s.noradId;
		this.sizeFactor = s.sizeFactor;
		this.context = s.context;
		this.propagator = new SatelliteTracker();
		try {
			this.propagator.load(this.context, noradId);
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final AstroException e) {
			e.printStackTrace();
		}
	}

	public SatelliteModel(final Context context, final int noradid) {
		super("ID90ArtificialSatellite" + noradid);
		this.noradId = noradid;
		this.context = context;
		this.sizeFactor = SatelliteDatabase.getInstance(context).getSizeFactor(noradid);
		this.propagator = new SatelliteTracker();
		try {
			this.propagator.load(context, noradid);
			this.designation = this.propagator.getElements().getName();
		} catch (final IOException e) {
			Log.d("not found noradid", "" + noradid);
			// Without a tracker, isValid returns false, and the getters that use propagator would
			// throw NullPointerException.
			this.propagator = null;
		} catch (final AstroException e) {
			Log.d("not found noradid", "" + noradid);
			this.propagator = null;
		}
	}

	public double getRange() {
		// A topocentric distance of 0.0004 gives 400 km.
		return this.propagator.getTopocentric().getDistance() * 1000000.0;
	}

	public double getPeriod() {
		return this.propagator.getElements().getPeriod();
	}

	public Vector3 getPosition() {
		return this.propagator.getPosition();
	}

	public float getRadius() {
		return this.sizeFactor + 1;
	}

	public int getRevolutions() {
		return this.propagator.getElements().getRevolutions();
	}

	public double getInclination() {
		return this.propagator.getElements().getInclination();
	}

	public double getEccentricity() {
		return this.propagator.getEccentricity();
	}

	public double getSpeed() {
		return this.propagator.getSpeed();
	}

	public boolean isValid() {
		if (propagator != null)
			return this.propagator.isValid();
		return false;
	}

	@Override
	public int getImageResId(final Context context) {
		// Only id 25544 has its own picture; every other satellite shares the generic one.
		switch (objectId) {
		case "ID90ArtificialSatellite25544":
			return R.drawable.photo_icon_iss;
		}
		return R.drawable.artificial_satellite;
	}

	@Override
	public String getId() {
		return this.designation;
	}

	@Override
	public int getSmallImageResId() {
		switch (objectId) {
		case "ID90ArtificialSatellite25544":
			return R.drawable.iss_128;
		}

		return R.drawable.artificial_satellite;
	}

	@Override
	public String getTypeName(final Context context) {
		return context.getString(R.string.ArtificialSatellites);
	}

	/**
	 * No file is read here, so unlike the NORAD constructor this one cannot leave the tracker
	 * null.
	 */
	public SatelliteModel(final Context context,
			final SpaceObject spaceObject) {
		super("ID90ArtificialSatellite" + spaceObject.getNoradId());
		this.designation = spaceObject.getName();
		this.noradId = spaceObject.getNoradId();
		this.sizeFactor = SatelliteDatabase.getInstance(context).getSizeFactor(noradId);
		this.context = context;
		this.propagator = new SatelliteTracker();
		this.propagator.setSpaceObject(spaceObject);
	}

	public void update(final DatePosition date,
			final OrbitPropagator observer) {
		// The tracker must be advanced first, because ra and dec are read from its new topocentric
		// position.
		this.propagator.update(date, observer);
		this.lastDate = date;
		this.ra = (float) this.propagator.getTopocentric().getRa();
		this.dec = (float) this.propagator.getTopocentric().getDec();
	}

	public SatelliteModel duplicate() {
		return new SatelliteModel(this);
	}

	// subtracts the Earth's mean radius in km
	public double getAltitudeKm() {
		// A position length of 0.0068 gives 6800 − 6371.01 ≈ 429 km.
		return this.propagator.getPosition().length() * 1000000.0 - 6371.0087890625;
	}

	public double getOrbitRadius() {
		return this.propagator.getOrbitRadius();
	}

	private static final double EARTH_RADIUS_KM = 6378.137;
	// brightness of a standard satellite (size factor 1): its magnitude at 1000 km, half lit
	private static final double STANDARD_MAGNITUDE = 4.0;
	private DatePosition lastDate;

	public double getRightAscension() {
		return this.ra;
	}

	public double getDeclination() {
		return this.dec;
	}

	// distance from the observer, km
	@Override
	public float getDistance() {
		return (float) getRange();
	}

	// topocentric right ascension, declination (radians) and distance (millions of km), a copy the caller may change
	public Vector3 getEquatorialPosition() {
		return new Vector3(this.propagator.getTopocentric());
	}

	// mean semi-major axis, km
	public double getSemiMajorAxis() {
		return this.propagator.getElements().getSemiMajorAxis();
	}

	// right ascension of the ascending node at the epoch, degrees
	public double getRaan() {
		return this.propagator.getElements().getRaan();
	}

	// heights of the apogee and the perigee above the Earth's equatorial radius, km
	public double getApogee() {
		// With a semi-major axis of 6778 km and eccentricity 0.001, apogee is 6784.778 − 6378.137
		// ≈ 406.6 km and perigee is 6771.222 − 6378.137 ≈ 393.1 km.
		return getSemiMajorAxis() * (1.0 + getEccentricity()) - EARTH_RADIUS_KM;
	}

	public double getPerigee() {
		return getSemiMajorAxis() * (1.0 - getEccentricity()) - EARTH_RADIUS_KM;
	}

	// magnitude at 1000 km and half lit: the standard satellite's, brighter by the area the size factor scales
	public float getMagnitudeBase() {
		// Size factor 1 gives 4, and factor 2 gives 4 − 5·0.301 ≈ 2.49. The floor of 0.01 keeps
		// log10 finite and caps the result at 14.
		return (float) (STANDARD_MAGNITUDE - 5.0 * Math.log10(Math.max(this.sizeFactor, 0.01f)));
	}

	// unit vector towards the Sun at the last update, equatorial rectangular
	private Vector3 sunDirection() {
		Vector3 sun = new Vector3();
		SunSingleton.sunTopoEquCoord(this.lastDate, sun);
		// x is right ascension and y declination, both in radians.
		return new Vector3(Math.cos(sun.y) * Math.cos(sun.x), Math.cos(sun.y) * Math.sin(sun.x), Math.sin(sun.y));
	}

	// sunlit: not inside the cylinder of the Earth's shadow
	public boolean isVisible() {
		if (this.lastDate == null || !isValid())
			return false;
		Vector3 sun = sunDirection();
		// Scaled as in getAltitudeKm into km, so it can be compared with EARTH_RADIUS_KM.
		Vector3 p = getPosition().scale(1000000.0);
		double along = p.dot(sun);
		// A non-negative projection on the Sun direction puts the satellite on the Earth's day
		// side, where the shadow cannot reach it.
		if (along >= 0)
			return true;
		// This is the part of the position across the Sun line. A satellite behind the Earth and
		// 5000 km from that line is inside the 6378 km cylinder, so it is dark.
		Vector3 across = new Vector3(p.x - along * sun.x, p.y - along * sun.y, p.z - along * sun.z);
		return across.length() > EARTH_RADIUS_KM;
	}

	// lit part of the satellite's disc seen by the observer, percent (phase angle 180 degrees less the elongation)
	public int getPhase() {
		if (this.lastDate == null)
			return 0;
		Vector3 sun = new Vector3();
		SunSingleton.sunTopoEquCoord(this.lastDate, sun);
		double cosElongation = Math.sin(this.dec) * Math.sin(sun.y)
				+ Math.cos(this.dec) * Math.cos(sun.y) * Math.cos(this.ra - sun.x);
		// An elongation of 0 gives 0, 90 degrees gives 50, and 180 degrees gives 100.
		return (int) Math.round(50.0 * (1.0 - cosElongation));
	}
}
