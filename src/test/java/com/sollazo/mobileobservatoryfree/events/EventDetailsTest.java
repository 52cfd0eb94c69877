package com.sollazo.mobileobservatoryfree.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SplashScreen;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.fragments.BaseEventsFragment;
import com.sollazo.mobileobservatoryfree.fragments.SkyViewFragment;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.skyview.SkyViewEventsDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The details of an event with its sky chart, opened by a tap on a row of the drawer's events page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EventDetailsTest {
    /**
     * All helpers share this one application, so preferences and singletons carry over between
     * steps of a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app started at Munich as a user has it, the model time at the given local time (Europe/Berlin). */
    private MobileObservatoryNew start(int year, int month, int day) throws Exception {
        // The place is set before the splash screen starts, so the app comes up at Munich.
        LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F), true);
        android.app.Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // The splash screen hands over to the main activity through a started intent; this waits
        // up to 600 rounds of at least 50 ms, and the intent is null if it never comes.
        for (int i = 0; i < 600 && next == null; i++) {
            idle(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // the app's clock (Joda-Time's present moment) stands at noon of the day
        DateTimeUtils.setCurrentMillisFixed(new DateTime(year, month, day, 12, 0, DateTimeZone.forID("Europe/Berlin")).getMillis());
        MobileObservatoryNew main = Robolectric.buildActivity(MobileObservatoryNew.class, next).setup().get();
        idle(20);
        return main;
    }

    /**
     * DateTimeUtils is static, so without this the fixed clock would carry into later tests in the
     * same JVM.
     */
    @After
    public void clockRunsAgain() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Each round runs the posted main-looper work, then gives background threads 50 ms to post
     * more.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Breadth-first search for the first ListView that is shown, so lists on hidden pages are
     * skipped; returns null if none is found.
     */
    private static ListView findList(View root) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof ListView && v.isShown()) return (ListView) v;
            if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
        }
        return null;
    }

    /** The drawer's events page; returns its list once the events are loaded. */
    private ListView openEvents(MobileObservatoryNew main) throws Exception {
        // With a window of 15 days from 14 March, the events of the 20th and the 26th are both in
        // the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferenceEventDays", "15").commit();
        main.onDrawerItemSelected(R.id.Events, 0);
        ListView list = null;
        // The list is looked up again each round because the page can create it late; the loop
        // stops once its adapter has rows.
        for (int i = 0; i < 1200 && (list == null || list.getAdapter().isEmpty()); i++) {
            idle(1);
            list = findList(main.findViewById(R.id.frame));
        }
        return list;
    }

    /** The first row whose text holds all the words. */
    private static int rowOf(ListView list, String... words) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.getChildAt(1)).getText().toString());
            boolean all = true;
            for (String word : words) all &= rows.get(i).contains(word);
            if (all) return i;
        }
        throw new AssertionError(java.util.Arrays.toString(words) + " missing from " + rows);
    }

    // A tap on the March equinox row of the events page opens its details: the title, the text and the
    // day header of 2026-03-20 (equinox 14:46 UTC, 15:46 CET); "Add to calendar" hands the calendar app an entry
    // at the event's time; "Show in the sky view" with the event time picked shows the sky map at that time
    @Test
    public void equinoxDetailsAddToCalendarAndShowOnMap() throws Exception {
        MobileObservatoryNew main = start(2026, 3, 14);
        ListView list = openEvents(main);
        int row = rowOf(list, "Spring equinox");
        // The row view is built fresh by the adapter, since the list itself is never laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(20);
        EventInformationDialogFragment details = find(main.getSupportFragmentManager(), EventInformationDialogFragment.class);
        Dialog dialog = details.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Spring equinox", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        StringBuilder shown = new StringBuilder();
        texts(dialog.findViewById(R.id.linearLayoutContent), shown);
        // 14:46 UTC is 15:46 CET (UTC+1 before the spring clock change); the last digit is left
        // open, as the two-minute tolerance below is.
        assertTrue(shown.toString(), shown.toString().contains("20.03.2026 15:4"));
        StringBuilder day = new StringBuilder();
        texts(dialog.findViewById(R.id.calendarDayTitleItem), day);
        assertTrue(day.toString(), day.toString().contains("Fri, 20.03.2026"));
        long equinox = new DateTime(2026, 3, 20, 14, 46, DateTimeZone.UTC).getMillis();

        dialog.findViewById(R.id.buttonAddToCalendar).performClick();
        idle(10);
        DialogFragment calendar = find(main.getSupportFragmentManager(), DialogFragment.class, "DateSelectionDialogFragmentAddToCalendar");
        // The first offered time is picked.
        shadowOf((android.app.AlertDialog) calendar.getDialog()).clickOnItem(0);
        idle(5);
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, entry.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, entry.getData());
        assertEquals("Spring equinox", entry.getStringExtra(CalendarContract.Events.TITLE));
        // The tolerance of 2 × 60000 ms is two minutes.
        assertEquals(equinox, entry.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0), 2 * 60000);

        dialog.findViewById(R.id.buttonShowOnMap).performClick();
        idle(10);
        DialogFragment times = find(main.getSupportFragmentManager(), DialogFragment.class, "DateSelectionDialogFragmentShowMap");
        ((ViewGroup) times.getDialog().findViewById(R.id.linearLayoutContent)).getChildAt(0).performClick();
        idle(20);
        SkyViewFragment sky = find(main.getSupportFragmentManager(), SkyViewFragment.class);
        assertTrue(sky != null && sky.isVisible());
        assertEquals(equinox, sky.getSkyView().getDatePosition().getMillis(), 2 * 60000);
    }

    // The details of the Moon's conjunction with Jupiter show a sky chart of 5 degrees centred between the
    // two at the chart's time, the fainter one (Jupiter, which the Moon would outshine) selected and marked
    @Test
    public void conjunctionChartIsCentredOnBothObjects() throws Exception {
        MobileObservatoryNew main = start(2026, 3, 14);
        ListView list = openEvents(main);
        int row = rowOf(list, "Conjunction", "Jupiter", "Moon");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(20);
        Dialog dialog = find(main.getSupportFragmentManager(), EventInformationDialogFragment.class).getDialog();
        SkyViewEventsDialog chart = dialog.findViewById(R.id.skyView);
        assertEquals(View.VISIBLE, chart.getVisibility());
        DatePositionModel model = find(main.getSupportFragmentManager(), BaseEventsFragment.class).getModel();
        assertEquals("Jupiter", model.getSelectedObject().getName(main));
        assertEquals(5.0, model.getFieldOfView(), 0.01);

        // the chart's centre and the two objects as seen (altitude, azimuth) at the chart's time at Munich
        DatePosition time = chart.getDatePosition();
        // The date is compared by day of year in Berlin time, so the time within the day is left
        // free.
        assertEquals(new DateTime(2026, 3, 26, 0, 0, DateTimeZone.forID("Europe/Berlin")).getDayOfYear(), time.getDateTime().getDayOfYear());
        SkyCoordinate moon = horizontal(time, CelestialObjectFactory.getMoon().getEquatorialPosition(time));
        SkyCoordinate jupiter = horizontal(time, CelestialObjectFactory.getJupiter().getEquatorialPosition(time));
        // Azimuth comes first and altitude second, in the same order horizontal() builds them, so
        // the separations compare like with like.
        SkyCoordinate centre = new SkyCoordinate(model.getViewDirection().getAzimuth(), model.getViewDirection().getAltitude());
        double toMoon = Math.toDegrees(DistanceMath.angularSeparation(centre, moon));
        double toJupiter = Math.toDegrees(DistanceMath.angularSeparation(centre, jupiter));
        double apart = Math.toDegrees(DistanceMath.angularSeparation(moon, jupiter));
        // both within the chart's half width, the centre on the line between them (the Moon's parallax aside)
        assertTrue(toMoon + " " + toJupiter + " " + apart, toMoon < 2.5 && toJupiter < 2.5);
        // A point on the arc between two objects has distances that add up to their separation,
        // for example 2.2 + 2.3 = 4.5; the 0.5 degree allowance covers the Moon's parallax.
        assertEquals(apart, toMoon + toJupiter, 0.5);
        // the chart is drawn at that field of view (not the whole sky in a disc): the two, 4.5 deg apart, are drawn
        // inside it and more than half its width apart, as the sky map's projection at that zoom puts them
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // This field is read by reflection under this name; renaming it breaks the test only at
        // run time.
        com.sollazo.skyview.StarRenderer projection = org.robolectric.util.ReflectionHelpers.getField(chart, "projection");
        float[] moonShown = new float[3], jupiterShown = new float[3];
        projection.convertViewVector(moon, moonShown);
        projection.convertViewVector(jupiter, jupiterShown);
        for (float[] p : new float[][]{moonShown, jupiterShown})
            assertTrue(p[0] + "," + p[1], p[0] > 0 && p[0] < chart.getWidth() && p[1] > 0 && p[1] < chart.getHeight());
        // 4.5 degrees out of a 5 degree field is 0.9 of the field, well over half the width.
        assertTrue(chart.getWidth() + " " + chart.getFOV()[0], Math.hypot(moonShown[0] - jupiterShown[0], moonShown[1] - jupiterShown[1]) > chart.getWidth() / 2.0);
    }

    /**
     * Converts to horizontal coordinates at Munich for the given time, with the same ephemeris
     * source as ObjectCoordinatesManager.ephemerisSourceB.
     */
    private static SkyCoordinate horizontal(DatePosition time, SkyCoordinate equatorial) {
        Vector3 h = new Vector3();
        AstroMath.toHorizontal(time, equatorial.getRightAscension(), equatorial.getDeclination(), h, ObjectCoordinatesManager.ephemerisSourceB);
        return new SkyCoordinate(h.getAzimuth(), h.getAltitude());
    }

    /**
     * Depth-first dump of class names and texts, used as the failure message so a missed
     * contains() shows the whole layout.
     */
    static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(v.getClass().getSimpleName()).append(':').append(((TextView) v).getText()).append(" | ");
        else b.append(v.getClass().getSimpleName()).append(' ');
        if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) texts(((ViewGroup) v).getChildAt(c), b);
    }

    /** The fragment of the class shown in the activity or in one of its pages. */
    static <T> T find(FragmentManager manager, Class<T> type) {
        return find(manager, type, null);
    }

    /** The fragment of the class (and tag, where given) shown in the activity or in one of its pages. */
    static <T> T find(FragmentManager manager, Class<T> type, String tag) {
        // The search goes depth-first through child managers, so a fragment inside a page is also
        // found; the first match in getFragments order wins, and null means none.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && (tag == null || tag.equals(f.getTag()))) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type, tag);
            if (inner != null) return inner;
        }
        return null;
    }
}
