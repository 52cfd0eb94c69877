/*
 * Shows the visibility text that ObservationDayLoader computes and remembers its best moment; a
 * tap on the text opens the time dialog at that moment. The row changes only through bindData,
 * which receives the loader's result, so updateDatePosition does nothing.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

// The night's visibility of the object; a tap sets the time to its best moment.
public class ObservationDayRow extends EphemerisRow {

    private TextView visibilityView;
    /**
     * Set by bindData and read by the click listener; it is null until data arrive or when the
     * object is not in the dark sky, and a tap then does nothing.
     */
    private DatePosition bestTime;

    public ObservationDayRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.VisibilityAtNight);
    }

    @Override
    public View createView() {
        if (visibilityView == null) {
            visibilityView = new TextView(context);
            visibilityView.setTextAppearance(context, R.style.TextViewNormal);
            visibilityView.setPadding(4, 4, 4, 4);
            visibilityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bestTime != null)
                        TimeDateDialog.show(context, bestTime, model, null);
                }
            });
        }
        return visibilityView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // The cast expects the loader's ObservationDayData; any other data type throws
        // ClassCastException.
        ObservationDayLoader.ObservationDayData day = (ObservationDayLoader.ObservationDayData) data;
        // Data arriving before createView are dropped, and bestTime keeps its earlier value.
        if (visibilityView == null || day == null)
            return;
        bestTime = day.bestTime;
        visibilityView.setText(day.visibilityText);
    }
}
