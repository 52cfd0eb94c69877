package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

/**
 * The chain of frames a planet's position goes through: heliocentric ecliptic, geocentric ecliptic,
 * geocentric equatorial (spherical and rectangular), topocentric equatorial.
 */
public final class CoordinateTransform {
    private CoordinateTransform() {
    }

    /** Geocentric ecliptic position from the heliocentric positions of the body and of the Earth. */
    public static void heliocentricToGeocentric(Vector3 body, Vector3 earth, Vector3 geocentric) {
        AstroMath.heliocentricToGeocentric(body, earth, geocentric);
    }

    /** Equatorial (right ascension, declination, distance) of an ecliptic position, and the same as a rectangular vector. */
    public static void eclipticToEquatorial(Vector3 ecliptic, double obliquity, Vector3 equatorial, Vector3 rectangular) {
        AstroMath.eclipticToEquatorial(ecliptic, obliquity, equatorial);
        // The rectangular vector is built from the equatorial result, so the spherical step must
        // come first.
        AstroMath.toRectangular(equatorial, rectangular);
    }

    /** Topocentric equatorial position at the place of the date (parallax). */
    public static void equatorialToTopocentric(DatePosition date, Vector3 equatorial, Vector3 topocentric) {
        AstroMath.toTopocentric(date, equatorial, topocentric);
    }
}
