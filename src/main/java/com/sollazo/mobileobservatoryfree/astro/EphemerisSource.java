package com.sollazo.mobileobservatoryfree.astro;

/**
 * The epoch and the observer's frame for CoordinateTransform: the hour angle of the frame in hours and the
 * offset of the observer from the origin of the vectors (same units as the vectors).
 */
public interface EphemerisSource extends JulianDateProvider {
    double getHourAngle();

    void getOffset(double[] offset);
}
