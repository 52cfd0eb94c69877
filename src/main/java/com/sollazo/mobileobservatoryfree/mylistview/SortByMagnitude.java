/*
 * Sorts objects by apparent magnitude; as smaller magnitudes are brighter, ascending order puts
 * the brightest first.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by apparent magnitude.
 */
public class SortByMagnitude extends SortByValue {

	public SortByMagnitude(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		return o.getMagnitude();
	}
}
