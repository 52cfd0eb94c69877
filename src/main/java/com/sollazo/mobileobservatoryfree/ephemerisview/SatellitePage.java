/*
 * Shows an ArtificialSatellite on a SatelliteMapView sized to the content width. createView builds
 * the map once. Each updateDatePosition call hands the new date to the map for it to refresh, and
 * bindData ignores loader data.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.SatelliteMapView;

public class SatellitePage extends EphemerisRow {
    private SatelliteMapView satelliteView;

    public SatellitePage(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean collapsible) {
        super(context, celestialObject, datePositionModel, collapsible, 1);
        title = context.getString(R.string.EmptyString);
    }

    @Override
    public View createView() {
        if (satelliteView == null) {
            satelliteView = new SatelliteMapView(context, null);
            // The cast requires the page's ephemeris to be an ArtificialSatellite.
            satelliteView.setSatellite(((ArtificialSatellite) ephemeris));
            satelliteView.setWidth(DisplayUtils.getContentWidth(context));
        }
        return satelliteView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        // Needs createView first. Before that, satelliteView is null and this throws
        // NullPointerException.
        satelliteView.setObserverAndRefresh(datePosition);
    }

    @Override
    public void bindData(EphemerisData mydata) {
    }
}
