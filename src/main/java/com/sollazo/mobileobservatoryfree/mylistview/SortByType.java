/*
 * Sorts objects alphabetically by the category text each object reports for the comparator's
 * context.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders alphabetically by the kind of object.
 */
public class SortByType extends SortComparator {

	public SortByType(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		// compareTexts ignores case and sorts a null category as empty.
		return compareTexts(object1.getCategory(context), object2.getCategory(context));
	}
}
