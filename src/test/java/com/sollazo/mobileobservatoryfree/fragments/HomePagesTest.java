package com.sollazo.mobileobservatoryfree.fragments;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home pages (J33 menu tiles) on the main shell, started from SplashScreen for Munich. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePagesTest {

    @Test
    public void menuTilesShowTheDefaultTiles() throws Exception {
        MobileObservatoryNew shell = ObjectListsTest.startShell();
        List<String> tiles = cards(shell);
        // the 35 tiles of DataBaseMenuItemsHelper's defaults, in their order, the current place's tile among them
        assertEquals(tiles.toString(), 35, tiles.size());
        assertEquals("SKY VIEW", tiles.get(0));
        assertTrue(tiles.toString(), tiles.contains("EVENTS") && tiles.contains("FAVOURITE OBJECTS") && tiles.contains("CURRENT LOCATION"));
        // the Pro features stay locked in the free build
        assertTrue(tiles.toString(), tiles.contains("AUGMENTED SKY VIEW ONLY IN THE PRO VERSION"));
    }

    /** The texts of each item the page's recycler binds, one string per item. */
    static List<String> cards(MobileObservatoryNew shell) throws Exception {
        RecyclerView recycler = null;
        for (int i = 0; i < 100 && recycler == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ArrayDeque<View> views = new ArrayDeque<>();
            views.add(shell.getWindow().getDecorView());
            while (!views.isEmpty()) {
                View v = views.poll();
                if (v instanceof RecyclerView) recycler = (RecyclerView) v;
                if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder text = new StringBuilder();
            texts(holder.itemView, text);
            items.add(text.toString().trim());
        }
        return items;
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) texts(((ViewGroup) v).getChildAt(c), out);
    }
}
