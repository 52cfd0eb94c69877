package com.sollazo.mobileobservatoryfree.opengl2;

import java.util.Comparator;

/**
 * Orders the bodies' renderers from the farthest to the nearest (by the distance to the eye that
 * updateEyeDistance computed), so that the nearer bodies, their halos and labels are drawn over
 * the farther ones.
 */
public class DepthComparator implements Comparator<PlanetRenderer2> {
	@Override
	public int compare(PlanetRenderer2 first, PlanetRenderer2 second) {
		return Float.compare(second.getDistance(), first.getDistance());
	}
}
