/*
 * Computes, for the loader's time, the object's rise, transit and set events and turns each valid
 * one into a moment on the same date. computeValue reuses one result object and refills it, so a
 * reader holding it sees the new values after each update.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;

import java.util.ArrayList;
import java.util.List;

public class RiseSetLoader extends EphemerisLoader<RiseSetLoader.RiseSetData> {
    public class RiseSetData extends EphemerisData {
        public PlanetEvent rise;
        public PlanetEvent transit;
        public PlanetEvent set;
        // the moment of each row (rise, transit, set), null where the event does not occur
        public List<Object> rowTags = new ArrayList<Object>();
    }

    public RiseSetLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    /**
     * A missing or invalid event gives null; otherwise the event's angle is used as the time of
     * day.
     */
    private DatePosition momentOf(PlanetEvent event) {
        if (event == null || !event.isValid())
            return null;
        // The copy keeps the loader's own time unchanged while the moment is set.
        DatePosition moment = time.copy();
        moment.setTimeOfDay(event.getAngle());
        return moment;
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new RiseSetData();
        }
        result.rise = ephemeris.computeRiseTime(time);
        result.transit = ephemeris.computeTransitTime(time);
        result.set = ephemeris.computeSetTime(time);
        // Clearing before the three adds keeps the list at exactly three entries, index 0 rise, 1
        // transit and 2 set, however often computeValue runs.
        result.rowTags.clear();
        result.rowTags.add(momentOf(result.rise));
        result.rowTags.add(momentOf(result.transit));
        result.rowTags.add(momentOf(result.set));
    }
}
