package com.sollazo.mobileobservatoryfree.celestial;

/**
 * The Moon's geocentric position from the standard lunar series (Meeus, Astronomical Algorithms, chapter 47,
 * tables 47.A and 47.B) and its illumination (chapter 48), for a Julian ephemeris day.
 * Angles in radians; the distance is given in AU in the vectors and in km by distanceKm.
 * MoonCalculator computes with it; it needs no date or place object.
 */
public final class MoonSeries {
    /**
     * Kilometres per astronomical unit. It converts between the vectors' AU and km.
     */
    public static final double KM_PER_AU = 149597870.7;

    // D, M, M', F, sum l (1e-6 degree), sum r (1e-3 km)
    private static final int[][] LONGITUDE_DISTANCE = {
            {0, 0, 1, 0, 6288774, -20905355}, {2, 0, -1, 0, 1274027, -3699111}, {2, 0, 0, 0, 658314, -2955968},
            {0, 0, 2, 0, 213618, -569925}, {0, 1, 0, 0, -185116, 48888}, {0, 0, 0, 2, -114332, -3149},
            {2, 0, -2, 0, 58793, 246158}, {2, -1, -1, 0, 57066, -152138}, {2, 0, 1, 0, 53322, -170733},
            {2, -1, 0, 0, 45758, -204586}, {0, 1, -1, 0, -40923, -129620}, {1, 0, 0, 0, -34720, 108743},
            {0, 1, 1, 0, -30383, 104755}, {2, 0, 0, -2, 15327, 10321}, {0, 0, 1, 2, -12528, 0},
            {0, 0, 1, -2, 10980, 79661}, {4, 0, -1, 0, 10675, -34782}, {0, 0, 3, 0, 10034, -23210},
            {4, 0, -2, 0, 8548, -21636}, {2, 1, -1, 0, -7888, 24208}, {2, 1, 0, 0, -6766, 30824},
            {1, 0, -1, 0, -5163, -8379}, {1, 1, 0, 0, 4987, -16675}, {2, -1, 1, 0, 4036, -12831},
            {2, 0, 2, 0, 3994, -10445}, {4, 0, 0, 0, 3861, -11650}, {2, 0, -3, 0, 3665, 14403},
            {0, 1, -2, 0, -2689, -7003}, {2, 0, -1, 2, -2602, 0}, {2, -1, -2, 0, 2390, 10056},
            {1, 0, 1, 0, -2348, 6322}, {2, -2, 0, 0, 2236, -9884}, {0, 1, 2, 0, -2120, 5751},
            {0, 2, 0, 0, -2069, 0}, {2, -2, -1, 0, 2048, -4950}, {2, 0, 1, -2, -1773, 4130},
            {2, 0, 0, 2, -1595, 0}, {4, -1, -1, 0, 1215, -3958}, {0, 0, 2, 2, -1110, 0},
            {3, 0, -1, 0, -892, 3258}, {2, 1, 1, 0, -810, 2616}, {4, -1, -2, 0, 759, -1897},
            {0, 2, -1, 0, -713, -2117}, {2, 2, -1, 0, -700, 2354}, {2, 1, -2, 0, 691, 0},
            {2, -1, 0, -2, 596, 0}, {4, 0, 1, 0, 549, -1423}, {0, 0, 4, 0, 537, -1117},
            {4, -1, 0, 0, 520, -1571}, {1, 0, -2, 0, -487, -1739}, {2, 1, 0, -2, -399, 0},
            {0, 0, 2, -2, -381, -4421}, {1, 1, 1, 0, 351, 0}, {3, 0, -2, 0, -340, 0},
            {4, 0, -3, 0, 330, 0}, {2, -1, 2, 0, 327, 0}, {0, 2, 1, 0, -323, 1165},
            {1, 1, -1, 0, 299, 0}, {2, 0, 3, 0, 294, 0}, {2, 0, -1, -2, 0, 8752}};

