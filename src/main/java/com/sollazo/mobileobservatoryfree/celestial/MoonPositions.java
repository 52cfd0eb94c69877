package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

/**
 * Jupiter's great moons under the names their drawings call: compute for a date, the state as getPositions,
 * each moon's orbit through getMoon.
 */
public class MoonPositions extends BodyCatalog {

    /**
     * Passes straight to BodyCatalog.update; skipVisibility is passed through unchanged.
     */
    public void compute(DatePosition date, boolean skipVisibility) {
        update(date, skipVisibility);
    }

    public MoonPosition2 getPositions() {
        return getState();
    }

    public MoonPosition2.Point getMoon(int index) {
        // The index counts from 0 over the moons; outside the list's size, get throws
        // IndexOutOfBoundsException.
        return getState().positions.get(index);
    }
}
