package com.sollazo.mobileobservatoryfree.astro;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Follows one satellite: its elements (from the downloaded norad_visual.txt), its geocentric position by SGP4
 * for a date, and its topocentric right ascension, declination and distance for the observer of that date.
 * Distances in the Vector3 results are in millions of km, the unit the app's coordinates use.
 */
public class SatelliteTracker {

	/**
	 * Null until load or setSpaceObject; isValid then reports false.
	 */
	private SpaceObject elements;
	// geocentric position and velocity, km and km/s
	private final Vector3 geocentric = new Vector3();
	private final Vector3 velocity = new Vector3();
	// topocentric right ascension, declination (radians) and distance (millions of km)
	private Vector3 topocentric = new Vector3();
	private boolean valid;

	public SatelliteTracker() {
	}

	/** Reads the elements of the satellite with this catalogue number from the downloaded file. */
	public void load(Context context, int noradId) throws IOException, AstroException {
		BufferedReader reader = new BufferedReader(new FileReader(FeatureAccess.getDataFilePath(context)));
		try {
			String name = null, line1 = null, line;
			while ((line = reader.readLine()) != null) {
				// Any line starting "1 " is held as the first line of a pending set until its "2 "
				// line arrives.
				if (line.startsWith("1 ") && line.length() > 7) {
					line1 = line;
				} else if (line.startsWith("2 ") && line1 != null) {
					if (line.length() > 7 && Integer.parseInt(line.substring(2, 7).trim()) == noradId) {
						setSpaceObject(new SpaceObject(name, line1, line));
						return;
					}
					line1 = null;
				} else {
					name = line;
					line1 = null;
				}
			}
		} catch (NumberFormatException e) {
			throw new AstroException("bad catalogue number in the elements file");
		} finally {
			reader.close();
		}
		// Reached only when the file ends without a matching set.
		throw new AstroException("no elements for " + noradId);
	}

	public void setSpaceObject(SpaceObject spaceObject) {
		this.elements = spaceObject;
		// New elements hold no position until the next update.
		this.valid = false;
	}

	public SpaceObject getElements() {
		return elements;
	}

	/** Propagates to the date; the observer may be shared by many satellites (null: made for this date). */
	public void update(DatePosition date, OrbitPropagator observer) {
		if (observer == null) {
			observer = new OrbitPropagator();
			observer.update(date);
		}
		try {
			// SGP4 takes minutes since the epoch: half a day after the epoch gives 0.5 × 1440 =
			// 720 minutes.
			elements.propagate((observer.getJulianDate() - elements.getEpoch()) * 1440.0, geocentric, velocity);
			valid = true;
		} catch (AstroException e) {
			valid = false;
		}
		// This runs even when propagation failed. isValid tells callers whether the result belongs
		// to this date.
		Vector3 relative = new Vector3().subtract(geocentric, observer.getPosition());
		topocentric = relative.toSpherical();
		// Scales the distance by 1e-6 into millions of km, so 800 becomes 0.0008.
		topocentric.z /= 1.0e6;
	}

	public Vector3 getTopocentric() {
		return topocentric;
	}

	// geocentric position, rectangular, millions of km
	public Vector3 getPosition() {
		return new Vector3(geocentric).scale(1.0e-6);
	}

	public double getEccentricity() {
		return elements.getEccentricity();
	}

	// km/s
	public double getSpeed() {
		return velocity.length();
	}

	// distance from the Earth's centre, km
	public double getOrbitRadius() {
		return geocentric.length();
	}

	public boolean isValid() {
		// False before any elements are set and after a propagation that threw.
		return elements != null && valid;
	}
}
