package com.sollazo.mobileobservatoryfree.celestial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Sun's and the Moon's series against the worked examples of Meeus, Astronomical Algorithms. */
@RunWith(RobolectricTestRunner.class)
public class SunMoonSeriesTest {
    /**
     * Radians per degree; dividing by this converts radians to degrees.
     */
    private static final double DEGREE = Math.PI / 180.0;

    @Test
    public void sunApparentPositionOn1992October13() {
        // Meeus example 25.a, 1992 October 13.0 TD
        Vector3 equatorial = new Vector3();
        SunSeries.geocentricEquatorial(2448908.5, equatorial);
        assertEquals(198.38083, equatorial.getRightAscension() / DEGREE, 0.005);
        assertEquals(-7.78507, equatorial.getDeclination() / DEGREE, 0.005);
        assertEquals(0.99766, equatorial.getDistance(), 0.0001);
    }

    @Test
    public void moonPositionOn1992April12() {
        // Meeus example 47.a, 1992 April 12.0 TD: apparent longitude, latitude, distance, right ascension, declination
        Vector3 ecliptic = new Vector3();
        // Returns the distance in km and fills the vector with the angles.
        double km = MoonSeries.geocentricEcliptic(2448724.5, ecliptic);
        assertEquals(133.167265, ecliptic.getLongitude() / DEGREE, 0.003);
        assertEquals(-3.229126, ecliptic.getLatitude() / DEGREE, 0.003);
        assertEquals(368409.7, km, 5.0);
        Vector3 equatorial = new Vector3();
        MoonSeries.geocentricEquatorial(2448724.5, equatorial);
        assertEquals(134.688470, equatorial.getRightAscension() / DEGREE, 0.003);
        assertEquals(13.768368, equatorial.getDeclination() / DEGREE, 0.003);
    }

    @Test
    public void moonIlluminationFollowsThePhase() {
        // Meeus example 48.a: k = 0.6786 on 1992 April 12.0 TD
        assertEquals(0.6786, MoonSeries.illuminatedFraction(2448724.5), 0.002);
        // full moon of 2024 April 23, 23:49 UT, and new moon (total solar eclipse) of 2024 April 8, 18:21 UT
        assertTrue(MoonSeries.illuminatedFraction(2460424.4924) > 0.995);
        assertTrue(MoonSeries.illuminatedFraction(2460409.2646) < 0.005);
        // At full moon the elongation from the Sun is pi radians.
        assertEquals(Math.PI, MoonSeries.elongation(2460424.4924), 0.01);
    }

    @Test
    public void equationOfTimeAndSeasons() {
        // Meeus example 28.b: E = +13m42.7s on 1992 October 13.0 TD
        assertEquals(13.711, SunSeries.equationOfTime(2448908.5), 0.02);
        // Meeus example 27.a: June solstice of 1962 at JDE 2437837.39245 (within a quarter of an hour)
        assertEquals(2437837.39245, SunSeries.seasonStart(1962, 1), 0.01);
    }
}
