/*
 * Keeps BasisObject entries in insertion order in a private ArrayList; callers add or clear them
 * and read them back through iterator() in a for-each loop.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import java.util.ArrayList;
import java.util.Iterator;

public class SkyObjectList implements Iterable<BasisObject> {

    private final ArrayList<BasisObject> items = new ArrayList<>();

    public void add(BasisObject item) {
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Iterator for the for-each loop
     */
    @Override
    public Iterator<BasisObject> iterator() {
        return this.items.iterator();
    }

}
