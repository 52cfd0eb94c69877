package com.sollazo.mobileobservatoryfree.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.SplashScreen;
import com.sollazo.mobileobservatoryfree.celestial.EclipseInfo;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.fragments.EventPreferences;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event finders of the events list against known dates of 2026, for Munich (48.137 N, 11.575 E). */
@RunWith(RobolectricTestRunner.class)
public class EventFindersTest {
    /**
     * In milliseconds, the unit of getMillis, so tolerances such as 2 * MINUTE compare directly.
     */
    private static final long MINUTE = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The place is set before the DatePosition is built from the holder, and every date starts at
     * 12:00.
     */
    private DatePosition munich(int year, int month, int day) {
        LocationHolder.getInstance(app, false).setPlace(app,
                new GeoLocation(1, "Munich", "Europe/Berlin", 11.575f, 48.137f), true);
        DatePosition date = new DatePosition(CurrentDate.getInstance(app), LocationHolder.getInstance(app, true));
        date.setDateTimeFields(year, month, day, 12, 0, 0);
        return date;
    }

    private static long utc(int year, int month, int day, int hour, int minute) {
        return new DateTime(year, month, day, hour, minute, DateTimeZone.UTC).getMillis();
    }

    // March equinox 2026-03-20 14:46 UTC, June solstice 2026-06-21 08:24 UTC (each within two minutes), and the
    // seasons carry their names
    @Test
    public void seasonsOf2026() {
        // Thirty days from 1 March reach 20 March. Fifteen days end on the 16th, which the null
        // check below relies on.
        EventItem spring = SunCalculator.findMarchEquinox(app, munich(2026, 3, 1), 30);
        assertEquals(utc(2026, 3, 20, 14, 46), spring.getDate().getMillis(), 2 * MINUTE);
        assertEquals("Spring equinox", spring.getTitle());
        EventItem summer = SunCalculator.findJuneSolstice(app, munich(2026, 6, 1), 30);
        assertEquals(utc(2026, 6, 21, 8, 24), summer.getDate().getMillis(), 2 * MINUTE);
        assertEquals("Summer solstice", summer.getTitle());
        // not within the coming days: none
        assertNull(SunCalculator.findMarchEquinox(app, munich(2026, 3, 1), 15));
    }

    // the total solar eclipse of 2026-08-12, greatest at 17:46 UTC; the row's time is its maximum at Munich
    // (partial there, the Moon's shadow moving east), after the greatest eclipse and before the sunset (18:30 UTC)
    @Test
    public void solarEclipseOfAugust2026() {
        EclipseInfo info = new EclipseInfo();
        // createEclipseView fills info as it searches, so getCenterTime is read only after this
        // call.
        EventItem eclipse = info.createEclipseView(app, munich(2026, 8, 1), 30);
        assertNotNull(eclipse);
        assertEquals("Total solar eclipse", eclipse.getTitle());
        assertEquals(utc(2026, 8, 12, 17, 46), info.getCenterTime().getMillis(), 5 * MINUTE);
        long atMunich = eclipse.getDate().getMillis();
        // Both bounds are strict: the time at Munich lies after the greatest eclipse and before
        // 18:30 UTC.
        assertTrue(atMunich > info.getCenterTime().getMillis() && atMunich < utc(2026, 8, 12, 18, 30));
    }