    // D, M, M', F, sum b (1e-6 degree)
    private static final int[][] LATITUDE = {
            {0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693}, {2, 0, 0, -1, 173237},
            {2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271}, {2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198},
            {2, 0, 1, -1, 9266}, {0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
            {2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359}, {2, -1, -1, 1, 2463}, {2, -1, 0, 1, 2211},
            {2, -1, -1, -1, 2065}, {0, 1, -1, -1, -1870}, {4, 0, -1, -1, 1828}, {0, 1, 0, 1, -1794},
            {0, 0, 0, 3, -1749}, {0, 1, -1, 1, -1565}, {1, 0, 0, 1, -1491}, {0, 1, 1, 1, -1475},
            {0, 1, 1, -1, -1410}, {0, 1, 0, -1, -1344}, {1, 0, 0, -1, -1335}, {0, 0, 3, 1, 1107},
            {4, 0, 0, -1, 1021}, {4, 0, -1, 1, 833}, {0, 0, 1, -3, 777}, {4, 0, -2, 1, 671},
            {2, 0, 0, -3, 607}, {2, 0, 2, -1, 596}, {2, -1, 1, -1, 491}, {2, 0, -2, 1, -451},
            {0, 0, 3, -1, 439}, {2, 0, 2, 1, 422}, {2, 0, -3, -1, 421}, {2, 1, -1, 1, -366},
            {2, 1, 0, 1, -351}, {4, 0, 0, 1, 331}, {2, -1, 1, 1, 315}, {2, -2, 0, -1, 302},
            {0, 0, 1, 3, -283}, {2, 1, 1, -1, -229}, {1, 1, 0, -1, 223}, {1, 1, 0, 1, 223},
            {0, 1, -2, -1, -220}, {2, 1, -1, -1, -220}, {1, 0, 1, 1, -185}, {2, -1, -2, -1, 181},
            {0, 1, 2, 1, -177}, {4, 0, -2, -1, 176}, {4, -1, -1, -1, 166}, {1, 0, 1, -1, -164},
            {4, 0, 1, -1, 132}, {1, 0, -1, -1, -119}, {4, -1, 0, -1, 115}, {2, -2, 0, 1, 107}};

    /**
     * Only static methods; no instances are made.
     */
    private MoonSeries() {
    }

    private static double centuries(double jde) {
        // Julian centuries of 36525 days from SunSeries.J2000.
        return (jde - SunSeries.J2000) / 36525.0;
    }

    /**
     * Java's % keeps the sign of the dividend, so negatives are shifted up. Examples: -30 gives
     * 330, 725 gives 5.
     */
    private static double normalizeDegrees(double degrees) {
        degrees %= 360.0;
        return degrees < 0 ? degrees + 360.0 : degrees;
    }

    /** Mean longitude L' of the Moon, radians. */
    public static double meanLongitude(double jde) {
        double t = centuries(jde);
        // Reduced in degrees before converting, so the radians stay in 0..2pi even for large T.
        return Math.toRadians(normalizeDegrees(218.3164477 + 481267.88123421 * t - 0.0015786 * t * t
                + t * t * t / 538841.0 - t * t * t * t / 65194000.0));
    }

    /** Mean elongation D of the Moon, radians. */
    public static double meanElongation(double jde) {
        double t = centuries(jde);
        return Math.toRadians(normalizeDegrees(297.8501921 + 445267.1114034 * t - 0.0018819 * t * t
                + t * t * t / 545868.0 - t * t * t * t / 113065000.0));
    }

    /** Mean anomaly M' of the Moon, radians. */
    public static double meanAnomaly(double jde) {
        double t = centuries(jde);
        return Math.toRadians(normalizeDegrees(134.9633964 + 477198.8675055 * t + 0.0087414 * t * t
                + t * t * t / 69699.0 - t * t * t * t / 14712000.0));
    }

    /** Mean anomaly M of the Sun in the lunar theory, radians. */
    public static double sunMeanAnomaly(double jde) {
        double t = centuries(jde);
        return Math.toRadians(normalizeDegrees(357.5291092 + 35999.0502909 * t - 0.0001536 * t * t
                + t * t * t / 24490000.0));
    }

    /** Argument of latitude F of the Moon, radians. */
    public static double argumentOfLatitude(double jde) {
        double t = centuries(jde);
        return Math.toRadians(normalizeDegrees(93.2720950 + 483202.0175233 * t - 0.0036539 * t * t
                - t * t * t / 3526000.0 + t * t * t * t / 863310000.0));
    }

    /** Eccentricity factor E of the terms in M. */
    public static double eccentricity(double jde) {
        double t = centuries(jde);
        // Same polynomial as MoonPhaseCalc's eccentricity.
        return 1 - 0.002516 * t - 0.0000074 * t * t;
    }

    /**
     * Geocentric ecliptic longitude (apparent: with nutation), latitude and distance (AU) of the Moon.
     * Returns the distance in km.
     */
    public static double geocentricEcliptic(double jde, Vector3 ecliptic) {
        double t = centuries(jde);
        double l1 = meanLongitude(jde);
        double d = meanElongation(jde);
        double m = sunMeanAnomaly(jde);
        double m1 = meanAnomaly(jde);
        double f = argumentOfLatitude(jde);
        double e = eccentricity(jde);
        double a1 = Math.toRadians(119.75 + 131.849 * t);
        double a2 = Math.toRadians(53.09 + 479264.290 * t);
        double a3 = Math.toRadians(313.45 + 481266.484 * t);

        double sumL = 0, sumR = 0, sumB = 0;
        for (int[] row : LONGITUDE_DISTANCE) {
            double arg = row[0] * d + row[1] * m + row[2] * m1 + row[3] * f;
            // Terms carrying M are scaled by E when |M| is 1 and by E squared when |M| is 2. The
            // tables use M only from -2 to 2.
            double factor = row[1] == 0 ? 1.0 : (Math.abs(row[1]) == 1 ? e : e * e);
            sumL += factor * row[4] * Math.sin(arg);
            // Distance terms use cosines. Rows with 0 in the distance column add nothing to sumR.
            sumR += factor * row[5] * Math.cos(arg);
        }
        for (int[] row : LATITUDE) {
            double arg = row[0] * d + row[1] * m + row[2] * m1 + row[3] * f;
            double factor = row[1] == 0 ? 1.0 : (Math.abs(row[1]) == 1 ? e : e * e);
            sumB += factor * row[4] * Math.sin(arg);
        }
        // Additive terms in the same 1e-6 degree units as the table sums.
        sumL += 3958 * Math.sin(a1) + 1962 * Math.sin(l1 - f) + 318 * Math.sin(a2);
        sumB += -2235 * Math.sin(l1) + 382 * Math.sin(a3) + 175 * Math.sin(a1 - f) + 175 * Math.sin(a1 + f)
                + 127 * Math.sin(l1 - m1) - 115 * Math.sin(l1 + m1);

        // sumL is in millionths of a degree. Adding nutation makes the longitude apparent.
        double longitude = l1 + Math.toRadians(sumL / 1000000.0) + SunSeries.nutationInLongitude(jde);
        double latitude = Math.toRadians(sumB / 1000000.0);
        // sumR is in metres. Example: -20905355 gives -20905.355 km, so 364095.2 km.
        double distanceKm = 385000.56 + sumR / 1000.0;
        // % keeps the sign here too, so a negative longitude is lifted into 0..2pi.
        longitude %= 2 * Math.PI;
        if (longitude < 0) {
            longitude += 2 * Math.PI;
        }
        ecliptic.set(longitude, latitude, distanceKm / KM_PER_AU);
        return distanceKm;
    }

    /** Apparent geocentric right ascension, declination and distance (AU) of the Moon. */
    public static void geocentricEquatorial(double jde, Vector3 equatorial) {
        Vector3 ecliptic = new Vector3();
        geocentricEcliptic(jde, ecliptic);
        double eps = SunSeries.trueObliquity(jde);
        double lon = ecliptic.x, lat = ecliptic.y;
        // atan2 keeps the quadrant. Its result in -pi..pi is shifted into 0..2pi below.
        double ra = Math.atan2(Math.sin(lon) * Math.cos(eps) - Math.tan(lat) * Math.sin(eps), Math.cos(lon));
        double dec = Math.asin(Math.sin(lat) * Math.cos(eps) + Math.cos(lat) * Math.sin(eps) * Math.sin(lon));
        equatorial.set(ra < 0 ? ra + 2 * Math.PI : ra, dec, ecliptic.z);
    }

    /** Distance from the Earth's centre, km. */
    public static double distanceKm(double jde) {
        return geocentricEcliptic(jde, new Vector3());
    }

    /** Phase angle (Sun - Moon - Earth) from the geocentric positions of both (Meeus 48.2, 48.3), radians. */
    public static double phaseAngle(double jde) {
        Vector3 moon = new Vector3();
        Vector3 sun = new Vector3();
        geocentricEquatorial(jde, moon);
        SunSeries.geocentricEquatorial(jde, sun);
        double cosPsi = Math.sin(sun.y) * Math.sin(moon.y)
                + Math.cos(sun.y) * Math.cos(moon.y) * Math.cos(sun.x - moon.x);
        // Rounding can push cosPsi just past plus or minus 1, where acos would return NaN.
        double psi = Math.acos(Math.max(-1.0, Math.min(1.0, cosPsi)));
        double sunKm = sun.z * KM_PER_AU, moonKm = moon.z * KM_PER_AU;
        // Both distances are in km. atan2 gives the phase angle in 0..pi.
        return Math.atan2(sunKm * Math.sin(psi), moonKm - sunKm * Math.cos(psi));
    }

    /** Illuminated fraction of the disk, 0..1 (Meeus 48.1). */
    public static double illuminatedFraction(double jde) {
        // Example: a phase angle of pi/2 gives 0.5, and pi gives 0.
        return (1 + Math.cos(phaseAngle(jde))) / 2.0;
    }

    /** Elongation of the Moon from the Sun in longitude, 0..2pi: 0 new moon, pi full moon. */
    public static double elongation(double jde) {
        Vector3 moon = new Vector3();
        Vector3 sun = new Vector3();
        geocentricEcliptic(jde, moon);
        SunSeries.geocentricEcliptic(jde, sun);
        // Shifted because % keeps the sign of a negative difference.
        double diff = (moon.x - sun.x) % (2 * Math.PI);
        return diff < 0 ? diff + 2 * Math.PI : diff;
    }

    /** Days since the last new moon, from the elongation. */
    public static double age(double jde) {
        // Scales elongation by the mean month. Example: elongation pi gives 14.77 days.
        return elongation(jde) / (2 * Math.PI) * 29.530588861;
    }

    /** Apparent semi-diameter of the Moon at the distance in km, arcseconds (Meeus 55). */
    public static double semiDiameter(double distanceKm) {
        // Example: at 385000 km this gives about 931.1 arcseconds.
        return 358473400.0 / distanceKm;
    }
}
