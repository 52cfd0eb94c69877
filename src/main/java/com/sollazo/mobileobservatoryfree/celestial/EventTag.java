package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

/** What a cell of an event table stands for: the day of its row and the event shown in it. */
public final class EventTag {
    public final DatePosition date;
    public final PlanetEvent event;

    private EventTag(DatePosition date, PlanetEvent event) {
        this.date = date;
        this.event = event;
    }

    /** A tag for the event of the day; the day is copied, since the table's loop moves its date on. */
    public static EventTag create(DatePosition date, PlanetEvent event) {
        return new EventTag(date.copy(), event);
    }
}
