package com.sollazo.mobileobservatoryfree.newlayout;

import android.content.Intent;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.LocationListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's "current position" opens the place chooser; the place chosen there becomes the shell's place. The toolbar's "now" keeps to the clock. */
@RunWith(RobolectricTestRunner.class)
public class ShellLocationTest {

    @Test
    public void drawerPositionItemChangesThePlace() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.CurrentPosition);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocationListActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(2, chooser.requestCode);

        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, chooser.intent).setup().get();
        // a row of the chooser's Saved list tapped
        GeoLocation first = new GeoLocation(2, "Hamburg", "Europe/Berlin", 9.993F, 53.551F);
        list.onItemSelected(0, first, com.sollazo.mobileobservatoryfree.database.LocationDatabase.LocationTable.Saved);

        shadowOf(main).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppPages.idle(20);
        GeoLocation place = AppPages.model(main).getDatePosition().getPlaceRef();
        assertEquals(first.getLatitude(), place.getLatitude(), 1e-4);
        assertEquals(first.getLongitude(), place.getLongitude(), 1e-4);
    }

    /** The toolbar's "now" sets the present time and keeps to it: when the user comes back to the app later, it shows the clock's time again. */
    @Test
    public void nowKeepsFollowingTheClock() throws Exception {
        org.joda.time.DateTimeZone berlin = org.joda.time.DateTimeZone.forID("Europe/Berlin");
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime(2024, 3, 23, 18, 45, berlin).getMillis());
        try {
            org.robolectric.android.controller.ActivityController<MobileObservatoryNew> app = AppPages.startController();
            AppPages.setDate(app.get(), 2024, 1, 1, 12, 0);
            app.get().setNowListener(null);
            AppPages.idle(5);
            org.joda.time.DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime(2024, 3, 23, 20, 45, berlin).getMillis());
            app.pause().resume();
            AppPages.idle(5);
            assertEquals("20:45:00", ((android.widget.TextView) app.get().findViewById(R.id.toolbar).findViewById(R.id.textViewTime)).getText().toString());
        } finally {
            org.joda.time.DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
