/*
 * Computes sidereal time, the equation of time and an epoch value for the loader's time into one
 * reused TimeData. It is the data source for the general-data table rows.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.OrbitMath;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;

public class TimeDataLoader extends EphemerisLoader<TimeDataLoader.TimeData> {
    public class TimeData extends EphemerisData {
        public double siderealTime;
        public double equationOfTime;
        public double julianDate;
    }

    public TimeDataLoader(Context context, com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new TimeData();
        }
        // Dividing before toDegrees gives the same result as dividing after, since the conversion
        // is linear; for example, π gives 180/15 = 12.
        result.siderealTime = Math.toDegrees(AstroMath.computeSiderealTime(time) / 15.0);
        result.equationOfTime = SunCalculator.getEquationOfTime(time);
        result.julianDate = OrbitMath.getEpochValue(time);
    }
}
