/*
 * Loader for the events section. computeValue reuses one EventsData and fills it with the object's
 * events, searched from the loader's time. The list is sorted whenever one came back.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EventList;

// The coming events of the object (conjunctions, extremes...), searched from the page's time.
public class EventsLoader extends EphemerisLoader<EventsLoader.EventsData> {
    public class EventsData extends EphemerisData {
        public EventList events;
    }

    public EventsLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new EventsData();
        }
        result.events = ephemeris.getEvents(context, time, false, new TextProgressBar(context));
        // A null list is kept as it is, and EventsRow then shows nothing for it.
        if (result.events != null)
            result.events.sortAndReset();
    }
}
