/*
 * Robolectric tests that show the events pages for Munich and check the texts of their list rows
 * against known event times. show() writes the day count to the default preferences, hands the
 * page a model and its date, attaches it to a bare host activity and idles the main looper until
 * the list has rows, then reads each row's text. minutesOff picks a row by its "dd/MM " prefix and
 * event name and returns how many minutes its shown HH:mm lies from the expected time. Only the
 * calendar test runs the splash screen first; the last test opens the page from the drawer of the
 * main shell instead.
 */
package com.sollazo.mobileobservatoryfree.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SplashScreen;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.fragments.BaseEventsFragment;
import com.sollazo.mobileobservatoryfree.fragments.EventsFragment;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The events pages (calendar, solar and lunar eclipses) for Munich, opened as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each show() call, together with list.
     */
    private AppCompatActivity host;
    private ListView list;

    /** The first run as the app does it: the splash screen's work (databases, catalogues). */
    private void firstRun() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Polls at most 600 times, 50 ms apart (about 30 s), until the splash screen starts its
        // next activity; each idle runs the work posted to the main looper.
        for (int i = 0; i < 600 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private DatePosition munich(int year, int month, int day) {
        // The place must be set before the DatePosition below reads the holder; the constructor
        // takes longitude, then latitude.
        LocationHolder.getInstance(app, false).setPlace(app,
                new GeoLocation(1, "Munich", "Europe/Berlin", 11.575f, 48.137f), true);
        DatePosition date = new DatePosition(CurrentDate.getInstance(app), LocationHolder.getInstance(app, true));
        date.setDateTimeFields(year, month, day, 12, 0, 0);
        return date;
    }

    /** Shows the page the way the drawer does (model and time handed over) and returns the rows' texts. */
    private List<String> show(BaseEventsFragment page, DatePosition date, String days) throws InterruptedException {
        // Stored as a string and written before the page is attached, so the page finds it set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferenceEventDays", days).commit();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Model and date are handed over before the transaction, as the drawer does.
        page.setModel(new DatePositionModel(host, null, true));
        page.setDatePositionArgs(date);
        LinearLayout frame = new LinearLayout(host);
        frame.setId(R.id.frame);
        host.setContentView(frame);
        // commitNow attaches the fragment at once, so getView() on the next line already has the
        // page's views.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame, page, "page").commitNow();
        list = findList(page.getView());
        // Waits at most 1200 × 50 ms (about a minute); if the adapter stays empty, the rows come
        // back empty and the caller's assertions fail with the row list.
        for (int i = 0; i < 1200 && list.getAdapter().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            // Child 1 of a row holds the text "dd/MM HH:mm title" that minutesOff parses.
            rows.add(((TextView) row.getChildAt(1)).getText().toString());
        }
        return rows;
    }

    private static ListView findList(View view) {
        // Only direct children are searched; without a ListView among them this returns null.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) return (ListView) group.getChildAt(i);
        }
        return null;
    }

    /** The row that names the event, and the minutes from its shown time to the expected one. */
    private static int minutesOff(List<String> rows, String event, String dayMonth, int hours, int minutes) {
        for (String row : rows) {
            if (row.contains(event) && row.startsWith(dayMonth + " ")) {
                // For the row "20/03 04:07 Spring equinox" and dayMonth "20/03", the text from
                // index 6 to the next space is "04:07", split into "04" and "07".
                String[] time = row.substring(dayMonth.length() + 1, row.indexOf(' ', dayMonth.length() + 1)).split(":");
                // Continuing the example with 4 h 6 min expected: 4·60 + 7 − 4·60 − 6 gives 1
                // minute.
                return Math.abs(Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) - hours * 60 - minutes);
            }
        }
        // Reached when no row has both the prefix and the name; the message lists every row.
        throw new AssertionError(event + " on " + dayMonth + " missing from " + rows);
    }

    @Test
    public void eventsCalendarOfMarch2024() throws Exception {
        DatePosition date = munich(2024, 3, 15);
        // Runs after munich(), so the place is already stored when the splash screen's work runs.
        firstRun();
        List<String> rows = show(EventsFragment.newInstance(app, false, EventFactory.EventType.ALL_OBJECT_EVENTS,
                null, R.raw.help_events), date, "15");
        // March equinox 2024-03-20 03:06 UTC (04:06 CET), full moon 2024-03-25 07:00 UTC with the penumbral
        // lunar eclipse greatest at 07:13 UTC; the seasons (Meeus 27) are good to a minute or two
        assertTrue(rows.toString(), minutesOff(rows, "Spring equinox", "20/03", 4, 6) <= 2);
        // The full moon at 07:00 UTC shows as 08:00 in Munich's winter time (UTC+1).
        assertTrue(rows.toString(), minutesOff(rows, "Moon: Phases 180°", "25/03", 8, 0) <= 2);
        assertTrue(rows.toString(), minutesOff(rows, "Penumbral lunar eclipse", "25/03", 8, 13) <= 2);
    }

    @Test
    public void solarEclipseOfApril2024() throws Exception {
        List<String> rows = show(BaseEventsFragment.newInstance(app, false, EventFactory.EventType.SOLAR_ECLIPSE_EVENTS,
                "Sun", R.raw.help_events), munich(2024, 3, 25), "30");
        // the total solar eclipse of 2024-04-08 (not visible from Munich): the only one in the 30 days
        assertEquals(rows.toString(), 1, rows.size());
        // Starting on 25 March with 30 days, the window holds just this one eclipse row.
        assertTrue(rows.get(0), rows.get(0).startsWith("08/04 ") && rows.get(0).endsWith("Total solar eclipse"));
    }

    @Test
    public void lunarEclipseOfMarch2025() throws Exception {
        List<String> rows = show(BaseEventsFragment.newInstance(app, false, EventFactory.EventType.LUNAR_ECLIPSE_EVENTS,
                "Moon", R.raw.help_events), munich(2025, 3, 1), "30");
        // the total lunar eclipse of 2025-03-14, greatest at 06:59 UTC (07:59 CET)
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("Total lunar eclipse"));
        // 06:59 UTC shows as 07:59, since Munich's clocks are still on UTC+1 then.
        assertTrue(rows.get(0), minutesOff(rows, "Total lunar eclipse", "14/03", 7, 59) <= 2);
    }

    /** Opened from the drawer, the Events page's toolbar shows the date and time at once. */
    @Test
    public void toolbarShowsTheDateAndTimeOnFirstOpening() throws Exception {
        // Here the page comes from the drawer of the running shell rather than from show().
        MobileObservatoryNew main = AppPages.startShell();
        AppPages.open(main, R.id.Events);
        // Only checks that the date and time fields are non-empty, not their values.
        assertTrue(((TextView) main.findViewById(R.id.textViewDate)).getText().length() > 0);
        assertTrue(((TextView) main.findViewById(R.id.textViewTime)).getText().length() > 0);
    }
}
