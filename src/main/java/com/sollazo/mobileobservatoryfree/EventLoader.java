/*
 * Builds a fresh ObjectList from the objects of the favorites list for the given date and position
 * and returns its items; the constructor passes null to BaseLoader.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;

import java.util.List;

public class EventLoader extends BaseLoader {

    public static List<CelestialObject> loadEvents(Context context, DatePosition datePosition) {
        ObjectList objectsForDay = new ObjectList();
        // Gets the favorites for this date and position; its objects are the only source of
        // returned items.
        FavoritesList favorites = FavoritesList.getInstance(context, true, datePosition);
        objectsForDay.addAllFrom(favorites.getObjects().copy());
        return objectsForDay.getItems();
    }

    protected EventLoader() {
        super(null);
    }
}
