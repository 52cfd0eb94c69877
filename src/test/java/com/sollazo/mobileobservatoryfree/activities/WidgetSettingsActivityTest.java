/*
 * Tests WidgetSettingsActivity against widgets placed through ShadowAppWidgetManager. Each screen
 * is built from an intent like the widget's settings icon or the system's configure action. A
 * place is chosen through the place menu, the recent list, the editor or a city search, and then
 * "Set widget" is pressed. Each outcome is checked three ways: the widget id in the result intent,
 * the place JSON stored under WIDGET_PREFS for that id and widget name, and the widget's rendered
 * views. Screens started for result are built by hand and answered with receiveResult, and every
 * test ends by clearing the History table.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.RiseSetWidgetProvider;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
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
 * The widget's settings screen, opened for a placed widget with Munich chosen; the place's menu opens the editor,
 * the edited place comes back, and "Set widget" saves it and updates that widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsActivityTest {
    @Test
    public void placeEditedFromWidgetSettingsIsSetOnTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        com.sollazo.mobileobservatoryfree.database.LocationDatabase2.createDatabase(app, false);
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the new widget's id and renders the given layout through the
        // provider.
        int id = shadow.createWidget(RiseSetWidgetProvider.class, R.layout.rise_set_widget);
        // Before any place is set, the "please select" label is visible. It serves as the baseline
        // for the GONE check at the end.
        assertEquals(View.VISIBLE, shadow.getViewFor(id).findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
        // the app's own place, set as the app sets it when a place is chosen
        com.sollazo.mobileobservatoryfree.LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation(2, "Berlin", "Europe/Berlin", 13.405F, 52.52F), true);
        // the settings icon's intent, as RiseSetWidgetProvider builds it, with Munich chosen
        String munich = new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F).toJson();
        // The intent carries the Widget flag, the widget name, the current place as JSON under
        // WIDGET_PREFS' key, and the widget id. The later lookups use the same name and id.
        Intent intent = new Intent(app, WidgetSettingsActivity.class).putExtra("Widget", true)
                .putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.RiseSetWidget")
                .putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), munich)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup().get();
        // The main looper is drained so work posted while the screen set up has run before the
        // menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.imageViewMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Select location" of the place's menu opens the editor
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The editor intent is captured and the editor is built from it by hand.
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LocationSettingsActivity.class.getName(), edit.getComponent().getClassName());

        LocationSettingsActivity editor = Robolectric.buildActivity(LocationSettingsActivity.class, edit).setup().get();
        android.widget.EditText name = editor.findViewById(R.id.EditTextName);
        // The editor opens with the widget's Munich, not the app's Berlin, so the place comes from
        // the widget intent.
        assertEquals("Munich", name.getText().toString());
        name.setText("Munich garden");
        editor.findViewById(R.id.imageViewSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The edited place returns to the settings screen before "Set widget" is pressed, so the
        // widget gets the edited version.
        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settings.findViewById(R.id.TextViewSetWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The default -1 cannot equal a real widget id, so a missing extra fails the check.
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        String stored = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(app, id, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
        // The stored JSON must hold the new name and still hold the unchanged longitude, so the
        // edit replaced only the name. The message prints the whole string.
        assertTrue(stored, stored.contains("Munich garden") && stored.contains("\"longitude\":11.575"));
        View widget = shadow.getViewFor(id);
        // Once a place is set, the prompt is hidden and the place label shows the edited name.
        assertEquals(View.GONE, widget.findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
        assertEquals("Munich garden", ((TextView) widget.findViewById(R.id.textViewLocation)).getText().toString());
        // the place history is a process-wide singleton: leave it empty for the next test
        com.sollazo.mobileobservatoryfree.database.LocationDatabase.getInstance(app).clearTable(com.sollazo.mobileobservatoryfree.database.LocationDatabase.LocationTable.History);
    }

    /** the app's own place, set as the app sets it when a place is chosen */
    private static void appPlace(Application app) {
        // GeoLocation takes id, name, zone, longitude and latitude in that order, so Cape Town's
        // southern latitude is the negative last argument.
        com.sollazo.mobileobservatoryfree.LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation(3, "Cape Town", "Africa/Johannesburg", 18.4241F, -33.9249F), true);
    }

    /** The settings screen as the system starts it for a new events widget (android:configure: no widget name, only the id):
     *  "Search cities" → Sydney → "Set widget" gives the widget Sydney. */
    @Test
    public void newWidgetTakesTheSearchedCity() {
        Application app = RuntimeEnvironment.getApplication();
        com.sollazo.mobileobservatoryfree.database.LocationDatabase2.createDatabase(app, false);
        com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog.ensureCatalogCopied(app, false);
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(app));
        // Unlike the other tests, this widget comes from the events provider with the events
        // layout.
        int id = shadow.createWidget(com.sollazo.mobileobservatoryfree.EventsWidgetProvider.class, R.layout.events_widget);
        // the system's record of the placed widget (its provider), which the configuration screen reads
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = new android.content.ComponentName(app, com.sollazo.mobileobservatoryfree.EventsWidgetProvider.class);
        shadow.putWidgetInfo(id, info);
        appPlace(app);
        // The configure intent carries only the widget id, so the screen must learn the widget's
        // kind from the provider registered above.
        Activity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The search icon starts the cities search for result, and the search is built below from
        // that intent.
        settings.findViewById(R.id.menuItemSearchCities).performClick();
        Intent search = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity cities = Robolectric.buildActivity(com.sollazo.mobileobservatoryfree.search.CitiesSearchActivity.class, search).setup().get();
        AppPages.find(cities.getWindow().getDecorView(), android.widget.EditText.class).setText("Sydney");
        ListView rows = AppPages.find(cities.getWindow().getDecorView(), ListView.class);
        // After filtering, Sydney is the first row, and that row is the one clicked.
        assertEquals("Sydney", ((GeoLocation) rows.getAdapter().getItem(0)).getName());
        rows.performItemClick(null, 0, 0);
        shadowOf(settings).receiveResult(search, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        settings.findViewById(R.id.TextViewSetWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The place is stored under the events widget name, although no name was passed in the
        // intent.
        String stored = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(app, id, "com.sollazo.mobileobservatoryfree.EventsWidget");
        // The stored place carries Sydney's own zone from the cities search.
        assertTrue(stored, stored.contains("\"Sydney\"") && stored.contains("Australia/Sydney"));
        assertEquals("Sydney", ((TextView) shadow.getViewFor(id).findViewById(R.id.textViewLocation)).getText().toString());
        LocationDatabase.getInstance(app).clearTable(LocationDatabase.LocationTable.History);
    }

    /** "Follow location" ticked for a widget is still ticked when its settings are opened again. */
    @Test
    public void followLocationStaysOnWhenReopened() {
        Application app = RuntimeEnvironment.getApplication();
        com.sollazo.mobileobservatoryfree.database.LocationDatabase2.createDatabase(app, false);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(RiseSetWidgetProvider.class, R.layout.rise_set_widget);
        appPlace(app);
        Intent intent = new Intent(app, WidgetSettingsActivity.class).putExtra("Widget", true)
                .putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.RiseSetWidget")
                .putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F).toJson())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup().get();
        // The box is ticked on the first instance only.
        settings.findViewById(R.id.checkBoxFollowLocation).performClick();
        // A new activity built from the same intent must show the box ticked, so the choice was
        // stored and not kept only in view state.
        settings = Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup().get();
        assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.checkBoxFollowLocation)).isChecked());
        LocationDatabase.getInstance(app).clearTable(LocationDatabase.LocationTable.History);
    }

    /** "Recent locations" → a tap on Sydney; then "User-defined location" → the editor's own search → Sydney → Save:
     *  each is the widget's place, the second with Sydney's own zone. */
    @Test
    public void recentAndUserDefinedPlacesAreSetOnTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        com.sollazo.mobileobservatoryfree.database.LocationDatabase2.createDatabase(app, false);
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(app));
        int id = shadow.createWidget(RiseSetWidgetProvider.class, R.layout.rise_set_widget);
        appPlace(app);
        // Sydney among the recent places, as the app keeps a place chosen before
        LocationDatabase.getInstance(app).saveLocation(new GeoLocation(7, "Sydney", "Australia/Sydney", 151.2093F, -33.8688F), LocationDatabase.LocationTable.History);
        // The widget starts at Reykjavik, so showing Sydney can only come from the choices made
        // below.
        String reykjavik = new GeoLocation(1, "Reykjavik", "Atlantic/Reykjavik", -21.9426F, 64.1466F).toJson();
        Intent intent = new Intent(app, WidgetSettingsActivity.class).putExtra("Widget", true)
                .putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.RiseSetWidget")
                .putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), reykjavik)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = AppPages.find(settings.findViewById(R.id.frameLayout), ListView.class);
        int row = 0;
        while (!"Sydney".equals(((GeoLocation) recent.getAdapter().getItem(row)).getName())) row++;
        // Here the click passes a real row view built by getView, with the row as both position
        // and id.
        recent.performItemClick(recent.getAdapter().getView(row, null, recent), row, row);
        settings.findViewById(R.id.TextViewSetWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sydney", ((TextView) shadow.getViewFor(id).findViewById(R.id.textViewLocation)).getText().toString());

        // A fresh screen from the same intent starts the second round on its own instance.
        settings = Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.menuItemUserDefined).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        LocationSettingsActivity editor = Robolectric.buildActivity(LocationSettingsActivity.class, edit).setup().get();
        // The search icon sits inside the name section, so it is looked up within that section.
        editor.findViewById(R.id.sectionTitleViewName).findViewById(R.id.imageViewSearch).performClick();
        Intent search = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity cities = Robolectric.buildActivity(com.sollazo.mobileobservatoryfree.search.CitiesSearchActivity.class, search).setup().get();
        AppPages.find(cities.getWindow().getDecorView(), android.widget.EditText.class).setText("Sydney");
        AppPages.find(cities.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        // The search result goes to the editor first. The editor's save result then goes to the
        // settings screen, repeating the result chain one level deeper.
        shadowOf(editor).receiveResult(search, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        editor.findViewById(R.id.imageViewSave).performClick();
        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settings.findViewById(R.id.TextViewSetWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String stored = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(app, id, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
        // Matching the quoted "timezoneId" key checks the stored zone field itself, not any other
        // text that names Sydney.
        assertTrue(stored, stored.contains("\"Sydney\"") && stored.contains("\"timezoneId\":\"Australia/Sydney\""));
        LocationDatabase.getInstance(app).clearTable(LocationDatabase.LocationTable.History);
    }
}
