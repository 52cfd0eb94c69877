package com.sollazo.mobileobservatoryfree.celestial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rise, transit and set of the Sun (Meeus 15 with the solar series) against published times. */
@RunWith(RobolectricTestRunner.class)
public class RiseSetTest {
    private static final double DELTA_T = 69.0 / 86400.0;

    private static double[] sunEvent(double jd0, double offsetHours, double longitude, double latitude, int kind) {
        Vector3[] sun = {new Vector3(), new Vector3(), new Vector3()};
        for (int i = 0; i < 3; i++) {
            SunSeries.geocentricEquatorial(jd0 - 1 + i + DELTA_T, sun[i]);
        }
        return Interpolation.riseTransitSet(jd0, offsetHours, Math.toRadians(longitude), Math.toRadians(latitude),
                sun[0].x, sun[0].y, sun[1].x, sun[1].y, sun[2].x, sun[2].y, Math.toRadians(-0.8333), kind, DELTA_T);
    }

    @Test
    public void sunOverLondonAtTheJuneSolstice2024() {
        // 2024 June 21, London (51.5074 N, 0.1278 W), BST: sunrise 04:43, noon 13:02, sunset 21:21
        double jd0 = 2460482.5;
        assertEquals(4 + 43 / 60.0, sunEvent(jd0, 1, -0.1278, 51.5074, 0)[0], 2 / 60.0);
        assertEquals(13 + 2 / 60.0, sunEvent(jd0, 1, -0.1278, 51.5074, 1)[0], 2 / 60.0);
        assertEquals(21 + 21 / 60.0, sunEvent(jd0, 1, -0.1278, 51.5074, 2)[0], 2 / 60.0);
        // rising in the north-east
        assertEquals(49.0, Math.toDegrees(sunEvent(jd0, 1, -0.1278, 51.5074, 0)[1]), 1.0);
        // the same day in Tromso (69.65 N) the Sun does not set
        double[] set = sunEvent(jd0, 2, 18.96, 69.65, 2);
        assertTrue(Double.isNaN(set[0]));
        assertEquals(1.0, set[3], 0.0);
    }
}
