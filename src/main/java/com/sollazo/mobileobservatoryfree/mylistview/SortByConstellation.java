/*
 * Sorts objects by their catalogue entry's constellation abbreviation, as text.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by the constellation the object stands in.
 */
public class SortByConstellation extends SortComparator {

	public SortByConstellation(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		// compareTexts ignores case and treats a null abbreviation as empty, so objects without
		// one come first when ascending.
		return compareTexts(object1.getCatalogEntry().getConstellationAbbrev(), object2.getCatalogEntry().getConstellationAbbrev());
	}
}
