package com.sollazo.mobileobservatoryfree.celestial;

/**
 * A constellation as the star database holds it: Latin name, name in the app's language, IAU abbreviation and
 * the centre of its figure (right ascension, declination in radians). The empty one stands for "none found".
 */
public class Constellation {
    private final String latinName;
    private final String localName;
    private final String abbreviation;
    /**
     * Stored as float radians and widened to double by ConstellationObject.
     */
    private final float rightAscension;
    private final float declination;

    public Constellation() {
        // The empty constellation has an empty abbreviation, so isEmpty is true for it.
        this("", "", "", 0f, 0f);
    }

    public Constellation(String latinName, String localName, String abbreviation, float rightAscension, float declination) {
        this.latinName = latinName;
        this.localName = localName;
        this.abbreviation = abbreviation;
        this.rightAscension = rightAscension;
        this.declination = declination;
    }

    /** The name in the app's language, the Latin one where the database has none. */
    public String getName() {
        // A null or empty local name falls back to the Latin one.
        return localName != null && !localName.isEmpty() ? localName : latinName;
    }

    public String getLatinName() {
        return latinName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getConstellationAbbrev() {
        return abbreviation;
    }

    /** Right ascension of the centre, radians. */
    public float getCenterX() {
        return rightAscension;
    }

    /** Declination of the centre, radians. */
    public float getCenterY() {
        return declination;
    }

    public boolean isEmpty() {
        // Emptiness is decided by the abbreviation alone. Names and centre are not checked.
        return abbreviation == null || abbreviation.isEmpty();
    }

    public String toString() {
        return getName();
    }
}
