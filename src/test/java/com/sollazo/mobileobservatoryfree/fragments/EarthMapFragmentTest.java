package com.sollazo.mobileobservatoryfree.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.draw.EarthMapView;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Earth day/night map (J30): where the map puts the Sun and the Moon overhead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarthMapFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sunAndMoonOverheadAtTheTotalSolarEclipseOf2024() throws Exception {
        LocationHolder.getInstance(app, false).setPlace(app,
                new GeoLocation(1, "Munich", "Europe/Berlin", 11.575f, 48.137f), true);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DatePositionModel model = new DatePositionModel(host, null, true);
        EarthMapFragment page = EarthMapFragment.newInstance(host);
        page.setModel(model);
        LinearLayout frame = new LinearLayout(host);
        frame.setId(R.id.frame);
        host.setContentView(frame);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame, page, "EarthMap").commitNow();

        // greatest eclipse 2024-04-08 18:17 UTC: the Sun stands overhead at 7.6 N, 93.8 W, the Moon next to it
        DatePosition date = new DatePosition(CurrentDate.getInstance(app), LocationHolder.getInstance(app, true));
        date.setMillis(new org.joda.time.DateTime(2024, 4, 8, 18, 17, DateTimeZone.UTC).getMillis());
        model.setDatePosition(host, date, false, true);
        EarthMapView map = page.getView().findViewById(R.id.earthmap);
        for (int i = 0; i < 200 && map.getEarthMapData() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        EarthMapView.EarthMapData data = map.getEarthMapData();
        assertNotNull(data);
        // texture x runs from 180 W (0) to 180 E (1), y from 90 N (0) to 90 S (1)
        assertEquals(-93.8, (data.getSunX() - 0.5) * 360, 0.5);
        assertEquals(7.6, (0.5 - data.getSunY()) * 180, 0.5);
        assertEquals(data.getSunX() * 360, data.getMoonX() * 360, 1.0);
        assertEquals(data.getSunY() * 180, data.getMoonY() * 180, 1.0);
        // Munich
        assertEquals(11.575, (data.getObserverX() - 0.5) * 360, 0.1);
        assertEquals(48.137, (0.5 - data.getObserverY()) * 180, 0.1);
    }
}
