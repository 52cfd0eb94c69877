/*
 * Sorts objects alphabetically by their displayed name, ignoring case.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders alphabetically by name.
 */
public class SortByName extends SortComparator {

	public SortByName(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		// Names come from the comparator's context; a null name sorts as empty text.
		return compareTexts(object1.getName(context), object2.getName(context));
	}
}
