/*
 * Drives the object search in the main shell from three entry points: the drawer, the Favourites
 * page's add button and the sky map's action item. Each path ends in the shared search helper,
 * which types a name into the first EditText under the frame and polls the ExpandableListView
 * until its rows change. Rows are read as the first text of each child view, so a constellation
 * appears by its abbreviation. A tap on a result is simulated with performItemClick, using the
 * flat list position converted from a packed child position.
 */
package com.sollazo.mobileobservatoryfree.search;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.fragments.SkyViewFragment;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The object search opened from the drawer of the main shell, a name typed into its field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void typingMarsAndOrionFindsThem() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        shell.onDrawerItemSelected(R.id.Search, 0);
        // Idling the main looper runs the pending page change, so the search field and list exist
        // before search looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> mars = search(shell, "Mars", new ArrayList<>());
        assertTrue(mars.toString(), mars.contains("Mars"));
        // Passing Mars's rows as the earlier result makes the poll wait until the list shows
        // something else, so the Orion rows are not read from the stale Mars list.
        List<String> orion = search(shell, "Orion", mars);
        // the constellation (listed by its abbreviation) and its meteor shower
        assertTrue(orion.toString(), orion.contains("Ori") && orion.contains("Orionids"));
    }

    /** The Favourites page's add button opens the search; Omega Centauri tapped there is listed on the page it returns to. */
    @Test
    public void objectAddedFromTheFavouritesSearchIsListed() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        AppPages.open(shell, R.id.ObjectsFavorites);
        shell.findViewById(R.id.floating_action_button).performClick();
        AppPages.idle(5);
        search(shell, "Omega", new ArrayList<>());
        ExpandableListView list = AppPages.find(shell.findViewById(R.id.frame), ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Scans every child of every group and clicks any row whose name contains Omega Centauri.
        // The click needs a flat list position, so the packed group/child position is converted
        // first.
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (((CelestialObject) adapter.getChild(g, c)).getName(shell).contains("Omega Centauri"))
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        AppPages.idle(40);
        ListView page = AppPages.find(shell.findViewById(R.id.frame), ListView.class);
        // The Favourites list must hold exactly the one object just added.
        assertEquals(1, page.getAdapter().getCount());
        assertEquals("Omega Centauri, C 80, NGC 5139", ((CelestialObject) page.getAdapter().getItem(0)).getName(shell));
    }

    // The search from the sky map: the app started as a user has it (the sky map as home page), its search button, a tapped
    // result ("Canopus"): it is selected and the shell returns to the sky map, turned to it
    @Test
    public void pickedResultReturnsToTheSkyMapCentredOnIt() throws Exception {
        // Built from the intent FirstRunData.prepare returns rather than through
        // AppPages.startShell, so the shell opens on the page it starts with by default.
        MobileObservatoryNew shell = Robolectric.buildActivity(MobileObservatoryNew.class, FirstRunData.prepare()).setup().get();
        AppPages.idle(20);
        shell.findViewById(R.id.customActionItem).performClick();
        AppPages.idle(5);
        List<String> rows = search(shell, "Canopus", new ArrayList<>());
        ExpandableListView list = AppPages.find(shell.findViewById(R.id.frame), ExpandableListView.class);
        // Groups are expanded so that every child has a flat list position to click.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        // The index in rows counts children across all groups in order, and the loop subtracts
        // each group's child count until the index falls inside group g. For example, with groups
        // of 3 and 5 children and Canopus at row 4: 4 ≥ 3, so shown becomes 1 and g becomes 1;
        // then 1 < 5, so it stops at child 1 of group 1.
        int shown = rows.indexOf("Canopus"), g = 0;
        while (shown >= list.getExpandableListAdapter().getChildrenCount(g)) shown -= list.getExpandableListAdapter().getChildrenCount(g++);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, shown)), 0);
        AppPages.idle(5);
        androidx.fragment.app.Fragment page = shell.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(String.valueOf(page), page instanceof SkyViewFragment && page.isVisible());
        SkyViewFragment sky = (SkyViewFragment) page;
        DatePositionModel model = sky.getModel();
        assertEquals("Canopus", model.getSelectedObject().getName(shell));
        DatePosition time = model.getDatePosition();
        SkyCoordinate equatorial = model.getSelectedObject().getEquatorialPosition(time);
        Vector3 place = new Vector3();
        // Converts Canopus's equatorial place to azimuth and altitude for the model's own time and
        // place, with the same ephemeris source, so it can be compared with the view direction.
        AstroMath.toHorizontal(time, equatorial.getRightAscension(), equatorial.getDeclination(), place, ObjectCoordinatesManager.ephemerisSourceB);
        SkyCoordinate centre = new SkyCoordinate(model.getViewDirection().getAzimuth(), model.getViewDirection().getAltitude());
        // The view's centre must lie within 1 degree of Canopus.
        assertEquals(0.0, Math.toDegrees(DistanceMath.angularSeparation(centre, new SkyCoordinate(place.getAzimuth(), place.getAltitude()))), 1.0);
    }

    /**
     * Returns the child rows shown after typing name; before is the row list the poll waits to
     * move past.
     */
    private static List<String> search(MobileObservatoryNew shell, String name, List<String> before) throws Exception {
        EditText field = AppPages.find(shell.findViewById(R.id.frame), EditText.class);
        field.setText(name);
        ExpandableListView list = AppPages.find(shell.findViewById(R.id.frame), ExpandableListView.class);
        List<String> rows = new ArrayList<>();
        // Polls at most 200 times, 50 ms apart (about 10 s), while the rows are empty or still
        // equal to before. If time runs out, it returns whatever it read last, which may be empty.
        for (int i = 0; i < 200 && (rows.isEmpty() || rows.equals(before)); i++) {
            // Cleared on each pass, so rows reflect only the latest adapter contents.
            rows.clear();
            shadowOf(Looper.getMainLooper()).idle();
            // Lets real time pass between passes, which idling the main looper alone does not
            // provide.
            Thread.sleep(50);
            // The adapter is fetched anew on each pass rather than held, so a replaced adapter is
            // still read.
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++)
                for (int c = 0; c < adapter.getChildrenCount(g); c++)
                    rows.add(AppPages.firstText(adapter.getChildView(g, c, false, null, list)));
        }
        return rows;
    }
}
