/*
 * Shows a view of Jupiter's moons built once from the model and moves them when the time changes.
 * Both callbacks go through updatePositions: a new date position counts as a changed day, while
 * bindData refreshes for the model's current time with dateChanged false and ignores the data.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.JupiterMoons;

// The positions of Jupiter's Galilean moons beside the planet.
public class PositionsView extends EphemerisRow {

    private JupiterMoons moonsView;

    public PositionsView(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.MoonPositions);
    }

    @Override
    public View createView() {
        if (moonsView == null) {
            moonsView = new JupiterMoons(context, null).setup(model, false, false);
        }
        return moonsView;
    }

    // dateChanged: the day changed, not only the time of day
    public void updatePositions(DatePosition datePosition, boolean dateChanged) {
        // Calls before createView are ignored because there is no view to refresh.
        if (moonsView != null)
            moonsView.refresh(datePosition, dateChanged);
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        updatePositions(datePosition, true);
    }

    @Override
    public void bindData(EphemerisData data) {
        updatePositions(model.getDatePosition(), false);
    }
}
