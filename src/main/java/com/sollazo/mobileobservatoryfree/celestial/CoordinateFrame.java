package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

/**
 * The equatorial frame of a date: the precession angles zeta, z, theta (radians) that take J2000 positions
 * of the star catalogues to the mean equator and equinox of the date (Meeus 21.2).
 */
public final class CoordinateFrame {
    private CoordinateFrame() {
    }

    public static Vector3f forDate(DatePosition date) {
        // The three angles keep the order of AstroMath.precessionAngles. They are narrowed to
        // float, which holds about seven significant digits.
        Vector3 angles = AstroMath.precessionAngles(AstroMath.julianDay(date));
        return new Vector3f(angles.x, angles.y, angles.z);
    }

    /**
     * Another name for forDate that gives the same angles.
     */
    public static Vector3f frameFor(DatePosition date) {
        return forDate(date);
    }
}
