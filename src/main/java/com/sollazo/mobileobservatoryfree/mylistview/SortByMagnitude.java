package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by apparent magnitude.
 */
public class SortByMagnitude extends SortComparator {

	public SortByMagnitude(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	private double valueOf(CelestialObject o) {
		return o.getMagnitude();
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		return compareValues(valueOf(object1), valueOf(object2));
	}
}
