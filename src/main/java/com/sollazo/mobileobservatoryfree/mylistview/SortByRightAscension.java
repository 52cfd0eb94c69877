/*
 * Sorts objects by right ascension, read from their coordinates at the list's date and ordered by
 * compareValues.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by right ascension at the list's time.
 */
public class SortByRightAscension extends SortByValue {

	public SortByRightAscension(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		return o.getCoordinates(date).getLongitude();
	}
}
