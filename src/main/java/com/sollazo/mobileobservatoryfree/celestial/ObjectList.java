package com.sollazo.mobileobservatoryfree.celestial;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * An ordered list of celestial objects (favourites, search results, catalogue pages, the objects a view draws).
 * addObject, containsObject, removeObject and toggleObject compare objects by their key.
 */
public class ObjectList implements Iterable<CelestialObject> {
    /**
     * Keys stay unique only through addObject and toggleObject; add, insertAt and the addAll
     * methods do not check.
     */
    private final ArrayList<CelestialObject> items = new ArrayList<>();

    public ObjectList() {
    }

    /**
     * Shallow: both lists hold the same objects.
     */
    public ObjectList(ObjectList other) {
        items.addAll(other.items);
    }

    public void add(CelestialObject object) {
        items.add(object);
    }

    /** Adds the object unless one with its key is in the list already. */
    public boolean addObject(CelestialObject object) {
        // Null returns false here, while containsObject, removeObject and toggleObject need a
        // non-null object.
        if (object == null || containsObject(object)) {
            return false;
        }
        return items.add(object);
    }

    public void addAllFrom(ObjectList other) {
        items.addAll(other.items);
    }

    public void insertAt(int index, CelestialObject object) {
        items.add(index, object);
    }

    public boolean containsObject(CelestialObject object) {
        // Matched by key, not identity.
        return indexOfKey(object.getKey()) >= 0;
    }

    public boolean removeObject(CelestialObject object) {
        int index = indexOfKey(object.getKey());
        if (index < 0) {
            return false;
        }
        items.remove(index);
        return true;
    }

    /** Removes the object if it is in the list, else adds it; returns whether it is in the list now. */
    public boolean toggleObject(CelestialObject object) {
        if (removeObject(object)) {
            return false;
        }
        items.add(object);
        return true;
    }

    private int indexOfKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            String other = items.get(i).getKey();
            // Entries with a null key never match, and a null key is never found.
            if (other != null && other.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public CelestialObject get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    /**
     * The live list: changes made through it, or through getObjects and getEntries, change this
     * list.
     */
    public ArrayList<CelestialObject> getItems() {
        return items;
    }

    public ArrayList<CelestialObject> getObjects() {
        return items;
    }

    public void sort(Comparator<? super CelestialObject> comparator) {
        items.sort(comparator);
    }

    public ObjectList copy() {
        return new ObjectList(this);
    }

    @Override
    public Iterator<CelestialObject> iterator() {
        return items.iterator();
    }

    // --- added for events ---
    public ArrayList<CelestialObject> getEntries() {
        return getItems();
    }
    // --- end events ---
}
