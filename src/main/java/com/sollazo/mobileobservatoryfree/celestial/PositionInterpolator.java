package com.sollazo.mobileobservatoryfree.celestial;

/**
 * Points on the great circle between two positions (longitude, latitude in radians; distances interpolated
 * linearly), such as the point midway between two objects in conjunction.
 */
public class PositionInterpolator {
    private final Vector3 from;
    private final Vector3 to;

    public PositionInterpolator(Vector3 from, Vector3 to) {
        // Copies, so that later changes to the vectors passed in do not move the path.
        this.from = from.copy();
        this.to = to.copy();
    }

    /** The point at the fraction (0 at the first position, 1 at the second) of the way. */
    public void interpolate(double fraction, Vector3 result) {
        Vector3 a = new Vector3(from.x, from.y, 1.0).toCartesian();
        Vector3 b = new Vector3(to.x, to.y, 1.0).toCartesian();
        // Clamped, since rounding can push the dot product past ±1 and acos would return NaN.
        double angle = Math.acos(Math.max(-1.0, Math.min(1.0, a.dot(b))));
        double wa, wb;
        // For points nearly together, sin(angle) is near 0, so linear weights replace the slerp
        // weights.
        if (angle < 1e-9) {
            wa = 1 - fraction;
            wb = fraction;
        } else {
            wa = Math.sin((1 - fraction) * angle) / Math.sin(angle);
            wb = Math.sin(fraction * angle) / Math.sin(angle);
        }
        Vector3 point = new Vector3(wa * a.x + wb * b.x, wa * a.y + wb * b.y, wa * a.z + wb * b.z).toSpherical();
        // Only the direction follows the great circle; the distance is linear in the fraction.
        result.set(point.x, point.y, from.z + fraction * (to.z - from.z));
    }
}
