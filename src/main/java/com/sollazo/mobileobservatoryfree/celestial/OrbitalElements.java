package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A minor planet's catalogue record: number, name, absolute magnitude H and slope G, and its osculating
 * elements (one set per epoch). update computes its heliocentric and geocentric ecliptic positions for a
 * date from the set nearest in time, by Kepler's equation (Meeus, Astronomical Algorithms, chapters 30, 33, 34).
 * Angles of the elements in radians, distances in AU, mean motion in radians per day.
 */
public class OrbitalElements extends BasisObject {
    private static final double GAUSS_K = 0.01720209895;

    private final String number;
    private final String name;
    private final List<OrbitElements> orbits;
    private final float absoluteMagnitude;
    private final float slopeParameter;
    /** Heliocentric and geocentric ecliptic (longitude, latitude, distance) of the last update. */
    private final Vector3 heliocentric = new Vector3();
    private final Vector3 geocentric = new Vector3();
    private final Ephemeris ephemeris;

    public OrbitalElements(String number, String name, List<OrbitElements> orbits, float absoluteMagnitude,
                           float slopeParameter) {
        // The key is the minor-planet prefix followed by the number.
        super("ID20MinorPlanet" + number);
        this.number = number;
        this.name = name;
        this.orbits = orbits;
        this.absoluteMagnitude = absoluteMagnitude;
        this.slopeParameter = slopeParameter;
        this.ephemeris = new Ephemeris(orbits);
    }

    public OrbitalElements copy() {
        // The list is new, but the element sets in it are shared with this object.
        OrbitalElements copy = new OrbitalElements(number, name, new ArrayList<>(orbits), absoluteMagnitude, slopeParameter);
        copy.heliocentric.set(heliocentric);
        copy.geocentric.set(geocentric);
        ephemeris.copyTo(copy.ephemeris);
        return copy;
    }

    /** Picture of the minor planet in lists and pages (the context may be null). */
    public int getImageId(Context context) {
        return R.drawable.icon_minor_planet_bright_on;
    }

    public int getSmallImageId() {
        return R.drawable.icon_minor_planet_bright_on;
    }

    @Override
    public int getSmallImage() {
        return getSmallImageId();
    }

    @Override
    public String getName() {
        return name;
    }

    /** Number and name, as "(1) Ceres". */
    public String getDesignation() {
        return number == null || number.isEmpty() ? name : "(" + number + ") " + name;
    }

    public double getAbsoluteMagnitude() {
        return absoluteMagnitude;
    }

    public double getSlopeParameter() {
        return slopeParameter;
    }

    /** The set of elements whose epoch is nearest to the Julian day. */
    public OrbitElements getElementsAt(double julianDay) {
        OrbitElements best = null;
        for (OrbitElements elements : orbits) {
            // The strict < keeps the earlier of two equally near sets. An empty list returns null.
            if (best == null || Math.abs(elements.getEpoch() - julianDay) < Math.abs(best.getEpoch() - julianDay)) {
                best = elements;
            }
        }
        return best;
    }

    /** Heliocentric and geocentric positions for the date, by the ephemeris of the element sets. */
    public void update(DatePosition date) {
        ephemeris.update(date);
        heliocentric.set(ephemeris.getHeliocentricPosition());
        geocentric.set(ephemeris.getGeocentricPosition());
    }

    /** The orbit at the date of the last update: the element set used and the quantities derived from it. */
    public Ephemeris getEphemeris() {
        return ephemeris;
    }

    /** Heliocentric ecliptic rectangular coordinates (AU) of the elements at the Julian day. */
    public static Vector3 heliocentricRectangular(OrbitElements elements, double julianDay) {
        double e = elements.getEccentricity();
        double q = elements.getPerihelion();
        double dt = julianDay - elements.getEpoch();
        double trueAnomaly;
        double r;
        // Eccentricities of 0.98 and over, hyperbolic ones included, take the parabolic solution
        // from the perihelion distance q.
        if (e < 0.98) {
            double a = elements.getSemiMajorAxis();
            double meanAnomaly = elements.getMeanAnomalyEpoch() + elements.getMeanMotion() * dt;
            double eccentric = solveKepler(meanAnomaly, e);
            // Half-angle form of the true anomaly; E = pi makes tan infinite and atan yields pi /
            // 2, so the true anomaly is pi.
            trueAnomaly = 2 * Math.atan(Math.sqrt((1 + e) / (1 - e)) * Math.tan(eccentric / 2));
            r = a * (1 - e * Math.cos(eccentric));
        } else {
            // near-parabolic orbit: the epoch is the time of perihelion passage (Meeus 34, parabolic solution)
            double w = 3 * GAUSS_K / Math.sqrt(2 * q * q * q) * dt;
            // Barker's equation solved in closed form with a cube root; s is tan(v / 2). At dt =
            // 0: w = 0, y = 1, s = 0, so v = 0 and r = q.
            double g = w / 2;
            double y = Math.cbrt(g + Math.sqrt(g * g + 1));
            double s = y - 1 / y;
            trueAnomaly = 2 * Math.atan(s);
            r = q * (1 + s * s);
        }
        double u = trueAnomaly + elements.getArgPerihelion();
        double node = elements.getAscNode();
        double inc = elements.getInclination();
        // Rotation from the orbit plane into ecliptic axes by the argument of latitude,
        // inclination and node.
        return new Vector3(r * (Math.cos(node) * Math.cos(u) - Math.sin(node) * Math.sin(u) * Math.cos(inc)),
                r * (Math.sin(node) * Math.cos(u) + Math.cos(node) * Math.sin(u) * Math.cos(inc)),
                r * Math.sin(u) * Math.sin(inc));
    }

    /** Eccentric anomaly for the mean anomaly and eccentricity (Newton's method), radians. */
    public static double solveKepler(double meanAnomaly, double eccentricity) {
        double m = AstroMath.normalizeAngle(meanAnomaly);
        // High eccentricities start from pi, since starting from M lets Newton's step overshoot
        // near perihelion.
        double e0 = eccentricity < 0.8 ? m : Math.PI;
        // At most 50 steps; if the step never falls under 1e-12, the last estimate is returned.
        for (int i = 0; i < 50; i++) {
            double delta = (e0 - eccentricity * Math.sin(e0) - m) / (1 - eccentricity * Math.cos(e0));
            e0 -= delta;
            if (Math.abs(delta) < 1e-12) {
                break;
            }
        }
        return e0;
    }

    /** Heliocentric ecliptic position of the last update. */
    public Vector3 getHeliocentricPosition() {
        return heliocentric;
    }

    /** Geocentric ecliptic longitude, latitude (radians) and distance (AU) of the last update. */
    public double getLongitude() {
        return geocentric.x;
    }

    public double getLatitude() {
        return geocentric.y;
    }

    /** Geocentric distance (AU) of the last update; float, as the catalogue entry (BasisObject) gives it. */
    @Override
    public float getDistance() {
        return (float) geocentric.z;
    }

    /** Distance from the Sun of the last update, AU. */
    public double getSunDistance() {
        return heliocentric.z;
    }
}
