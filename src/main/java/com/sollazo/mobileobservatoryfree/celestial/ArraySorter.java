package com.sollazo.mobileobservatoryfree.celestial;

import java.util.Arrays;

/** Sorting of point lists held as two arrays of coordinates. */
public final class ArraySorter {

    private ArraySorter() {
    }

    /**
     * Sorts the points (xs[i], ys[i]) by x, ascending for a positive direction and descending for a negative
     * one, so that a line through them runs across the map from one side to the other.
     */
    public static void sortPairs(float[] xs, float[] ys, int direction) {
        // Only the common length is sorted; extra entries of the longer array stay where they are.
        int count = Math.min(xs.length, ys.length);
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        // xs is overwritten in the loop below while order still indexes the old values, hence the
        // copies.
        final float[] keys = xs.clone();
        // A direction of 0 sorts ascending. Sorting Integer objects is stable, so points with
        // equal x keep their order.
        Arrays.sort(order, (a, b) -> direction < 0 ? Float.compare(keys[b], keys[a]) : Float.compare(keys[a], keys[b]));
        float[] ysCopy = ys.clone();
        for (int i = 0; i < count; i++) {
            xs[i] = keys[order[i]];
            ys[i] = ysCopy[order[i]];
        }
    }
}
