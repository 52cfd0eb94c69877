/*
 * Sorts objects alphabetically by their note text.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders alphabetically by the object's note.
 */
public class SortByDescription extends SortComparator {

	public SortByDescription(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		// Both notes go through compareTexts, so case is ignored and a missing note sorts as empty
		// text.
		return compareTexts(object1.getNote(context), object2.getNote(context));
	}
}
