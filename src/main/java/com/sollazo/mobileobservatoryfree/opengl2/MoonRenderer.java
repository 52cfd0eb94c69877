package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

/**
 * A large moon (the Moon, the Galilean moons, Titan...): its surface map, and the halo while the
 * disc is tiny, since moons are magnified less than the planets (see BodyRendererFactory).
 */
public class MoonRenderer extends PlanetRenderer2 {

	public MoonRenderer(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		super(body, context, computed, baseScale, scale, highQuality);
		// The halo marks the moon while its disc is too small to see; it is set after the super
		// constructor has run.
		setShowHalo(true);
	}
}
