package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Color;

/**
 * Colours of the sky for the Sun's altitude: day blue above the horizon, through the civil (0..-6°),
 * nautical (-6..-12°) and astronomical (-12..-18°) twilights to the black of the night.
 */
public final class ColorUtils {
	private static final double[] ALTITUDES = {10, 0, -6, -12, -18};
	private static final int[] COLORS = {
			Color.rgb(110, 170, 230),
			Color.rgb(70, 120, 190),
			Color.rgb(30, 50, 110),
			Color.rgb(10, 15, 50),
			Color.rgb(0, 0, 0)};

	private ColorUtils() {
	}

	/** The sky colour for the Sun at the given altitude in degrees. */
	public static int getSkyColor(double sunAltitudeDegrees) {
		if (sunAltitudeDegrees >= ALTITUDES[0]) {
			return COLORS[0];
		}
		for (int i = 1; i < ALTITUDES.length; i++) {
			if (sunAltitudeDegrees >= ALTITUDES[i]) {
				float f = (float) ((sunAltitudeDegrees - ALTITUDES[i]) / (ALTITUDES[i - 1] - ALTITUDES[i]));
				return blend(COLORS[i], COLORS[i - 1], f);
			}
		}
		return COLORS[COLORS.length - 1];
	}

	/** The colour f of the way from a to b. */
	public static int blend(int a, int b, float f) {
		return Color.argb(
				Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * f),
				Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * f),
				Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * f),
				Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
	}
}
