package com.sollazo.mobileobservatoryfree.events;

import java.util.Comparator;

/**
 * Compares two events by their date, and events of the same moment by their type.
 *
 */
public class EventComparator implements Comparator<EventItem> {

	/**
	 * 1 sorts the earliest event first, any other order the latest first
	 */
	private final int order;

	public EventComparator(int order) {
		this.order = order;
	}

	@Override
	public int compare(EventItem event1, EventItem event2) {
		long time1 = event1.getDate().getMillis();
		long time2 = event2.getDate().getMillis();
		// Compared rather than subtracted, because a long difference cast to int can overflow and
		// flip the sign.
		int result = (time1 < time2) ? -1 : (time1 == time2) ? 0 : 1;
		if (result == 0)
			result = Integer.compare(event1.getType(), event2.getType());
		// Only 1 keeps ascending order. Negating is safe because result is always -1, 0 or 1.
		return order == 1 ? result : -result;
	}
}
