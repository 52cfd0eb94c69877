/*
 * Keeps named pairs of ints in a hash map, where putPair overwrites any earlier pair stored under
 * the same name.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import java.util.HashMap;

public class IntPairStore extends SkyObjectBuffer{

    // Member vars
    private final HashMap<String, Integer[]> pairs;

    public IntPairStore() {
        pairs = new HashMap<String, Integer[]>();
    }

    public void putPair(String name, int a, int b)
    {
        pairs.put(name, new Integer[] {a, b});
    }

    public int getFirst(String name)
    {
        Integer[] pair = pairs.get(name);
        // Returns -1 when the name has no pair, so a stored first value of -1 looks the same as an
        // absent name.
        return pair != null && pair[0] != null ? (pair[0]) : -1;
    }

    public int getSecond(String name)
    {
        Integer[] pair = pairs.get(name);
        return pair[1];
    }
}
