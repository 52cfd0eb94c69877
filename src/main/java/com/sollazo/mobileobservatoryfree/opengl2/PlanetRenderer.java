package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

/**
 * A minor planet or comet: too small to show a disc at the scale of the planets' orbits, so it is
 * marked by its halo (a point of its brightness); its orbit is computed when it is selected.
 */
public class PlanetRenderer extends PlanetRenderer2 {

	public PlanetRenderer(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		super(body, context, computed, baseScale, scale, highQuality);
		// Set after super; the halo is what shows the body, since its disc is too small at orbit
		// scale.
		setShowHalo(true);
	}
}
