/*
 * Orders objects by the localized name of their image type, looked up from resources.
 * String.compareTo compares by UTF-16 code units and is case-sensitive.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class StringSortComparator extends SortComparator {

	public StringSortComparator(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		int comparison = resources.getString(object1.getImageType().getNameId()).compareTo(
				resources.getString(object2.getImageType().getNameId()));
		// compareTo can return any magnitude, such as -3; only its sign decides the result.
		if (comparison > 0)
			return greaterResult;
		else if (comparison == 0)
			return 0;
		return lesserResult;
	}
}
