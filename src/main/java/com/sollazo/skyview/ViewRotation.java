package com.sollazo.skyview;

/**
 * Roll of a projected sky view: the angle on the screen between "up" and the direction towards the zenith
 * at the view centre, in radians (positive clockwise).
 */
public class ViewRotation {
    /**
     * Fixed at construction and only read by the getters, so one instance may be handed to several
     * views.
     */
    private final double radians;

    public ViewRotation(double radians) {
        this.radians = radians;
    }

    public double getRadians() {
        return this.radians;
    }

    /** The same angle (radians), under the name the star-catalogue projection code reads it. */
    public double getAngle() {
        return this.radians;
    }

    /**
     * For example, Math.PI / 2 gives 90.0.
     */
    public double getDegrees() {
        return Math.toDegrees(this.radians);
    }
}
