package com.sollazo.mobileobservatoryfree.celestial;

/**
 * Three doubles read either as rectangular x, y, z or as spherical longitude, latitude (radians)
 * and radius. Nothing records which reading holds, so every caller must know which one it has.
 */
public class Vector3 {
    public double x, y, z;

    public Vector3() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    public Vector3(double value) {
        this.x = value;
        this.y = value;
        this.z = value;
    }

    // Longitude (or azimuth, right ascension) and latitude (altitude, declination) on the unit sphere
    public Vector3(double longitude, double latitude) {
        // Radius 1 puts the point on the unit sphere, so toCartesian then gives a unit vector.
        this(longitude, latitude, 1.0);
    }

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    private double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector3 copy() {
        return new Vector3(this);
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double sumComponents() {
        return x + y + z;
    }

    /** Sets longitude and latitude, keeping the distance. */
    public void set(double longitude, double latitude) {
        // z is left untouched, so the radius of a spherical triple survives the change of
        // direction.
        this.x = longitude;
        this.y = latitude;
    }

    public void set(Vector3 other) {
        set(other.x, other.y, other.z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    // Spherical reading of the triple: x = longitude, y = latitude (radians), z = radius
    public double getLongitude() {
        return x;
    }

    public double getLatitude() {
        return y;
    }

    public double getRadius() {
        return z;
    }

    public double getDistance() {
        return z;
    }

    /** Sets the components as rectangular coordinates. */
    public void setCartesian(double x, double y, double z) {
        set(x, y, z);
    }

    /** Longitude (azimuthal angle) of a spherical vector, radians. */
    public double getPhi() {
        return x;
    }

    /** Latitude (elevation angle) of a spherical vector, radians. */
    public double getTheta() {
        return y;
    }

    public double getRa() {
        return x;
    }

    public double getDec() {
        return y;
    }

    public double getRightAscension() {
        return x;
    }

    public double getDeclination() {
        return y;
    }

    public double getAzimuth() {
        return x;
    }

    public double getAltitude() {
        return y;
    }

    public void setRadius(double radius) {
        this.z = radius;
    }

    public void setDistance(double distance) {
        this.z = distance;
    }

    public void setSpherical(double longitude, double latitude, double radius) {
        set(longitude, latitude, radius);
    }

    public void setSphericalDegrees(double longitude, double latitude, double radius) {
        set(Math.toRadians(longitude), Math.toRadians(latitude), radius);
    }

    public void setAzAlt(double azimuth, double altitude) {
        this.x = azimuth;
        this.y = altitude;
    }

    public void setCoordinates(double x, double y, double z) {
        set(x, y, z);
    }

    public Vector3 toDegrees() {
        // Only the two angles are converted; z is a radius and keeps its unit. Example: (pi, pi/2,
        // 5) becomes (180, 90, 5).
        return new Vector3(Math.toDegrees(x), Math.toDegrees(y), z);
    }

    /** Turns longitude and latitude given in degrees into radians, in place. */
    public void convertToRadians() {
        // Apply once only: running it on values already in radians scales them by pi/180 again.
        x = Math.toRadians(x);
        y = Math.toRadians(y);
    }

    public Vector3 toRadians() {
        return new Vector3(Math.toRadians(x), Math.toRadians(y), z);
    }

    // Rectangular (x, y, z) of the spherical triple (longitude, latitude, radius)
    public Vector3 toCartesian() {
        // Example: (0, 0, 2) gives (2, 0, 0); (pi/2, 0, 1) gives about (0, 1, 0).
        double cosLat = Math.cos(y);
        return new Vector3(z * cosLat * Math.cos(x), z * cosLat * Math.sin(x), z * Math.sin(y));
    }

    // Spherical (longitude in [0, 2pi), latitude, radius) of the rectangular triple
    public Vector3 toSpherical() {
        double r = length();
        // A zero vector has no direction. Returning zeros avoids the NaN that asin(0/0) would
        // give.
        if (r == 0) {
            return new Vector3(0, 0, 0);
        }
        double lon = Math.atan2(y, x);
        // atan2 returns (-pi, pi]; this shifts it into [0, 2pi). Example: (0, -1, 0) gives 3pi/2
        // rather than -pi/2.
        if (lon < 0) {
            lon += 2 * Math.PI;
        }
        // Rounding can push z/r just past 1, and asin would then return NaN, so the ratio is
        // clamped first.
        return new Vector3(lon, Math.asin(Math.max(-1.0, Math.min(1.0, z / r))), r);
    }

    /**
     * scale, add and subtract change this vector and return it for chaining; take copy() first to
     * keep the original.
     */
    public Vector3 scale(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public Vector3 add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /** Moves the vector by the given amounts of its three components. */
    public void offset(double dx, double dy, double dz) {
        add(dx, dy, dz);
    }

    public Vector3 add(Vector3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vector3 subtract(Vector3 other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    // this = a - b
    public Vector3 subtract(Vector3 a, Vector3 b) {
        set(a.x - b.x, a.y - b.y, a.z - b.z);
        return this;
    }

    public double dot(Vector3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    // a x b as a new vector
    public Vector3 cross(Vector3 a, Vector3 b) {
        // Ignores this and returns a new vector, right-handed: (1, 0, 0) x (0, 1, 0) = (0, 0, 1).
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    // this = v / |v|
    public Vector3 normalize(Vector3 v) {
        double len = v.length();
        // A zero-length v leaves this as it was, without copying v, instead of dividing by zero.
        if (len > 0) {
            set(v.x / len, v.y / len, v.z / len);
        }
        return this;
    }

    public Vector3 normalize() {
        return normalize(this);
    }

    public double distance(Vector3 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public String toString() {
        return "x=" + x + ", y=" + y + ", z=" + z;
    }

    // --- added for events ---
    /** The radius of the spherical reading (the distance, as getRadius). */
    public double getValue() {
        return z;
    }
    // --- end events ---

    // --- added for draw ---
    /** The opposite of v. */
    public Vector3 negate(Vector3 v) {
        return new Vector3(-v.x, -v.y, -v.z);
    }

    /** The rotation whose rows are the camera axes side s, up u and back f (as gluLookAt builds it), m[row][column]. */
    public double[][] buildRotation(Vector3 s, Vector3 u, Vector3 f) {
        // Copies the nine components into a new array on each call; later changes to s, u and f do
        // not reach it.
        return new double[][] { { s.x, s.y, s.z }, { u.x, u.y, u.z }, { f.x, f.y, f.z } };
    }
    // --- end draw ---
}
