package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;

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

    public String getTypeName(Context context) {
        return ObjectDescriptionDatabase.getInstance(context).getShortDescription(context, key);
    }

    /** Picture of the object; 0 where the entry has none of its own. */
    public int getImage(Context context) {
        return 0;
    }

    /** Small picture for lists; 0 where the entry has none of its own. */
    public int getSmallImage() {
        return 0;
    }

    /** The long text of the description database. */
    public String getInfoText(Context context) {
        return ObjectDescriptionDatabase.getInstance(context).getLongDescription(context, key, true);
    }

    public String getDescription(Context context) {
        return getInfoText(context);
    }

    /** Sort rank within its category (lower first). */
    public int getRank(Context context) {
        return getRankValue();
    }

    public int getRankValue() {
        return 0;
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
