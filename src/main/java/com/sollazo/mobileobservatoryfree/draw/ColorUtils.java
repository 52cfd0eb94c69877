package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Color;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

/**
 * Colours of the sky for the Sun's altitude: day blue above the horizon, through the civil (0..-6°),
 * nautical (-6..-12°) and astronomical (-12..-18°) twilights to the black of the night.
 */
public final class ColorUtils {
	/**
	 * Altitudes in descending order, each with the colour at the same index; between two
	 * neighbours the colour is blended linearly.
	 */
	private static final double[] ALTITUDES = {10, 0, -6, -12, -18};
	private static final int[] COLORS = {
			Color.rgb(110, 170, 230),
			Color.rgb(70, 120, 190),
			Color.rgb(30, 50, 110),
			Color.rgb(10, 15, 50),
			Color.rgb(0, 0, 0)};

	/** Minutes between the samples of a day. */
	public static final int STEP_MINUTES = 10;
	/**
	 * One sample every 10 minutes from midnight up to and including the next midnight: 24 * 60 /
	 * 10 + 1 = 145.
	 */
	private static final int SAMPLES = 24 * 60 / STEP_MINUTES + 1;

	private final CelestialObject object;
	private final CelestialObject sun = new SunPosition();
	/** Local midnight at the start of the computed day (millis), 0 while nothing is computed. */
	private long dayStart;
	private final double[] objectAltitudes = new double[SAMPLES];
	private final int[] skyColors = new int[SAMPLES];

	private ColorUtils() {
		object = null;
	}

	/** The sky colours and the object's altitudes through a day, for the day visibility bar. */
	public ColorUtils(Context context, CelestialObject object) {
		this.object = object;
	}

	private static double altitude(CelestialObject object, DatePosition date) {
		SkyCoordinate equatorial = object.getEquatorialPosition(date);
		return Math.toDegrees(AstroMath.computeAltitude(AstroMath.getSiderealTime(date), date,
				equatorial.getRightAscension(), equatorial.getDeclination()));
	}

	/** Computes the day (local midnight to midnight) that contains the given time. */
	public void compute(DatePosition time) {
		DatePosition date = time.copy();
		date.setTimeOfDay(0.0);
		// The same day is already computed, so the stored samples are kept.
		if (date.getMillis() == dayStart) {
			return;
		}
		long midnight = date.getMillis();
		for (int i = 0; i < SAMPLES; i++) {
			// The long factor makes the millisecond offset long arithmetic; the last sample is
			// 1440 minutes after midnight.
			date.setMillis(midnight + i * STEP_MINUTES * 60000L);
			skyColors[i] = getSkyColor(altitude(sun, date));
			objectAltitudes[i] = altitude(object, date);
		}
		// Set only after every sample is filled, so a day counts as computed only when it is
		// complete.
		dayStart = midnight;
	}

	public int getSampleCount() {
		return SAMPLES;
	}

	public long getDayStart() {
		return dayStart;
	}

	/** The object's altitude in degrees at sample i. */
	public double getObjectAltitude(int i) {
		return objectAltitudes[i];
	}

	/** The sky colour at sample i. */
	public int getSkyColorAt(int i) {
		return skyColors[i];
	}

	/** The sky colour for the Sun at the given altitude in degrees. */
	public static int getSkyColor(double sunAltitudeDegrees) {
		// At 10° and above it is full day blue; below -18° the loop finds nothing and night black
		// is returned.
		if (sunAltitudeDegrees >= ALTITUDES[0]) {
			return COLORS[0];
		}
		for (int i = 1; i < ALTITUDES.length; i++) {
			if (sunAltitudeDegrees >= ALTITUDES[i]) {
				// e.g. at -3°: f = (-3 - -6) / (0 - -6) = 0.5, halfway between the -6° and 0°
				// colours.
				float f = (float) ((sunAltitudeDegrees - ALTITUDES[i]) / (ALTITUDES[i - 1] - ALTITUDES[i]));
				return blend(COLORS[i], COLORS[i - 1], f);
			}
		}
		return COLORS[COLORS.length - 1];
	}

	/** The colour f of the way from a to b. */
	public static int blend(int a, int b, float f) {
		// f is not clamped: 0 gives a and 1 gives b.
		return Color.argb(
				Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * f),
				Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * f),
				Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * f),
				Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
	}
}
