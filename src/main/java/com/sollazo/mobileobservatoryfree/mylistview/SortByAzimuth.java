/*
 * Sorts objects by azimuth: horizontalOf converts each object's coordinates at the list's date to
 * horizontal ones, and compareValues orders them by the axis.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by azimuth at the list's time.
 */
public class SortByAzimuth extends SortByValue {

	public SortByAzimuth(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		return horizontalOf(o).getAzimuth();
	}
}
