package com.sollazo.mobileobservatoryfree.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;


import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.TwilightViewActivity;
import com.sollazo.mobileobservatoryfree.draw.EphemerisData;
import com.sollazo.mobileobservatoryfree.draw.TwilightDiagramView;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import androidx.fragment.app.Fragment;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;
import com.sollazo.mobileobservatoryfree.table.TableView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The twilight page, opened from the drawer: twilight, blue hour and golden hour tables for Munich on the March equinox 2024, and its diagram. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwilightFragmentTest {
    private static void tables(View view, List<View> found) {
        // The search is depth first in child order, so the layout's order decides the indices used
        // below: the diagram first, then the twilight, blue hour and golden hour tables.
        if (view instanceof TableView || view instanceof TwilightDiagramView) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tables(((ViewGroup) view).getChildAt(i), found);
    }

    /** Minutes after midnight of the time "hh:mm" the cell shows first. */
    private static int minutes(TableView table, int row, int column) {
        // Only the first h:mm in the cell counts, and the hour may have one or two digits. For
        // example, 05:08 gives 5 * 60 + 8 = 308.
        Matcher time = Pattern.compile("(\\d+):(\\d\\d)").matcher(table.cellViews[row][column].getText());
        assertTrue(table.cellViews[row][column].getText().toString(), time.find());
        return Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2));
    }

    @Test
    public void twilightTimesOfMunichAtTheEquinox() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.Twilight);
        // The date is set after the page opens, so the tables have to follow the model's change.
        AppPages.setDate(main, 2024, 3, 20, 12, 0);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.frame);

        List<View> found = new ArrayList<>();
        tables(page.getView(), found);
        // The indices follow the depth-first order from tables(). The diagram at index 0 is not a
        // TableView.
        TableView twilight = (TableView) found.get(1), blueHour = (TableView) found.get(2), goldenHour = (TableView) found.get(3);
        // Munich, 2024-03-20 (CET): astronomical, nautical, civil dawn 04:31, 05:08, 05:45; sunrise 06:16,
        // sunset 18:27; civil, nautical, astronomical dusk 18:58, 19:35, 20:13 (NOAA solar calculator)
        int[] expected = {4 * 60 + 31, 5 * 60 + 8, 5 * 60 + 45, 6 * 60 + 16, -1, 18 * 60 + 27, 18 * 60 + 58,
                19 * 60 + 35, 20 * 60 + 13};
        for (int row = 1; row <= 9; row++) {
            // An entry of −1 skips row 5, which has no time to check. The other rows may be off by
            // up to 2 minutes.
            if (expected[row - 1] >= 0)
                assertEquals("row " + row, expected[row - 1], minutes(twilight, row, 0), 2);
        }
        // the next day the civil dawn comes two minutes earlier
        assertEquals(5 * 60 + 43, minutes(twilight, 3, 1), 2);
        // length of day 12h 11m, length of night 11h 49m, equation of time -7m 20s
        assertTrue(twilight.cellViews[11][0].getText().toString(), twilight.cellViews[11][0].getText().toString().startsWith("12h 1"));
        assertTrue(twilight.cellViews[12][0].getText().toString(), twilight.cellViews[12][0].getText().toString().startsWith("11h 4"));
        assertTrue(twilight.cellViews[13][0].getText().toString(), twilight.cellViews[13][0].getText().toString().startsWith("-7m "));
        // blue hour (Sun -8 to -2 degrees) 05:33-06:09 and 18:34-19:10; golden hour (0 to 10 degrees) 06:21-07:21, 17:22-18:22
        int[] blue = {5 * 60 + 33, 6 * 60 + 9, 18 * 60 + 34, 19 * 60 + 10};
        int[] golden = {6 * 60 + 21, 7 * 60 + 21, 17 * 60 + 22, 18 * 60 + 22};
        // Rows 1 to 4 are the morning start and end followed by the evening start and end,
        // matching the order of the arrays.
        for (int row = 1; row <= 4; row++) {
            assertEquals("blue " + row, blue[row - 1], minutes(blueHour, row, 0), 2);
            assertEquals("golden " + row, golden[row - 1], minutes(goldenHour, row, 0), 2);
        }
        // a tap on the twilight diagram opens it full screen
        found.get(0).performClick();
        // The tap only records an intent. The full-screen activity is built from that same intent
        // on the next line.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TwilightViewActivity.class.getName(), next.getComponent().getClassName());
        TwilightViewActivity full = Robolectric.buildActivity(TwilightViewActivity.class, next).setup().get();
        java.io.File cache = new java.io.File(FileUtils.getInternalFilePath(full, "twilight.dat"));
        // The full-screen activity writes its year to twilight.dat in the background. Polling
        // allows up to 400 rounds, at least 20 s.
        for (int i = 0; i < 400 && !cache.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the full-screen diagram's year (the current one) as the app caches it: day fractions of local time
        java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(cache));
        EphemerisData year = EphemerisData.read(in);
        in.close();
        // around 20/21 March: sunrise 06:15, civil dawn 05:44, sunset 18:28 (CET); 21/22 June: sunrise 05:13 CEST
        assertEquals(6 + 15 / 60.0, year.sunRise.get(79) * 24, 4 / 60.0);
        assertEquals(5 + 44 / 60.0, year.civilTwilightRise.get(79) * 24, 4 / 60.0);
        assertEquals(18 + 28 / 60.0, year.sunSet.get(79) * 24, 4 / 60.0);
        // Index 172 is the 173rd day. Its sunrise is in summer time, so the local clock is one
        // hour ahead of the winter values.
        assertEquals(5 + 13 / 60.0, year.sunRise.get(172) * 24, 4 / 60.0);
    }
}
