/*
 * Orders satellites by magnitude base: order 1 sorts ascending, and any other value sorts
 * descending.
 */
package com.sollazo.mobileobservatoryfree.tools;

import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite;

import java.util.Comparator;

public class ValueComparator implements Comparator<ArtificialSatellite> {

	private final int greaterResult;
	private final int lesserResult;

	public ValueComparator(int order) {
		// Example with order 0: magnitudes 2.0 and 4.0 compare as 1, which puts 4.0 first.
		if (order == 1) {
			greaterResult = 1;
			lesserResult = -1;
		} else {
			greaterResult = -1;
			lesserResult = 1;
		}
	}

	@Override
	public int compare(ArtificialSatellite o1, ArtificialSatellite o2) {
		float m1 = o1.getMagnitudeBase();
		float m2 = o2.getMagnitudeBase();

		if (m1 > m2) {
			return greaterResult;
		} else if (m1 == m2) {
			return 0;
		} else {
			return lesserResult;
		}
	}
}
