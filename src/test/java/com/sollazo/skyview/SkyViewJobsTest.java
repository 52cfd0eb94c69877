package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.fragments.SkyViewFragment;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveDatabase;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sky views as the user opens them from the app's drawer, at Munich. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SkyViewJobsTest {
    /** A canvas that keeps the text lines drawn on it. */
    static final class TextCanvas extends Canvas {
        final List<String> lines = new ArrayList<>();

        final Bitmap bitmap;

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        final List<float[]> places = new ArrayList<>();
        final List<android.graphics.RectF> images = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap image, android.graphics.Rect from, android.graphics.RectF to, Paint paint) {
            images.add(new android.graphics.RectF(to));
            super.drawBitmap(image, from, to, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            lines.add(text);
            places.add(new float[]{x, y});
            super.drawText(text, x, y, paint);
        }
    }

    /** The sky map opened from the drawer, its time set to the given local time at Munich as the time dialog sets it. */
    private static SkyView openSkyMap(MobileObservatoryNew main, int year, int month, int day, int hour) throws Exception {
        return openSkyMap(main, DateTimeZone.forID("Europe/Berlin"), year, month, day, hour);
    }

    private static SkyView openSkyMap(MobileObservatoryNew main, DateTimeZone zone, int year, int month, int day, int hour) throws Exception {
        main.onDrawerItemSelected(R.id.SkyView, 0);
        SkyApp.idle(20);
        SkyView sky = ((SkyViewFragment) main.getSupportFragmentManager().findFragmentByTag("SkyView")).getSkyView();
        DatePosition night = sky.skyState.getDatePosition().copy();
        night.replaceDateTime(new MutableDateTime(year, month, day, hour, 0, 0, 0, zone));
        sky.skyState.setDatePosition(main, night.copy(), false, true);
        for (int frame = 0; frame < 3; frame++) {
            SkyApp.draw(sky);
            for (int i = 0; i < 5; i++) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return sky;
    }

    /** Azimuth (from north through east) and altitude, radians, of a right ascension and declination (degrees) at Munich. */
    private static double[] horizontal(long millis, double raDegrees, double decDegrees) {
        double days = (millis - 946728000000L) / 86400000.0; // from J2000.0
        double lst = Math.toRadians((280.46061837 + 360.98564736629 * days + 11.575) % 360);
        double hourAngle = lst - Math.toRadians(raDegrees), dec = Math.toRadians(decDegrees), lat = Math.toRadians(48.137);
        double alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle));
        double az = Math.atan2(-Math.cos(dec) * Math.sin(hourAngle), Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(hourAngle));
        return new double[]{(az + 2 * Math.PI) % (2 * Math.PI), alt};
    }

    // At night the sky map draws the stars of the shipped star database where they stand: at 05:00 on 11 Dec 2026
    // in Munich, Regulus (J2000 RA 152.09 deg, Dec +11.97 deg, high in the south) is drawn as a disc by its magnitude
    // at the place the map's projection gives its horizontal position (standard formulas, within 2 deg) and stays
    // visible through the night atmosphere of the default settings, and the
    // information overlay gives the Sun's position below the eastern horizon (low-precision solar formula)
    @Test
    public void skyMapDrawsTheStarsAtNight() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2026, 12, 11, 5, 0);
        SkyView sky = openSkyMap(main, 2026, 12, 11, 5);
        long millis = sky.getDatePosition().getTimeMillis();
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // a frame of this map (the star buffers are shared with the sky views the tests before left running)
        sky.onRefresh();
        sky.draw(canvas);

        double[] regulus = horizontal(millis, 152.0929, 11.9672);
        assertTrue("Regulus above the horizon", regulus[1] > 0.5);
        float[] expected = new float[3];
        sky.projection.convertViewVector(new Vector3(regulus[0], regulus[1]), expected);
        assertTrue(expected[0] + "," + expected[1] + " on screen", expected[0] > 0 && expected[0] < 1080 && expected[1] > 0 && expected[1] < 1920);
        // the star's disc (its glow image, sized by its magnitude) is drawn centred there, within 2 degrees on the map
        float degree = (float) Math.toRadians(2) * sky.projection.getZoomFactor();
        android.graphics.RectF disc = null;
        for (android.graphics.RectF image : canvas.images)
            if (Math.hypot(image.centerX() - expected[0], image.centerY() - expected[1]) < degree) disc = image;
        assertTrue("a star image at " + expected[0] + "," + expected[1], disc != null);
        // a first-magnitude star: a larger disc than the faintest stars drawn
        float smallest = Float.MAX_VALUE;
        for (android.graphics.RectF image : canvas.images) smallest = Math.min(smallest, image.width());
        assertTrue(disc.width() + " > " + smallest, disc.width() > 2 * smallest);
        int shownColor = canvas.bitmap.getPixel(Math.round(disc.centerX()), Math.round(disc.centerY()));
        assertTrue(Integer.toHexString(shownColor), android.graphics.Color.red(shownColor) + android.graphics.Color.green(shownColor) + android.graphics.Color.blue(shownColor) > 300);

        // the Sun (Astronomical Almanac low-precision formulae)
        double n = (millis - 946728000000L) / 86400000.0;
        double g = Math.toRadians(357.528 + 0.9856003 * n), lambda = Math.toRadians(280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double epsilon = Math.toRadians(23.439 - 0.0000004 * n);
        double[] sun = horizontal(millis, Math.toDegrees(Math.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda))), Math.toDegrees(Math.asin(Math.sin(epsilon) * Math.sin(lambda))));
        Matcher shown = null;
        for (String line : canvas.lines) {
            Matcher m = Pattern.compile(Pattern.quote(main.getString(R.string.Sun)) + " [^-\\d]*(-?\\d+)° [^-\\d]*(-?\\d+)°").matcher(line);
            if (m.find()) shown = m;
        }
        assertTrue("Sun line among " + canvas.lines, shown != null);
        assertEquals(canvas.lines.toString(), Math.toDegrees(sun[0]), Integer.parseInt(shown.group(1)), 1.5);
        assertEquals(Math.toDegrees(sun[1]), Integer.parseInt(shown.group(2)), 1.5);

        // at 07:30, the Sun 4 deg below the horizon (civil twilight), the air above the south-eastern horizon glows
        float[] low = new float[2];
        sky.projection.convertViewVector(new Vector3(Math.toRadians(165), Math.toRadians(3)), low);
        DatePosition dusk = sky.skyState.getDatePosition().copy();
        dusk.replaceDateTime(new MutableDateTime(2026, 12, 11, 7, 30, 0, 0, DateTimeZone.forID("Europe/Berlin")));
        sky.skyState.setDatePosition(main, dusk, false, true);
        sky.onRefresh();
        float night = brightness(canvas.bitmap, low), twilight = brightness(SkyApp.draw(sky), low);
        assertTrue(night + " < " + twilight, twilight > night + 60);
    }

    /** Mean of red + green + blue over the 21 x 21 pixels around the point. */
    private static float brightness(Bitmap picture, float[] point) {
        float sum = 0;
        for (int dx = -10; dx <= 10; dx++)
            for (int dy = -10; dy <= 10; dy++) {
                int color = picture.getPixel(Math.round(point[0]) + dx, Math.round(point[1]) + dy);
                sum += android.graphics.Color.red(color) + android.graphics.Color.green(color) + android.graphics.Color.blue(color);
            }
        return sum / 441;
    }

    // The object path traced as the user asks for it: Regulus selected on the sky map, the popup's path button,
    // "path during the day" in the path dialog; the path the overlay then holds and draws runs through a whole day,
    // every point at Regulus' declination (its daily circle about the celestial pole, within 1 deg)
    @Test
    public void objectPathTracesTheDailyCircleOfAStar() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2026, 12, 11, 5, 0);
        SkyView sky = openSkyMap(main, 2026, 12, 11, 5);
        com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager data = com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager.getInstance(main, null);
        int index = java.util.Arrays.asList(data.starArray.getName()).indexOf("Regulus");
        com.sollazo.mobileobservatoryfree.celestial.CelestialObject star = com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.create(main, data.starArray.getObjectId(index), sky.getDatePosition());
        sky.skyState.setSelectedObject(star, sky.getDatePosition());
        SkyApp.idle(10);
        View popup = org.robolectric.util.ReflectionHelpers.getField(sky.astroEngine, "popupView");
        popup.findViewById(R.id.imageViewPathRADec).performClick();
        SkyApp.idle(10);
        Dialog paths = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ObjectTrackSelectionDialogFragment")).getDialog();
        ListView options = ((android.app.AlertDialog) paths).getListView();
        int day = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++)
            if (options.getAdapter().getItem(i) == ObjectPathOption.ObjectPathDay) day = i;
        assertTrue(day >= 0);
        options.performItemClick(options.getAdapter().getView(day, null, options), day, day);
        SkyApp.idle(10);
        SkyApp.draw(sky);
        SkyApp.idle(5);

        assertEquals(ObjectPathType.DayPath, sky.controller.getPathType());
        com.sollazo.mobileobservatoryfree.celestial.ViewUpdater path = data.skyPathArray;
        double lat = Math.toRadians(48.137);
        int points = 0;
        for (int i = 0; i < 390; i++) {
            double az = path.getAz(i), alt = path.getAlt(i);
            double dec = Math.asin(Math.sin(lat) * Math.sin(alt) + Math.cos(lat) * Math.cos(alt) * Math.cos(az));
            assertEquals("point " + i, 11.97, Math.toDegrees(dec), 1.0);
            points++;
        }
        assertTrue(points > 300);
    }

    // The drawer's sky map shows, in its information overlay, the local sidereal time of the place for
    // the time it shows (mean sidereal time at Greenwich, IAU 1982 linear form, plus the east longitude), and the place
    @Test
    public void skyMapShowsTheLocalSiderealTime() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2024, 1, 15, 22, 0);
        main.onDrawerItemSelected(R.id.SkyView, 0);
        SkyApp.idle(20);
        SkyViewFragment fragment = (SkyViewFragment) main.getSupportFragmentManager().findFragmentByTag("SkyView");
        SkyView sky = fragment.getSkyView();
        SkyApp.draw(sky);
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        sky.draw(canvas);

        String label = main.getString(R.string.SiderialTime);
        Matcher shown = null;
        for (String line : canvas.lines) {
            Matcher m = Pattern.compile(Pattern.quote(label) + " (\\d+)h(\\d+)m(\\d+)s").matcher(line);
            if (m.find()) shown = m;
        }
        assertTrue("sidereal time line among " + canvas.lines, shown != null);
        double shownHours = Integer.parseInt(shown.group(1)) + Integer.parseInt(shown.group(2)) / 60.0 + Integer.parseInt(shown.group(3)) / 3600.0;
        double days = (sky.getDatePosition().getTimeMillis() - 946728000000L) / 86400000.0; // from J2000.0
        double expected = (((280.46061837 + 360.98564736629 * days + 11.575) % 360 + 360) % 360) / 15.0;
        double diff = Math.abs(shownHours - expected);
        assertEquals(0.0, Math.min(diff, 24 - diff), 2.0 / 60);
        // and the place's latitude and longitude (Munich, 48.137 N 11.575 E)
        assertTrue(canvas.lines.toString(), canvas.lines.stream().anyMatch(line -> line.matches("48.14° \\S+ +11.57° \\S+")));
    }

    // While the time runs (the default) at the speed the time bar sets (its second step, 10 times the clock),
    // the sky map's time follows the clock that much faster: frames drawn over some seconds move it on 10 times that
    @Test
    public void skyMapTimeRunsAtTheSpeedSet() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2024, 1, 15, 22, 0);
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putInt(com.sollazo.mobileobservatoryfree.draw.TimeSliderView.TIME_FACTOR_KEY, 1).apply();
        long start = System.currentTimeMillis();
        SkyView sky = openSkyMap(main, 2024, 1, 15, 22);
        long before = sky.getDatePosition().getTimeMillis(), wall0 = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            SkyApp.draw(sky);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        long moved = sky.getDatePosition().getTimeMillis() - before, wall = System.currentTimeMillis() - wall0;
        assertTrue(moved + " ms in " + wall + " ms", moved > 5 * wall && moved < 12 * (System.currentTimeMillis() - start));
    }

    // "Save date and location" in the sky map's menu saves the named situation; the drawer's list of
    // saved situations then shows it, and restoring it gives back the field of view it was saved with
    @Test
    public void savedSituationIsListed() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2024, 1, 15, 22, 0);
        main.onDrawerItemSelected(R.id.SkyView, 0);
        SkyApp.idle(20);
        SkyViewFragment fragment = (SkyViewFragment) main.getSupportFragmentManager().findFragmentByTag("SkyView");
        SkyApp.draw(fragment.getSkyView());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.SaveDateLocation));
        SkyApp.idle(10);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SaveSkyViewSituationDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Orion over Munich");
        dialog.findViewById(R.id.buttonSave).performClick();
        SkyApp.idle(10);
        assertEquals(1, SkyViewSaveDatabase.getInstance(main).getAllSaves().size());

        main.onDrawerItemSelected(R.id.SkySaveFragment, 0);
        SkyApp.idle(20);
        ListView list = (ListView) main.findViewById(R.id.myListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) shown.append(texts(list.getChildAt(i)));
        assertTrue(shown.toString(), shown.toString().contains("Orion over Munich"));

        // the saved moment restored ("location and date" in its row's menu) comes back with the field of view it had
        com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model = fragment.getModel();
        float saved = model.getFieldOfView();
        model.setFieldOfView(10.0F, true, false, true);
        list.performItemClick(list.getChildAt(0), 0, 0);
        SkyApp.idle(5);
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        SkyApp.idle(20);
        assertEquals(saved, model.getFieldOfView(), 0.01);
    }

    // The save dialog open when the system ends the app's process: the sky map comes back from the saved state,
    // the dialog does not (it has no sky view to save)
    @Test
    public void saveDialogGoesWhenTheProcessEnded() throws Exception {
        org.robolectric.android.controller.ActivityController<MobileObservatoryNew> app = org.robolectric.Robolectric.buildActivity(MobileObservatoryNew.class, com.sollazo.mobileobservatoryfree.FirstRunData.prepare()).setup();
        app.get().onDrawerItemSelected(R.id.SkyView, 0);
        SkyApp.idle(20);
        SkyViewFragment fragment = (SkyViewFragment) app.get().getSupportFragmentManager().findFragmentByTag("SkyView");
        SkyApp.draw(fragment.getSkyView());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.SaveDateLocation));
        SkyApp.idle(10);
        MobileObservatoryNew restored = com.sollazo.mobileobservatoryfree.newlayout.AppPages.restoreAfterProcessEnd(app);
        assertTrue(restored.getSupportFragmentManager().findFragmentByTag("SkyView") != null);
        assertEquals(null, restored.getSupportFragmentManager().findFragmentByTag("SaveSkyViewSituationDialogFragment"));
    }

    // The drawer's zenith chart (planisphere) of Munich (48.1 N) labels the constellations above its
    // horizon: the circumpolar ones always, never those that do not rise there (Crux, Centaurus); it is centred
    // on the zenith, and Capella (J2000 RA 79.17 deg, Dec +46.0 deg, circumpolar there) is drawn where the
    // chart's projection puts its horizontal position (standard formulas, within 2 deg), inside the horizon circle
    @Test
    public void zenithChartLabelsTheConstellationsAboveTheHorizon() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2024, 1, 15, 22, 0);
        main.onDrawerItemSelected(R.id.SkyViewZenith, 0);
        SkyApp.idle(20);
        SkyViewZenith sky = (SkyViewZenith) main.findViewById(R.id.skyView);
        DatePosition night = sky.skyState.getDatePosition().copy();
        night.replaceDateTime(new MutableDateTime(2024, 1, 15, 22, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")));
        sky.skyState.setDatePosition(main, night, false, true);
        for (int frame = 0; frame < 3; frame++) {
            SkyApp.draw(sky);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        sky.onRefresh();
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        sky.draw(canvas);
        assertTrue(canvas.lines.toString(), canvas.lines.containsAll(java.util.Arrays.asList("UMA", "UMI", "CAS", "CEP")));
        assertTrue(canvas.lines.toString(), !canvas.lines.contains("CRU") && !canvas.lines.contains("CEN"));
        assertTrue(canvas.lines.toString(), canvas.lines.contains("22:00:00")); // the overlay's clock: the model's time

        float[] zenith = new float[3], horizon = new float[3], capella = new float[3];
        sky.projection.convertViewVector(new Vector3(1.0, Math.PI / 2), zenith);
        sky.projection.convertViewVector(new Vector3(1.0, 0.0), horizon);
        assertEquals(540, zenith[0], 2);
        assertEquals(960, zenith[1], 2);
        double[] star = horizontal(sky.getDatePosition().getTimeMillis(), 79.1723, 45.998);
        sky.projection.convertViewVector(new Vector3(star[0], star[1]), capella);
        float degree = (float) Math.toRadians(2) * 2 * sky.projection.getZoomFactor();
        boolean drawn = false;
        for (android.graphics.RectF image : canvas.images)
            drawn |= Math.hypot(image.centerX() - capella[0], image.centerY() - capella[1]) < degree;
        assertTrue("a star image at " + capella[0] + "," + capella[1], drawn);
        assertTrue(Math.hypot(capella[0] - 540, capella[1] - 960) < Math.hypot(horizon[0] - 540, horizon[1] - 960));
    }

    // With the meteor-shower layer and its labels on, the sky map marks the radiant of a shower active on the
    // night shown (Geminids, 4-20 Dec, radiant RA 112 deg, Dec +33 deg) with its name beside the radiant's place
    // (within 3 deg), and leaves out the showers not active then (Quadrantids, 28 Dec - 12 Jan, radiant also up)
    @Test
    public void skyMapMarksTheActiveMeteorShowers() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2026, 12, 11, 22, 0);
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("preferenceShowMeteorShowers", true)
                .putBoolean("preferenceShowMeteorShowerLabels", true).commit();
        SkyView sky = openSkyMap(main, 2026, 12, 11, 22);
        double[] radiant = horizontal(sky.getDatePosition().getTimeMillis(), 112, 33);
        sky.skyState.setCenter(radiant[0], radiant[1], 0.0, true); // the view turned to the radiant, as by a drag
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        sky.onRefresh();
        sky.draw(canvas);
        int geminids = canvas.lines.indexOf("Geminids");
        assertTrue(canvas.lines.toString(), geminids >= 0 && !canvas.lines.contains("Quadrantids"));
        float[] expected = new float[3];
        sky.projection.convertViewVector(new Vector3(radiant[0], radiant[1]), expected);
        float[] shown = canvas.places.get(geminids);
        assertTrue(shown[0] + "," + shown[1] + " near " + expected[0] + "," + expected[1],
                Math.hypot(shown[0] - expected[0], shown[1] - expected[1]) < Math.toRadians(3) * 2 * sky.projection.getZoomFactor());
    }

    // The sky map, drawn with the meteor-shower layer on, leaves each shower's activity as the catalogue gives it:
    // the Quadrantids still begin (28 Dec) before they end (12 Jan), for their page and the events
    @Test
    public void skyMapLeavesTheMeteorShowersDatesAsTheyAre() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2026, 12, 11, 22, 0);
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("preferenceShowMeteorShowers", true).commit();
        SkyView sky = openSkyMap(main, 2026, 12, 11, 22);
        sky.onRefresh();
        sky.draw(new TextCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        for (com.sollazo.mobileobservatoryfree.celestial.MeteorShower shower : sky.dataSource.meteorShowersArray.getMeteorShowers())
            assertTrue(shower.getId(), shower.getBeginDate().getTimeMillis() < shower.getEndDate().getTimeMillis());
    }

    // At Buenos Aires (34.6037 S, 58.3816 W), 20 Nov 2026 22:00 (PyEphem 4.1.4): Saturn (az 346.35, alt 53.73) is drawn
    // where it stands; a drag to the right carries the sky to the right; nothing is selected before a tap, and a tap
    // on Fomalhaut (az 271.83, alt 62.61) selects it and its popup shows its name and its place
    @Test
    public void skyMapDrawsThePlanetsAndAnswersTouch() throws Exception {
        MobileObservatoryNew main = SkyApp.start(new com.sollazo.mobileobservatoryfree.GeoLocation(1, "Buenos Aires", "America/Argentina/Buenos_Aires", -58.3816F, -34.6037F), 2026, 11, 20, 22, 0);
        // the time paused (the time bar's pause), so that the popup gives the place at 22:00 itself
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("TIME_RUNNING", false).apply();
        SkyView sky = openSkyMap(main, DateTimeZone.forID("America/Argentina/Buenos_Aires"), 2026, 11, 20, 22);
        sky.skyState.setCenter(Math.toRadians(347), Math.toRadians(50), 0.0, true);
        sky.onRefresh();
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        sky.draw(canvas);
        float[] saturn = new float[3], fomalhaut = new float[3], moved = new float[3];
        sky.projection.convertViewVector(new Vector3(Math.toRadians(346.35), Math.toRadians(53.73)), saturn);
        boolean drawn = false;
        for (android.graphics.RectF image : canvas.images)
            drawn |= Math.hypot(image.centerX() - saturn[0], image.centerY() - saturn[1]) < Math.toRadians(0.5) * sky.projection.getZoomFactor();
        assertTrue("Saturn's disc at " + saturn[0] + "," + saturn[1], drawn);
        // the Moon (PyEphem: az 347.8, alt 46.5, 83% lit, its bright limb at position angle 251 deg, west, the image's
        // right) is drawn there from its rendered disc, lit on the Sun's side
        float[] moon = new float[3];
        sky.projection.convertViewVector(new Vector3(Math.toRadians(347.8), Math.toRadians(46.5)), moon);
        Bitmap disc = org.robolectric.util.ReflectionHelpers.<java.util.Map<Integer, Bitmap>>getField(sky, "bitmapCache").get(1);
        int w = disc.getWidth();
        assertTrue(android.graphics.Color.red(disc.getPixel(w * 9 / 10, w / 2)) > android.graphics.Color.red(disc.getPixel(w / 10, w / 2)) + 30);
        int moonColor = canvas.bitmap.getPixel(Math.round(moon[0]), Math.round(moon[1])), sky0 = canvas.bitmap.getPixel(Math.round(moon[0]) + 30, Math.round(moon[1]));
        assertTrue(Integer.toHexString(moonColor), android.graphics.Color.red(moonColor) > android.graphics.Color.red(sky0) + 30);

        sky.projection.convertViewVector(new Vector3(Math.toRadians(271.83), Math.toRadians(62.61)), fomalhaut);
        long t = android.os.SystemClock.uptimeMillis();
        sky.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 540, 960, 0));
        for (int i = 1; i <= 10; i++) sky.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, 540 + 30 * i, 960, 0));
        sky.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, 840, 960, 0));
        SkyApp.idle(5);
        SkyApp.draw(sky);
        sky.onRefresh();
        sky.projection.convertViewVector(new Vector3(Math.toRadians(271.83), Math.toRadians(62.61)), moved);
        assertTrue(fomalhaut[0] + " -> " + moved[0], moved[0] > fomalhaut[0] + 100);
        assertEquals(null, sky.skyState.getSelectedObject());

        sky.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 300, t + 300, android.view.MotionEvent.ACTION_DOWN, moved[0], moved[1], 0));
        sky.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 300, t + 350, android.view.MotionEvent.ACTION_UP, moved[0], moved[1], 0));
        SkyApp.idle(10);
        assertEquals("Fomalhaut", sky.skyState.getSelectedObject().getName(main));
        String shown = texts(org.robolectric.util.ReflectionHelpers.getField(sky.astroEngine, "popupView"));
        assertTrue(shown, shown.contains("Fomalhaut") && shown.contains("Az 271°50′ Alt +62°37′"));
    }

    // In the free build the drawer's augmented-reality and cardboard sky views stay behind the Pro
    // gate: each opens only the upgrade dialog, whose button leads to the Pro version's store page
    @Test
    public void augmentedAndCardboardViewsStayBehindTheProGate() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2024, 1, 15, 22, 0);
        for (int item : new int[]{R.id.AugmentedSkyView, R.id.CardboardSkyView}) {
            main.onDrawerItemSelected(item, 0);
            SkyApp.idle(10);
            DialogFragment upgrade = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment");
            assertTrue(upgrade != null && upgrade.getDialog().isShowing());
            for (androidx.fragment.app.Fragment shown : main.getSupportFragmentManager().getFragments())
                assertTrue(shown.getClass().getSimpleName(), !(shown instanceof com.sollazo.mobileobservatoryfree.fragments.SkyViewAugmentedFragment));
            ((android.app.AlertDialog) upgrade.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            SkyApp.idle(5);
            android.content.Intent store = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals("market://details?id=com.sollazo.mobileobservatorypro", store.getDataString());
            upgrade.dismiss();
            SkyApp.idle(5);
        }
    }

    // An event's sky chart opened from the events page and closed, then the sky map, the planisphere and
    // the 3-D solar system opened from the drawer in every order, a time button pressed on each: every page opens,
    // and only the shown page's view takes the model's frames (a page or chart that was left gets none)
    @Test
    public void skyPagesOpenInAnyOrderAndALeftPageGetsNoFrames() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2026, 8, 12, 21, 0);
        SkyView home = ((SkyViewFragment) main.getSupportFragmentManager().findFragmentByTag("SkyView")).getSkyView();
        List<?> frames = org.robolectric.util.ReflectionHelpers.getField(home.skyState, "refreshListeners");
        main.onDrawerItemSelected(R.id.Events, 0);
        ListView events = null;
        for (int i = 0; i < 1200 && (events == null || events.getAdapter().isEmpty()); i++) {
            SkyApp.idle(1);
            events = com.sollazo.mobileobservatoryfree.newlayout.AppPages.find(main.findViewById(R.id.frame), ListView.class);
        }
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        SkyApp.idle(20);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        for (int page : new int[]{R.id.SkyViewZenith, R.id.NewSolarSystemOpenGLViewFragment, R.id.SkyView,
                R.id.NewSolarSystemOpenGLViewFragment, R.id.SkyViewZenith, R.id.SkyView}) {
            main.onDrawerItemSelected(page, 0);
            SkyApp.idle(20);
            ((android.view.ViewGroup) main.findViewById(R.id.timeChangeButtonsView)).getChildAt(5).performClick(); // +1h
            SkyApp.idle(5);
            for (Object view : frames) assertTrue(view + " of a page left", ((View) view).isAttachedToWindow());
        }
    }

    // The sky map goes on drawing its frames after the toolbar's menu was opened and closed over it
    @Test
    public void skyMapDrawsAgainAfterTheMenuCloses() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2026, 12, 11, 5, 0);
        SkyView sky = openSkyMap(main, 2026, 12, 11, 5);
        android.os.Handler frames = org.robolectric.util.ReflectionHelpers.getField(sky, "frameHandler");
        assertTrue(frames.hasCallbacks(org.robolectric.util.ReflectionHelpers.getField(sky, "pendingTask")));
        main.getSupportActionBar().dispatchMenuVisibilityChanged(true);
        main.getSupportActionBar().dispatchMenuVisibilityChanged(false);
        SkyApp.idle(2);
        assertTrue(frames.hasCallbacks(org.robolectric.util.ReflectionHelpers.getField(sky, "pendingTask")));
    }

    // While the ambient sounds are not downloaded, the sky map's soundscape toggle asks to download them
    // and leaves the soundscape off
    @Test
    public void soundscapeAsksForTheDownloadFirst() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2024, 1, 15, 22, 0);
        main.onDrawerItemSelected(R.id.SkyView, 0);
        SkyApp.idle(20);
        SkyViewFragment fragment = (SkyViewFragment) main.getSupportFragmentManager().findFragmentByTag("SkyView");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.TogglePlaySoundScape));
        SkyApp.idle(10);
        DialogFragment ask = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("YesNoDontShowAgainView");
        assertTrue(ask != null && ask.getDialog().isShowing());
        assertTrue(texts(ask.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.AskToDownloadSounds)));
        assertTrue(!android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean("preferenceSoundScape", false));
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
