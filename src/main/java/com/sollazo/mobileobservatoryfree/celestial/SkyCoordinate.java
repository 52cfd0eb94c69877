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
        // Wrapped again so that callers keep a SkyCoordinate.
        Vector3 spherical = super.toSpherical();
        return new SkyCoordinate(spherical.x, spherical.y, spherical.z);
    }

    /** Brings the angles into their ranges (longitude 0..2 pi, latitude -pi/2..pi/2); the distance stays. */
    @Override
    public SkyCoordinate normalize() {
        // A latitude past a pole is folded back over it, and the longitude turns half a circle: y
        // = 100 degrees becomes 80 degrees with x + 180 degrees; y = -100 degrees becomes -80
        // degrees.
        if (Math.abs(y) > Math.PI / 2) {
            y = AstroMath.normalizeAngle(y + Math.PI) - Math.PI;
            if (Math.abs(y) > Math.PI / 2) {
                y = Math.copySign(Math.PI, y) - y;
                x += Math.PI;
            }
        }
        x = AstroMath.normalizeAngle(x);
        return this;
    }

    /**
     * The distance is left as it was.
     */
    public void setAngles(double longitude, double latitude) {
        this.x = longitude;
        this.y = latitude;
    }
}
