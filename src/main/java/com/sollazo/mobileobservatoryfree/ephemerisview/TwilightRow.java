/*
 * Inflates the twilight card's layout once and keeps only its TwilightTimesView, which it returns
 * as the row's view. On a date change it asks that view to show the twilight times for the given
 * date, and on a data bind for the model's current date. The loader data is never read.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The twilight times of the day (the Sun's page), in the layout the twilight card uses.
public class TwilightRow extends EphemerisRow {

    private TwilightTimesView twilightTimesView;

    public TwilightRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.Twilight);
        helpResId = R.raw.help_twilight;
    }

    @Override
    public View createView() {
        if (twilightTimesView == null) {
            // The inflated layout gets a null parent; only the view found inside it is kept.
            View view = LayoutInflater.from(context).inflate(R.layout.twilight_times_adapter_layout, null);
            twilightTimesView = (TwilightTimesView) view.findViewById(R.id.twilightTimesView);
            // Called once, right after lookup and before any showEphemeris call on the view.
            twilightTimesView.inflateLayout();
        }
        return twilightTimesView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        // A date change before createView is dropped; bindData shows the model's date after the
        // view exists.
        if (twilightTimesView != null)
            twilightTimesView.showEphemeris(datePosition);
    }

    @Override
    public void bindData(EphemerisData data) {
        // the twilight times are computed by the view for its date
        if (twilightTimesView != null)
            twilightTimesView.showEphemeris(model.getDatePosition());
    }
}
