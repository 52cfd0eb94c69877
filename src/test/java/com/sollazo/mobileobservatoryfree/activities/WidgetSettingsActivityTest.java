package com.sollazo.mobileobservatoryfree.activities;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.RiseSetWidgetProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J52/J35: the widget's settings screen, opened for a placed widget with Munich chosen; the place's menu opens the editor,
 * the edited place comes back, and "Set widget" saves it and updates that widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsActivityTest {
    @Test
    public void placeEditedFromWidgetSettingsIsSetOnTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        com.sollazo.mobileobservatoryfree.database.LocationDatabase2.createDatabase(app, false);
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(app));
        int id = shadow.createWidget(RiseSetWidgetProvider.class, R.layout.rise_set_widget);
        assertEquals(View.VISIBLE, shadow.getViewFor(id).findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
        // the app's own place, set as the app sets it when a place is chosen
        com.sollazo.mobileobservatoryfree.LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation(2, "Berlin", "Europe/Berlin", 13.405F, 52.52F), true);
        // the settings icon's intent, as RiseSetWidgetProvider builds it, with Munich chosen
        String munich = new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F).toJson();
        Intent intent = new Intent(app, WidgetSettingsActivity.class).putExtra("Widget", true)
                .putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.RiseSetWidget")
                .putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), munich)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.imageViewMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Select location" of the place's menu opens the editor
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LocationSettingsActivity.class.getName(), edit.getComponent().getClassName());

        LocationSettingsActivity editor = Robolectric.buildActivity(LocationSettingsActivity.class, edit).setup().get();
        android.widget.EditText name = editor.findViewById(R.id.EditTextName);
        assertEquals("Munich", name.getText().toString());
        name.setText("Munich garden");
        editor.findViewById(R.id.imageViewSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settings.findViewById(R.id.TextViewSetWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        String stored = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(app, id, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
        assertTrue(stored, stored.contains("Munich garden") && stored.contains("\"longitude\":11.575"));
        View widget = shadow.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
        assertEquals("Munich garden", ((TextView) widget.findViewById(R.id.textViewLocation)).getText().toString());
        // the place history is a process-wide singleton: leave it empty for the next test
        com.sollazo.mobileobservatoryfree.database.LocationDatabase.getInstance(app).clearTable(com.sollazo.mobileobservatoryfree.database.LocationDatabase.LocationTable.History);
    }
}
