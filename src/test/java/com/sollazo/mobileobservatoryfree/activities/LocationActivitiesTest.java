package com.sollazo.mobileobservatoryfree.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: the place chooser finds the place from the device and hands it to the app and the caller. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivitiesTest {

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void autoDetectStoresTheDevicePlaceAndReturnsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationDatabase2.createDatabase(app, false);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);

        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class,
                new Intent(app, LocationListActivity.class).putExtra("AutoDetectLocation", true)).setup().get();
        waitUntilFinishing(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        GeoLocation returned = shadow.getResultIntent().getParcelableExtra("geoLocation");
        assertEquals(48.137, returned.getLatitude(), 1e-3);
        GeoLocation stored = LocationHolder.getInstance(app, true).getPlace();
        assertNotNull(stored);
        assertEquals(48.137, stored.getLatitude(), 1e-3);
        assertEquals(11.575, stored.getLongitude(), 1e-3);
        List<GeoLocation> history = LocationDatabase.getInstance(app).getLocations(LocationDatabase.LocationTable.History);
        assertEquals(1, history.size());
        assertEquals(48.137, history.get(0).getLatitude(), 1e-3);
    }
}
