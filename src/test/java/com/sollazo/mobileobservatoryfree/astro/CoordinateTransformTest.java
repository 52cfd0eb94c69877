/*
 * Checks equatorial precession against a worked example. A J2000 right ascension and declination
 * are built into a unit vector and precessed to an epoch given as a decimal year. The result is
 * turned back into right ascension, declination and length and compared in degrees.
 */
package com.sollazo.mobileobservatoryfree.astro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Precession of CoordinateTransform against Meeus, Astronomical Algorithms, example 21.b (theta Persei). */
@RunWith(RobolectricTestRunner.class)
public class CoordinateTransformTest {

    @Test
    public void precessesThetaPerseiFromJ2000To2028() {
        double ra = Math.toRadians(41.054063), dec = Math.toRadians(49.227750);
        // The components are x = cos δ cos α, y = cos δ sin α and z = sin δ, so the vector has
        // length 1.
        double[] j2000 = {Math.cos(dec) * Math.cos(ra), Math.cos(dec) * Math.sin(ra), Math.sin(dec)};
        double[] ofDate = new double[3];
        // 2028 November 13.19 TD
        new InitialState().precessEquatorial(1, () -> 2028.8686, j2000, ofDate);
        double[] polar = new double[3];
        // The output holds right ascension in polar[0], declination in polar[1] and the vector
        // length in polar[2].
        VectorMath.cartesianToSpherical(ofDate, polar);
        assertEquals(41.547214, Math.toDegrees(polar[0]), 0.001);
        assertEquals(49.348483, Math.toDegrees(polar[1]), 0.001);
        // The length must stay 1 to within 1e-9, so precession may turn the vector but not scale
        // it.
        assertEquals(1.0, polar[2], 1e-9);
    }
}
