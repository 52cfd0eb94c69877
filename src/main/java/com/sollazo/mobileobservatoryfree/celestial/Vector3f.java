package com.sollazo.mobileobservatoryfree.celestial;

/**
 * A Vector3 as the star catalogues read it: precession angles (zeta, z, theta) of a frame, or a star's
 * longitude and latitude, through z(), longitude() and latitude().
 */
public class Vector3f extends Vector3 {
    public Vector3f() {
        super();
    }

    public Vector3f(double x, double y, double z) {
        super(x, y, z);
    }

    /**
     * The third component, read as the precession angle z or as the radius, the same as getZ.
     */
    public double z() {
        return z;
    }

    public double longitude() {
        return x;
    }

    public double latitude() {
        return y;
    }
}
