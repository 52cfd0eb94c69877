/*
 * Sorts objects by the speed each reports for the list's date; compareValues applies the axis
 * direction.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by the object's speed at the list's time.
 */
public class SortByVelocity extends SortByValue {

	public SortByVelocity(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		return o.getSpeed(date);
	}
}
