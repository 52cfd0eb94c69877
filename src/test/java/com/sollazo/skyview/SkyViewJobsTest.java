package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.fragments.SkyViewFragment;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            lines.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    // J3: the drawer's sky map shows, in its information overlay, the local sidereal time of the place for
    // the time it shows (mean sidereal time at Greenwich, IAU 1982 linear form, plus the east longitude)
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
    }

    // J8: "Save date and location" in the sky map's menu saves the named situation; the drawer's list of
    // saved situations then shows it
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
    }

    // J4: the drawer's zenith chart (planisphere) of Munich (48.1 N) labels the constellations above its
    // horizon: the circumpolar ones always, never those that do not rise there (Crux, Centaurus)
    @Test
    public void zenithChartLabelsTheConstellationsAboveTheHorizon() throws Exception {
        MobileObservatoryNew main = SkyApp.start(2024, 1, 15, 22, 0);
        main.onDrawerItemSelected(R.id.SkyViewZenith, 0);
        SkyApp.idle(20);
        SkyViewZenith sky = (SkyViewZenith) main.findViewById(R.id.skyView);
        SkyApp.draw(sky);
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        sky.draw(canvas);
        assertTrue(canvas.lines.toString(), canvas.lines.containsAll(java.util.Arrays.asList("UMA", "UMI", "CAS", "CEP")));
        assertTrue(canvas.lines.toString(), !canvas.lines.contains("CRU") && !canvas.lines.contains("CEN"));
    }

    // J5, J6: in the free build the drawer's augmented-reality and cardboard sky views stay behind the Pro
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

    // J10: while the ambient sounds are not downloaded, the sky map's soundscape toggle asks to download them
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
