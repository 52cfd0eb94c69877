package com.sollazo.mobileobservatoryfree.celestial;

/**
 * Brightness near the horizon: the air mass of an altitude (Kasten and Young) and the magnitude dimmed by
 * the atmosphere's extinction along it.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** Relative air mass at the altitude in radians (1 at the zenith, about 38 at the horizon). */
    public static double airMass(double altitude) {
        // The altitude is clamped at -1 degree, where the denominator is still positive (about
        // 0.018). Any lower altitude gets that air mass, about 56.
        double degrees = Math.max(-1.0, Math.toDegrees(altitude));
        return 1.0 / (Math.sin(Math.toRadians(degrees)) + 0.50572 * Math.pow(degrees + 6.07995, -1.6364));
    }

    /** Magnitude seen at the altitude (radians) for the extinction coefficient (magnitudes per air mass). */
    public static float applyExtinction(double altitude, double magnitude, double extinction) {
        // Example: magnitude 1.0 with coefficient 0.2 reads 1.2 at the zenith and about 8.6 at the
        // horizon.
        return (float) (magnitude + extinction * airMass(altitude));
    }

    public static float magnitudeAt(double altitude, double magnitude, double extinction) {
        return applyExtinction(altitude, magnitude, extinction);
    }

    // --- added for skyview ---
    /** The value a fraction t of the way from a to b. */
    public static float interpolate(float a, float b, float t) {
        // A t outside 0..1 extrapolates beyond a or b.
        return a + (b - a) * t;
    }
    // --- end skyview ---
}
