package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Orders by azimuth at the list's time.
 */
public class SortByAzimuth extends SortComparator {

	public SortByAzimuth(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	private Vector3 horizontal(CelestialObject o) {
		final Vector3 horizontal = new Vector3();
		AstroMath.computeHorizontal(date, o.getCoordinates(date), horizontal, ObjectCoordinatesManager.ephemerisSourceB);
		return horizontal;
	}

	private double valueOf(CelestialObject o) {
		return horizontal(o).getAzimuth();
	}

	@Override
	public int compare(CelestialObject object1, CelestialObject object2) {
		return compareValues(valueOf(object1), valueOf(object2));
	}
}
