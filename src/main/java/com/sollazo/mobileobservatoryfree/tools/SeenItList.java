/*
 * Keeps one process-wide list of the objects marked as seen, mirrored from SeenObjectsDatabase.
 * getInstance (or load) builds it once and fills the in-memory ObjectList by creating each stored
 * id through CelestialObjectFactory; later calls rebuild it only when forceReload is set. toggle
 * flips an object in both the memory list and the database, then calls every registered
 * ObjectSelectionListener with the flag from toggleObject and the new list size. setObject and
 * updateObject add and remove those listeners, and reset empties memory and database without
 * notifying them.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.database.SeenObjectsDatabase;

import java.util.ArrayList;

/**
 * The objects the user has marked as seen ("seen it" list), kept in SeenObjectsDatabase (seenit.db).
 */
public class SeenItList extends CelestialObjectsContainer {
    /**
     * In-memory copy that isInList and getObjects read; it is kept in step with the database only
     * by reload, toggle and reset.
     */
    private final ObjectList objects = new ObjectList();
    private final ArrayList<ObjectSelectionListener> listeners = new ArrayList<>();
    private final SeenObjectsDatabase store;
    /**
     * Shared by every caller; it is created and reloaded only inside the synchronized getInstance.
     */
    private static SeenItList instance = null;

    private SeenItList(Context context, DatePosition datePosition) {
        // store must be set before reload, because reload reads its ids.
        store = SeenObjectsDatabase.getInstance(context);
        reload(context, datePosition);
    }

    public static synchronized SeenItList getInstance(Context context, boolean forceReload, DatePosition datePosition) {
        if (instance == null) {
            // The application context is used so the long-lived instance holds no activity.
            // datePosition matters only when objects are created here or on a forced reload;
            // otherwise it is ignored.
            instance = new SeenItList(context.getApplicationContext(), datePosition);
        } else if (forceReload) {
            instance.reload(context.getApplicationContext(), datePosition);
        }

        return instance;
    }

    private void notifyListeners(CelestialObject o, boolean insert) {
        for (ObjectSelectionListener selectionListener : listeners) {
            selectionListener.onObjectSelected(o, insert, objects.size());
        }
    }

    private void reload(Context context, DatePosition datePosition) {
        // Cleared first so that a forced reload replaces entries rather than duplicating them.
        objects.clear();
        for (String id : store.getAllIds())
            objects.addObject(CelestialObjectFactory.create(context, id, datePosition));
    }

    @Override
    public void setObject(ObjectSelectionListener listener) {
        // A listener that is already registered is not added twice, so it hears each change once.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    @Override
    public void reset() {
        // Listeners are not told of this; their last known size stays stale until the next toggle.
        objects.clear();
        store.clear();
    }

    @Override
    public int getPosition() {
        return R.string.SeenItList;
    }

    @Override
    public void updateObject(ObjectSelectionListener listener) {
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

    public boolean isInList(CelestialObject o) {
        return o != null && objects.containsObject(o);
    }

    // Marks the object as seen, or as not seen when it already is
    public void toggle(Context context, CelestialObject o) {
        if (o == null) {
            return;
        }
        // The memory list and the store are both toggled, so they agree only while every change
        // goes through this method.
        boolean inserted = objects.toggleObject(o);
        store.toggle(o);
        notifyListeners(o, inserted);
    }

    public ObjectList getObjects() {
        return objects;
    }

    // The list, read from its database the first time or when forceReload is set.
    public static SeenItList load(Context context, boolean forceReload, DatePosition datePosition) {
        return getInstance(context, forceReload, datePosition);
    }
}
