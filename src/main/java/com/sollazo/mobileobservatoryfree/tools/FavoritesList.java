/*
 * Keeps one process-wide list of favorite celestial objects in memory and mirrors its changes into
 * FavoriteObjectsDatabase. getInstance builds the list on first use by turning each stored id into
 * an object through CelestialObjectFactory, and rebuilds it when forceReload is set. addFavorite
 * and removeFavorite change the memory list and the database together. They then tell each
 * registered ObjectSelectionListener the object, whether it is now in the list, and the new size.
 * Backup and restore calls pass straight through to the database.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.database.FavoriteObjectsDatabase;

import android.widget.Toast;

import java.util.ArrayList;

public class FavoritesList extends CelestialObjectsContainer {
    private final ObjectList objects = new ObjectList();
    private final ArrayList<ObjectSelectionListener> listeners = new ArrayList<>();
    private final FavoriteObjectsDatabase store;
    /**
     * Shared singleton, created only inside the synchronized getInstance, so concurrent first
     * calls build a single list.
     */
    private static FavoritesList instance = null;

    private FavoritesList(Context context, DatePosition datePosition) {
        store = FavoriteObjectsDatabase.getInstance(context);
        reload(context, datePosition);
    }

    public static synchronized FavoritesList getInstance(Context context, boolean forceReload, DatePosition datePosition) {
        if (instance == null) {
            // The application context is passed on, so the long-lived singleton and its store do
            // not keep an activity alive.
            instance = new FavoritesList(context.getApplicationContext(), datePosition);
        } else if (forceReload) {
            // The same instance is reused, so listeners registered earlier stay attached; only the
            // object list is rebuilt.
            instance.reload(context.getApplicationContext(), datePosition);
        }

        return instance;
    }

    private void notifyListeners(CelestialObject o, boolean insert) {
        for (ObjectSelectionListener selectionListener : listeners) {
            // The size is read after the change, so adding a fourth object reports 4.
            selectionListener.onObjectSelected(o, insert, objects.size());
        }
    }

    private void reload(Context context, DatePosition datePosition) {
        // Clearing first keeps ids from appearing twice when a reload follows an earlier load.
        objects.clear();

        ArrayList<String> names = new ArrayList<>();

        for (String id : store.getObjectIds())
            objects.addObject(CelestialObjectFactory.create(context, id, datePosition));
    }

    @Override
    public void setObject(ObjectSelectionListener listener) {
        // A listener already registered is not added again, so it hears each change once.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    @Override
    public void reset() {
        // Memory and database are both emptied, but no listener is told of it.
        objects.clear();
        store.clearObjects();
    }

    @Override
    public int getPosition() {
        // Returns a string resource id, not an index.
        return R.string.FavoriteObjectList;
    }

    @Override
    public void updateObject(ObjectSelectionListener listener) {
        // A listener that was never registered is ignored.
        int position = listeners.indexOf(listener);
        if (position >= 0) {
            listeners.remove(position);
        }
    }

    @Override
    public boolean isVisibleInMode(Context context, boolean preferences, boolean favorites, boolean savedObject, boolean displayObject, boolean settings, boolean customObjects) {
        return store.isVisibleInMode(context, preferences, favorites, savedObject, displayObject, settings, customObjects);
    }

    @Override
    public boolean isVisibleAtNight(Context context, boolean preferences, boolean favorites, boolean savedObject, boolean displayObject, boolean settings, boolean customObjects) {
        return store.isVisibleAtNight(context, preferences, favorites, savedObject, displayObject, settings, customObjects);
    }

    public void addFavorite(Context context, CelestialObject o) {
        // Null and objects already in the list are ignored, so no duplicate entry, toast or
        // notification results.
        if (o == null || objects.containsObject(o)) {
            return;
        }

        objects.addObject(o);
        store.addFavorite(o);
        Toast.makeText(context, context.getString(R.string.AddedToFavorites, o.getTitle(context)), Toast.LENGTH_SHORT).show();
        notifyListeners(o, true);
    }

    public boolean isFavorite(CelestialObject o) {
        return objects.containsObject(o);
    }

    public ObjectList getObjects() {
        // Returns the live list itself, so callers see later changes, and changes they make there
        // do not reach the database.
        return objects;
    }

    public void removeFavorite(Context context, CelestialObject o) {
        if (o == null) {
            return;
        }
        // toggleObject's result tells whether o is now in the list: a stored favorite is removed
        // and reports false, while an object not in the list is added and reports true. The
        // database is toggled alongside, and listeners get that same flag.
        boolean inserted = objects.toggleObject(o);
        store.toggleFavorite(o);
        notifyListeners(o, inserted);
    }
}
