/*
 * Dashboard item showing twilight times for the model's date and place, with no celestial object
 * attached. createView inflates the layout once and keeps its TwilightTimesView.
 * updateDatePosition passes each DatePosition to that view, so it throws NullPointerException if
 * createView has not run. bindData does nothing, so the view changes only through date-position
 * updates.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public final class TwilightPage
        extends AbstractDashboardItemView {

    private TwilightTimesView twilightTimesView;

    public TwilightPage(Context context, DatePositionModel model, boolean isTablet, int row) {
        // The base class gets a null object because this item depends only on date and place.
        super(context, null, model, isTablet, row);
        this.title = context.getString(R.string.Twilight);
        titleResId = -1;

    }


    @Override
    public View createView() {

        if (twilightTimesView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.twilight_times_adapter_layout, null);
            twilightTimesView = (TwilightTimesView) view.findViewById(R.id.twilightTimesView);
            // Throws at once if the inflated layout yields no view for the twilightTimesView id,
            // instead of handing null to the caller.
            if (twilightTimesView == null)
                throw new NullPointerException("twilightTimesView");

            twilightTimesView.inflateLayout();
        }

        if (twilightTimesView == null)
            throw new NullPointerException("twilightTimesView");

        return twilightTimesView;

    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        if (twilightTimesView == null)
            throw new NullPointerException("twilightTimesView");

        twilightTimesView.showEphemeris(datePosition);
    }

    @Override
    public void bindData(EphemerisData data) {
    }

}
