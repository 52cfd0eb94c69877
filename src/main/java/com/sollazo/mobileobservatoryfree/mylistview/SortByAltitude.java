package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by altitude above the horizon at the list's time.
 */
public class SortByAltitude extends SortByValue {

	public SortByAltitude(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		// horizontalOf computes a new vector on every call, so each comparison recomputes both
		// objects.
		return horizontalOf(o).getAltitude();
	}
}
