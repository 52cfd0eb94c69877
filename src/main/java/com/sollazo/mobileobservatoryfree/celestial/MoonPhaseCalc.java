/*
 * Finds the Julian ephemeris day of a lunar phase with Meeus' phase series. computePhase takes a
 * lunation number plus a phase fraction and fills the fields with the mean phase day, the
 * eccentricity factor and the mean arguments. It then adds the periodic correction for that kind
 * of phase and fourteen planetary terms to store the true day. computeMoonPhase searches the
 * lunations around a date and recomputes the chosen one, so the getters describe the phase it
 * returns. Each computePhase call overwrites every field, so the getters only reflect the latest
 * call.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

/**
 * Times of the Moon's phases (Meeus, Astronomical Algorithms, chapter 49) and the arguments of the last
 * phase found, which the eclipse series (chapter 54) go on from.
 * Phase 0 is the new moon, 0.25 the first quarter, 0.5 the full moon, 0.75 the last quarter.
 */
public class MoonPhaseCalc {
    /**
     * Mean synodic month in days; it turns a date into a lunation estimate and steps the mean
     * phase by lunation.
     */
    private static final double SYNODIC_MONTH = 29.530588861;

    /**
     * Lunation number plus phase fraction of the last computePhase call; for example, 12.5 is the
     * full moon of lunation 12.
     */
    private double k;
    private double centuries;
    private double meanJulianDay;
    private double trueJulianDay;
    private double eccentricity;
    private double sunAnomaly;
    private double moonAnomaly;
    private double latitudeArgument;
    private double ascendingNode;

    /**
     * The date of the next (forward) or the previous phase from the date, as a copy of the date.
     */
    public DatePosition computeMoonPhase(DatePosition date, double phase, boolean forward) {
        double jd = AstroMath.julianDay(date);
        // Whole lunations since the reference new moon, rounded down; for example, jd 2451580
        // gives 29.90234 / 29.53059 = 1.0126, so lunation 1.
        double lunation = Math.floor((jd - 2451550.09766) / SYNODIC_MONTH);
        double found = Double.NaN;
        if (forward) {
            // Tries candidates from one lunation before the estimate to two after, earliest first,
            // so the first phase strictly later than jd is the nearest one ahead.
            for (int i = -1; i <= 2; i++) {
                double t = AstroMath.toDays(computePhase(lunation + i + phase));
                if (t > jd) {
                    found = lunation + i + phase;
                    break;
                }
            }
        } else {
            // Tries candidates from latest to earliest, so the first phase strictly earlier than
            // jd is the nearest one behind.
            for (int i = 1; i >= -2; i--) {
                double t = AstroMath.toDays(computePhase(lunation + i + phase));
                if (t < jd) {
                    found = lunation + i + phase;
                    break;
                }
            }
        }
        // Recomputes the chosen lunation so that trueJulianDay and the argument fields all belong
        // to the phase being returned.
        computePhase(found);
        // The copy keeps the rest of the input date; only its instant is replaced.
        DatePosition result = date.copy();
        // 2440587.5 is the Julian day of the Unix epoch, and 86400000 is the number of
        // milliseconds in a day.
        result.setMillis(Math.round((AstroMath.toDays(trueJulianDay) - 2440587.5) * 86400000.0));
        return result;
    }

