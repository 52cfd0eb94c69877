/*
 * Evaluates a cubic polynomial in t from AstroMath.toJulianCenturies(jd), with constant term
 * 0.4090928042. Static fields keep the last jd and result, so repeated calls with the same jd skip
 * the computation.
 */
package com.sollazo.mobileobservatoryfree.celestial;

public class Obliquity {
    private static double lastJd = -999.0d;
    private static double lastValue;

    public static double obliquityAt(double jd) {
        if (jd == lastJd) {
            return lastValue;
        }
        double t = AstroMath.toJulianCenturies(jd);
        lastValue = ((0.4090928042d - (2.269655248E-4d * t)) - (2.8604E-9d * t * t))
                + ((8.789672E-9d * t * t) * t);
        lastJd = jd;
        return lastValue;
    }
}
