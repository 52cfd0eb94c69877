package com.sollazo.mobileobservatoryfree.astro;

import java.text.DecimalFormat;

/**
 * Angle wrapping and vector conversion helpers.
 */
final class VectorMath {
    /**
     * The result lies in (-pi, pi], so -pi maps to pi. NaN comes back unchanged, and the angle
     * must be finite for the loops to end.
     */
    public static double wrapToPi(double angle) {
        // sets angle into the range +/- Pi.
        final double twoPI = 2.0 * Math.PI;
        while (angle <= -Math.PI) angle += twoPI;
        while (angle > Math.PI) angle -= twoPI;
        return angle;
    }

    /**
     * The result lies in [0, 2pi); for example, -pi/2 becomes 3pi/2.
     */
    public static double wrapToTwoPi(double angle) {
        //sets angle into the range 0..2 Pi.
        angle = wrapToPi(angle);
        if (0 > angle) angle += 2.0 * Math.PI;
        return angle;
    }

    public static void cartesianToSpherical(double[] r, double[] polars) {
        // Returns the polar coordinates of a given  cartesian vector.
        // The meaning of the polar coordinates depends on the coordinate system.
        // For example, in an Alt/Az system, polars[0] is the azimuth,
        // polars[1] is the altitude and polars[2] is the distance.
        // polars[0] runs over the range 0-2.Pi,
        // polars[1] over Pi/2 to - Pi/2 radians.
        if (r[0] == 0.0 && r[1] == 0.0 && r[2] == 0.0) {
            // A zero vector would divide by zero below, so it maps to all zeros.
            polars[0] = 0.0;
            polars[1] = 0.0;
            polars[2] = 0.0;
            return;
        }
        // The length is needed first, because every later step divides by it.
        polars[2] = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
        double cosLat = r[0] / polars[2];
        double sinLat = r[1] / polars[2];
        polars[1] = Math.asin(r[2] / polars[2]);
        // atan2 picks the correct quadrant of the longitude
        polars[0] = Math.atan2(sinLat, cosLat);
        if (polars[0] < 0.0) polars[0] += 2.0 * Math.PI;
    }

    static {
        new DecimalFormat("00");
        new DecimalFormat("0000");
        new DecimalFormat("00.0");
        new DecimalFormat("0");
        new DecimalFormat("0.0");
        new DecimalFormat("0.000");
        new DecimalFormat("0.000000");
        new DecimalFormat("0.000000000");
        new DecimalFormat("0.000E00");
        new DecimalFormat("#");
    }
}
