package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

/**
 * An asteroid: a small grey body (no surface maps exist for most of them) marked by its halo
 * while its disc is too small to see.
 */
public class AsteroidRenderer extends PlanetRenderer2 {

	public AsteroidRenderer(CelestialBody body, Context context, boolean computed, float baseScale, float scale, boolean highQuality) {
		super(body, context, computed, baseScale, scale, highQuality);
		setShowHalo(true);
		sphere.setColor(new float[] { 0.72f, 0.7f, 0.66f, 1.0f });
	}
}
