package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by how high the object can rise for the observer: its altitude at transit, 90° - |latitude - declination|.
 */
public class SortByVisibility extends SortByValue {

	public SortByVisibility(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		// The latitude is in radians, converted to degrees to compare with the place latitude.
		// Example: place 45°, declination −20° gives 25. Declination −60° gives −15, which never
		// rises.
		final double declination = Math.toDegrees(o.getCoordinates(date).getLatitude());
		return 90.0 - Math.abs(date.getPlaceLatitude() - declination);
	}
}
