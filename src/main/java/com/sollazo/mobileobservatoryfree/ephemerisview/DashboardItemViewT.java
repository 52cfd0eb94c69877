/*
 * Dashboard card holding a SkyViewZenith that createView builds once. The view is bound to the
 * model and its current DatePosition and started a single time. Later date changes reach it
 * through onObjectToggled, and the EphemerisData given to bindData is ignored.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.skyview.SkyViewZenith;

// The dashboard card of the planisphere: the whole sky around the zenith for the time, as square
// as the card is wide.
public class DashboardItemViewT extends AbstractDashboardItemView {

    private SkyViewZenith skyView;

    public DashboardItemViewT(Context context, DatePositionModel model, boolean dynamicTop, int scale) {
        super(context, null, model, dynamicTop, scale);
        title = context.getString(R.string.Planisphere);
    }

    @Override
    public View createView() {
        if (skyView == null) {
            skyView = new SkyViewZenith(context, null);
            float width = context.getResources().getDisplayMetrics().widthPixels * 0.95f / scale;
            skyView.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) width));
            // attachState runs before startSky, so the sky starts with the model and time already
            // set. Size example: 720 px at scale 1 gives 684 px on each side.
            skyView.attachState(model, model.getDatePosition());
            skyView.startSky();
        }
        return skyView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        if (skyView != null)
            skyView.onObjectToggled(datePosition, true);
    }

    @Override
    public void bindData(EphemerisData data) {
        updateDatePosition(model.getDatePosition());
    }
}
