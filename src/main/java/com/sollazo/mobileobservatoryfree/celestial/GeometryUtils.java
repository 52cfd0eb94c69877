package com.sollazo.mobileobservatoryfree.celestial;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorting of parallel lists: a list of values ordered by a list of keys of the same length (event times,
 * angles, drawing order), both lists reordered in place.
 */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** Sorts the keys ascending and moves the values with them (a stable sort). */
    public static <K extends Comparable<? super K>, V> void sortByKeys(List<K> keys, List<V> values) {
        // Sorting indices gives one permutation that both lists follow. values must hold at least
        // as many entries as keys.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            order.add(i);
        }
        // List.sort is stable, so equal keys keep their order.
        order.sort((a, b) -> keys.get(a).compareTo(keys.get(b)));
        List<K> sortedKeys = new ArrayList<>();
        List<V> sortedValues = new ArrayList<>();
        // The reordered copies are built before writing back, because writing in place would
        // overwrite entries still to be read.
        for (int i : order) {
            sortedKeys.add(keys.get(i));
            sortedValues.add(values.get(i));
        }
        for (int i = 0; i < order.size(); i++) {
            // Both lists must allow set. A fixed-size or unmodifiable list throws here.
            keys.set(i, sortedKeys.get(i));
            values.set(i, sortedValues.get(i));
        }
    }

    /** Sorts events by their times. */
    public static <V> void sortByTime(List<Double> times, List<V> values) {
        sortByKeys(times, values);
    }

    /**
     * Sorts the points of a path by one coordinate: by x when the axis is 0, by y when it is 1; the other
     * coordinate moves with it.
     */
    public static void sortSeries(List<Float> xs, List<Float> ys, int axis) {
        if (axis == 0) {
            sortByKeys(xs, ys);
        } else {
            sortByKeys(ys, xs);
        }
    }

    // --- added for draw ---
    /**
     * Sorts the points of a path held in two arrays by one coordinate: by x when the axis is 0, by y when it is 1;
     * the other coordinate moves with it.
     */
    public static void sortPairs(float[] xs, float[] ys, int axis) {
        List<Float> xList = new ArrayList<>();
        List<Float> yList = new ArrayList<>();
        // ys must be at least as long as xs. Only the first xs.length entries take part.
        for (int i = 0; i < xs.length; i++) {
            xList.add(xs[i]);
            yList.add(ys[i]);
        }
        sortSeries(xList, yList, axis);
        for (int i = 0; i < xs.length; i++) {
            xs[i] = xList.get(i);
            ys[i] = yList.get(i);
        }
    }
    // --- end draw ---
}
