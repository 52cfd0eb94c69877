package com.sollazo.mobileobservatoryfree.draw;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition2;

import java.util.ArrayList;

/**
 * The moons' positions for the spiral plot: one entry per row of the plot, from midnight of
 * the date on, each a fixed number of seconds after the one before; and the date the plot
 * centres on.
 */
public class MoonsSpiralData {
	private final DatePosition time;
	private final ArrayList<MoonPosition2> moonPositions;

	/**
	 * The list is kept as given, not copied, so later changes by the caller show through.
	 */
	public MoonsSpiralData(DatePosition time, ArrayList<MoonPosition2> moonPositions) {
		this.time = time;
		this.moonPositions = moonPositions;
	}

	public DatePosition getTime() {
		return time;
	}

	public ArrayList<MoonPosition2> getMoonPositions() {
		return moonPositions;
	}
}
