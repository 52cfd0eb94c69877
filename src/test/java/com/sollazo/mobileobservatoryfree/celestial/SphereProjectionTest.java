/*
 * Checks the stereographic sky projection. forward maps azimuth and altitude to pixels, inverse
 * maps pixels back, and computeScale and getScaleAt give the local pixels per radian. setView
 * takes three things: the centre direction as a Vector3 of azimuth, altitude and length, the
 * screen point for that centre, and the scale at the centre. view() builds the shared south-east
 * view the tests start from.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sky map's stereographic projection: screen places of directions and back, and its scale. */
@RunWith(RobolectricTestRunner.class)
public class SphereProjectionTest {

    private static SphereProjection view() {
        SphereProjection projection = new SphereProjection();
        // looking south-east (azimuth 135 degrees) at 30 degrees altitude, 500 px per radian, centre (400, 300)
        projection.setView(new Vector3(Math.toRadians(135), Math.toRadians(30), 1), new PointF(400, 300), 500f);
        return projection;
    }

    /**
     * A point at angular distance d from the centre lies 2·scale·tan(d/2) pixels away. For the
     * zenith, d = 60°, which gives 2·500·tan 30° ≈ 577.35 px. Screen y grows downward, so the
     * zenith lands at y ≈ 300 − 577.35.
     */
    @Test
    public void theCentreFallsOnTheCentrePointAndAPointAQuarterCircleAwayTwoScalesFromIt() {
        SphereProjection projection = view();
        float[] xy = new float[3];
        projection.forward(Math.toRadians(135), Math.toRadians(30), xy);
        assertEquals(400, xy[0], 1e-3);
        assertEquals(300, xy[1], 1e-3);
        // the zenith is 60 degrees above the centre: straight up, 2 * 500 * tan(30 degrees) pixels
        projection.forward(0.0, Math.PI / 2, xy);
        assertEquals(400, xy[0], 1e-2);
        assertEquals(300 - 1000 * Math.tan(Math.toRadians(30)), xy[1], 1e-2);
        // 90 degrees to the right along the horizon seen from an equatorial centre: 2 * scale pixels
        SphereProjection level = new SphereProjection();
        level.setView(new Vector3(0, 0, 1), new PointF(0, 0), 100f);
        // For d = 90°, the distance is 2·100·tan 45° = 200 px along x.
        level.forward(Math.PI / 2, 0.0, xy);
        assertEquals(200, xy[0], 1e-3);
        assertEquals(0, xy[1], 1e-3);
        // angularDistance returns pixels from the centre, not an angle, which is why it gives the
        // same 200.
        assertEquals(200, level.angularDistance(Math.PI / 2, 0.0), 1e-3);
    }

    @Test
    public void inverseGivesBackTheDirection() {
        SphereProjection projection = view();
        float[] xy = new float[2];
        float[] back = new float[2];
        // The pairs are azimuth and altitude in degrees. They include a point below the horizon
        // and one near the zenith.
        double[][] directions = {{100, 10}, {200, 45}, {135, -20}, {20, 80}};
        for (double[] d : directions) {
            projection.forward(Math.toRadians(d[0]), Math.toRadians(d[1]), xy);
            // inverse writes azimuth and altitude in radians into back.
            projection.inverse(xy[0], xy[1], back);
            assertEquals(d[0], Math.toDegrees(back[0]), 1e-3);
            assertEquals(d[1], Math.toDegrees(back[1]), 1e-3);
        }
    }

    @Test
    public void scaleGrowsAwayFromTheCentreAsTheSecantSquaredOfHalfTheDistance() {
        SphereProjection projection = view();
        // At the centre direction, the scale equals the 500 given to setView.
        assertEquals(500, projection.computeScale(new Vector3(Math.toRadians(135), Math.toRadians(30), 1)), 1e-3);
        double half = Math.toRadians(30);
        // The scale grows as 1/cos²(d/2). For the zenith, half is 30° and cos² 30° = 0.75, so the
        // scale is 500/0.75 ≈ 666.67.
        float expected = (float) (500 / (Math.cos(half) * Math.cos(half)));
        assertEquals(expected, projection.computeScale(new Vector3(0, Math.PI / 2, 1)), 1e-2);
        float[] xy = new float[2];
        projection.forward(0.0, Math.PI / 2, xy);
        // Looking the scale up by the zenith's screen point must give the same value as computing
        // it from the direction.
        assertEquals(expected, projection.getScaleAt(xy[0], xy[1]), 1e-2);
    }
}
