package com.sollazo.mobileobservatoryfree.events;

import java.util.Comparator;

import org.joda.time.DateTimeZone;

/**
 * Compares two objects according to their value at a given time.
 *
 */
public class ValueComparator implements Comparator<DateTimeZone> {

	/**
	 * The time at which to compare.
	 */
	private final long time;

	/**
	 * The return value if the first object has the greater value
	 */
	private final int greaterResult;

	/**
	 * The return value if the second object has the greater value
	 */
	private final int lessResult;

	/**
	 * order 1 sorts zones by ascending offset; any other value sorts them descending.
	 */
	public ValueComparator(int order, long time) {
		this.time = time;
		if (order == 1) {
			greaterResult = 1;
			lessResult = -1;
		}
		else {
			greaterResult = -1;
			lessResult = 1;
		}

	}

	@Override
	public int compare(DateTimeZone event1, DateTimeZone event2) {
		// Offsets are in milliseconds at the fixed instant. For example, +01:00 gives 3600000
		// against 0 for UTC, so with order 1 the +01:00 zone sorts after UTC.
		double value1 = event1.getOffset(time);
		double value2 = event2.getOffset(time);
		return (value1 > value2) ? greaterResult : (value1 == value2) ? 0 : lessResult;
	}
}
