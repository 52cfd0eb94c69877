package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The overview of the object: where it stands in the sky now (refreshed every minute while the
// page is shown) and its description from the object descriptions database.
public class OverviewSection extends LiveSkyRow {

    public OverviewSection(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        // Refreshed every 60000 ms, one minute.
        super(context, ephemeris, model, extendedSize, R.string.Overview, 60000, 0);
    }

    @Override
    public View createView() {
        if (layout == null) {
            // The base class creates the layout; the description is added below it only once.
            super.createView();
            layout.setOrientation(LinearLayout.VERTICAL);
            String description = ephemeris.getInfoText(context);
            if (description != null && description.length() > 0) {
                TextView descriptionView = new TextView(context);
                descriptionView.setTextAppearance(context, R.style.TextViewNormal);
                descriptionView.setText(Html.fromHtml(description));
                layout.addView(descriptionView);
            }
        }
        return layout;
    }

    /**
     * start and stop map to resume and pause, which control the refresh.
     */
    public void start() {
        resume();
    }

    public void stop() {
        pause();
    }
}
