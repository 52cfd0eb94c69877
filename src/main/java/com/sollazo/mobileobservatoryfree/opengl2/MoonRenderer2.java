package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

/**
 * A small moon without a map of its own (Phobos, Deimos, the small moons of the giant planets):
 * a dim grey body, shown by its halo until it is close.
 */
public class MoonRenderer2 extends PlanetRenderer2 {

	public MoonRenderer2(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		super(body, context, computed, baseScale, scale, highQuality);
		setShowHalo(true);
		// Set after super, so it replaces whatever colour the PlanetRenderer2 constructor gave the
		// mesh.
		sphere.setColor(new float[] { 0.6f, 0.58f, 0.55f, 1.0f });
	}
}
