package com.sollazo.mobileobservatoryfree.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.Comet2;
import com.sollazo.mobileobservatoryfree.celestial.MarsPlanet;
import com.sollazo.mobileobservatoryfree.celestial.MinorPlanet;
import com.sollazo.mobileobservatoryfree.draw.VisibilityBar;
import com.sollazo.mobileobservatoryfree.mylistview.ColumnSet;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.newlayout.SlidingTabsFragment;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The object lists as the drawer opens them on the main shell, started from SplashScreen for Munich
 * with the menu tiles as home page (the sky view's RenderScript has no runtime under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectListsTest {

    @Test
    public void solarSystemListShowsThePlanets() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        List<String> rows = open(shell, R.id.ObjectsSolarsystem);
        assertTrue(rows.toString(), rows.contains("Mars") && rows.contains("Jupiter") && rows.contains("Saturn"));
        assertTrue(rows.toString(), !rows.contains("Ceres"));
    }

    @Test
    public void favouriteIsListedAgainAfterReopening() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        Application app = RuntimeEnvironment.getApplication();
        FavoritesList.getInstance(app, false, shell.getDatePosition()).addFavorite(app, new MarsPlanet());
        // the list read again from favorite_objects.db, as after the app's restart
        FavoritesList.getInstance(app, true, shell.getDatePosition());
        List<String> rows = open(shell, R.id.ObjectsFavorites);
        assertEquals(1, rows.size());
        assertEquals("Mars", rows.get(0));
    }

    /**
     * The solar system's rows give every planet its magnitude, Jupiter's too (its row was seen blank) on
     * 12 August 2026, 21:00 CEST (Madrid's time; the magnitude is the same from any place): PyEphem 4.1.4 -1.64.
     */
    @Test
    public void solarSystemRowsShowJupitersMagnitude() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        AppPages.setDate(shell, 2026, 8, 12, 21, 0);
        shell.onDrawerItemSelected(R.id.ObjectsSolarsystem, 0);
        ListView list = loadedList(() -> shell.findViewById(R.id.frame));
        String[] jupiter = {};
        for (int i = 0; i < 200 && jupiter.length < 2; i++) {
            AppPages.idle(1);
            jupiter = AppPages.texts(list.getAdapter().getView(5, null, list)).split("\n+");
        }
        assertEquals("Jupiter", jupiter[0]);
        assertEquals(-1.64, Double.parseDouble(jupiter[1]), 0.2);
    }

    /**
     * The Tonight tab at Munich on 15 January 2025, 20:00 lists the night's objects of the catalogues (Jupiter,
     * the Orion Nebula, Sirius), not the Sun below the horizon, and no minor planet (it once listed only those).
     */
    @Test
    public void tonightTabListsTheNightsObjects() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        AppPages.setDate(shell, 2025, 1, 15, 20, 0);
        shell.onDrawerItemSelected(R.id.TonightsBest, 0);
        // the first tab; the page's second tab (the events) is a list too
        List<Object> rows = items(() -> ((SlidingTabsFragment) shell.getSupportFragmentManager().findFragmentById(R.id.frame))
                .fragments.get(0).getView());
        List<String> names = new ArrayList<>();
        for (Object row : rows) names.add(((CelestialObject) row).getName(shell));
        assertTrue(names.toString(), names.contains("Jupiter") && names.contains("Sirius") && !names.contains("Sun"));
        assertTrue(names.toString(), names.stream().anyMatch(name -> name.contains("Orion Nebula")));
        assertTrue(names.toString(), rows.stream().noneMatch(row -> row instanceof MinorPlanet));
    }

    /** The comets entry of the object types page lists comets. */
    @Test
    public void cometsListShowsComets() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.ObjectsMore, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shell.findViewById(R.id.menuItemComets).performClick();
        List<Object> rows = items(() -> shell.findViewById(R.id.frame));
        assertTrue(rows.toString(), !rows.isEmpty() && rows.stream().allMatch(row -> row instanceof Comet2));
    }

    /**
     * The Caldwell entry of the deep-sky catalogues lists the 109 Caldwell objects (C 14 the Double Cluster's
     * NGC 869), not the minor planets the list once fell back to.
     */
    @Test
    public void caldwellListShowsTheCaldwellObjects() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.ObjectsMore, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View catalogues = shell.findViewById(R.id.subMenuStructureDeepSkyCatalogs);
        catalogues.findViewById(R.id.menuItemTop).performClick();
        ((ViewGroup) catalogues.findViewById(R.id.linearLayoutSubItems)).getChildAt(1).performClick();
        List<Object> rows = items(() -> shell.findViewById(R.id.frame));
        assertEquals(109, rows.size());
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> ((CelestialObject) row).getName(shell).endsWith("C 14, NGC 869")));
        assertTrue(rows.toString(), rows.stream().noneMatch(row -> row instanceof MinorPlanet));
    }

    /**
     * Each column set of the solar system's, the bright stars' and the Messier list, chosen in the
     * column-set dialog as a user does, fills every column of the rows beside their name (not under it), each value
     * where its header starts, and the visibility-bar sets draw their bars (they threw).
     */
    @Test
    public void everyColumnSetFillsItsColumns() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.ObjectsSolarsystem, 0);
        checkColumnSets(shell);
        for (int catalogue : new int[]{R.id.subMenuStructureStars, R.id.subMenuStructureDeepSkyCatalogs}) {
            shell.onDrawerItemSelected(R.id.ObjectsMore, 0);
            shadowOf(Looper.getMainLooper()).idle();
            View menu = shell.findViewById(catalogue);
            menu.findViewById(R.id.menuItemTop).performClick();
            ((ViewGroup) menu.findViewById(R.id.linearLayoutSubItems)).getChildAt(0).performClick();
            checkColumnSets(shell);
        }
    }

    /** The Visibility set's rows draw the object's day (the object page's day bar), not the year chart. */
    @Test
    public void visibilitySetDrawsTheObjectsDay() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.ObjectsSolarsystem, 0);
        ListView list = loadedList(() -> shell.findViewById(R.id.frame));
        AbstractObjectListFragment page = (AbstractObjectListFragment) shell.getSupportFragmentManager().findFragmentById(R.id.frame);
        page.showSelectParameters();
        AppPages.idle(2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(page.getMyListView().getColumnSets().indexOf(ColumnSet.DayVisibilityBar));
        Bitmap drawn = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 200 && drawn.getPixel(100, 20) == 0; i++) {
            AppPages.idle(1);
            VisibilityBar bar = AppPages.find(list.getChildAt(0), VisibilityBar.class);
            if (bar != null) {
                bar.layout(0, 0, 200, 40);
                bar.draw(new Canvas(drawn));
            }
        }
        assertTrue(drawn.getPixel(100, 20) != 0);
    }

    private static void checkColumnSets(MobileObservatoryNew shell) throws Exception {
        ListView list = loadedList(() -> shell.findViewById(R.id.frame));
        AbstractObjectListFragment page = (AbstractObjectListFragment) shell.getSupportFragmentManager().findFragmentById(R.id.frame);
        int sets = page.getMyListView().getColumnSets().size();
        for (int set = 1; set <= sets; set++) {
            page.showSelectParameters();
            AppPages.idle(2);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(set % sets);
            List<ColumnField> columns = page.getObjectAdapter().getSortModes();
            View row = null;
            String missing = "";
            for (int i = 0; i < 200 && missing != null; i++) {
                AppPages.idle(1);
                row = list.getChildAt(list.getChildCount() - 1); // the last row on the screen
                missing = filled(row, columns.size());
            }
            assertEquals(AppPages.texts(row) + page.getMyListView().getCurrentColumnSet() + columns, null, missing);
            View header = page.getMyListView(); // laid out as wide as the row; its first column is the name's
            header.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, 1000, 2000);
            row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 1000, row.getMeasuredHeight());
            View name = row.findViewById(R.id.textViewName), column = row.findViewById(R.id.textViewColumn1);
            if (column != null) assertTrue(columns.toString(), leftOf(column) >= leftOf(name) + name.getWidth());
            for (int c = 0; column != null && c < columns.size(); c++) // each value starts where its header starts
                assertEquals(columns + " " + c, leftOf(header.findViewById(COLUMNS[c + 1])) - leftOf(header), leftOf(row.findViewById(COLUMNS[c])) - leftOf(row), 3);
        }
    }

    /** A solar system row's menu button has a size, and a tap on it opens the row's menu. */
    @Test
    public void rowMenuButtonOpensTheRowMenu() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.ObjectsSolarsystem, 0);
        View button = loadedList(() -> shell.findViewById(R.id.frame)).getChildAt(0).findViewById(R.id.imageViewMenu);
        assertTrue(button.getWidth() + "x" + button.getHeight(), button.getWidth() > 0 && button.getHeight() > 0);
        button.performClick();
        assertEquals(7, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount()); // more information .. menu tile
    }

    /**
     * The column set dialog open when the system ends the app's process comes back with the list page (both restored
     * from the saved state), and a pick there sets the restored list's columns.
     */
    @Test
    public void columnSetDialogComesBackWithItsList() throws Exception {
        org.robolectric.android.controller.ActivityController<MobileObservatoryNew> app = AppPages.startShellController();
        app.get().onDrawerItemSelected(R.id.ObjectsSolarsystem, 0);
        loadedList(() -> app.get().findViewById(R.id.frame));
        ((NewObjectListFragment) app.get().getSupportFragmentManager().findFragmentById(R.id.frame)).showSelectParameters();
        AppPages.idle(5);
        MobileObservatoryNew restored = AppPages.restoreAfterProcessEnd(app);
        ((AlertDialog) ((androidx.fragment.app.DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("ColumnsSelectionDialogFragment")).getDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, ((NewObjectListFragment) restored.getSupportFragmentManager().findFragmentById(R.id.frame)).getColumnsSetIndex());
    }

    /** null when the row shows all its columns (or its bar), else the first empty one. */
    private static String filled(View row, int columns) {
        View bar = row.findViewById(R.id.visibilityBar);
        if (bar != null) return bar.getVisibility() == View.VISIBLE ? null : "bar";
        for (int c = 0; c < columns; c++) {
            TextView cell = row.findViewById(COLUMNS[c]);
            if (cell.getText().length() == 0) return "column " + (c + 1);
        }
        return null;
    }

    private static final int[] COLUMNS = {R.id.textViewColumn1, R.id.textViewColumn2, R.id.textViewColumn3, R.id.textViewColumn4, R.id.textViewColumn5};

    private static int leftOf(View view) {
        int left = view.getLeft();
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) left += ((View) v.getParent()).getLeft();
        return left;
    }

    /** The objects in the rows of the list the page shows. */
    private static List<Object> items(Supplier<View> page) throws Exception {
        ListView list = loadedList(page);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i));
        return rows;
    }

    /** The first list view of the page, once it has loaded some rows. */
    private static ListView loadedList(Supplier<View> page) throws Exception {
        ListView list = null;
        for (int i = 0; i < 600 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            View root = page.get();
            list = root == null ? null : AppPages.find(root, ListView.class);
        }
        return list;
    }

    /** Picks the drawer item and returns the names in the rows of the list the page shows. */
    public static List<String> open(MobileObservatoryNew shell, int drawerItem) throws Exception {
        shell.onDrawerItemSelected(drawerItem, 0);
        ListView list = loadedList(() -> shell.findViewById(R.id.frame));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(AppPages.firstText(list.getAdapter().getView(i, null, list)));
        return names;
    }
}
