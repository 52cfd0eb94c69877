package com.sollazo.mobileobservatoryfree.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;



import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.EarthMapView;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The Earth day/night map, opened from the drawer: its size, where the map puts the Sun and the Moon overhead, its night side. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarthMapFragmentTest {
    @Test
    public void sunAndMoonOverheadAtTheTotalSolarEclipseOf2024() throws Exception {
        // AppPages.start opens the events page first; the map page is opened from the drawer only
        // after that.
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.EarthMap);
        EarthMapView map = main.findViewById(R.id.earthmap);
        // the map fills the page above the time slider and has the model's time from the start
        assertTrue(map.getHeight() > 0 && map.getEarthMapData() != null);
        // greatest eclipse 2024-04-08 18:17 UTC (20:17 CEST): the Sun stands overhead at 7.6 N, 93.8 W, the Moon next to it
        AppPages.setDate(main, 2024, 4, 8, 20, 17);
        EarthMapView.EarthMapData data = map.getEarthMapData();
        assertNotNull(data);
        // texture x runs from 180 W (0) to 180 E (1), y from 90 N (0) to 90 S (1)
        assertEquals(-93.8, (data.getSunX() - 0.5) * 360, 0.5);
        assertEquals(7.6, (0.5 - data.getSunY()) * 180, 0.5);
        // The Moon only has to lie within one degree of the Sun on each axis, with both axes
        // scaled to degrees.
        assertEquals(data.getSunX() * 360, data.getMoonX() * 360, 1.0);
        assertEquals(data.getSunY() * 180, data.getMoonY() * 180, 1.0);
        // Munich
        assertEquals(11.575, (data.getObserverX() - 0.5) * 360, 0.1);
        assertEquals(48.137, (0.5 - data.getObserverY()) * 180, 0.1);
        // 2026-08-12 19:00 UTC: the Sun overhead at 14.8 N, 103.75 W (PyEphem); on the 2048x1024 map art lit there,
        // night at 14.8 S, 76.25 E, twilight on the equator at 10.7 W (Sun at -2.9 degrees, PyEphem)
        AppPages.setDate(main, 2026, 8, 12, 21, 0);
        int[] overlay = map.getEarthMapData().getOverlayPixels();
        // The index is row * 2048 + column. Column 434 maps to 434 / 2048 * 360 − 180 ≈ −103.7,
        // and row 428 maps to 90 − 428 / 1024 * 180 ≈ 14.8 N. A fully transparent pixel means lit.
        assertEquals(0, overlay[428 * 2048 + 434]);
        // Column 1458 maps to ≈ 76.3 E and row 596 to ≈ 14.8 S. An opaque black pixel means full
        // night.
        assertEquals(0xFF000000, overlay[596 * 2048 + 1458]);
        // The unsigned shift keeps only the alpha byte. Twilight must be partly dark, strictly
        // between 0 and 255. Column 963 maps to ≈ 10.7 W, and row 512 is the equator.
        int twilight = overlay[512 * 2048 + 963] >>> 24;
        assertTrue(twilight > 0 && twilight < 255);
    }
}