    /** Julian ephemeris day of the phase of lunation k (k = 0 is the new moon of 6 January 2000). */
    public double computePhase(double lunation) {
        k = lunation;
        // T in Julian centuries, at 1236.85 lunations per century.
        double t = k / 1236.85;
        centuries = t;
        // Mean phase day, advancing one synodic month per unit of k plus small secular terms in T.
        meanJulianDay = 2451550.09766 + SYNODIC_MONTH * k + 0.00015437 * t * t - 0.00000015 * t * t * t
                + 0.00000000073 * t * t * t * t;
        // Eccentricity factor E; it scales every term that contains the Sun's anomaly m, and
        // squared for 2m.
        eccentricity = 1 - 0.002516 * t - 0.0000074 * t * t;
        sunAnomaly = Math.toRadians(2.5534 + 29.1053567 * k - 0.0000014 * t * t - 0.00000011 * t * t * t);
        moonAnomaly = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t + 0.00001238 * t * t * t
                - 0.000000058 * t * t * t * t);
        latitudeArgument = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t - 0.00000227 * t * t * t
                + 0.000000011 * t * t * t * t);
        ascendingNode = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t * t + 0.00000215 * t * t * t);

        double e = eccentricity, m = sunAnomaly, m1 = moonAnomaly, f = latitudeArgument, o = ascendingNode;
        // The fractional part selects the series. It stays in 0..1 for negative k too; for
        // example, k = -0.75 gives 0.25, a first quarter.
        double fraction = k - Math.floor(k);
        double correction;
        // New moon (fraction near 0); the next branch takes full moon near 0.5, and the last
        // branch takes both quarters.
        if (fraction < 0.125 || fraction > 0.875) {
            correction = -0.40720 * Math.sin(m1) + 0.17241 * e * Math.sin(m) + 0.01608 * Math.sin(2 * m1)
                    + 0.01039 * Math.sin(2 * f) + 0.00739 * e * Math.sin(m1 - m) - 0.00514 * e * Math.sin(m1 + m)
                    + 0.00208 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(m1 - 2 * f)
                    - 0.00057 * Math.sin(m1 + 2 * f) + 0.00056 * e * Math.sin(2 * m1 + m)
                    - 0.00042 * Math.sin(3 * m1) + 0.00042 * e * Math.sin(m + 2 * f)
                    + 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * m1 - m)
                    - 0.00017 * Math.sin(o) - 0.00007 * Math.sin(m1 + 2 * m) + 0.00004 * Math.sin(2 * m1 - 2 * f)
                    + 0.00004 * Math.sin(3 * m) + 0.00003 * Math.sin(m1 + m - 2 * f) + 0.00003 * Math.sin(2 * m1 + 2 * f)
                    - 0.00003 * Math.sin(m1 + m + 2 * f) + 0.00003 * Math.sin(m1 - m + 2 * f)
                    - 0.00002 * Math.sin(m1 - m - 2 * f) - 0.00002 * Math.sin(3 * m1 + m) + 0.00002 * Math.sin(4 * m1);
        } else if (fraction > 0.375 && fraction < 0.625) {
            correction = -0.40614 * Math.sin(m1) + 0.17302 * e * Math.sin(m) + 0.01614 * Math.sin(2 * m1)
                    + 0.01043 * Math.sin(2 * f) + 0.00734 * e * Math.sin(m1 - m) - 0.00515 * e * Math.sin(m1 + m)
                    + 0.00209 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(m1 - 2 * f)
                    - 0.00057 * Math.sin(m1 + 2 * f) + 0.00056 * e * Math.sin(2 * m1 + m)
                    - 0.00042 * Math.sin(3 * m1) + 0.00042 * e * Math.sin(m + 2 * f)
                    + 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * m1 - m)
                    - 0.00017 * Math.sin(o) - 0.00007 * Math.sin(m1 + 2 * m) + 0.00004 * Math.sin(2 * m1 - 2 * f)
                    + 0.00004 * Math.sin(3 * m) + 0.00003 * Math.sin(m1 + m - 2 * f) + 0.00003 * Math.sin(2 * m1 + 2 * f)
                    - 0.00003 * Math.sin(m1 + m + 2 * f) + 0.00003 * Math.sin(m1 - m + 2 * f)
                    - 0.00002 * Math.sin(m1 - m - 2 * f) - 0.00002 * Math.sin(3 * m1 + m) + 0.00002 * Math.sin(4 * m1);
        } else {
            correction = -0.62801 * Math.sin(m1) + 0.17172 * e * Math.sin(m) - 0.01183 * e * Math.sin(m1 + m)
                    + 0.00862 * Math.sin(2 * m1) + 0.00804 * Math.sin(2 * f) + 0.00454 * e * Math.sin(m1 - m)
                    + 0.00204 * e * e * Math.sin(2 * m) - 0.00180 * Math.sin(m1 - 2 * f)
                    - 0.00070 * Math.sin(m1 + 2 * f) - 0.00040 * Math.sin(3 * m1) - 0.00034 * e * Math.sin(2 * m1 - m)
                    + 0.00032 * e * Math.sin(m + 2 * f) + 0.00032 * e * Math.sin(m - 2 * f)
                    - 0.00028 * e * e * Math.sin(m1 + 2 * m) + 0.00027 * e * Math.sin(2 * m1 + m)
                    - 0.00017 * Math.sin(o) - 0.00005 * Math.sin(m1 - m - 2 * f) + 0.00004 * Math.sin(2 * m1 + 2 * f)
                    - 0.00004 * Math.sin(m1 + m + 2 * f) + 0.00004 * Math.sin(m1 - 2 * m)
                    + 0.00003 * Math.sin(m1 + m - 2 * f) + 0.00003 * Math.sin(3 * m) + 0.00002 * Math.sin(2 * m1 - 2 * f)
                    + 0.00002 * Math.sin(m1 - m + 2 * f) - 0.00002 * Math.sin(3 * m1 + m);
            // Quarter-only W term: it is added for the first quarter (fraction below 0.5) and
            // subtracted for the last quarter.
            double w = 0.00306 - 0.00038 * e * Math.cos(m) + 0.00026 * Math.cos(m1) - 0.00002 * Math.cos(m1 - m)
                    + 0.00002 * Math.cos(m1 + m) + 0.00002 * Math.cos(2 * f);
            correction += fraction < 0.5 ? w : -w;
        }
        // planetary arguments
        double[] a = {299.77 + 0.107408 * k - 0.009173 * t * t, 251.88 + 0.016321 * k, 251.83 + 26.651886 * k,
                349.42 + 36.412478 * k, 84.66 + 18.206239 * k, 141.74 + 53.303771 * k, 207.14 + 2.453732 * k,
                154.84 + 7.30686 * k, 34.52 + 27.261239 * k, 207.19 + 0.121824 * k, 291.34 + 1.844379 * k,
                161.72 + 24.198154 * k, 239.56 + 25.513099 * k, 331.55 + 3.592518 * k};
        // Amplitudes in days, one for each planetary argument in a at the same index.
        double[] c = {0.000325, 0.000165, 0.000164, 0.000126, 0.000110, 0.000062, 0.000060, 0.000056, 0.000047,
                0.000042, 0.000040, 0.000037, 0.000035, 0.000023};
        // The planetary terms apply to every phase kind, after the branch's correction.
        for (int i = 0; i < a.length; i++) {
            correction += c[i] * Math.sin(Math.toRadians(a[i]));
        }
        // True phase day, kept for getTrueJulianDay and for computeMoonPhase's result.
        trueJulianDay = meanJulianDay + correction;
        return trueJulianDay;
    }

    /** Mean Julian ephemeris day of the phase last found, which the eclipse series correct. */
    public double getJulianDay() {
        // Returns the mean day, without the periodic or planetary corrections.
        return meanJulianDay;
    }

    /** Julian ephemeris day of the true phase last found. */
    public double getTrueJulianDay() {
        return trueJulianDay;
    }

    /**
     * Lunation plus phase fraction of the last call, for example 12.5.
     */
    public double getLunation() {
        return k;
    }

    public double getEccentricity() {
        return eccentricity;
    }

    public double getSunAnomaly() {
        return sunAnomaly;
    }

    public double getMoonAnomaly() {
        return moonAnomaly;
    }

    /** The Moon's argument of latitude F, radians. */
    public double getArgumentOfLatitude() {
        return latitudeArgument;
    }

    /** F1 = F - 0.02665 sin(Omega) of the eclipse series, radians. */
    public double getCorrectedLatitudeArgument() {
        // 0.02665 degrees is converted to radians before it scales sin(Omega).
        return latitudeArgument - Math.toRadians(0.02665) * Math.sin(ascendingNode);
    }

    /** A1 = 299.77 + 0.107408 k - 0.009173 T^2 of the eclipse series, radians. */
    public double getArgumentG() {
        // Uses the same expression as the first planetary argument in computePhase, but converted
        // to radians.
        return Math.toRadians(299.77 + 0.107408 * k - 0.009173 * centuries * centuries);
    }

    public double getAscendingNode() {
        return ascendingNode;
    }
}
