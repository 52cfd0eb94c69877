/*
 * Base for comparators that order objects by one number: a subclass supplies valueOf, and compare
 * orders the two values with compareValues by the sort axis.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by a number that the subclass computes for each object.
 */
public abstract class SortByValue extends SortComparator {

	public SortByValue(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	protected abstract double valueOf(CelestialObject o);

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		// valueOf runs for both objects on each comparison, so a sort recomputes every value many
		// times unless the subclass caches it.
		return compareValues(valueOf(object1), valueOf(object2));
	}
}
