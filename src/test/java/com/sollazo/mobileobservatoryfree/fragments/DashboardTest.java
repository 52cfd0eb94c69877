package com.sollazo.mobileobservatoryfree.fragments;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import androidx.fragment.app.DialogFragment;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.database.DashboardDatabaseHelper;
import com.sollazo.mobileobservatoryfree.draw.DashboardData;
import com.sollazo.mobileobservatoryfree.draw.DashboardItem;
import com.sollazo.mobileobservatoryfree.draw.EarthMapView;
import com.sollazo.mobileobservatoryfree.draw.JupiterMoons;
import com.sollazo.mobileobservatoryfree.draw.SaturnMoons;
import com.sollazo.mobileobservatoryfree.ephemerisview.TwilightTimesView;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard as the drawer opens it on the main shell, started from SplashScreen for Munich. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    @Test
    public void dashboardShowsTheCardsAndAddsOne() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.Dashboard, 0);
        idle();
        // the page's time: 20 March 2024, 12:00 at Munich, set as the date dialog sets it
        AppPages.setDate(shell, 2024, 3, 20, 12, 0);
        idle();
        List<String> cards = HomePagesTest.cards(shell);
        // the default cards of DashboardDatabaseHelper.resetItems, in their order
        String[] titles = {"General data", "Planisphere", "Day and night map", "Jupiter's moons", "Saturn's moons", "Twilight", "Solar activity"};
        // Exactly the default cards, with none added.
        assertEquals(cards.toString(), titles.length, cards.size());
        for (int i = 0; i < titles.length; i++) assertTrue(cards.get(i), cards.get(i).startsWith(titles[i]));
        // time data for the place and time: equation of time, Julian date, local sidereal time (11.575 E)
        assertTrue(cards.get(0), cards.get(0).contains("Equation of time -7.3 min"));
        // 12:00 CET is 11:00 UTC. The Julian date at 0h UTC on 20 March 2024 is 2,460,389.5, and
        // adding 11/24 = 0.458 gives 2,460,389.958.
        assertTrue(cards.get(0), cards.get(0).contains("Julian date 2,460,389.958"));
        assertTrue(cards.get(0), cards.get(0).contains("Sidereal time 23:40:"));
        // the Sun at Munich's noon stands 42 degrees high; sunrise 06:16, sunset 18:27 (CET)
        assertTrue(cards.get(3), cards.get(3).contains("Sun Altitude: 42"));
        assertTrue(cards.get(5), cards.get(5).contains("Rise 06:16") && cards.get(5).contains("Set 18:27"));
        // The twilight card must be plain text showing rise and set, not a circumpolar note.
        assertTrue(cards.get(5), !cards.get(5).contains("<br>") && !cards.get(5).contains("circumpolar"));
        View page = shell.getWindow().getDecorView();
        assertNotNull(AppPages.find(page, EarthMapView.class));
        assertNotNull(AppPages.find(page, JupiterMoons.class));
        assertNotNull(AppPages.find(page, SaturnMoons.class));
        assertNotNull(AppPages.find(page, TwilightTimesView.class));

        // the menu's "add": the dialog lists the cards; picking the Saturn moons stores a row and the page shows it
        int before = DashboardDatabaseHelper.Companion.getInstance(shell).getAllItems().size();
        DashboardFragment dashboard = (DashboardFragment) shell.getSupportFragmentManager().findFragmentById(R.id.frame);
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.AddMenuItem));
        idle();
        Dialog dialog = ((DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("DefaultDashboardDialogFragmentNew")).getDialog();
        GridView grid = dialog.findViewById(R.id.gridView);
        // Position 4 of the dialog's grid is the Saturn's moons entry; the click is performed on
        // its container view.
        View saturn = grid.getAdapter().getView(4, null, grid);
        saturn.findViewById(R.id.container).performClick();
        idle();
        List<DashboardData> rows = DashboardDatabaseHelper.Companion.getInstance(shell).getAllItems();
        assertEquals(before + 1, rows.size());
        // The new row is the last one the helper returns.
        assertEquals(DashboardItem.SaturnMoons, rows.get(rows.size() - 1).getTarget());
        List<String> after = HomePagesTest.cards(shell);
        assertEquals(cards.size() + 1, after.size());
        // The added card shows the same text as the default Saturn's moons card at index 4.
        assertEquals(cards.get(4), after.get(after.size() - 1));
    }

    /**
     * Forty ticks of 100 ms advance the looper 4 seconds, and the short sleeps give real time
     * between ticks.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 40; i++) {
            // the page posts the model's time to its cards on a 100 ms tick
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
