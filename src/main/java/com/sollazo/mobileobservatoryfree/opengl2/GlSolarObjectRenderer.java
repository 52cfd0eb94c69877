package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

/**
 * The constellation art behind the solar system: the figures' equatorial map (with alpha) on the
 * inside of a sphere around the eye, drawn like the Milky Way. (A different thing from
 * SolarObjectRenderer, which draws the Sun.)
 */
public class GlSolarObjectRenderer extends MilkyWayRenderer {

	public GlSolarObjectRenderer(Context context, boolean computed, float radiusFactor, boolean reducedSize) {
		super(context, computed, radiusFactor * 0.99f, reducedSize, R.drawable.constellation_arts_alpha, new float[] { 0.55f, 0.65f, 0.9f, 0.5f });
	}
}
