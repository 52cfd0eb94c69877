/*
 * Section showing a SaturnMoons view that createView makes once and that is redrawn for each new
 * DatePosition. bindData ignores the loader data and redraws for the model's current time. Nothing
 * is drawn before createView, since both update paths check for the view.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.SaturnMoons;

// The positions of Saturn's moons beside the planet.
public class MoonPositionsPage extends EphemerisRow {

    private SaturnMoons moonsView;

    /**
     * Always uses scale 1 and sets no help resource, so helpResId keeps its default of -1.
     */
    public MoonPositionsPage(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.MoonPositions);
    }

    @Override
    public View createView() {
        if (moonsView == null) {
            moonsView = new SaturnMoons(context, null).setupViews(false);
        }
        return moonsView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        if (moonsView != null)
            moonsView.refresh(datePosition);
    }

    @Override
    public void bindData(EphemerisData data) {
        updateDatePosition(model.getDatePosition());
    }
}
