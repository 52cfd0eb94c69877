package com.sollazo.mobileobservatoryfree;

import com.sollazo.mobileobservatoryfree.celestial.AlternativeProjection;
import com.sollazo.mobileobservatoryfree.celestial.DefaultProjection;
import com.sollazo.mobileobservatoryfree.celestial.Projection;

// The two ways the sky view turns positions into altitudes: with the atmosphere's refraction or without
public class SkyDataSource {
    /**
     * Single shared instances, created when the class is first loaded.
     */
    public static final Projection ephemerisWithAtmosphere = new DefaultProjection();
    public static final Projection ephemerisWithoutAtmosphere = new AlternativeProjection();
}
