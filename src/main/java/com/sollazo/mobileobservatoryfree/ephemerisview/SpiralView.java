/*
 * Puts a progress bar above a JupiterMoonsSpiralView in one vertical layout, which is built on the
 * first createView. The spiral is initialized with the page's model, then immediately asked to
 * show the model's date. After that, date changes and data binds both pass a date to the spiral's
 * showProgress together with the same progress bar, and nothing happens before the view is built.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.JupiterMoonsSpiralView;

// The spiral of the Galilean moons' paths around Jupiter over the coming days.
public class SpiralView extends EphemerisRow {

    /**
     * Root view returned by createView; a non-null value also means the spiral and the progress
     * bar exist.
     */
    private LinearLayout layout;
    private JupiterMoonsSpiralView spiralView;
    private ProgressBar progressBar;

    public SpiralView(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.MoonSpiral);
    }

    @Override
    public View createView() {
        if (layout == null) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            progressBar = new ProgressBar(context);
            // Built in code, so no XML attribute set is given.
            spiralView = new JupiterMoonsSpiralView(context, null);
            // Must run before the showProgress call at the end of this block, because the spiral
            // is first driven from the model there.
            spiralView.initialize(model);
            // Added first, so in the vertical layout the bar sits above the spiral, which fills
            // the remaining space.
            layout.addView(progressBar);
            layout.addView(spiralView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // the spiral of the page's date, computed once the plot knows its size (as MoonSpiralPage does)
            updateDatePosition(model.getDatePosition());
        }
        return layout;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        // Null before createView, so an early date change is dropped; createView shows the model's
        // date itself.
        if (spiralView != null)
            spiralView.showProgress(datePosition, progressBar);
    }

    @Override
    public void bindData(EphemerisData data) {
        // The loader data is unused; the spiral is redrawn for the model's date.
        updateDatePosition(model.getDatePosition());
    }
}
