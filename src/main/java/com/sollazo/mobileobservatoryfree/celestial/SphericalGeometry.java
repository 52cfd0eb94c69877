package com.sollazo.mobileobservatoryfree.celestial;

/**
 * The spherical geometry of DistanceMath under the name most of its callers use: the same static methods
 * (angular distances, great circles, cartesian conversion, screen angles).
 */
public class SphericalGeometry extends DistanceMath {

    /** transformPoint for plain triples (longitude, latitude, distance), as ArtificialSatellite keeps them. */
    public static void transformPoint(double longitude, double latitude, double distance, Vector3 offset, Vector3 result) {
        // The overload works on SkyCoordinate, so the offset is wrapped in one and the result is
        // copied back into the caller's Vector3.
        SkyCoordinate point = new SkyCoordinate();
        transformPoint(longitude, latitude, distance, new SkyCoordinate(offset.x, offset.y, offset.z), point);
        result.set(point);
    }

    /** Rectangular form of a spherical triple (longitude, latitude, distance). */
    public static SkyCoordinate cartesianOf(Vector3 spherical) {
        return cartesianOf(new SkyCoordinate(spherical.x, spherical.y, spherical.z));
    }

    /** Angle between two rectangular vectors, radians. */
    public static double angleBetween(Vector3 first, Vector3 second) {
        // A zero-length vector makes the ratio 0/0, and the result is then NaN.
        return Math.acos(first.dot(second) / (first.length() * second.length()));
    }
}
