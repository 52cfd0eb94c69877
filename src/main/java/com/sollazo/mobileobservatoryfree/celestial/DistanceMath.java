/*
 * Static spherical geometry helpers. They convert between (longitude, latitude, radius) and
 * Cartesian form, measure angular separations and bearings, give the overlap of two circles, and
 * find screen angles by projecting a point and a slightly shifted neighbour through a
 * StarRenderer. The phi or x slot holds the longitude-like angle and theta or y the latitude-like
 * one, in radians. setFromCartesian, fillCartesian, transformPoint and the screen-angle methods
 * write into coordinates that the caller passes in.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.skyview.StarRenderer;

public class DistanceMath
{
    public static void transformPoint(
            double azimuth, double altitude, double distance,
            SkyCoordinate orientation,
            SkyCoordinate result)
    {
        // Turns the local direction and distance into Cartesian form, adds the orientation's
        // Cartesian vector (x longitude, y latitude, z radius), and converts the sum back to
        // spherical form in result.
        double x = Math.cos(altitude) * distance * Math.cos(azimuth);
        double y = Math.cos(altitude) * distance * Math.sin(azimuth);
        double z = Math.sin(altitude) * distance;
        setFromCartesian(
                x + orientation.z * Math.cos(orientation.y) * Math.cos(orientation.x),
                y + orientation.z * Math.cos(orientation.y) * Math.sin(orientation.x),
                z + orientation.z * Math.sin(orientation.y), result);
    }

    private static double magnitude(SkyCoordinate vector)
    {
        return Math.sqrt(Math.pow(vector.x, 2) + Math.pow(vector.y, 2) + Math.pow(vector.z, 2));
    }

    public static double angleBetween(SkyCoordinate first, SkyCoordinate second)
    {
        // The cosine comes from the dot product over the product of lengths; a zero-length vector
        // gives 0/0 and so NaN.
        return Math.acos((first.x * second.x
                + first.y * second.y
                + first.z * second.z)
                / (magnitude(first) * magnitude(second)));
    }

    public static double angularDistance(
            double theta, double phi, double theta2, double phi2)
    {
        // Spherical law of cosines, with theta as longitude and phi as latitude; capping at 1
        // keeps rounding on nearly equal directions inside the domain of acos.
        double cosine = Math.sin(phi) * Math.sin(phi2)
                + Math.cos(phi) * Math.cos(phi2) * Math.cos(theta - theta2);
        return Math.acos(Math.min(cosine, 1.0));
    }

    /*
     * Return the angular distance in radians.
     */
    public static double angularSeparation(SkyCoordinate from, SkyCoordinate to)
    {
        // Both bounds are clamped, so identical directions give 0 and opposite ones give π rather
        // than NaN.
        double cosine = Math.sin(from.getLatitude()) * Math.sin(to.getLatitude())
                + Math.cos(from.getLatitude()) * Math.cos(to.getLatitude()) * Math.cos(from.getLongitude() - to.getLongitude());
        return Math.acos(Math.min(Math.max(cosine, -1d), 1d));
    }

    /*
     * Return the longitude distance in radians.
     */
    public static double longitudeSeparation(
            SkyCoordinate from, SkyCoordinate to)
    {
        // acos(cos(Δ)) folds any longitude difference into [0, π]; for example, a difference of
        // 3π/2 gives π/2.
        return Math.acos(Math.cos(from.getLongitude() - to.getLongitude()));
    }

    public static double greatCircleAngle(
            double phi1, double theta1, double phi2, double theta2)
    {
        double c1 = Math.cos(theta1);
        double c2 = Math.cos(theta2);
        double s1 = Math.sin(theta1);
        double s2 = Math.sin(theta2);
        double c3 = Math.cos(phi2 - phi1);

        // d is the sine and c the cosine of the separation, so atan2 stays accurate for tiny and
        // near-antipodal angles. Example: two equator points a quarter turn apart give a = 0, b =
        // 1, c = 0, and atan2(1, 0) = π/2.
        double a = c1 * s2 - s1 * c2 * c3;
        double b = Math.sin(phi2 - phi1) * c2;
        double c = s1 * s2 + c1 * c2 * c3;
        double d = Math.sqrt(a * a + b * b);

        return Math.atan2(d, c);
    }

    public static double greatCircleBetween(
            SkyCoordinate from, SkyCoordinate to)
    {
        return greatCircleAngle(from.getLongitude(), from.getLatitude(), to.getLongitude(), to.getLatitude());
    }

    /*
     * Returns the azimuth/altitude/radius vector of the vector
     * represented by point (x, y, z). If the radius is zero, a zero
     * vector is returned.
     */
    public static Vector32 toSpherical(float x, float y, float z)
    {
        double radius = Math.sqrt(x * x + y * y + z * z);
        if (radius == 0.0)
        {
            return new Vector32(0.0F, 0.0F, 0.0F);
        }
        double azimuth = Math.atan2(y, x);
        double altitude = Math.asin(z / radius);
        return new Vector32(azimuth, altitude, radius);
    }

    public static void setFromCartesian(
            double x, double y, double z, SkyCoordinate angles)
    {
        double radius = Math.sqrt(x * x + y * y + z * z);
        if (radius == 0)
        {
            angles.setSpherical(0, 0, 0);
            return;
        }
        double azimuth = Math.atan2(y, x);
        double altitude = Math.asin(z / radius);
        angles.setSpherical(azimuth, altitude, radius);
    }

    /**
     * Returns the area of two overlapping circles
     *
     * @param distance Distance between circle centers
     * @param r1       Radius of circle 1
     * @param r2       Radius of circle 2
     * @return Returns the area of two overlapping circles
     */
    public static double circleOverlapArea(double distance, double r1, double r2)
    {
        // The centre distance picks one of three cases. At or beyond r1 + r2 the circles at most
        // touch, giving 0. At or inside |r1 - r2| one circle lies within the other, giving the
        // smaller circle's area; this case also covers distance 0, which the lens formula would
        // divide by. Any other distance uses the lens formula below.
        if (!(distance < r1 + r2 && distance > Math.abs(r1 - r2)))
        {
            if (distance <= Math.abs(r1 - r2))
            {
                return Math.min(Math.PI * (r1 * r1), Math.PI * (r2 * r2));
            }
            else
            {
                return 0.;
            }
        }

        double r12 = r1 * r1;
        double r22 = r2 * r2;
        double d2 = distance * distance;
        double d = d2 + r22 - r12;
        double g = d2 + r12 - r22;

        // Two sector terms minus Heron's triangle term. Example with r1 = r2 = 1 and distance = 1:
        // each acos is π/3, A3 = 0.5·√3 ≈ 0.866, so the area is 2π/3 − 0.866 ≈ 1.228.
        double A1 = r22 * Math.acos(d / (2 * distance * r2));
        double A2 = r12 * Math.acos(g / (2 * distance * r1));
        double A3 = 0.5 * Math.sqrt((-distance + r2 + r1) * (distance + r2 - r1) * (distance - r2 + r1) * (distance + r2 + r1));

        return A1 + A2 - A3;
    }

    /**
     * Returns the area of two overlapping circles
     *
     * @param distance Distance between circle centers
     * @param r1       Radius of circle 1
     * @param r2       Radius of circle 2
     * @return Returns the area of two overlapping circles as a proportion of the area of circle 1
     */
    public static double circleOverlapFraction(double distance, double r1, double r2)
    {
        // A contained circle 1 gives 1 when r1 ≤ r2, and a smaller circle 2 inside circle 1 gives
        // (r2/r1)²; r1 = 0 divides by zero.
        return circleOverlapArea(distance, r1, r2) / (Math.PI * (r1 * r1));
    }

    public static boolean canIntersect(double distance, double r1, double r2)
    {
        // Also true when one circle contains the other; only touching or separated circles give
        // false.
        return distance < r1 + r2;
    }

    public static float distance(SkyCoordinate first, SkyCoordinate second)
    {
        return (float) Math.sqrt(Math.pow(first.x - second.x, 2.0D) + Math.pow(first.y - second.y, 2.0D) + Math.pow(first.z - second.z, 2.0D));
    }

    private static double bearingAngle(double lng1, double lat1, double lng2, double lat2)
    {
        double y = Math.sin(lng2 - lng1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1);
        double bearing = Math.atan2(y, x);
        // atan2 gives (-π, π], and negative values are shifted by 2π into [0, 2π). Example: from
        // (0, 0) to longitude π/2 on the equator gives y = 1, x = 0, so the bearing is π/2.
        return (bearing < 0) ? bearing + 2 * Math.PI : bearing;
    }

    public static double bearing(SkyCoordinate from, SkyCoordinate to)
    {
        return bearingAngle(from.getLongitude(), from.getLatitude(), to.getLongitude(), to.getLatitude());
    }

    /*
     * Screen angle of a small step from the given position in the
     * direction given by 'angle'.
     */
    public static float computeScreenAngle(
            double longitude, double latitude, double angle, float scale, DatePosition position,
            StarRenderer renderer, SkyCoordinate temp1, SkyCoordinate temp2, ObjectCoordinatesManager manager)
    {
        double scaleValue = scale;
        // Both points use the same scale, date and ephemeris source, so their screen difference
        // reflects only the 1e-4 rad step. The sine of angle moves longitude and the cosine moves
        // latitude, so angle 0 steps toward higher latitude. temp1 and temp2 are overwritten.
        AstroMath.computeCoordinate(scaleValue, position, longitude, latitude, temp1, manager.getEphemerisSource());
        AstroMath.computeCoordinate(scaleValue, position, longitude + Math.sin(angle) / 10000D,
                latitude + Math.cos(angle) / 10000D, temp2, manager.getEphemerisSource());

        float[] p11 = new float[2];
        renderer.convertViewVector(temp1, p11);
        float x1 = p11[0];
        float y1 = p11[1];
        float[] p12 = new float[2];
        renderer.convertViewVector(temp2, p12);
        float x2 = p12[0];
        float y2 = p12[1];

        return (float) Math.atan2(y2 - y1, x2 - x1);
    }

    /*
     * Returns the screen rotation of the direction towards a point
     * 0.001 further in declination from the given right ascension and declination.
     */
    public static float screenRotation(
            double rightAscension, double declination,
            StarRenderer renderer, SkyCoordinate tempRaDec, SkyCoordinate tempXyr)
    {
        tempRaDec.setAngles(rightAscension, declination);
        tempXyr.setAngles(rightAscension, declination + 0.001D);
        float[] p11 = new float[2];
        renderer.convertViewVector(tempRaDec, p11);
        float x1 = p11[0];
        float y1 = p11[1];
        float[] p12 = new float[2];
        renderer.convertViewVector(tempXyr, p12);
        float x2 = p12[0];
        float y2 = p12[1];

        // Adds π/2 to the screen direction of increasing declination; both temporary coordinates
        // are overwritten.
        return (float) Math.atan2(y2 - y1, x2 - x1) + (float) Math.PI / 2f;
    }

    private static SkyCoordinate toCartesian(double phi, double theta, double radius)
    {
        final double c = Math.cos(theta);
        double x = radius * c * Math.cos(phi);
        double y = radius * c * Math.sin(phi);
        double z = radius * Math.sin(theta);

        return new SkyCoordinate(x, y, z);
    }

    public static SkyCoordinate fillCartesian(double phi, double theta, double radius, SkyCoordinate target)
    {
        final double c = Math.cos(theta);
        double x = radius * c * Math.cos(phi);
        double y = radius * c * Math.sin(phi);
        double z = radius * Math.sin(theta);

        target.setCartesian(x, y, z);
        return target;
    }

    public static SkyCoordinate cartesianOf(SkyCoordinate skyCoordinate)
    {
        return toCartesian(skyCoordinate.getPhi(), skyCoordinate.getTheta(), skyCoordinate.getRadius());
    }

    // --- added for skyrest ---
    // the angle between two directions held as (longitude, latitude) in radians, as for two SkyCoordinates
    public static double angularSeparation(Vector3 from, Vector3 to)
    {
        // The clamped formula reads only longitude and latitude, so any length in the vectors
        // plays no part.
        return angularSeparation(new SkyCoordinate(from.getLongitude(), from.getLatitude()),
                new SkyCoordinate(to.getLongitude(), to.getLatitude()));
    }
    // --- end skyrest ---
}
