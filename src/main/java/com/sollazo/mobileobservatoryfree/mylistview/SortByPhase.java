/*
 * Sorts objects by illuminated fraction at the list's time.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by the illuminated fraction (phase) at the list's time.
 */
public class SortByPhase extends SortByValue {

	public SortByPhase(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		// The date is turned into a Julian day, the form getIlluminatedFraction takes.
		return o.getIlluminatedFraction(AstroMath.julianDay(date));
	}
}
