/*
 * Orders celestial objects by the value of their transit time at the comparator's date. Larger and
 * smaller values map to the base class's greaterResult and lesserResult.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class NumericSortComparator extends SortComparator {

	public NumericSortComparator(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		final double value1 = object1.computeTransitTime(date).getValue();
		final double value2 = object2.computeTransitTime(date).getValue();
		// A NaN on either side is neither greater nor equal, so it yields lesserResult.
		if (value1 > value2)
			return greaterResult;
		if (value1 == value2)
			return 0;
		return lesserResult;
	}
}
