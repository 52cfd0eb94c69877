package com.sollazo.mobileobservatoryfree.celestial;

/**
 * The Sun's apparent geocentric position from the standard solar series (Meeus, Astronomical Algorithms,
 * chapters 22, 25, 27, 28), for a Julian ephemeris day. Angles in radians, distances in AU.
 * SunCalculator and SunSingleton compute with it; it needs no date or place object.
 */
public final class SunSeries {
    public static final double J2000 = 2451545.0;

    private SunSeries() {
    }

    private static double centuries(double jde) {
        return (jde - J2000) / 36525.0;
    }

    private static double normalizeDegrees(double degrees) {
        // Java's % keeps the sign, so negative remainders are shifted up: -30 becomes 330 and 725
        // becomes 5.
        degrees %= 360.0;
        return degrees < 0 ? degrees + 360.0 : degrees;
    }

    /** Longitude of the Moon's ascending node, degrees. */
    private static double nodeLongitude(double t) {
        return 125.04452 - 1934.136261 * t + 0.0020708 * t * t + t * t * t / 450000.0;
    }

    /** Nutation in longitude (Meeus 22, low accuracy), radians. */
    public static double nutationInLongitude(double jde) {
        double t = centuries(jde);
        double omega = Math.toRadians(nodeLongitude(t));
        double sunLongitude = Math.toRadians(280.4665 + 36000.7698 * t);
        double moonLongitude = Math.toRadians(218.3165 + 481267.8813 * t);
        double arcseconds = -17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sunLongitude)
                - 0.23 * Math.sin(2 * moonLongitude) + 0.21 * Math.sin(2 * omega);
        // The series is in arcseconds.
        return Math.toRadians(arcseconds / 3600.0);
    }

    /** Nutation in obliquity (Meeus 22, low accuracy), radians. */
    public static double nutationInObliquity(double jde) {
        double t = centuries(jde);
        double omega = Math.toRadians(nodeLongitude(t));
        double sunLongitude = Math.toRadians(280.4665 + 36000.7698 * t);
        double moonLongitude = Math.toRadians(218.3165 + 481267.8813 * t);
        double arcseconds = 9.20 * Math.cos(omega) + 0.57 * Math.cos(2 * sunLongitude)
                + 0.10 * Math.cos(2 * moonLongitude) - 0.09 * Math.cos(2 * omega);
        return Math.toRadians(arcseconds / 3600.0);
    }

    /** Mean obliquity of the ecliptic (Meeus 22.2), radians. */
    public static double meanObliquity(double jde) {
        double t = centuries(jde);
        double arcseconds = 21.448 - 46.8150 * t - 0.00059 * t * t + 0.001813 * t * t * t;
        // At J2000 this is 23°26'21.448", i.e. 23.43929 degrees.
        return Math.toRadians(23.0 + (26.0 + arcseconds / 60.0) / 60.0);
    }

    /** True obliquity (mean plus nutation), radians. */
    public static double trueObliquity(double jde) {
        return meanObliquity(jde) + nutationInObliquity(jde);
    }

    /** Geometric mean longitude of the Sun, radians. */
    public static double meanLongitude(double jde) {
        double t = centuries(jde);
        return Math.toRadians(normalizeDegrees(280.46646 + 36000.76983 * t + 0.0003032 * t * t));
    }

    /** Mean anomaly of the Sun, radians. */
    public static double meanAnomaly(double jde) {
        double t = centuries(jde);
        return Math.toRadians(normalizeDegrees(357.52911 + 35999.05029 * t - 0.0001537 * t * t));
    }

    /** Eccentricity of the Earth's orbit. */
    public static double eccentricity(double jde) {
        double t = centuries(jde);
        return 0.016708634 - 0.000042037 * t - 0.0000001267 * t * t;
    }

    /**
     * Apparent geocentric ecliptic position of the Sun (longitude with nutation and aberration, latitude 0,
     * distance in AU), written into ecliptic; the true geometric longitude is returned.
     */
    public static double geocentricEcliptic(double jde, Vector3 ecliptic) {
        double t = centuries(jde);
        double m = meanAnomaly(jde);
        // Equation of the center in degrees, added to the mean longitude in degrees.
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double trueLongitude = Math.toDegrees(meanLongitude(jde)) + center;
        double trueAnomaly = m + Math.toRadians(center);
        double e = eccentricity(jde);
        // Radius vector from the ellipse. At perihelion cos = 1 gives about 0.983 AU.
        double distance = 1.000001018 * (1 - e * e) / (1 + e * Math.cos(trueAnomaly));
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        // Aberration (-0.00569) and nutation (-0.00478 sin omega) turn the true longitude into the
        // apparent one.
        double apparent = trueLongitude - 0.00569 - 0.00478 * Math.sin(omega);
        // Latitude is fixed at 0, which the declination formula below relies on.
        ecliptic.set(Math.toRadians(normalizeDegrees(apparent)), 0.0, distance);
        // This is the geometric longitude, about 0.006 degrees off the apparent one written into
        // ecliptic.
        return Math.toRadians(normalizeDegrees(trueLongitude));
    }

    /** Obliquity that goes with the apparent longitude (Meeus 25.8), radians. */
    public static double apparentObliquity(double jde) {
        double t = centuries(jde);
        // Nutation correction 0.00256 cos omega for use with the apparent longitude.
        return meanObliquity(jde) + Math.toRadians(0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * t)));
    }

    /** Apparent geocentric right ascension, declination and distance (AU) of the Sun. */
    public static void geocentricEquatorial(double jde, Vector3 equatorial) {
        Vector3 ecliptic = new Vector3();
        geocentricEcliptic(jde, ecliptic);
        double eps = apparentObliquity(jde);
        double lon = ecliptic.x;
        // atan2 keeps the quadrant; negative results are moved into 0 to 2 pi.
        double ra = Math.atan2(Math.cos(eps) * Math.sin(lon), Math.cos(lon));
        double dec = Math.asin(Math.sin(eps) * Math.sin(lon));
        equatorial.set(ra < 0 ? ra + 2 * Math.PI : ra, dec, ecliptic.z);
    }

    /** Equation of time (apparent minus mean solar time), minutes (Meeus 28.3). */
    public static double equationOfTime(double jde) {
        double eps = meanObliquity(jde);
        double l0 = meanLongitude(jde);
        double m = meanAnomaly(jde);
        double e = eccentricity(jde);
        // y = tan²(ε/2).
        double y = Math.tan(eps / 2) * Math.tan(eps / 2);
        double eot = y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
                - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m);
        // The result is in radians; 1 degree of hour angle equals 4 minutes.
        return Math.toDegrees(eot) * 4.0;
    }

    /** Apparent semi-diameter of the Sun at the distance in AU, arcseconds. */
    public static double semiDiameter(double distance) {
        // 959.63 arcseconds is the semi-diameter at 1 AU.
        return 959.63 / distance;
    }

    // mean instants of the March equinox, June solstice, September equinox and December solstice (Meeus table
    // 27.B, years 1000-3000): coefficients of Y, Y = (year - 2000) / 1000
    private static final double[][] MEAN_SEASON = {
            {2451623.80984, 365242.37404, 0.05169, -0.00411, -0.00057},
            {2451716.56767, 365241.62603, 0.00325, 0.00888, -0.00030},
            {2451810.21715, 365242.01767, -0.11575, 0.00337, 0.00078},
            {2451900.05952, 365242.74049, -0.06223, -0.00823, 0.00032}};

    // periodic terms A, B (degrees), C (degrees per century) of Meeus table 27.C
    private static final double[] SEASON_TERMS = {
            485, 324.96, 1934.136, 203, 337.23, 32964.467, 199, 342.08, 20.186, 182, 27.85, 445267.112,
            156, 73.14, 45036.886, 136, 171.52, 22518.443, 77, 222.54, 65928.934, 74, 296.72, 3034.906,
            70, 243.58, 9037.513, 58, 119.81, 33718.147, 52, 297.17, 150.678, 50, 21.02, 2281.226,
            45, 247.54, 29929.562, 44, 325.15, 31555.956, 29, 60.93, 4443.417, 18, 155.12, 67555.328,
            17, 288.79, 4562.452, 16, 198.04, 62894.029, 14, 199.76, 31436.921, 12, 95.39, 14577.848,
            12, 287.11, 31931.756, 12, 320.81, 34777.259, 9, 227.73, 1222.114, 8, 15.45, 16859.074};

    /**
     * Julian ephemeris day at which the Sun's apparent longitude reaches quarter * 90 degrees in the year
     * (0 March equinox, 1 June solstice, 2 September equinox, 3 December solstice), Meeus 27: the mean
     * instant corrected by the periodic terms, good to about a minute.
     */
    public static double seasonStart(int year, int quarter) {
        double y = (year - 2000) / 1000.0;
        double[] c = MEAN_SEASON[quarter];
        // Horner form in Y. For the year 2000, Y is 0 and this gives the table's first value. The
        // table covers the years 1000 to 3000.
        double jde0 = c[0] + y * (c[1] + y * (c[2] + y * (c[3] + y * c[4])));
        double t = centuries(jde0);
        double w = Math.toRadians(35999.373 * t - 2.47);
        double deltaLambda = 1 + 0.0334 * Math.cos(w) + 0.0007 * Math.cos(2 * w);
        double s = 0;
        // SEASON_TERMS holds triples A, B, C; each adds A cos(B + C T).
        for (int i = 0; i < SEASON_TERMS.length; i += 3) {
            s += SEASON_TERMS[i] * Math.cos(Math.toRadians(SEASON_TERMS[i + 1] + SEASON_TERMS[i + 2] * t));
        }
        // S is in units of 0.00001 day, divided by the Δλ factor.
        return jde0 + 0.00001 * s / deltaLambda;
    }
}
