package com.sollazo.mobileobservatoryfree.mylistview;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by the value the list computed for each object beforehand (the hour of its transit during the night).
 */
public class SortByMeteorShower extends SortComparator {

	/**
	 * No context or model: only the objects' override values are read.
	 */
	public SortByMeteorShower(int axis) {
		super(axis);
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		// Override values must be set on every object before sorting.
		return compareValues(object1.getOverrideValue(), object2.getOverrideValue());
	}
}
