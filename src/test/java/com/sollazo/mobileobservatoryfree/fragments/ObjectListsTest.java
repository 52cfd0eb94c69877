package com.sollazo.mobileobservatoryfree.fragments;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SplashScreen;
import com.sollazo.mobileobservatoryfree.celestial.MarsPlanet;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The object lists (J22, J23) as the drawer opens them on the main shell, started from SplashScreen for Munich
 * with the menu tiles as home page (the sky view's RenderScript has no runtime under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectListsTest {

    @Test
    public void solarSystemListShowsThePlanets() throws Exception {
        MobileObservatoryNew shell = startShell();
        List<String> rows = open(shell, R.id.ObjectsSolarsystem);
        assertTrue(rows.toString(), rows.contains("Mars") && rows.contains("Jupiter") && rows.contains("Saturn"));
        assertTrue(rows.toString(), !rows.contains("Ceres"));
    }

    @Test
    public void favouriteIsListedAgainAfterReopening() throws Exception {
        MobileObservatoryNew shell = startShell();
        Application app = RuntimeEnvironment.getApplication();
        FavoritesList.getInstance(app, false, shell.getDatePosition()).addFavorite(app, new MarsPlanet());
        // the list read again from favorite_objects.db, as after the app's restart
        FavoritesList.getInstance(app, true, shell.getDatePosition());
        List<String> rows = open(shell, R.id.ObjectsFavorites);
        assertEquals(1, rows.size());
        assertEquals("Mars", rows.get(0));
    }

    static MobileObservatoryNew startShell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferenceShowOldMenuTiles", true).commit();
        LocationHolder.getInstance(app, false).setPlace(app, new GeoLocation(1, "Munich", "Europe/Berlin", 11.575f, 48.137f), true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent main = null;
        for (int i = 0; i < 600 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        return Robolectric.buildActivity(MobileObservatoryNew.class, main).setup().get();
    }

    /** Picks the drawer item and returns the names in the rows of the list the page shows. */
    static List<String> open(MobileObservatoryNew shell, int drawerItem) throws Exception {
        shell.onDrawerItemSelected(drawerItem, 0);
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ArrayDeque<View> views = new ArrayDeque<>();
            views.add(shell.findViewById(R.id.frame));
            while (!views.isEmpty()) {
                View v = views.poll();
                if (v instanceof ListView) list = (ListView) v;
                if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add(firstText(adapter.getView(i, null, list)));
        return names;
    }

    private static String firstText(View row) {
        if (row instanceof TextView && ((TextView) row).getText().length() > 0) return ((TextView) row).getText().toString();
        if (row instanceof ViewGroup)
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                String text = firstText(((ViewGroup) row).getChildAt(c));
                if (text != null) return text;
            }
        return null;
    }
}
