package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.fragments.SkyViewFragment;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The deep-sky images of the sky map, opened from the app's drawer at Munich. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DeepSkyImagesTest {
    /** A canvas that keeps, for each bitmap drawn at a point, its centre and width on the screen. */
    static final class ImageCanvas extends Canvas {
        /**
         * Each entry is {centre x, centre y, width} in screen pixels.
         */
        final List<float[]> images = new ArrayList<>();

        ImageCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap image, float left, float top, Paint paint) {
            // The canvas's current transform, so an image drawn under a translate, rotate or scale
            // is recorded where it lands on screen, not at its raw left/top.
            Matrix matrix = getMatrix();
            float[] centre = {left + image.getWidth() / 2f, top + image.getHeight() / 2f};
            matrix.mapPoints(centre);
            // mapRadius scales the half-width through the matrix, and doubling gives the shown
            // width: a 64 px image under a 0.5 scale records 32.
            images.add(new float[]{centre[0], centre[1], matrix.mapRadius(image.getWidth() / 2f) * 2});
            super.drawBitmap(image, left, top, paint);
        }
    }

    // The sky map draws each deep-sky object's image (the shipped blank placeholder where the app has no art)
    // over the object at its apparent size: at 22:00 on 11 Dec 2026 in Munich the Pleiades M45 (J2000 RA 56.85 deg,
    // Dec +24.117 deg, high in the south; OpenNGC size 110') get an image centred on their place on the screen
    // (standard formulas, within 1 deg) that spans their size on the map's scale (within 5 %)
    @Test
    public void skyMapDrawsDeepSkyImagesOverTheObjects() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2026, 12, 11, 22, 0);
        // the display settings' "Atmosphere" off: its sky layer needs the RenderScript kernel this host lacks
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(SettingKey.ShowAtmosphere.getKey(), false).commit();
        main.onDrawerItemSelected(R.id.SkyView, 0);
        SkyApp.idle(20);
        SkyView sky = ((SkyViewFragment) main.getSupportFragmentManager().findFragmentByTag("SkyView")).getSkyView();
        DatePosition night = sky.skyState.getDatePosition().copy();
        // The time is set again on the open map, because by default the time runs and starting the
        // app has moved it on.
        night.replaceDateTime(new MutableDateTime(2026, 12, 11, 22, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")));
        sky.skyState.setDatePosition(main, night.copy(), false, true);
        SkyApp.draw(sky);
        SkyApp.idle(20);
        ImageCanvas canvas = new ImageCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        sky.onRefresh();
        sky.draw(canvas);

        long millis = sky.getDatePosition().getTimeMillis();
        double days = (millis - 946728000000L) / 86400000.0; // from J2000.0
        // Hour angle = local sidereal time (mean sidereal time at Greenwich in degrees plus
        // Munich's east longitude 11.575) minus M45's right ascension of 56.85.
        double hourAngle = Math.toRadians((280.46061837 + 360.98564736629 * days + 11.575) % 360 - 56.85);
        double dec = Math.toRadians(24.1166667), lat = Math.toRadians(48.137);
        // Equatorial to horizontal at latitude 48.137, with azimuth counted from north through
        // east, the same as horizontal() in SkyViewJobsTest.
        double alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle));
        double az = Math.atan2(-Math.cos(dec) * Math.sin(hourAngle), Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(hourAngle));
        assertTrue("M45 above the horizon: " + alt, alt > 0.5);
        float[] expected = new float[3];
        // atan2 gives -pi..pi; adding 2 pi before the modulo brings the azimuth into 0..2 pi.
        sky.projection.convertViewVector(new Vector3((az + 2 * Math.PI) % (2 * Math.PI), alt), expected);
        assertTrue(expected[0] + "," + expected[1] + " on screen", expected[0] > 0 && expected[0] < 1080 && expected[1] > 0 && expected[1] < 1920);
        // One degree in the projection's zoom units is the match radius for the image's centre.
        float degree = (float) Math.toRadians(1) * sky.projection.getZoomFactor();
        float[] m45 = null;
        // If several images fall within the radius, the last one drawn wins.
        for (float[] image : canvas.images)
            if (Math.hypot(image[0] - expected[0], image[1] - expected[1]) < degree) m45 = image;
        assertTrue("an image at " + expected[0] + "," + expected[1], m45 != null);
        // 110' = 1.833 deg = 0.0320 rad times the projected scale gives the expected width,
        // allowed 5 % of the drawn width either way.
        assertEquals(Math.toRadians(110.0 / 60) * sky.projection.getProjectedScale(), m45[2], 0.05 * m45[2]);
    }
}
