/*
 * Drives the place-choosing screens under Robolectric: the place list, the place editor, the map
 * screen and the observatory search. Each intent a screen starts is handed by hand to the next
 * screen, and each result is fed back with receiveResult. A GPS fix is simulated through the
 * shadow LocationManager after the location permissions are granted. Outcomes are checked in the
 * returned intents, the LocationHolder's place, the location database's History and Saved tables
 * and the notification preferences. Most tests first call LocationDatabase2.createDatabase so the
 * tables the screens read exist, and waitUntilFinishing polls for screens that finish some time
 * after setup.
 */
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
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place chooser finds the place from the device and hands it to the app and the caller. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivitiesTest {

    /**
     * Runs at most 200 rounds of idling the main looper plus a 25 ms sleep, about 5 s, stopping
     * early once the activity is finishing. The sleep gives work outside the main looper time to
     * post back. On timeout it returns silently, so callers assert isFinishing themselves.
     */
    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Location permission granted and the device's GPS at the given place. */
    private static void simulateDeviceFix(Application app, double latitude, double longitude) {
        // Both permissions are granted, so a check for either one passes.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The fix becomes the GPS provider's location that the activity reads.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void autoDetectStoresTheDevicePlaceAndReturnsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the location tables before the activity opens them.
        LocationDatabase2.createDatabase(app, false);
        // This helper takes latitude before longitude, the reverse of GeoLocation's constructor.
        simulateDeviceFix(app, 48.137, 11.575);

        // With the "AutoDetectLocation" extra the list finds the place from the device and
        // finishes without any click; setup() runs create, start and resume.
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class,
                new Intent(app, LocationListActivity.class).putExtra("AutoDetectLocation", true)).setup().get();
        // The activity does not finish during setup, so the test polls until it does.
        waitUntilFinishing(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The caller gets the place as a parcelable under "geoLocation".
        GeoLocation returned = shadow.getResultIntent().getParcelableExtra("geoLocation");
        assertEquals(48.137, returned.getLatitude(), 1e-3);
        GeoLocation stored = LocationHolder.getInstance(app, true).getPlace();
        assertNotNull(stored);
        assertEquals(48.137, stored.getLatitude(), 1e-3);
        assertEquals(11.575, stored.getLongitude(), 1e-3);
        // the device's zone is UTC here: the place takes the zone of the nearest city
        assertEquals("Europe/Berlin", stored.getZone().getID());
        // Auto-detection also writes the place as the newest History row.
        assertEquals(48.137, LocationDatabase.getInstance(app).getLatestLocation(LocationDatabase.LocationTable.History).getLatitude(), 1e-3);
    }

    /** The notification settings' place button opens the chooser for the reminders' place; finding it from the device
     *  stores it for the reminders and leaves the app's place and its "find from the device" setting alone. */
    @Test
    public void reminderPlaceFromTheDeviceLeavesTheAppsPlaceAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opening the Notifications page shows the notification settings dialog, looked up next by
        // its fragment tag.
        com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, com.sollazo.mobileobservatoryfree.R.id.Notifications);
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NotificationsSettingsDialogFragment"))
                .getDialog().findViewById(com.sollazo.mobileobservatoryfree.R.id.buttonChangeLocation).performClick();
        // Pops the chooser intent the place button started; building the list from this exact
        // intent is what makes it act for the reminders.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // A fix far from Munich, so the reminder place and the app's place can be told apart by
        // their coordinates.
        simulateDeviceFix(app, 40.4, -3.7);

        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, chooser).setup().get();
        // The list's device-location button is found by its visible text, not by id.
        clickButton(list, app.getString(com.sollazo.mobileobservatoryfree.R.string.GetCurrentLocationGPS));
        waitUntilFinishing(list);
        // The reminder place is stored as a string preference, checked only for containing the
        // fix's latitude.
        assertTrue(com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase.getInstance(app)
                .getPreference("NotificationGeoLocation", "").contains("40.4"));
        // The app's place is still the one it had before, named Munich.
        assertEquals("Munich", LocationHolder.getInstance(app, true).getPlace().getName());
        // The use-GPS flag must stay false; the default passed is false too, so a missing key also
        // passes.
        assertFalse(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean(LocationListActivity.Companion.getPrefUseGpsKey(), false));
    }

    /** The place chooser's Edit opens the editor; the edited place is saved in the Saved table and chosen. */
    @Test
    public void editedPlaceIsSavedAndChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationDatabase2.createDatabase(app, false);
        // Built without an id, as a place not yet in any table.
        GeoLocation munich = new GeoLocation("Munich", "Europe/Berlin", 11.575F, 48.137F);
        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class,
                new Intent(app, LocationListActivity.class).putExtra("GeoLocationJson", munich.toJsonString())).setup().get();
        clickButton(list, app.getString(com.sollazo.mobileobservatoryfree.R.string.Edit));
        // Edit starts the editor for a result, and the editor is built from that recorded intent.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LocationSettingsActivity.class.getName(), edit.getComponent().getClassName());

        LocationSettingsActivity editor = Robolectric.buildActivity(LocationSettingsActivity.class, edit).setup().get();
        ((android.widget.EditText) editor.findViewById(com.sollazo.mobileobservatoryfree.R.id.EditTextName)).setText("Observatory garden");
        ((android.widget.EditText) editor.findViewById(com.sollazo.mobileobservatoryfree.R.id.EditTextAltitude)).setText("520");
        // Saving finishes the editor with RESULT_OK and the edited place in its result intent.
        editor.findViewById(com.sollazo.mobileobservatoryfree.R.id.imageViewSave).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Delivers the editor's result to the list the way the system would on return; the list
        // then saves it and finishes.
        shadowOf(list).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(list.isFinishing());
        // The newest Saved row is the edited place, with the name and altitude typed above and the
        // original latitude.
        GeoLocation row = LocationDatabase.getInstance(app).getLatestLocation(LocationDatabase.LocationTable.Saved);
        assertEquals("Observatory garden", row.getName());
        // The altitude typed as the text "520" comes back as a number, within half a metre.
        assertEquals(520, row.getAltitude(), 0.5);
        assertEquals(48.137, row.getLatitude(), 1e-3);
        assertEquals("Observatory garden", LocationHolder.getInstance(app, true).getPlace().getName());
    }

    /** An emptied altitude field does not stop Save; the place keeps its altitude. */
    @Test
    public void emptyAltitudeKeepsThePlacesAltitude() {
        Application app = RuntimeEnvironment.getApplication();
        LocationDatabase2.createDatabase(app, false);
        GeoLocation munich = new GeoLocation("Munich", "Europe/Berlin", 11.575F, 48.137F);
        // The place starts with an altitude, so the test can tell a kept value from a cleared one.
        munich.setAltitude(520F);
        // The editor gets the place under the list's payload key, and "table" names the table it
        // belongs to.
        LocationSettingsActivity editor = Robolectric.buildActivity(LocationSettingsActivity.class,
                new Intent(app, LocationSettingsActivity.class).putExtra(LocationListActivity.Companion.getLocationPayLoadBundleKey(), munich.asSerializable())
                        .putExtra("table", LocationDatabase.LocationTable.Saved)).setup().get();
        ((android.widget.EditText) editor.findViewById(com.sollazo.mobileobservatoryfree.R.id.EditTextAltitude)).setText("");
        // Save must not be stopped by the empty field; the result code proves the editor finished
        // with a place.
        editor.findViewById(com.sollazo.mobileobservatoryfree.R.id.imageViewSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        GeoLocation saved = (GeoLocation) shadowOf(editor).getResultIntent().getSerializableExtra(LocationListActivity.Companion.getLocationPayLoadBundleKey());
        // The emptied field leaves the original 520 in place rather than zero.
        assertEquals(520, saved.getAltitude(), 0.5);
    }

    /** The editor's "Google Maps" hands its place to the map screen; its Set button returns the position
     *  with the time zone of the nearest city, and the editor takes it over. */
    @Test
    public void mapScreenReturnsThePositionWithItsZone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationDatabase2.createDatabase(app, false);
        // The place is deliberately given UTC, so a Berlin zone in the result can only come from
        // the nearest-city lookup.
        GeoLocation munich = new GeoLocation("Munich", "UTC", 11.575F, 48.137F);
        LocationSettingsActivity editor = Robolectric.buildActivity(LocationSettingsActivity.class,
                new Intent(app, LocationSettingsActivity.class).putExtra(LocationListActivity.Companion.getLocationPayLoadBundleKey(), munich.asSerializable())
                        .putExtra("table", LocationDatabase.LocationTable.Saved)).setup().get();
        // The map entry starts the map screen for a result, carrying this place.
        editor.findViewById(com.sollazo.mobileobservatoryfree.R.id.menuItemGoogleMaps).performClick();
        Intent maps = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GoogleMapsActivity.class.getName(), maps.getComponent().getClassName());

        GoogleMapsActivity map = Robolectric.buildActivity(GoogleMapsActivity.class, maps).setup().get();
        // The Set button finishes the map screen with the shown position.
        map.findViewById(com.sollazo.mobileobservatoryfree.R.id.TextViewSetLocation).performClick();
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        GeoLocation picked = (GeoLocation) result.getSerializableExtra(LocationListActivity.Companion.getLocationPayLoadBundleKey());
        assertNotNull(picked);
        assertEquals(48.137, picked.getLatitude(), 1e-3);
        assertEquals(11.575, picked.getLongitude(), 1e-3);
        // The zone is replaced by that of the nearest city, even though the coordinates are
        // unchanged.
        assertEquals("Europe/Berlin", picked.getZone().getID());

        // The editor takes over the map's result; saving afterwards shows it kept the new zone.
        shadowOf(editor).receiveResult(maps, shadowOf(map).getResultCode(), result);
        editor.findViewById(com.sollazo.mobileobservatoryfree.R.id.imageViewSave).performClick();
        GeoLocation edited = (GeoLocation) shadowOf(editor).getResultIntent().getSerializableExtra(LocationListActivity.Companion.getLocationPayLoadBundleKey());
        assertEquals("Europe/Berlin", edited.getZone().getID());
    }

    /** The chooser's Observatories opens the search over the shipped observatories (each named by its region and
     *  its own name); typing finds
     *  Mount Palomar, and picking it makes it the place, with the time zone of its nearest city. */
    @Test
    public void observatorySearchFindsAndChoosesPalomar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationDatabase2.createDatabase(app, false);
        // A list built without extras has nothing preselected and does not auto-detect.
        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, new Intent(app, LocationListActivity.class)).setup().get();
        clickButton(list, app.getString(com.sollazo.mobileobservatoryfree.R.string.Observatories));
        Intent search = shadowOf(list).getNextStartedActivityForResult().intent;
        com.sollazo.mobileobservatoryfree.search.ObservatoriesSearchActivity observatories = Robolectric.buildActivity(
                com.sollazo.mobileobservatoryfree.search.ObservatoriesSearchActivity.class, search).setup().get();
        // The first ListView in the search screen's view tree holds the observatories.
        android.widget.ListView rows = AppPages.find(observatories.getWindow().getDecorView(), android.widget.ListView.class);
        // Before any filter, all 46 shipped observatories are listed.
        assertEquals(46, rows.getAdapter().getCount());
        // each row shows its small map
        assertTrue(rows.getChildAt(0).findViewById(com.sollazo.mobileobservatoryfree.R.id.earthMapView).getHeight() > 0);
        // an observatory without a region is named by itself alone (La Silla, the table's 17th row)
        assertEquals("La Silla Obs.", ((GeoLocation) rows.getAdapter().getItem(16)).getName());
        // Typing filters the adapter at once: the count read right after setText is already 1.
        AppPages.find(observatories.getWindow().getDecorView(), android.widget.EditText.class).setText("Palomar");
        assertEquals(1, rows.getAdapter().getCount());
        // Clicks position 0 with no row view; the search finishes with the picked observatory as
        // its result.
        rows.performItemClick(null, 0, 0);
        assertTrue(observatories.isFinishing());

        // The list receives the search result and makes the picked observatory the app's place.
        shadowOf(list).receiveResult(search, shadowOf(observatories).getResultCode(), shadowOf(observatories).getResultIntent());
        GeoLocation place = LocationHolder.getInstance(app, true).getPlace();
        // The name joins region and name with a comma and a space.
        assertEquals("California, Mount Palomar Obs.", place.getName());
        assertEquals(33.351, place.getLatitude(), 1e-3);
        assertEquals(-116.8625, place.getLongitude(), 1e-3);
        // The zone comes from the nearest city, not from the device.
        assertEquals("America/Los_Angeles", place.getZone().getID());
    }

    /**
     * Clicks the first view, in view-tree order, whose text matches; the match ignores case and
     * also accepts partial text. If nothing matches, the test fails with the searched text as its
     * message.
     */
    private static void clickButton(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, !found.isEmpty());
        found.get(0).performClick();
    }
}
