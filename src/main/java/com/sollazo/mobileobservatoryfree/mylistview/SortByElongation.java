/*
 * Sorts objects by their angular distance from the Sun: the Sun's position is computed once for
 * the comparator's date, and valueOf measures each object's separation from it.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.SunSingleton;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

/**
 * Orders by elongation, the angular distance from the Sun at the list's time.
 */
public class SortByElongation extends SortByValue {
	private final Vector3 sun = new Vector3();

	public SortByElongation(Context context, int axis, DatePosition model) {
		super(context, axis, model);
		// Computed once here, not per comparison, since every object is measured against the same
		// Sun position.
		SunSingleton.sunTopoEquCoord(model, this.sun);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		final Vector3 position = o.getCoordinates(date);
		final double ra1 = position.getLongitude(), dec1 = position.getLatitude();
		final double ra2 = this.sun.getLongitude(), dec2 = this.sun.getLatitude();
		// Spherical law of cosines: equal positions give 1, and on the equator with right
		// ascensions half a turn apart, 0 + 1·1·(−1) = −1.
		final double cosDistance = Math.sin(dec1) * Math.sin(dec2) + Math.cos(dec1) * Math.cos(dec2) * Math.cos(ra1 - ra2);
		// Rounding can push the cosine just past ±1, where acos returns NaN; clamped, the result
		// runs from 0 to π.
		return Math.acos(Math.max(-1.0, Math.min(1.0, cosDistance)));
	}
}
