/*
 * Dashboard card that draws Jupiter's moons in a JupiterMoons view. createView builds the view
 * once and sizes it from the screen width, and later date changes refresh it. Loader data is
 * ignored and the model's time is used instead.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.draw.JupiterMoons;

// The dashboard card of Jupiter's Galilean moons, half as high as it is wide.
public class DashboardItemViewO extends AbstractDashboardItemView {

    private JupiterMoons jupiterMoonsView;

    public DashboardItemViewO(Context context, DatePositionModel model, boolean dynamicTop, int scale) {
        super(context, null, model, dynamicTop, scale);
        title = context.getString(R.string.JupiterMoons);
    }

    @Override
    public View createView() {
        if (jupiterMoonsView == null) {
            jupiterMoonsView = new JupiterMoons(context, null).setup(model, true, true);
            // The width is 95 % of the screen width divided by the number of cards sharing it. For
            // example, 1080 px at scale 2 gives 513 px wide and, after truncation, 256 px high.
            float width = context.getResources().getDisplayMetrics().widthPixels * 0.95f / scale;
            jupiterMoonsView.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) (width / 2)));
        }
        return jupiterMoonsView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        if (jupiterMoonsView != null)
            jupiterMoonsView.refresh(datePosition, true);
    }

    @Override
    public void bindData(EphemerisData data) {
        updateDatePosition(model.getDatePosition());
    }
}
