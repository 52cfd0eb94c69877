package com.sollazo.mobileobservatoryfree.newlayout;

import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The object pages of the drawer (Sun, Moon, Jupiter's and Saturn's moons ...) as the user opens them at Munich,
 * with the time set through the model as the date dialog sets it; the asserts read the text the page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ObjectPagesTest {

    /** The Sun page's rise, transit and set at Munich on 21 June 2024 (05:12, 13:15, 21:17 CEST). */
    @Test
    public void sunPageShowsRiseAndSet() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.setDate(main, 2024, 6, 21, 12, 0);
        AppPages.open(main, R.id.Sun);
        List<String> shown = lines(main);
        assertNear(5 * 60 + 12, minutes(shown.get(shown.indexOf("Rise") - 1)), 2);
        assertNear(13 * 60 + 15, minutes(shown.get(shown.indexOf("Transit") - 1)), 2);
        assertNear(21 * 60 + 17, minutes(shown.get(shown.indexOf("Set") - 1)), 2);
        // the page scrolls, so that the solar activity below the events has its height
        assertTrue(AppPages.find(main.findViewById(R.id.frame), com.sollazo.mobileobservatoryfree.draw.SunDataView.class).getHeight() > 0);
    }

    /** The Sun's object page shows the solar data below the image grid of its "Solar activity" tab. */
    @Test
    public void sunObjectPageShowsTheSolarData() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        main.openObjectDetails(com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.getCelestialObject(main,
                "ID10SolarSystem0", AppPages.model(main).getDatePosition()), 1);
        AppPages.idle(40);
        assertTrue(main.findViewById(R.id.sunDataView).getHeight() > 0);
    }

    /** The Sun's overview gives its angular diameter in arc minutes: 31.5' on 21 June 2024 (PyEphem 1888"); it read 1,888.5°; its azimuth in the strings' words, "(South-east)" (it read "(SouthEast)"). */
    @Test
    @Config(qualifiers = "w411dp-h5000dp-xxhdpi") // the physical ephemeris far down the overview
    public void sunOverviewShowsItsAngularDiameter() throws Exception {
        List<String> shown = lines(openPage("ID10SolarSystem0", 12));
        assertEquals("31.5'", shown.get(shown.indexOf("Angular diameter") + 1));
        assertTrue(shown.get(shown.indexOf("Azimuth") + 1).endsWith("(South-east)")); // 142 degrees (PyEphem)
    }

    /** The Moon page lists the full Moon of 22 June 2024, 01:08 UTC = 03:08 CEST, among its events. */
    @Test
    public void moonPageShowsTheFullMoon() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.setDate(main, 2024, 6, 21, 12, 0);
        AppPages.open(main, R.id.Moon);
        List<String> shown = lines(main);
        int fullMoon = shown.indexOf("Moon: Phases 180°");
        assertTrue(shown.toString(), fullMoon > 1);
        assertEquals("22.06.2024", shown.get(fullMoon - 2));
        assertNear(3 * 60 + 8, minutes(shown.get(fullMoon - 1)), 2);
    }

    /** The Moon page follows the time set while it is shown: moved from 21 June to 10 July 2024, its table heads the new day and its events the full Moon of 21 July 2024, 10:17 UTC = 12:17 CEST. */
    @Test
    public void moonPageFollowsANewDate() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.setDate(main, 2024, 6, 21, 12, 0);
        AppPages.open(main, R.id.Moon);
        AppPages.setDate(main, 2024, 7, 10, 12, 0);
        List<String> shown = lines(main);
        assertTrue(shown.toString(), shown.contains("10.07.2024"));
        int fullMoon = shown.indexOf("Moon: Phases 180°");
        assertTrue(shown.toString(), fullMoon > 1);
        assertEquals("21.07.2024", shown.get(fullMoon - 2));
        assertNear(12 * 60 + 17, minutes(shown.get(fullMoon - 1)), 2);
    }

    /**
     * The Jupiter moons page draws the moons and lists their events for the day; the Great Red Spot's transits
     * ("Transit: Jupiter") follow each other by Jupiter's rotation, 9 h 55.7 min.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp-xxhdpi") // two transits among the rows, each with its moon's and its event's image
    public void jupiterMoonsPageListsTheMoonsEvents() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.JupiterMoons);
        View frame = main.findViewById(R.id.frame);
        // the moons' drawing and, on the next tab, their spiral have their share of the page; the spiral of the day is computed
        assertTrue(AppPages.find(frame, com.sollazo.mobileobservatoryfree.draw.MoonDraw.class).getHeight() > 0);
        View spiral = AppPages.find(frame, com.sollazo.mobileobservatoryfree.draw.MoonSpiralDraw.class);
        View spiralProgress = AppPages.find((View) spiral.getParent().getParent().getParent(), android.widget.ProgressBar.class);
        for (int i = 0; i < 100 && spiralProgress.getVisibility() == View.VISIBLE; i++) AppPages.idle(1);
        assertTrue(spiral.getHeight() > 0 && spiralProgress.getVisibility() == View.GONE);
        AppPages.setDate(main, 2024, 6, 21, 12, 0);
        List<String> shown = lines(main);
        String all = shown.toString();
        assertTrue(all, all.contains("Io") && all.contains("Europa"));
        int first = shown.indexOf("Transit: Jupiter");
        int second = shown.subList(first + 1, shown.size()).indexOf("Transit: Jupiter") + first + 1;
        assertTrue(all, first >= 0 && second > first);
        int between = minutes(shown.get(second + 2)) - minutes(shown.get(first + 2));
        if (!shown.get(second + 1).equals(shown.get(first + 1))) between += 24 * 60;
        assertNear(9 * 60 + 56, between, 2);
    }

    /** The Saturn moons page gives the moons' drawing and, on the next tab, their spiral the page's height. */
    @Test
    public void saturnMoonsPageGivesItsDrawingsTheirHeight() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.SaturnMoons);
        View frame = main.findViewById(R.id.frame);
        assertTrue(AppPages.find(frame, com.sollazo.mobileobservatoryfree.draw.MoonDraw.class).getHeight() > 0);
        assertTrue(AppPages.find(frame, com.sollazo.mobileobservatoryfree.draw.MoonSpiralDraw.class).getHeight() > 0);
    }

    /** The ISS page stays behind the rewarded-ad gate: without a reward the dialog asks for the ad. */
    @Test
    public void issPageAsksForTheRewardedAd() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.ISS);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AskToShowRewardedAdDialogFragment")
                instanceof com.sollazo.mobileobservatoryfree.draw.RewardedAdDialog);
        assertTrue(main.getCurrentPageId() != R.id.ISS);
    }

    /**
     * Mars's page, opened as the object popup and the lists open it, shows its tabs and, on the overview, the
     * rise, transit and set at Munich on 21 June 2024 (02:36, 09:41, 16:47 CEST), its constellation and distance.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp-xxhdpi") // the planet's picture above the overview's rows
    public void marsPageShowsItsTabsAndRiseAndSet() throws Exception {
        MobileObservatoryNew main = openMars();
        List<String> tabs = Arrays.asList(AppPages.texts(main.findViewById(R.id.sliding_tabs)).split("\n+"));
        assertEquals(tabs.toString(), 0, tabs.indexOf("Overview"));
        assertTrue(tabs.toString(), tabs.indexOf("Visibility") > 0 && tabs.indexOf("Events") > tabs.indexOf("Visibility"));
        List<String> shown = lines(main);
        assertNear(2 * 60 + 36, minutes(shown.get(shown.indexOf("Rise") + 1)), 2);
        assertNear(9 * 60 + 41, minutes(shown.get(shown.indexOf("Transit") + 1)), 2);
        assertNear(16 * 60 + 47, minutes(shown.get(shown.indexOf("Set") + 1)), 2);
        assertEquals("Aries", shown.get(shown.indexOf("Constellation") + 1));
        String distance = shown.get(shown.indexOf("Distance from Earth") + 1);
        assertEquals(1.7768, Double.parseDouble(distance.replace(" AU", "")), 0.001);
    }

    /**
     * Mars's Events tab lists its conjunctions with the other bodies, not one with itself ("Mars - Mars": every
     * body answered the same kind, so its page did not leave itself out), in date order (the Moon's of 2 July 2024
     * before Mercury's of October).
     */
    @Test
    public void marsEventsTabLeavesMarsItselfOut() throws Exception {
        MobileObservatoryNew main = openMars();
        List<String> tabs = Arrays.asList(AppPages.texts(main.findViewById(R.id.sliding_tabs)).split("\n+"));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tabs.indexOf("Events"));
        AppPages.idle(200);
        String events = AppPages.texts(main.findViewById(R.id.frame));
        assertTrue(events, !events.contains("Mars - Mars") && events.indexOf("07 2:53 Smallest separation Moon - Mars")
                < events.indexOf("Conjunction Mercury - Mars"));
    }

    /**
     * Mercury's best morning visibility of 6 September 2024, opened from its Events tab, gives as the best time
     * to observe it a moment of the morning twilight, before the 06:39 sunrise (it gave the event's base time, 15:08).
     */
    @Test
    public void mercuryBestMorningVisibilityIsObservedInTheTwilight() throws Exception {
        MobileObservatoryNew main = openPage("ID10SolarSystem2", 22);
        List<String> tabs = Arrays.asList(AppPages.texts(main.findViewById(R.id.sliding_tabs)).split("\n+"));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tabs.indexOf("Events"));
        AppPages.idle(200);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        main.findViewById(R.id.frame).findViewsWithText(found, "Best morning visibility of Mercury", View.FIND_VIEWS_WITH_TEXT);
        View row = (View) found.get(0).getParent();
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppPages.idle(20);
        String text = AppPages.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutContent));
        // the one time of day in the text (its wording is one of three, picked at random)
        java.util.regex.Matcher best = java.util.regex.Pattern.compile("(\\d+:\\d+)").matcher(text);
        assertTrue(text, text.contains("06.09.2024") && best.find());
        int shown = minutes(best.group(1));
        assertTrue(text, shown > 5 * 60 && shown < 6 * 60 + 39);
    }

    /**
     * Mars's overview at Munich on 21 June 2024 describes its visibility in words: seen before sunrise in the East (at magnitude 1.0, PyEphem 1.0)
     * (no blank altitude word), best at 4:20 at 17 degrees (one degree sign), not "close to the Sun" at 52 degrees
     * from it; its kind is a planet (not its key) and only the azimuth is written with a compass direction.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp-xxhdpi") // the planet's picture above the overview's rows
    public void marsPageDescribesItsVisibility() throws Exception {
        MobileObservatoryNew main = openMars();
        List<String> shown = lines(main);
        assertEquals("Planet", shown.get(shown.indexOf("Type") + 1));
        String visibility = shown.stream().filter(row -> row.startsWith("Visible")).findFirst().orElse(shown.toString());
        assertTrue(visibility, visibility.startsWith("Visible before sunrise in the East.") && !visibility.contains("close to the Sun"));
        String best = shown.stream().filter(row -> row.contains("4:20")).findFirst().orElse(shown.toString());
        assertTrue(best, best.contains(" 17°") && !best.contains("°°"));
        String declination = shown.get(shown.indexOf("Declination (geocentric)") + 1);
        assertTrue(declination, declination.startsWith("13°") && !declination.contains("North"));
        assertTrue(shown.get(shown.indexOf("Azimuth") + 1).endsWith("(North)"));
    }

    /**
     * A tap in the middle of Orion's year bar, which starts at the month of 21 June 2024, asks to set the date half
     * a year on (30 November 2024).
     */
    @Test
    @Config(qualifiers = "w411dp-h3000dp-xxhdpi") // the overview's rows down to the year bar
    public void yearBarTapAsksForTheTappedDate() throws Exception {
        MobileObservatoryNew main = openPage("ID70ConstellationOri", 22);
        View bar = AppPages.find(main.findViewById(R.id.frame), com.sollazo.mobileobservatoryfree.draw.YearVisibilityBar.class);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() / 2f, y = at[1] + bar.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppPages.idle(2);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String date = ((android.widget.TextView) dialog.findViewById(R.id.textViewDate)).getText().toString();
        assertTrue(date, date.endsWith("30.11.2024"));
    }

    /**
     * Mars's page recreated by the system (rotation): the moons tab comes back and lays out both moons, Phobos and
     * Deimos, as rows (the recreated list once lost its type and threw; the list laid out only its first row).
     */
    @Test
    public void marsPageKeepsItsMoonsWhenRecreated() throws Exception {
        MobileObservatoryNew main = openMars();
        main.recreate();
        AppPages.idle(40);
        SlidingTabsFragment page = (SlidingTabsFragment) recreated(main).getSupportFragmentManager().findFragmentById(R.id.frame);
        List<String> tabs = Arrays.asList(AppPages.texts(page.getView().findViewById(R.id.sliding_tabs)).split("\n+"));
        assertEquals(Arrays.asList("Overview", "The moons of the planets"), tabs.subList(0, 2));
        ((androidx.viewpager.widget.ViewPager) page.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        AppPages.idle(40);
        android.widget.ListView moons = page.fragments.get(1).getView().findViewById(R.id.listView);
        assertEquals(2, moons.getChildCount());
        String rows = AppPages.texts(moons);
        assertTrue(rows, rows.contains("Phobos") && rows.contains("Deimos") && !rows.contains("-99"));
    }

    /**
     * Orion's page lists its bright stars and its deep-sky objects by name (Rigel, Betelgeuse; the Orion Nebula),
     * not each row by its kind; recreated by the system, its star tab still lists Orion's stars.
     */
    @Test
    public void constellationPageListsItsStarsByName() throws Exception {
        MobileObservatoryNew main = openPage("ID70ConstellationOri", 22);
        SlidingTabsFragment page = (SlidingTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        androidx.viewpager.widget.ViewPager pager = page.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        AppPages.idle(40);
        String stars = AppPages.texts(page.fragments.get(1).getView().findViewById(R.id.listView));
        assertTrue(stars, stars.contains("Rigel") && stars.contains("Betelgeuse") && !stars.startsWith("Star"));
        pager.setCurrentItem(2);
        AppPages.idle(40);
        String deepSky = AppPages.texts(page.fragments.get(2).getView().findViewById(R.id.listView));
        assertTrue(deepSky, deepSky.contains("Orion Nebula"));

        main.recreate();
        AppPages.idle(40);
        page = (SlidingTabsFragment) recreated(main).getSupportFragmentManager().findFragmentById(R.id.frame);
        ((androidx.viewpager.widget.ViewPager) page.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        AppPages.idle(40);
        stars = AppPages.texts(page.fragments.get(1).getView().findViewById(R.id.listView));
        assertTrue(stars, stars.contains("Rigel") && stars.contains("Betelgeuse"));
    }

    /**
     * Cape Town, 15 October 2026, 21:00 SAST (PyEphem 4.1.4): the object popup's lines (CelestialObject.fillDetails, as
     * CelestialObjectPopup.updateObject calls it) give Saturn at 0h42m34s +1 38', azimuth 57.6, altitude 36.3 (the
     * angles brought into their ranges, not divided by the distance) and Achernar in Eridanus, not "()".
     */
    @Test
    public void popupLinesGiveThePositionAndConstellation() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        com.sollazo.mobileobservatoryfree.DatePosition at = atCapeTown(main);
        String[] saturn = popupLines(main, "ID10SolarSystem6", at), achernar = popupLines(main, "ID40Star9", at);
        assertTrue(saturn[2], saturn[2].startsWith("α 0h 42m 3") && saturn[2].contains("δ +1°3"));
        assertTrue(saturn[3], saturn[3].startsWith("Az 57°") && saturn[3].contains("Alt +36°"));
        assertEquals("Eridanus (Eri)", achernar[4]);
    }

    /**
     * Cape Town, 15 October 2026, 21:00: Achernar's page names its constellation, Eridanus; Saturn's visibility text
     * gives its angular diameter, 19.6" (PyEphem), and 2.2 times that with the rings (it read 0.0).
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp-xxhdpi") // the constellation's row below the sections' help buttons and their words
    public void pagesShowConstellationAndAngularDiameter() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        com.sollazo.mobileobservatoryfree.DatePosition at = atCapeTown(main);
        main.openObjectDetails(com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.getCelestialObject(main, "ID40Star9", at), 0);
        AppPages.idle(40);
        List<String> shown = lines(main);
        assertEquals("Eridanus", shown.get(shown.indexOf("Constellation") + 1));
        main.openObjectDetails(com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.getCelestialObject(main, "ID10SolarSystem6", at), 0);
        AppPages.idle(40);
        String visibility = AppPages.texts(main.findViewById(R.id.frame));
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("angular diameter is ([0-9.]+)″ \\(([0-9.]+)″ with rings").matcher(visibility);
        assertTrue(visibility, size.find());
        assertEquals(19.6, Double.parseDouble(size.group(1)), 0.15);
        assertEquals(19.6 * 2.2, Double.parseDouble(size.group(2)), 0.4);
    }

    /** Sets the place to Cape Town and the time to 15 October 2026, 21:00 local, as the place and date dialogs set them. */
    private static com.sollazo.mobileobservatoryfree.DatePosition atCapeTown(MobileObservatoryNew main) throws Exception {
        AppPages.model(main).setDateTimeAndPosition(main, new org.joda.time.MutableDateTime(2026, 10, 15, 21, 0, 0, 0,
                org.joda.time.DateTimeZone.forID("Africa/Johannesburg")), new com.sollazo.mobileobservatoryfree.GeoLocation(6,
                "Cape Town", "Africa/Johannesburg", 18.4241F, -33.9249F), false);
        AppPages.idle(40);
        return AppPages.model(main).getDatePosition();
    }

    /** The popup's lines for the object at the time, as the popup fills them. */
    private static String[] popupLines(MobileObservatoryNew main, String key, com.sollazo.mobileobservatoryfree.DatePosition at) {
        String[] lines = new String[5];
        com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.getCelestialObject(main, key, at).fillDetails(main,
                new com.sollazo.mobileobservatoryfree.callbacks.TextListener() {
                    public void clearText() { }
                    public void appendText(int column, android.text.Spanned text) { lines[column] += text; }
                    public void replaceText(int column, android.text.Spanned text) { lines[column] = text.toString(); }
                    public void setPlainText(int column, String text) { lines[column] = text; }
                }, at);
        return lines;
    }

    /** The activity Android created again in place of the recreated one. */
    private static MobileObservatoryNew recreated(MobileObservatoryNew main) {
        MobileObservatoryNew again = null;
        for (android.app.Activity activity : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED))
            if (activity instanceof MobileObservatoryNew && activity != main) again = (MobileObservatoryNew) activity;
        assertTrue(again != null);
        return again;
    }

    /**
     * The Andromeda galaxy's page, opened with the object the search finds for "M31", shows its name and, at Munich on
     * 21 June 2024, its transit (07:57 CEST, RA 0h42m44s) and set (19:45 CEST) on the overview, and its magnitude 3.4.
     */
    @Test
    public void deepSkyPageShowsM31() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.setDate(main, 2024, 6, 21, 22, 0);
        com.sollazo.mobileobservatoryfree.DatePosition at = AppPages.model(main).getDatePosition();
        main.openObjectDetails(com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog.getInstance(main)
                .search("M31", 99f, at).getResults().get(0), 0);
        AppPages.idle(40);
        List<String> shown = lines(main);
        assertTrue(shown.toString(), shown.stream().anyMatch(row -> row.startsWith("Andromeda Galaxy")));
        assertNear(7 * 60 + 57, minutes(shown.get(shown.indexOf("Transit") + 1)), 2);
        assertNear(19 * 60 + 45, minutes(shown.get(shown.indexOf("Set") + 1)), 2);
        // the visual magnitude (Stellarium's V, 3.44), not the blue one the table once held (4.36)
        assertTrue(shown.toString(), shown.stream().anyMatch(row -> row.contains("Magnitude 3.4:")));
    }

    /**
     * Tonight's best at Munich on 15 January 2025, 20:00. The solar-system tab lists the bodies up in the night
     * (TonightsBestFilter: not the Sun, nor Mercury in the morning twilight, nor Pluto set in the evening twilight);
     * the menu's "visible to the unaided eye" leaves out Neptune (magnitude 7.9). The events tab lists Mars's
     * opposition (elongation 176°) of 16 January.
     */
    @Test
    public void tonightsBestListsTheNightsPlanetsAndEvents() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.setDate(main, 2025, 1, 15, 20, 0);
        AppPages.open(main, R.id.TonightsBest);
        SlidingTabsFragment page = (SlidingTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        List<String> tabs = Arrays.asList(AppPages.texts(page.getView().findViewById(R.id.sliding_tabs)).split("\n+"));
        assertEquals(tabs.toString(), Arrays.asList("Tonight", "Events", "The solar system"), tabs.subList(0, 3));
        List<String> shown = lines(main);
        assertTrue(shown.toString(), shown.stream().anyMatch(row -> row.startsWith("16/01") && row.contains("Mars: Elongation 176°")));

        ((androidx.viewpager.widget.ViewPager) page.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        AppPages.idle(40);
        com.sollazo.mobileobservatoryfree.fragments.ObjectListFragment2 solarSystem =
                (com.sollazo.mobileobservatoryfree.fragments.ObjectListFragment2) page.fragments.get(2);
        assertEquals(Arrays.asList("Moon", "Venus", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune"), rows(main, solarSystem));
        solarSystem.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.ShowObjectsVisibleUnaidedShort));
        AppPages.idle(40);
        assertEquals(Arrays.asList("Moon", "Venus", "Mars", "Jupiter", "Saturn", "Uranus"), rows(main, solarSystem));
    }

    /** The names of the rows the list shows. */
    private static List<String> rows(MobileObservatoryNew main, com.sollazo.mobileobservatoryfree.fragments.ObjectListFragment2 list) {
        android.widget.ListAdapter adapter = ((android.widget.ListView) list.getMyListView().findViewById(R.id.listView)).getAdapter();
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((com.sollazo.mobileobservatoryfree.celestial.CelestialObject) adapter.getItem(i)).getName(main));
        return names;
    }

    /** The 3-D solar system page puts its GL view into the page frame (the host draws no GL). */
    @Test
    public void solarSystemPageShowsTheGlView() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.NewSolarSystemOpenGLViewFragment);
        View frame = main.findViewById(R.id.frame);
        View view = ((ViewGroup) ((ViewGroup) frame).getChildAt(0)).getChildAt(0);
        assertTrue(view instanceof com.sollazo.mobileobservatoryfree.opengl2.NewSolarSystemOpenGLView);
        assertEquals(frame.getWidth(), view.getWidth());
    }

    /** The Cardboard 3-D solar system is a Pro feature: the free build only offers the upgrade. */
    @Test
    public void cardboardSolarSystemOffersTheUpgrade() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.CardboardSolarSystem3D);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(
                com.sollazo.mobileobservatoryfree.draw.UpgradeDialogFragment.Companion.getDialogTag()) != null);
        assertTrue(main.getCurrentPageId() != R.id.CardboardSolarSystem3D);
    }

    /** The Overview's altitude/azimuth chart (E left, W right) draws the Sun at 10:00 (azimuth 105 degrees, ESE) left of its centre, the needle running to it. */
    @Test
    public void altitudeAzimuthChartDrawsTheSunOnItsSide() throws Exception {
        MobileObservatoryNew main = openPage("ID10SolarSystem0", 10);
        androidx.recyclerview.widget.RecyclerView list = AppPages.find(main.findViewById(R.id.frame), androidx.recyclerview.widget.RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        AppPages.idle(40);
        View chart = AppPages.find(list, com.sollazo.mobileobservatoryfree.draw.AltazimuthView.class);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        chart.draw(new android.graphics.Canvas(shot));
        int centreX = chart.getHeight() * 5 / 6, centreY = chart.getHeight() / 2, markX = 0, markY = 0, marks = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if (shot.getPixel(x, y) == android.graphics.Color.rgb(255, 220, 0)) { markX += x; markY += y; marks++; }
        assertTrue("no marker", marks > 0);
        markX /= marks; markY /= marks;
        assertTrue("marker at x " + markX + ", centre " + centreX, markX < centreX - chart.getHeight() / 8);
        assertTrue("needle", android.graphics.Color.red(shot.getPixel((centreX + markX) / 2, (centreY + markY) / 2)) > 200);
    }

    /**
     * The Moon's overview at Munich, 21 June 2024, 0:00 CEST gives its place once corrected for parallax (PyEphem):
     * geocentric 16:56:59 -27°10'19", topocentric 16:57:08 -28°05'30", altitude 13.8° (it read the topocentric place as
     * the geocentric one, -28°05', and counted the parallax again: -29°01', 12.9°).
     */
    @Test
    @Config(qualifiers = "w411dp-h5000dp-xxhdpi") // the ephemeris far down the overview
    public void moonPageCountsTheParallaxOnce() throws Exception {
        List<String> shown = lines(openPage("ID10SolarSystem1", 0));
        java.util.function.ToDoubleFunction<String> arcMinutes = text -> {
            String[] part = text.split("[:°′″]");
            return (text.startsWith("-") ? -1 : 1) * (text.contains(":") ? 15 : 1)
                    * (Math.abs(Integer.parseInt(part[0])) * 60 + Integer.parseInt(part[1]) + Integer.parseInt(part[2]) / 60.0);
        };
        String[] rows = {"Right ascension (geocentric)", "16:56:59", "Declination (geocentric)", "-27°10′19″",
                "Right ascension (topocentric)", "16:57:08", "Declination (topocentric)", "-28°05′30″"};
        for (int i = 0; i < rows.length; i += 2)
            assertEquals(rows[i], arcMinutes.applyAsDouble(rows[i + 1]), arcMinutes.applyAsDouble(shown.get(shown.indexOf(rows[i]) + 1)), 1);
        assertEquals(13.78, Double.parseDouble(shown.get(shown.indexOf("Altitude") + 1).replace("°", "")), 0.1);
    }

    /** A star's overview as the system restores it from its parcel when the app's process has ended: it shows its sections again. */
    @Test
    public void starOverviewComesBackFromItsParcel() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model = AppPages.model(main);
        com.sollazo.mobileobservatoryfree.ephemerisview.ConditionalOverviewView shown = new com.sollazo.mobileobservatoryfree.ephemerisview.ConditionalOverviewView(
                com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.getCelestialObject(main, "ID40Star9", model.getDatePosition()));
        shown.show(main, new android.widget.FrameLayout(main), model, null);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shown.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        com.sollazo.mobileobservatoryfree.ephemerisview.ConditionalOverviewView restored = com.sollazo.mobileobservatoryfree.ephemerisview.ConditionalOverviewView.CREATOR.createFromParcel(parcel);
        assertTrue(restored.show(main, new android.widget.FrameLayout(main), model, null));
        assertEquals(shown.getSections().getItemCount(), restored.getSections().getItemCount());
    }

    /** Mars's page at Munich on 21 June 2024, 22:00, opened as the object popup and the lists open it. */
    private static MobileObservatoryNew openMars() throws Exception {
        return openPage("ID10SolarSystem4", 22);
    }

    /** The object's page at Munich on 21 June 2024 at the hour, on its first tab. */
    private static MobileObservatoryNew openPage(String key, int hour) throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.setDate(main, 2024, 6, 21, hour, 0);
        main.openObjectDetails(com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.getCelestialObject(main,
                key, AppPages.model(main).getDatePosition()), 0);
        AppPages.idle(40);
        return main;
    }

    private static List<String> lines(MobileObservatoryNew main) {
        return Arrays.asList(AppPages.texts(main.findViewById(R.id.frame)).split("\n+"));
    }

    /** Minutes of the day of a shown time "hh:mm" or "h:mm:ss". */
    private static int minutes(String time) {
        String[] parts = time.trim().split(" ")[0].split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static void assertNear(int expectedMinutes, int shownMinutes, int tolerance) {
        assertTrue("shown " + shownMinutes / 60 + ":" + shownMinutes % 60 + ", expected about "
                + expectedMinutes / 60 + ":" + expectedMinutes % 60, Math.abs(shownMinutes - expectedMinutes) <= tolerance);
    }
}
