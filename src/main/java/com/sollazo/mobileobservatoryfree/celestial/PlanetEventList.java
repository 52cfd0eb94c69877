/*
 * Ordered list of planet events read through a cursor. add appends, sortEvents reorders by angle
 * and rewinds the cursor, and next returns the event under the cursor before moving it on, so
 * reading past the end throws.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import java.util.ArrayList;
import java.util.List;

public class PlanetEventList {
	private int index = 0;
	final private List<PlanetEvent> events;

	public PlanetEventList() {
		events = new ArrayList<PlanetEvent>();
	}

	private void reset() {
		index = 0;
	}

	public void add(final PlanetEvent event) {
		events.add(event);
	}

	public PlanetEvent current() {
		return events.get(index);
	}

	public PlanetEvent next() {
		return events.get(index++);
	}

	public int size() {
		return events.size();
	}

	public void sortEvents() {
		// values below 12 are shifted by 24 so that the order runs from 12 to 36
		List<Double> angles = new ArrayList<Double>();
		for (int i = 0; i < events.size(); i++) {
			// The shift changes each event's stored angle, not just the sort key: an angle of 3
			// becomes 27 and sorts after 20.
			if (events.get(i).getAngle() < 12)
				events.get(i).addAngle(24);
			angles.add(events.get(i).getAngle());
		}
		GeometryUtils.sortByKeys(angles, events);
		reset();
	}
}
