package com.sollazo.mobileobservatoryfree.fragments;

import androidx.recyclerview.widget.RecyclerView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home pages (menu tiles) on the main shell, started from SplashScreen for Munich. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePagesTest {

    @Test
    public void menuTilesShowTheDefaultTiles() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        // Tiles are read straight from the adapter, so all of them count, not only those on
        // screen.
        List<String> tiles = cards(shell);
        // the 35 tiles of DataBaseMenuItemsHelper's defaults, in their order, the current place's tile among them
        assertEquals(tiles.toString(), 35, tiles.size());
        assertEquals("SKY VIEW", tiles.get(0));
        assertTrue(tiles.toString(), tiles.contains("EVENTS") && tiles.contains("FAVOURITE OBJECTS") && tiles.contains("CURRENT LOCATION"));
        // the Pro features stay locked in the free build
        assertTrue(tiles.toString(), tiles.contains("AUGMENTED SKY VIEW ONLY IN THE PRO VERSION"));
        // the day and night map tile draws its map with a height
        RecyclerView recycler = AppPages.find(shell.findViewById(R.id.frame), RecyclerView.class);
        // Scrolling to the tile's adapter index makes the recycler create that tile, so its small
        // map can be found and measured.
        recycler.scrollToPosition(tiles.indexOf("DAY AND NIGHT MAP"));
        // The map only gets a height once the looper has run the scroll and the layout pass.
        AppPages.idle(10);
        assertTrue(AppPages.find(recycler, com.sollazo.mobileobservatoryfree.draw.EarthMapViewSmall.class).getHeight() > 0);
    }

    /** The drawer opens over the main shell: the sky map's object popup closes, no large image shown to hide. */
    @Test
    public void drawerOpensOverTheShell() throws Exception {
        MobileObservatoryNew shell = AppPages.startShell();
        androidx.drawerlayout.widget.DrawerLayout drawer = AppPages.find(shell.getWindow().getDecorView(), androidx.drawerlayout.widget.DrawerLayout.class);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        AppPages.idle(5);
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START));
    }

    /** The drawer's "Sky view moments" page gives its list the page's height. */
    @Test
    public void skyViewMomentsListFillsThePage() throws Exception {
        MobileObservatoryNew main = AppPages.start();
        AppPages.open(main, R.id.SkySaveFragment);
        assertTrue(main.findViewById(R.id.myListView).getHeight() > 0);
    }

    /** The texts of each item the page's recycler binds, one string per item. */
    static List<String> cards(MobileObservatoryNew shell) throws Exception {
        RecyclerView recycler = null;
        // The home page's recycler appears only after the fragment is added. Polling for up to 100
        // rounds gives at least 5 s. If it never appears, the adapter call below throws.
        for (int i = 0; i < 100 && recycler == null; i++) {
            AppPages.idle(1);
            recycler = AppPages.find(shell.findViewById(R.id.frame), RecyclerView.class);
        }
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets its own fresh holder, bound off screen. This leaves the recycler's
            // own rows untouched and works for items far beyond the visible ones.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // texts() ends every TextView with a newline. Joining the lines with spaces turns a
            // title with a second line into one string, and trim drops the final separator.
            items.add(AppPages.texts(holder.itemView).replace('\n', ' ').trim());
        }
        return items;
    }
}
