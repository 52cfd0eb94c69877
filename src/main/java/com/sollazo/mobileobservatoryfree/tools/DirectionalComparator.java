/*
 * Sorts celestial objects by magnitude in a direction fixed at construction. Magnitudes below -30
 * are replaced by 99, so such objects sort with the dimmest.
 */
package com.sollazo.mobileobservatoryfree.tools;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

import java.util.Comparator;

public class DirectionalComparator implements Comparator<CelestialObject> {

	/** order by ascending or Desending magnitude */
	private final int more, less;

	public DirectionalComparator(int order) {
		if (order == 1) { // brightest first
			more = 1;
			less = -1;
		} else { // dimmest first
			more = -1;
			less = 1;
		}
	}

	@Override
	public int compare(CelestialObject o1, CelestialObject o2) {
		float mag1 = o1.getMagnitude();
		float mag2 = o2.getMagnitude();
		if (mag1 < -30)
			mag1 = 99;
		if (mag2 < -30)
			mag2 = 99;
		// With order 1, magnitudes 5 and 2 give 5 > 2, so the result is 1 and the brighter object
		// (2) comes first. With any other order the signs swap.
		return (mag1 > mag2) ? more : (mag1 == mag2) ? 0 : less;
	}

}
