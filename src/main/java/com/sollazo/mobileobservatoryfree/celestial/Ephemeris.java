package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The orbit of a comet or minor planet at a date: of its element sets (one per epoch) the one nearest in time,
 * the quantities derived from it (perihelion time and distance, aphelion, period, mean anomaly at the date) and
 * the heliocentric and geocentric ecliptic positions computed from it by Kepler's equation
 * (OrbitalElements.heliocentricRectangular; Meeus, Astronomical Algorithms, chapters 30, 33, 34).
 * Angles in radians, distances in AU, times as Julian days, the period in years.
 */
public class Ephemeris {
    private static final double GAUSS_K = 0.01720209895;
    /**
     * Light crosses 1 AU in about 0.00578 days (499 seconds), so a body 2 AU away is seen as it
     * was about 0.0116 days earlier.
     */
    private static final double LIGHT_TIME_DAYS_PER_AU = 0.0057755183;
    private static final double DAYS_PER_YEAR = 365.25636;

    /** Where the date lies against the element sets (getSource). */
    public static final int SOURCE_BETWEEN_EPOCHS = 0, SOURCE_OUTSIDE_RANGE = 1, SOURCE_AT_EPOCH = 2;

    private final List<OrbitElements> orbits = new ArrayList<>();
    private OrbitElements current;
    private double julianDay;
    private int source = SOURCE_OUTSIDE_RANGE;
    /** Heliocentric and geocentric ecliptic (longitude, latitude, distance) of the last update. */
    private final SkyCoordinate heliocentric = new SkyCoordinate();
    private final SkyCoordinate geocentric = new SkyCoordinate();

    public Ephemeris() {
    }

    public Ephemeris(List<OrbitElements> orbits) {
        if (orbits != null) {
            // The caller's list is copied, so later changes to it do not reach this ephemeris. A
            // null list leaves the ephemeris empty.
            this.orbits.addAll(orbits);
        }
        if (!this.orbits.isEmpty()) {
            // Selecting at the first set's own epoch makes the source SOURCE_AT_EPOCH until the
            // next select.
            select(this.orbits.get(0).getEpoch());
        }
    }

    /** Copies the element sets and the state of the last update into the other ephemeris. */
    public void copyTo(Ephemeris other) {
        other.orbits.clear();
        // Only the references are copied, so both ephemerides share the same OrbitElements
        // objects.
        other.orbits.addAll(orbits);
        other.current = current;
        other.julianDay = julianDay;
        other.source = source;
        other.heliocentric.set(heliocentric);
        other.geocentric.set(geocentric);
    }

    /** Chooses the element set nearest in time to the Julian day, and where the day lies against the epochs. */
    public void select(double jd) {
        julianDay = jd;
        current = null;
        double first = Double.POSITIVE_INFINITY, last = Double.NEGATIVE_INFINITY;
        for (OrbitElements elements : orbits) {
            // The strict comparison keeps the earlier set in the list when two epochs are equally
            // far from the day.
            if (current == null || Math.abs(elements.getEpoch() - jd) < Math.abs(current.getEpoch() - jd)) {
                current = elements;
            }
            first = Math.min(first, elements.getEpoch());
            last = Math.max(last, elements.getEpoch());
        }
        // There is half a day of slack around the first and last epochs. With epochs 2460000.5 and
        // 2460200.5, day 2460000.2 still counts as at the epoch, and day 2460300.5 is outside. An
        // empty list leaves current null and always gives SOURCE_OUTSIDE_RANGE.
        if (current == null || jd < first - 0.5 || jd > last + 0.5) {
            source = SOURCE_OUTSIDE_RANGE;
        } else if (Math.abs(current.getEpoch() - jd) <= 0.5) {
            source = SOURCE_AT_EPOCH;
        } else {
            source = SOURCE_BETWEEN_EPOCHS;
        }
    }

    /** Heliocentric and geocentric positions at the date, the geocentric one corrected for light time. */
    public void update(DatePosition date) {
        double jd = AstroMath.julianDay(date);
        select(jd);
        if (current == null) {
            // Without element sets, the positions of the previous update stay as they were.
            return;
        }
        Vector3 body = ofDate(OrbitalElements.heliocentricRectangular(current, jd), jd);
        Vector3 sun = new Vector3();
        SunSeries.geocentricEcliptic(jd + 69.0 / 86400.0, sun);
        // The heliocentric Earth lies opposite the geocentric Sun: longitude plus 180 degrees,
        // latitude negated, same distance.
        Vector3 earth = new Vector3(sun.x + Math.PI, -sun.y, sun.z).toCartesian();
        Vector3 relative = new Vector3(body.x - earth.x, body.y - earth.y, body.z - earth.z);
        // This is one light-time pass: the body is placed where it was when the light left it,
        // while the Earth stays at jd.
        body = ofDate(OrbitalElements.heliocentricRectangular(current, jd - LIGHT_TIME_DAYS_PER_AU * relative.length()), jd);
        relative = new Vector3(body.x - earth.x, body.y - earth.y, body.z - earth.z);
        // The heliocentric place is the retarded one too, so both positions refer to the same
        // emission time.
        heliocentric.set(body.toSpherical());
        geocentric.set(relative.toSpherical());
    }

