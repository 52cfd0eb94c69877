package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

/**
 * A planet shown with its surface map turning about its pole (the rotation angle and pole that
 * updatePosition takes from the body). Far away its disc shrinks below a few pixels: then the
 * halo, a star-like point of the body's brightness, shows where it is.
 */
public class RotatingBodyRenderer extends PlanetRenderer2 {

	public RotatingBodyRenderer(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		super(body, context, computed, baseScale, scale, highQuality);
		setShowHalo(true);
	}
}
