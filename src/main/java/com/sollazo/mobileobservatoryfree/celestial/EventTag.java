package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

/**
 * The tag of a table cell that shows the time of an event of one day (a twilight, a rise, a transit): the
 * moment of the event, which the pages open in the sky view or the date selection when the cell is touched.
 */
public final class EventTag {

    private EventTag() {
    }

    /**
     * The day's date moved to the local time of the event (PlanetEvent hours, local time of the day's place);
     * the day itself where the event does not happen.
     */
    public static DatePosition create(DatePosition day, PlanetEvent event) {
        // Working on a copy leaves the caller's day unchanged.
        DatePosition date = day.copy();
        if (event != null && !event.isInvalid()) {
            date.getDateTime().setMillisOfDay(0);
            // The event hours count from local midnight: 20.5 hours add 73,800,000 milliseconds.
            date.setMillis(date.getMillis() + Math.round(event.getTime() * 3600000.0));
        }
        return date;
    }
}