    // The calendar dates of the list: Munich's clocks go to summer time on 2026-03-29 at 01:00 UTC (UTC+2) and
    // back on 2026-10-25 at 01:00 UTC; early in January there is no change (the Earth's perihelion of 2026-01-03
    // is the Sun's perigee, a row of its own). Day and night are equally long at 48 N some days before the
    // March equinox (sunrise and sunset 12 hours apart).
    @Test
    public void clockChangesAndEquilux() {
        // From 20 March, 15 days reach 29 March; from 20 October they reach 25 October.
        EventItem summerTime = BodyFinder.findCalendarEvents(app, munich(2026, 3, 20), 15);
        assertEquals(utc(2026, 3, 29, 1, 0), summerTime.getDate().getMillis());
        assertEquals("Daylight saving time begins", summerTime.getTitle());
        // For this row the separation holds the new offset from UTC in hours, 2.0 for summer time.
        assertEquals(2.0, summerTime.getSeparation(), 0.0);
        EventItem winterTime = BodyFinder.findCalendarEvents(app, munich(2026, 10, 20), 15);
        assertEquals(utc(2026, 10, 25, 1, 0), winterTime.getDate().getMillis());
        assertEquals("Daylight saving time ends", winterTime.getTitle());
        assertNull(BodyFinder.findCalendarEvents(app, munich(2026, 1, 1), 15));

        EventItem equilux = BodyFinder.findSpecialDates(app, munich(2026, 3, 10), 15);
        assertEquals("Equal day and night", equilux.getTitle());
        DatePosition day = equilux.getDate();
        SunPosition sun = new SunPosition();
        // Both angles are in hours, so 12.0 means equal day and night; the tolerance 2/60 is two
        // minutes.
        assertEquals(12.0, sun.computeSetTime(day).getAngle() - sun.computeRiseTime(day).getAngle(), 2.0 / 60);
        // Day 17 ± 1, so 16 to 18 March pass.
        assertEquals(17, day.getDateTime().getDayOfMonth(), 1);
        assertEquals(3, day.getDateTime().getMonthOfYear());
    }

    // The events list of June 2025 at Munich (30 days) as the events page loads it, after the first run has read the
    // catalogues: the stars by their names (Mars passes Regulus on 17 June), the latest sunset of the year (25 June)
    // named so, and no event twice on a day (a station once; a conjunction and the smallest separation of the same
    // two objects, such as the Moon and Pluto on 14 June, under their own titles)
    @Test
    public void eventsListOfJune2025() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits until the splash screen starts its next activity, which marks its first-run work
        // as done. Each pass runs the main looper's posted work, for at most 600 × 50 ms = 30
        // seconds.
        for (int i = 0; i < 600 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        DatePosition date = munich(2025, 6, 1);
        // The day count is stored as a string and committed before EventPreferences reads the
        // shared preferences, so the 30 days apply to this load.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferenceEventDays", "30").commit();
        EventPreferences preferences = new EventPreferences(PreferenceManager.getDefaultSharedPreferences(app),
                EventFactory.EventType.ALL_OBJECT_EVENTS);
        EventList list = EventFactory.create(EventFactory.EventType.ALL_OBJECT_EVENTS, app, null, date)
                .loadEvents(preferences, date, new TextProgressBar(app));
        Set<String> rows = new HashSet<>();
        for (EventItem event : list.getEvents()) {
            // The key is the calendar day plus the title. If the same event appears twice on one
            // day, the add returns false and the test fails naming that row.
            String row = event.getDate().getDateTime().toString("yyyy-MM-dd ") + event.getTitle();
            assertTrue(row, rows.add(row));
            // No row may contain "ID40"; the stars must appear under their names.
            assertFalse(row, row.contains("ID40"));
        }
        assertTrue(rows.toString(), rows.contains("2025-06-17 Conjunction Regulus - Mars"));
        assertTrue(rows.toString(), rows.contains("2025-06-25 Latest sunset"));
    }

    // The daily notification of 2026-12-11 at Munich (three days): the conjunctions and smallest separations are
    // passings (Antares - Mercury, Pluto - Moon), not the smallest separations of far objects at a planet's station
    // (Saturn - Jupiter 139 degrees, Antares - Saturn); each station once (Jupiter's and Neptune's turned
    // retrograde and prograde again within hours)
    @Test
    public void notificationOfDecember2026() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int i = 0; i < 600 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        DatePosition date = munich(2026, 12, 11);
        EventList list = EventFactory.create(EventFactory.EventType.NOTIFICATIONS, app, null, date).loadEvents(new EventPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), EventFactory.EventType.NOTIFICATIONS), date, new TextProgressBar(app));
        Set<String> stations = new HashSet<>();
        for (EventItem event : list.getEvents()) {
            if (event instanceof Conjunction || event instanceof AppulseEvent)
                assertTrue(event.getTitle(), EclipseFinder.separation(event.getCelestialObject(), event.getSecondaryObject(), event.getDate()) < 20.0);
            if (event instanceof StationaryEvent)
                assertTrue(event.getTitle(), stations.add(event.getCelestialObject().getName(app)));
        }
        assertTrue(stations.toString(), stations.contains("Neptune") && stations.contains("Saturn"));
    }
}
