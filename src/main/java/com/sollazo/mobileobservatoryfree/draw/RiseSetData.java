package com.sollazo.mobileobservatoryfree.draw;

import java.util.ArrayList;
import java.util.List;

/**
 * A year of an object's rise, transit and set times (fractions of the day, one value per day)
 * as {@link RiseSetCalculator} computes them, and the same scaled to a diagram's pixels.
 */
public class RiseSetData {
	/**
	 * Four lists of the same length, one value per day, from 0 to 1. The time lists hold -1 only
	 * where no earlier day had the event.
	 */
	public final List<Float> dayFractions = new ArrayList<>();
	public final List<Float> riseFractions = new ArrayList<>();
	public final List<Float> transitFractions = new ArrayList<>();
	public final List<Float> setFractions = new ArrayList<>();

	// the diagram (pixels), filled by resizedTo
	public List<Float> times = new ArrayList<>();
	public List<Float> rise = new ArrayList<>();
	public List<Float> transit = new ArrayList<>();
	public List<Float> set = new ArrayList<>();

	private static List<Float> scaled(List<Float> values, float factor) {
		List<Float> result = new ArrayList<>(values.size());
		for (Float value : values) {
			result.add(value * factor);
		}
		return result;
	}

	/** The year drawn into a diagram of the given size; null while nothing is computed. */
	public RiseSetData resizedTo(float width, float height) {
		// The year has not been computed or read yet.
		if (dayFractions.isEmpty()) {
			return null;
		}
		// Each call builds a new object, and this one's pixel lists are left as they are. With a
		// width of 400, day fraction 0.5 lands at 200 px.
		RiseSetData data = cachedCopy();
		data.times = scaled(dayFractions, width);
		data.rise = scaled(riseFractions, height);
		data.transit = scaled(transitFractions, height);
		data.set = scaled(setFractions, height);
		return data;
	}

	/** A copy of the computed year, for drawing again at another size. */
	public RiseSetData cachedCopy() {
		RiseSetData copy = new RiseSetData();
		copy.dayFractions.addAll(dayFractions);
		copy.riseFractions.addAll(riseFractions);
		copy.transitFractions.addAll(transitFractions);
		copy.setFractions.addAll(setFractions);
		return copy;
	}
}
