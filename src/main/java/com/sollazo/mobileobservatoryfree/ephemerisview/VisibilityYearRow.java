/*
 * Shows the object's visibility over the year as a YearVisibilityBar built with the model on
 * createView. The bar has full width and a fixed height in dp. Its content is set only in bindData
 * from VisibilityYearLoader's data, which gives the date and the drawing data together, so
 * updateDatePosition is left empty.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.YearVisibilityBar;

// The bar of the object's visibility over the year, filled from VisibilityYearLoader.
public class VisibilityYearRow extends EphemerisRow {

    /**
     * Bar height in density-independent pixels; at density 3.0 it becomes 360 pixels.
     */
    private static final int BAR_HEIGHT_DP = 120;

    private YearVisibilityBar visibilityBar;

    public VisibilityYearRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.Visibility);
    }

    @Override
    public View createView() {
        if (visibilityBar == null) {
            visibilityBar = new YearVisibilityBar(context, model);
            float density = context.getResources().getDisplayMetrics().density;
            visibilityBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (BAR_HEIGHT_DP * density)));
        }
        return visibilityBar;
    }

    /**
     * Empty: a new date reaches the bar only through the loader's next result.
     */
    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // Any EphemerisData other than VisibilityYearData throws ClassCastException here; a null
        // passes through to the check below.
        VisibilityYearLoader.VisibilityYearData yearData = (VisibilityYearLoader.VisibilityYearData) data;
        // Skips binding until the bar exists and the calculator has produced a result, leaving the
        // bar as it was.
        if (visibilityBar == null || yearData == null || yearData.yearData == null)
            return;
        // The date travels with the data, so the bar is drawn for the date the data was computed
        // for.
        visibilityBar.setData(yearData.date, yearData.yearData);
    }
}
