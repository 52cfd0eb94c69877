package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.SpannableString;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// How the object can be observed in the night of the day: the description of its visibility and
// the moment it stands highest in the dark sky.
public class ObservationDayLoader extends EphemerisLoader<ObservationDayLoader.ObservationDayData> {
    public class ObservationDayData extends EphemerisData {
        public SpannableString visibilityText;
        // null when the object is not seen in the dark sky that day
        public DatePosition bestTime;
    }

    public ObservationDayLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        // The result object is reused from one time to the next; every field is set again here.
        if (result == null) {
            result = new ObservationDayData();
        }
        result.visibilityText = ephemeris.getVisibilityText(context, time);
        // The same search PlanetsLoader runs for each planet.
        result.bestTime = RiseSetFinder.findTransit(time, ephemeris, 10);
    }
}
