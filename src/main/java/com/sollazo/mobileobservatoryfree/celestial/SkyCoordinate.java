package com.sollazo.mobileobservatoryfree.celestial;

/**
 * A position on the sky: x = longitude (right ascension, azimuth), y = latitude (declination, altitude)
 * in radians, z = distance. It is a Vector3, so it goes wherever the app's code takes one.
 */
public class SkyCoordinate extends Vector3 {

    public SkyCoordinate() {
        super();
    }

    public SkyCoordinate(double longitude, double latitude) {
        super(longitude, latitude);
    }

    public SkyCoordinate(double longitude, double latitude, double distance) {
        super(longitude, latitude, distance);
    }

    public SkyCoordinate copy() {
        return new SkyCoordinate(x, y, z);
    }

    @Override
    public SkyCoordinate toSpherical() {
        Vector3 spherical = super.toSpherical();
        return new SkyCoordinate(spherical.x, spherical.y, spherical.z);
    }

    /** A position's longitude brought into 0..2 pi (a position on the sky, not a vector to scale to unit length). */
    @Override
    public SkyCoordinate normalize() {
        x = (x % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
        return this;
    }

    public void setAngles(double longitude, double latitude) {
        this.x = longitude;
        this.y = latitude;
    }
}
