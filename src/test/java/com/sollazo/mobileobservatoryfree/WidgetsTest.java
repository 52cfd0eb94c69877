/*
 * Drives the app's home-screen widget providers under Robolectric as the launcher would. Each test
 * creates a widget through the shadow AppWidgetManager, stores a place in the widget preferences,
 * calls onUpdate, drains the main looper and reads the pushed RemoteViews back as an inflated
 * View. Before every test the clock and both default time zones are pinned to 2024 June 21, 12:00
 * in Europe/Berlin, so the rise and set texts can be checked against fixed clock times within a
 * few minutes. For list widgets the test also starts the RemoteViewsService bound to the widget,
 * loads its factory and applies each row to a real view.
 */
package com.sollazo.mobileobservatoryfree;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import org.robolectric.Robolectric;
import android.widget.TextView;
import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets as the system drives them: placed, configured for Munich, updated; their RemoteViews read back. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Shared by every helper: the shadow creates widgets and returns their current views, while
     * the real manager is what providers receive in onUpdate and what getAppWidgetIds is asked for
     * a provider's ids.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager shadow = shadowOf(manager);

    @Before
    public void midsummerInMunich() {
        // Both the JVM and the Joda defaults are set, so code reading either one sees Berlin time
        // and every hh:mm text parsed below is a CEST clock time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        // Joda's "now" is frozen at 10:00 UT, which is 12:00 CEST (UT+2 in summer); every widget
        // computes for that instant.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.forID("Europe/Berlin")).getMillis());
    }

    @After
    public void release() {
        // Puts Joda back on the system clock so the frozen instant does not leak into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** places the widget, stores Munich as its place (as WidgetSettingsActivity saves it), and lets the system update it */
    private View placeInMunich(Class<? extends AppWidgetProvider> provider, int layout, String name) throws Exception {
        // Each call returns a fresh id, so two calls in one test give two distinct widgets of the
        // same provider.
        int id = shadow.createWidget(provider, layout);
        // The constructor takes longitude before latitude: 11.575 E, 48.137 N.
        GeoLocation munich = new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F);
        // The name is the key the provider reads its settings under, so it must match what that
        // provider uses; for the small widget it is not the provider's class name.
        WidgetSettingsActivity.WIDGET_PREFS.setLocationName(app, id, name, munich.toJson());
        // A new provider instance is made through its no-argument constructor and updated only for
        // this id, as the system does.
        provider.newInstance().onUpdate(app, manager, new int[]{id});
        // Runs anything onUpdate posted to the main looper, so the view read next reflects the
        // finished update.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadow.getViewFor(id);
    }

    /**
     * Turns an "H:MM" text into decimal hours by splitting at the colon and keeping only the first
     * two minute characters, so anything after them is ignored. For example, "21:17" gives 21 +
     * 17/60 ≈ 21.283. A text without a colon, or with fewer than two minute digits, throws.
     */
    private static double hours(View widget, int id) {
        String[] t = ((TextView) widget.findViewById(id)).getText().toString().split(":");
        return Integer.parseInt(t[0].trim()) + Integer.parseInt(t[1].trim().substring(0, 2)) / 60.0;
    }

    @Test
    public void riseSetWidgetsWithoutPlaceAskForOne() throws Exception {
        // Each row pairs a provider with the layout it is created with; the small widget is the
        // RiseSetWidget class on the small layout.
        Object[][] widgets = {{RiseSetWidgetProvider.class, R.layout.rise_set_widget}, {RiseSetWidget.class, R.layout.rise_set_widget_small},
                {RiseSetSolarsystemWidgetProvider.class, R.layout.rise_set_solarsystem_widget}};
        // No place is stored for these ids, so each provider has to fall back to showing the place
        // prompt.
        for (Object[] w : widgets) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) w[0];
            int id = shadow.createWidget(provider, (Integer) w[1]);
            provider.newInstance().onUpdate(app, manager, new int[]{id});
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View widget = shadow.getViewFor(id);
            // The provider's name is the assertion message, so a failure names the widget.
            assertEquals(provider.getName(), View.VISIBLE, widget.findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
            assertEquals(app.getString(R.string.PleaseSelectLocation), text(widget, R.id.textViewPleaseSelectLocation));
        }
    }

    @Test
    public void sunAndMoonWidgetShowsMunichsTimes() throws Exception {
        View widget = placeInMunich(RiseSetWidgetProvider.class, R.layout.rise_set_widget, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
        // The location line shows the name from the stored GeoLocation.
        assertEquals("Munich", ((TextView) widget.findViewById(R.id.textViewLocation)).getText().toString());
        // 2024 June 21, Munich: sunrise 05:12, sunset 21:17 CEST
        assertEquals(5 + 12 / 60.0, hours(widget, R.id.TextViewRise), 3 / 60.0);
        // Tolerances are in hours: 3/60 allows three minutes either way around the reference time.
        assertEquals(21 + 17 / 60.0, hours(widget, R.id.TextViewSet), 3 / 60.0);
        // the Moon, a day before full: moonrise 21:31, moonset 03:58 CEST (PyEphem 4.1)
        assertEquals(21 + 31 / 60.0, hours(widget, R.id.TextViewMoonRise), 4 / 60.0);
        assertEquals(3 + 58 / 60.0, hours(widget, R.id.TextViewMoonSet), 4 / 60.0);
        // and its phase image, the Moon's rendered disc
        assertTrue(((android.widget.ImageView) widget.findViewById(R.id.ImageViewMoonPhase)).getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void smallWidgetShowsMunichsSunTimes() throws Exception {
        // the small widget ("RiseSetWidgetSmall") is built as RiseSetWidget; RiseSetWidgetSmall.java is a kept-out copy
        View widget = placeInMunich(RiseSetWidget.class, R.layout.rise_set_widget_small, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
        // Once a place is stored, the prompt view is removed from the layout (GONE) rather than
        // merely hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
        assertEquals(5 + 12 / 60.0, hours(widget, R.id.TextViewRise), 3 / 60.0);
        assertEquals(21 + 17 / 60.0, hours(widget, R.id.TextViewSet), 3 / 60.0);
        // the Moon, a day before full: moonrise 21:31, moonset 03:58 CEST (PyEphem 4.1)
        assertEquals(21 + 31 / 60.0, hours(widget, R.id.TextViewMoonRise), 4 / 60.0);
        assertEquals(3 + 58 / 60.0, hours(widget, R.id.TextViewMoonSet), 4 / 60.0);
    }

    @Test
    public void solarSystemWidgetShowsEveryBody() throws Exception {
        // This provider's settings key is its own WIDGET_NAME constant.
        View widget = placeInMunich(RiseSetSolarsystemWidgetProvider.class, R.layout.rise_set_solarsystem_widget, RiseSetSolarsystemWidgetProvider.WIDGET_NAME);
        assertEquals("Munich", ((TextView) widget.findViewById(R.id.textViewLocation)).getText().toString());
        double sunrise = hours(widget, R.id.TextViewRise), sunset = hours(widget, R.id.TextViewSet);
        assertEquals(5 + 12 / 60.0, sunrise, 3 / 60.0);
        assertEquals(21 + 17 / 60.0, sunset, 3 / 60.0);
        // rise and set of each body at Munich that day, local time (PyEphem 4.1, upper limb, 34' refraction)
        int[][] rows = {{R.id.TextViewMoonRise, 21 * 60 + 31}, {R.id.TextViewMoonSet, 3 * 60 + 58},
                {R.id.TextViewVenusRise, 5 * 60 + 32}, {R.id.TextViewVenusSet, 21 * 60 + 39},
                {R.id.TextViewMercuryRise, 5 * 60 + 41}, {R.id.TextViewMercurySet, 22 * 60 + 2},
                {R.id.TextViewMarsRise, 2 * 60 + 36}, {R.id.TextViewMarsSet, 16 * 60 + 47},
                {R.id.TextViewJupiterRise, 3 * 60 + 48}, {R.id.TextViewJupiterSet, 19 * 60 + 13},
                {R.id.TextViewSaturnRise, 60 + 3}, {R.id.TextViewSaturnSet, 12 * 60 + 14},
                {R.id.TextViewUranusRise, 3 * 60 + 13}, {R.id.TextViewUranusSet, 18 * 60 + 18},
                {R.id.TextViewNeptuneRise, 60 + 19}, {R.id.TextViewNeptuneSet, 13 * 60 + 13}};
        // Each row holds a view id and the expected minutes after local midnight. Dividing by 60.0
        // gives hours; for example, Saturn's rise of 60 + 3 = 63 min becomes 1.05 h. The resource
        // entry name is the message, so a failure names the field.
        for (int[] row : rows)
            assertEquals(widget.getResources().getResourceEntryName(row[0]), row[1] / 60.0, hours(widget, row[0]), 4 / 60.0);
        // Vesta has no reference time; the regex only demands exactly two digits on each side of
        // the colon and nothing else.
        assertTrue(((TextView) widget.findViewById(R.id.TextViewVestaRise)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    /** two widgets of a kind: the refresh button of the first updates the first */
    @Test
    public void refreshButtonUpdatesItsOwnWidget() throws Exception {
        // Each row gives a provider, its layout and its settings key.
        Object[][] widgets = {{EventsWidgetProvider.class, R.layout.events_widget, "com.sollazo.mobileobservatoryfree.EventsWidget"},
                {CelestialObjectListWidgetProvider.class, R.layout.celestial_object_list_widget, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget"}};
        for (Object[] w : widgets) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) w[0];
            View first = placeInMunich(provider, (Integer) w[1], (String) w[2]);
            // Read right after the first placement, so index 0 is the first widget's id for this
            // provider.
            int firstId = manager.getAppWidgetIds(new android.content.ComponentName(app, provider))[0];
            // A second widget of the same kind is placed, so a refresh that updated every id would
            // be caught.
            placeInMunich(provider, (Integer) w[1], (String) w[2]);
            // Clicking the inflated button fires its pending intent, which Robolectric records as
            // a broadcast.
            first.findViewById(R.id.refresh).performClick();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The newest broadcast must carry exactly the first widget's id; an array holding both
            // ids fails.
            assertArrayEquals(provider.getName(), new int[]{firstId}, sent.get(sent.size() - 1).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesWidgetListsTheFavouriteObjects() throws Exception {
        // The settings key shared by the placement and every later lookup for this widget.
        String name = "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget";
        View widget = placeInMunich(CelestialObjectListWidgetProvider.class, R.layout.celestial_object_list_widget, name);
        // without favourites the widget asks for some
        assertEquals(app.getString(R.string.PleaseAddFavorites), text(widget, R.id.textViewPleaseSelectLocation));
        // Jupiter added to the favourites, as the search page adds it; the refresh updates the widget
        GeoLocation munich = new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F);
        // The favourite is made for Munich at the app's current date, as the search page would
        // make it.
        DatePosition now = new DatePosition(CurrentDate.getInstance(app), munich);
        // Stored in the list the widget reads; the widget shows it only after the onUpdate below.
        FavoritesList.getInstance(app, false, now).addFavorite(app, CelestialObjectFactory.create(app, "ID10SolarSystem5", now));
        // Only one widget of this provider exists in this test, so index 0 is the one placed
        // above.
        int id = manager.getAppWidgetIds(new android.content.ComponentName(app, CelestialObjectListWidgetProvider.class))[0];
        new CelestialObjectListWidgetProvider().onUpdate(app, manager, new int[]{id});
        widget = shadow.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.textViewPleaseSelectLocation).getVisibility());
        assertEquals("Munich", text(widget, R.id.textViewLocation));
        // the list rows, from the service the widget's list is bound to
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The host calls this before asking for rows; the count and views are read only after it.
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        // RemoteViews are inflated into a real view, with a throwaway FrameLayout as the parent.
        View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        // Jupiter (RA 4h16m) crosses Munich's meridian at 11:31 CEST and, a month after its conjunction, rises before the Sun
        assertEquals(11 + 31 / 60.0, hours(row, R.id.textView2), 10 / 60.0);
        assertTrue(hours(row, R.id.textView1) < 5 + 12 / 60.0);
        assertEquals("Jupiter", text(row, R.id.textViewName));
    }

    /** the colours picked in the widget's settings: the background's shade and opacity, the text colour */
    @Test
    public void favouritesWidgetTakesItsColours() throws Exception {
        String name = "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget";
        placeInMunich(CelestialObjectListWidgetProvider.class, R.layout.celestial_object_list_widget, name);
        int id = manager.getAppWidgetIds(new android.content.ComponentName(app, CelestialObjectListWidgetProvider.class))[0];
        // argb(128, 0, 0, 0) is half-transparent black; its alpha of 128 is expected back as the
        // background image's alpha.
        WidgetSettingsActivity.WIDGET_PREFS.setBackgroundColor(app, id, name, android.graphics.Color.argb(128, 0, 0, 0));
        WidgetSettingsActivity.WIDGET_PREFS.setTextColor(app, id, name, android.graphics.Color.YELLOW);
        // The update runs again after the colours are stored, so the views pushed next carry them.
        new CelestialObjectListWidgetProvider().onUpdate(app, manager, new int[]{id});
        View widget = shadow.getViewFor(id);
        assertEquals(128, ((android.widget.ImageView) widget.findViewById(R.id.widget_background_image)).getImageAlpha());
        assertEquals(android.graphics.Color.YELLOW, ((TextView) widget.findViewById(R.id.textViewLocation)).getCurrentTextColor());
    }

    @Test
    public void eventsWidgetShowsTheDayAndItsEvents() throws Exception {
        // the first-run copy of the minor planets and meteor showers catalogue, as SplashScreen makes it
        com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog.ensureCatalogCopied(app, false);
        // Placing the widget runs the first update, which fills the header fields checked below.
        View widget = placeInMunich(EventsWidgetProvider.class, R.layout.events_widget, "com.sollazo.mobileobservatoryfree.EventsWidget");
        int id = manager.getAppWidgetIds(new android.content.ComponentName(app, EventsWidgetProvider.class))[0];
        // The header date is month-first ("06/21/2024"), unlike the day-first event rows below.
        assertTrue(text(widget, R.id.textViewDate).contains("06/21/2024"));
        assertEquals(5 + 12 / 60.0, hours(widget, R.id.textViewSunRise), 3 / 60.0);
        assertEquals(21 + 17 / 60.0, hours(widget, R.id.textViewSunSet), 3 / 60.0);
        assertEquals(21 + 31 / 60.0, hours(widget, R.id.textViewMoonRise), 4 / 60.0);
        assertEquals(3 + 58 / 60.0, hours(widget, R.id.textViewMoonSet), 4 / 60.0);
        // The events list comes from its own service, bound to this widget by the id in the
        // intent.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(EventsWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onDataSetChanged();
        // today to two days ahead: the full Moon of 2024 June 22, 01:08 UT (03:08 CEST)
        boolean fullMoon = false;
        for (int i = 0; i < rows.getCount(); i++)
            fullMoon |= text(rows.getViewAt(i).apply(app, new FrameLayout(app)), R.id.textView1).matches("22/06 3:0[6-9] Moon: Phases 180.*");
        // One matching row anywhere in the list is enough.
        assertTrue(fullMoon);
    }
}
