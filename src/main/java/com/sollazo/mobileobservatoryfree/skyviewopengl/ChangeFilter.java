package com.sollazo.mobileobservatoryfree.skyviewopengl;

import java.util.Comparator;

/**
 * Orders the sky view's renderables from the farthest to the nearest (by the distance computeDistance found),
 * as opengl2.DepthComparator orders the solar system's bodies.
 */
public class ChangeFilter implements Comparator<SkyRenderable> {
	@Override
	public int compare(SkyRenderable first, SkyRenderable second) {
		return Float.compare(second.getDistance(), first.getDistance());
	}
}
