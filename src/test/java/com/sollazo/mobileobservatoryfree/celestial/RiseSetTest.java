package com.sollazo.mobileobservatoryfree.celestial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Sun's rise (Meeus 15 with the solar series): its azimuth, and the midnight Sun that does not set. */
@RunWith(RobolectricTestRunner.class)
public class RiseSetTest {
    /**
     * 69 s as a fraction of a day, about 0.000799 d.
     */
    private static final double DELTA_T = 69.0 / 86400.0;

    /**
     * Samples the Sun at jd0 - 1, jd0 and jd0 + 1 (shifted to TD) for the three-point
     * interpolation; -0.8333 degree is the Sun's standard altitude at rise and set.
     */
    private static double[] sunEvent(double jd0, double offsetHours, double longitude, double latitude, int kind) {
        Vector3[] sun = {new Vector3(), new Vector3(), new Vector3()};
        for (int i = 0; i < 3; i++) {
            SunSeries.geocentricEquatorial(jd0 - 1 + i + DELTA_T, sun[i]);
        }
        return Interpolation.riseTransitSet(jd0, offsetHours, Math.toRadians(longitude), Math.toRadians(latitude),
                sun[0].x, sun[0].y, sun[1].x, sun[1].y, sun[2].x, sun[2].y, Math.toRadians(-0.8333), kind, DELTA_T);
    }

    @Test
    public void sunRisesInTheNorthEastAndDoesNotSetInTromsoAtTheJuneSolstice2024() {
        // 2024 June 21 (the times of the day are checked through the widgets and the twilight page, WidgetsTest and
        // TwilightFragmentTest): London (51.5074 N, 0.1278 W) sees the Sun rise in the north-east
        double jd0 = 2460482.5;
        // Element 1 of the result is the azimuth; kind 0 asks for the rise, and the second
        // argument is the local offset from UT in hours.
        assertEquals(49.0, Math.toDegrees(sunEvent(jd0, 1, -0.1278, 51.5074, 0)[1]), 1.0);
        // the same day in Tromso (69.65 N) the Sun does not set
        double[] set = sunEvent(jd0, 2, 18.96, 69.65, 2);
        // A set that does not happen comes back with a NaN time and element 3 equal to 1.
        assertTrue(Double.isNaN(set[0]));
        assertEquals(1.0, set[3], 0.0);
    }
}