    /** The elements' J2000 ecliptic place turned to the ecliptic of the date, as the Sun's is (general precession in longitude). */
    private static Vector3 ofDate(Vector3 j2000, double jd) {
        Vector3 spherical = j2000.toSpherical();
        // The rate is 5029.0966 arc seconds per Julian century. Fifty years from J2000 add about
        // 2514.5 arc seconds, near 0.70 degrees of longitude.
        spherical.x += Math.toRadians(5029.0966 / 3600.0 * (jd - 2451545.0) / 36525.0);
        return spherical.toCartesian();
    }

    /** Heliocentric ecliptic longitude, latitude and distance of the last update. */
    public SkyCoordinate getHeliocentricPosition() {
        return heliocentric;
    }

    /** Geocentric ecliptic longitude, latitude and distance of the last update. */
    public SkyCoordinate getGeocentricPosition() {
        return geocentric;
    }

    /** Distance from the Earth of the last update, AU. */
    public float getGeocentricDistance() {
        return (float) geocentric.z;
    }

    /** 0 for a periodic (elliptic) orbit, 1 for a parabolic or hyperbolic one. */
    public int getStatus() {
        // Having no element set counts as 1, the same as an open orbit.
        return current != null && current.getEccentricity() < 1 ? 0 : 1;
    }

    /** 0: the date lies between the epochs of the element sets, 1: outside them, 2: at the epoch of one. */
    public int getSource() {
        return source;
    }

    public double getEpoch() {
        return current == null ? Double.NaN : current.getEpoch();
    }

    public float getEccentricity() {
        return current == null ? Float.NaN : current.getEccentricity();
    }

    public double getInclination() {
        return current == null ? Double.NaN : current.getInclination();
    }

    public double getAscendingNode() {
        return current == null ? Double.NaN : current.getAscNode();
    }

    public double getArgumentOfPerihelion() {
        return current == null ? Double.NaN : current.getArgPerihelion();
    }

    public double getPerihelionDistance() {
        return current == null ? Double.NaN : current.getPerihelion();
    }

    /** Semi-major axis q / (1 - e); infinite for a parabola, negative for a hyperbola. */
    public double getSemiMajorAxis() {
        if (current == null) {
            return Double.NaN;
        }
        double e = current.getEccentricity();
        // Only an exact 1 counts as parabolic. An e above 1 gives a negative axis from q / (1 -
        // e).
        return e == 1 ? Double.POSITIVE_INFINITY : current.getPerihelion() / (1 - e);
    }

    /** Aphelion distance a (1 + e); infinite when the orbit is not closed. */
    public double getAphelionDistance() {
        double a = getSemiMajorAxis();
        // The test for a positive, finite a keeps this to elliptic sets. current is non-null
        // whenever a passes it.
        return a > 0 && !Double.isInfinite(a) ? a * (1 + current.getEccentricity()) : Double.POSITIVE_INFINITY;
    }

    /** Orbital period in years, a^1.5 (Kepler's third law); infinite when the orbit is not closed. */
    public double getOrbitalPeriod() {
        double a = getSemiMajorAxis();
        // With a = 1 AU this gives 2 pi / k = 365.2569 days, about 1.0000 years.
        return a > 0 && !Double.isInfinite(a) ? 2 * Math.PI * a * Math.sqrt(a) / GAUSS_K / DAYS_PER_YEAR
                : Double.POSITIVE_INFINITY;
    }

    /** Mean motion, radians per day: k / |a|^1.5, for a parabola 3k / sqrt(2 q^3) (Barker's equation). */
    private double getMeanMotion() {
        // A hyperbola's negative axis is taken by size. A missing set gives NaN, which is not
        // infinite, so the result is NaN.
        double a = Math.abs(getSemiMajorAxis());
        if (Double.isInfinite(a)) {
            double q = current.getPerihelion();
            // For q = 1 AU this is about 0.0365 radians per day.
            return 3 * GAUSS_K / Math.sqrt(2 * q * q * q);
        }
        return GAUSS_K / (a * Math.sqrt(a));
    }

    /**
     * Julian day of the perihelion passage: for an elliptic set (e below 0.98) the epoch less the time the mean
     * anomaly at the epoch took; otherwise the epoch is the time of perihelion (as heliocentricRectangular reads it).
     */
    public double getPerihelionTime() {
        if (current == null) {
            return Double.NaN;
        }
        if (current.getEccentricity() < 0.98) {
            double m0 = AstroMath.normalizeAngle(current.getMeanAnomalyEpoch());
            // The mean anomaly is taken in -pi..pi so the nearest perihelion is used. For example,
            // 350 degrees counts as -10, which puts the perihelion 10 degrees of motion after the
            // epoch.
            if (m0 > Math.PI) {
                m0 -= 2 * Math.PI;
            }
            return current.getEpoch() - m0 / current.getMeanMotion();
        }
        return current.getEpoch();
    }

    /** Mean anomaly at the date of the last update, radians (0 to 2 pi for an elliptic orbit). */
    public double getMeanAnomaly() {
        if (current == null) {
            return Double.NaN;
        }
        if (current.getEccentricity() < 0.98) {
            return AstroMath.normalizeAngle(current.getMeanAnomalyEpoch()
                    + current.getMeanMotion() * (julianDay - current.getEpoch()));
        }
        double m = getMeanMotion() * (julianDay - getPerihelionTime());
        // A hyperbolic mean anomaly grows without bound and is not wrapped. A near-parabolic
        // ellipse (e from 0.98 up to 1) is wrapped.
        return current.getEccentricity() < 1 ? AstroMath.normalizeAngle(m) : m;
    }
}
