package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

/**
 * The catalogue entry of an object: its key (such as "ID10SolarSystem4", "ID40Star..."), from which the
 * description database and the lists find it, and the names and pictures that the subclasses give.
 */
public class BasisObject {
    private final String key;

    public BasisObject(String key) {
        this.key = key;
    }

    /** The key the databases and lists use. */
    public String getKeyValue() {
        return key;
    }

    public String getId() {
        return key;
    }

    /** The plain name; the catalogue's description database holds it under the key. */
    public String getName() {
        return key;
    }

    /** The name shown in lists and titles. */
    public String getDisplayName(Context context) {
        return getName();
    }

    /** The kind of object, as a title. */
    public String getTitle(Context context) {
        return getTypeName(context);
    }

    /** Kind of object; the subclasses name it, the base falls back on the display name. */
    public String getTypeName(Context context) {
        return getDisplayName(context);
    }

    /** Kind of object as a number: the key's type index. */
    public int getCategory() {
        return getTypeIndexValue();
    }

    /*
     * Pictures: the subclasses override one of these names; each name asks the next, so getImage and
     * getSmallImage find the picture whichever name a subclass gives. 0 where the entry has none.
     */
    public int getImage(Context context) {
        return getImageResId(context);
    }

    public int getImageResId(Context context) {
        return getImageResource(context);
    }

    public int getImageResource(Context context) {
        return getIconResId(context);
    }

    public int getIconResId(Context context) {
        return getIconResource(context);
    }

    public int getIconResource(Context context) {
        return 0;
    }

    public int getSmallImage() {
        return getSmallImageResId();
    }

    public int getSmallImageResId() {
        return getSmallImageResource();
    }

    public int getSmallImageResource() {
        return getSmallIconResId();
    }

    public int getSmallIconResId() {
        return getSmallIconId();
    }

    public int getSmallIconId() {
        return 0;
    }

    /** Description; the subclasses give it, the base falls back on the kind of object. */
    public String getDescription(Context context) {
        return getTypeName(context);
    }

    /** Sort rank within its category (lower first): the order of the keys. */
    public int getRank(Context context) {
        return getRankValue(context);
    }

    public int getRankValue(Context context) {
        return getTypeIndexValue();
    }

    /** The number of the key's type ("ID10..." gives 10, "ID40..." 40), by which lists group and sort. */
    public int getTypeIndexValue() {
        if (key != null && key.length() >= 4 && key.startsWith("ID")) {
            try {
                return Integer.parseInt(key.substring(2, 4));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** Label on the sky charts. */
    public String getLabel(Context context) {
        return getDisplayName(context);
    }


    public boolean equals(Object other) {
        return other instanceof BasisObject && key.equals(((BasisObject) other).key);
    }

    public int hashCode() {
        return key.hashCode();
    }

    public String toString() {
        return key;
    }
}
