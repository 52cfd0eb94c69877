package com.sollazo.mobileobservatoryfree.astro;

/**
 * The epoch a coordinate transform precesses to, as a decimal year (2000.0 is J2000).
 */
public interface JulianDateProvider {
    double getYear();
}
