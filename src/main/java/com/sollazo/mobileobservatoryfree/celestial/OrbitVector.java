package com.sollazo.mobileobservatoryfree.celestial;

abstract class OrbitVector {
    // Spherical coordinates
    double radius, latitude, longitude;
    // Cartesian coordinates
    double x, y;
    boolean valid = false;
    double z, distance, phase;

    /**
     * Converts this Vector to a spherical Vector, i.e. longitude, latitude and radius
     *
     * @return spherical Vector3
     */
    public Vector3 toSpherical() {
        // Returns (longitude, latitude, radius) with longitude in (-π, π]. The zero vector gives
        // all zeros.
        double dRadius = Math.sqrt(x * x + y * y + z * z);
        double dLongitude = Math.atan2(y, x);
        double dLatitude = Math.atan2(z, Math.sqrt(x * x + y * y));
        return new Vector3(dLongitude, dLatitude, dRadius);
    }

    /**
     * Returns the phase reduced to a single revolution
     *
     * @return phase in radians
     */
    public double getWrappedPhase() {
        // Java % keeps the sign of phase: 7 gives ≈0.717 and -7 gives ≈-0.717.
        return phase % (2 * Math.PI);
    }

    public double getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        // Adds one turn and stores it, so -0.5 becomes ≈5.783. Values below -2π stay negative.
        if (longitude < 0) {
            longitude = longitude + 2 * Math.PI;
        }
        return longitude;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
