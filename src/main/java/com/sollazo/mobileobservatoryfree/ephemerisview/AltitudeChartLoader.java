/*
 * Computes the altitude in degrees of the loader's object and of the Sun at 145 moments ten
 * minutes apart, from noon of the day of the loader's time to noon of the next day. The arrays
 * feed the chart of AltitudeChartRow. computeValue keeps one AltitudeChartData across calls and
 * overwrites its arrays.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

// The altitudes of the object and of the Sun through the night: from noon of the day to noon of
// the next day, one value every STEP_MINUTES.
public class AltitudeChartLoader extends EphemerisLoader<AltitudeChartLoader.AltitudeChartData> {
    public static final int STEP_MINUTES = 10;
    /**
     * 24 * 60 / 10 + 1 = 145: the extra sample makes the last one land on the next noon, 1440
     * minutes after the first.
     */
    private static final int SAMPLES = 24 * 60 / STEP_MINUTES + 1;

    public class AltitudeChartData extends EphemerisData {
        // the first sample (noon)
        public DatePosition start;
        // in degrees
        public double[] objectAltitudes = new double[SAMPLES];
        public double[] sunAltitudes = new double[SAMPLES];
    }

    private final CelestialObject sun = new SunPosition();

    public AltitudeChartLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    private static double altitude(CelestialObject object, DatePosition date) {
        SkyCoordinate equatorial = object.getEquatorialPosition(date);
        // Math.toDegrees turns the result of computeAltitude into degrees. The sidereal time is
        // taken for the same date as the position.
        return Math.toDegrees(AstroMath.computeAltitude(AstroMath.getSiderealTime(date), date,
                equatorial.getRightAscension(), equatorial.getDeclination()));
    }

    @Override
    public void computeValue() {
        // The data object is created on the first call only; later calls overwrite its arrays in
        // place.
        if (result == null) {
            result = new AltitudeChartData();
        }
        DatePosition date = time.copy();
        date.setTimeOfDay(12.0);
        result.start = date.copy();
        long noon = date.getMillis();
        for (int i = 0; i < SAMPLES; i++) {
            // Each sample is counted from noon's millis, not from the previous sample: i = 6 gives
            // noon + 3600000 ms, one hour later.
            date.setMillis(noon + i * STEP_MINUTES * 60000L);
            result.objectAltitudes[i] = altitude(ephemeris, date);
            result.sunAltitudes[i] = altitude(sun, date);
        }
    }
}
