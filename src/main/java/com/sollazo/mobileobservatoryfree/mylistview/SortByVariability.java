/*
 * Sorts objects by the spread between their maximum and minimum magnitude. Star data is read from
 * the stars database on the first request for an object and cached by the object's key, so
 * repeated comparisons during a sort cost one lookup per object.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.VariableStarData;

import java.util.HashMap;

/**
 * Orders by the amplitude of the brightness variation (variable stars; other objects count as constant).
 */
public class SortByVariability extends SortByValue {
	/**
	 * Lives as long as the comparator; keys are the objects' getKey values.
	 */
	private final HashMap<String, Double> amplitudes = new HashMap<>();

	public SortByVariability(Context context, int axis, DatePosition model) {
		super(context, axis, model);
	}

	@Override
	protected double valueOf(CelestialObject o) {
		// A cached zero counts too, so objects without data are not looked up again.
		final Double known = this.amplitudes.get(o.getKey());
		if (known != null)
			return known;
		// Objects that are not stars, and stars without variable-star data, keep 0 and sort as
		// constant.
		double amplitude = 0.0;
		if (o instanceof StarObject) {
			final VariableStarData data = DataBaseStarsHelper.Companion.getInstance(this.context).getVariableStarData((StarObject) o);
			if (data != null)
				amplitude = Math.abs(data.getMagMax() - data.getMagMin());
		}
		this.amplitudes.put(o.getKey(), amplitude);
		return amplitude;
	}
}
