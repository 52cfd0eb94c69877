package com.sollazo.mobileobservatoryfree.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;

import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The apparent sizes page as the drawer opens it on the main shell, for Munich on a fixed date. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApparentSizeTest {

    @Test
    public void drawsTheDiametersOfSunMoonAndPlanets() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.ApparentSizes, 0);
        AppPages.idle(40);
        // 20 March 2024, 12:00 at Munich, set as the date dialog sets it
        AppPages.setDate(shell, 2024, 3, 20, 12, 0);
        AppPages.idle(40);

        ViewGroup page = (ViewGroup) shell.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        View sizes = page.getChildAt(0);
        // Exactly 1080 pixels wide and unbounded in height, so the view takes its full height.
        // Layout must follow before draw.
        sizes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sizes.layout(0, 0, sizes.getMeasuredWidth(), sizes.getMeasuredHeight());
        final List<String> labels = new ArrayList<>();
        final List<Float> radii = new ArrayList<>();
        // The canvas records each label and disk radius in drawing order while still drawing them.
        // The height is at least 1 because a bitmap cannot be created with height 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, Math.max(1, sizes.getMeasuredHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                radii.add(radius);
                super.drawCircle(cx, cy, radius, paint);
            }
        };
        sizes.draw(canvas);

        // one row per body: Sun, Moon, then Mercury to Neptune
        assertEquals(labels.toString(), 9, labels.size());
        String[] names = {"Sun", "Moon", "Mercury", "Venus", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune"};
        // The labels must come in this order.
        for (int i = 0; i < names.length; i++) assertTrue(labels.get(i), labels.get(i).startsWith(names[i]));
        // the Sun 32'07" (0.996 AU), the Moon three days before apogee (about 29.5'), Jupiter (5.6 AU) and Saturn
        // (10.7 AU) two months before and three weeks after their conjunctions with the Sun
        assertEquals(32 * 60 + 7, arcSeconds(labels.get(0)), 3);
        double moon = arcSeconds(labels.get(1));
        // 29' to 30.5' is 1740" to 1830".
        assertTrue(labels.get(1), moon > 29 * 60 && moon < 30.5 * 60);
        assertEquals(35, arcSeconds(labels.get(5)), 1.5);
        assertEquals(15.5, arcSeconds(labels.get(6)), 1);
        // drawn to scale: within a group the disks keep the ratio of the diameters
        assertEquals(moon / arcSeconds(labels.get(0)), radii.get(1) / radii.get(0), 0.01);
        // Saturn over Jupiter: 15.5 / 35 ≈ 0.44.
        assertEquals(arcSeconds(labels.get(6)) / arcSeconds(labels.get(5)), radii.get(6) / radii.get(5), 0.02);
    }

    /** The diameter written after the name: 32' 7" or 37.4". */
    private static double arcSeconds(String label) {
        // "32' 7"" gives 32 * 60 + 7 = 1927 seconds. A label without minutes falls through to the
        // seconds pattern, so "37.4"" gives 37.4.
        Matcher minutes = Pattern.compile("(\\d+)' ([\\d.]+)\"").matcher(label);
        if (minutes.find()) return Integer.parseInt(minutes.group(1)) * 60 + Double.parseDouble(minutes.group(2));
        Matcher seconds = Pattern.compile("([\\d.]+)\"").matcher(label);
        assertTrue(label, seconds.find());
        return Double.parseDouble(seconds.group(1));
    }
}
