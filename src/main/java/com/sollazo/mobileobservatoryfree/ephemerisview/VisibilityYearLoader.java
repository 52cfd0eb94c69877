/*
 * For the loader's time, updates a SkyChartCalculator built once for the object. It then stores
 * the calculator's result together with a copy of that time in a single reused VisibilityYearData,
 * which VisibilityYearRow hands to its bar.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.DrawItem;
import com.sollazo.mobileobservatoryfree.draw.SkyChartCalculator;

// The object's visibility over the year (the nights of each month it stands above the horizon).
public class VisibilityYearLoader extends EphemerisLoader<VisibilityYearLoader.VisibilityYearData> {
    /**
     * The date the year data was computed for, kept with that data.
     */
    public class VisibilityYearData extends EphemerisData {
        public DatePosition date;
        public DrawItem yearData;
    }

    /**
     * Created once in the constructor and updated again for each computation.
     */
    private final SkyChartCalculator calculator;

    public VisibilityYearLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
        calculator = new SkyChartCalculator(context, ephemeris, 5);
    }

    @Override
    public void computeValue() {
        // One result object is reused, so each computation overwrites both fields.
        if (result == null) {
            result = new VisibilityYearData();
        }
        calculator.update(time);
        // A copy, so the stored date does not follow later changes to the time object.
        result.date = time.copy();
        result.yearData = calculator.getResult();
    }
}
