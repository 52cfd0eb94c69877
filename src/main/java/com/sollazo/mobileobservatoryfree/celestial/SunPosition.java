package com.sollazo.mobileobservatoryfree.celestial;

/**
 * The Sun, under the name its position and twilight callers use: the same body as SunCalculator.
 */
public class SunPosition extends SunCalculator {
    public SunPosition() {
        super();
    }

    protected SunPosition(SunPosition source) {
        super(source);
    }

    @Override
    public SunPosition copy() {
        // Returns the subclass, so copies keep the SunPosition type.
        return new SunPosition(this);
    }
}
