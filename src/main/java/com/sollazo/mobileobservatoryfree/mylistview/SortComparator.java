/*
 * Base comparator for the list's sort modes. The constructor turns the axis into the results
 * returned for "greater" and "lesser", and compareValues and compareTexts map numbers or text onto
 * them, so one subclass serves both directions. It keeps the context, resources and date for
 * subclasses that compute values.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.content.res.Resources;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.util.Comparator;

/**
 * Orders the objects of a list by one field; the sort axis gives the direction (positive ascending,
 * negative descending).
 */
public abstract class SortComparator implements Comparator<CelestialObject> {
	protected final Context context;
	protected final Resources resources;
	protected final DatePosition date;
	protected final int greaterResult;
	protected final int lesserResult;

	public SortComparator(Context context, int axis, DatePosition model) {
		this.context = context;
		// The axis-only constructor passes a null context, so resources stays null there.
		this.resources = context != null ? context.getResources() : null;
		this.date = model;
		// An axis of 0 counts as ascending.
		this.greaterResult = axis >= 0 ? 1 : -1;
		this.lesserResult = -this.greaterResult;
	}

	/**
	 * For comparators that need neither context nor date; context, resources and date are then
	 * null.
	 */
	protected SortComparator(int axis) {
		this(null, axis, null);
	}

	/**
	 * With axis −1, values 2 and 5 give lesserResult, which is +1, so 5 sorts before 2: descending
	 * order.
	 */
	protected int compareValues(double value1, double value2) {
		if (value1 > value2)
			return greaterResult;
		if (value1 == value2)
			return 0;
		return lesserResult;
	}

	// the object's azimuth and altitude at the list's time
	protected Vector3 horizontalOf(CelestialObject o) {
		// A new vector on every call, so repeated comparisons never share results.
		final Vector3 horizontal = new Vector3();
		AstroMath.computeHorizontal(date, o.getCoordinates(date), horizontal, ObjectCoordinatesManager.ephemerisSourceB);
		return horizontal;
	}

	protected int compareTexts(String text1, String text2) {
		// Null texts compare as empty strings, so missing values group at the start of an
		// ascending sort.
		final int comparison = (text1 == null ? "" : text1).compareToIgnoreCase(text2 == null ? "" : text2);
		if (comparison > 0)
			return greaterResult;
		if (comparison == 0)
			return 0;
		return lesserResult;
	}
}
