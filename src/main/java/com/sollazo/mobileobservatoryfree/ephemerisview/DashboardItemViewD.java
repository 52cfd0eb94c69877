/*
 * Dashboard card whose content is a SolarActivityDashboardView, built on the first call to
 * createView. Date updates and data binding both forward a time to that view and ignore any loader
 * data. Calls made before createView are dropped by the null check.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

// The dashboard card of the Sun's current activity: the latest solar images and data.
public class DashboardItemViewD extends AbstractDashboardItemView {

    private SolarActivityDashboardView solarActivityView;

    public DashboardItemViewD(Context context, DatePositionModel model, boolean dynamicTop, int scale) {
        super(context, null, model, dynamicTop, scale);
        title = context.getString(R.string.SolarActivity);
        helpResId = R.raw.help_sun;
    }

    @Override
    public View createView() {
        if (solarActivityView == null) {
            solarActivityView = new SolarActivityDashboardView(context, null).setup();
        }
        return solarActivityView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        if (solarActivityView != null)
            solarActivityView.onDatePositionChanged(datePosition);
    }

    @Override
    public void bindData(EphemerisData data) {
        // The EphemerisData argument is not used; the card always redraws for the model's current
        // DatePosition.
        updateDatePosition(model.getDatePosition());
    }
}
