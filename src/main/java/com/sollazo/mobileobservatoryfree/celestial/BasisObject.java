package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

/**
 * The catalogue entry of an object: its key (such as "ID10SolarSystem4", "ID40Star..."), from which the
 * description database and the lists find it, its catalogue position (right ascension, declination in
 * radians), magnitude, colour index and distance, and the names and pictures that the subclasses give.
 */
public class BasisObject {
    /** The key. */
    protected String objectId;
    protected float ra;
    protected float dec;
    protected float magnitude;
    /** Colour index (B-V). */
    protected float red;
    protected float distance;
    protected String secondaryName;
    /** Abbreviation of the constellation the object lies in, where the catalogue gives it; null otherwise. */
    protected String constellation;
    /** Spectral class as the star buffers code it (the catalogue's SpecIndex); 0 where none. */
    protected byte specTypeCode;

    /**
     * The empty key gives type index 0, so getTitle falls back on the display name, which by
     * default is the key itself.
     */
    public BasisObject() {
        this("");
    }

    public BasisObject(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Only the catalogue fields are copied. The copy's screen position, scale and highlight start
     * at 0, 0, 1 and false.
     */
    protected BasisObject(BasisObject other) {
        this.objectId = other.objectId;
        this.ra = other.ra;
        this.dec = other.dec;
        this.magnitude = other.magnitude;
        this.red = other.red;
        this.distance = other.distance;
        this.secondaryName = other.secondaryName;
        this.constellation = other.constellation;
        this.specTypeCode = other.specTypeCode;
    }

    /** Gives the entry another key, when a buffer entry is reused for another object. */
    protected void setId(String objectId) {
        this.objectId = objectId;
    }

    public float getRa() {
        return ra;
    }

    public float getDec() {
        return dec;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public float getColorIndex() {
        return red;
    }

    public float getDistance() {
        return distance;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    /** The key the databases and lists use. */
    public String getKeyValue() {
        return objectId;
    }

    public String getId() {
        return objectId;
    }

    /** The plain name; the catalogue's description database holds it under the key. */
    public String getName() {
        return objectId;
    }

    /** The name shown in lists and titles. */
    public String getDisplayName(Context context) {
        return getName();
    }

    /** The kind of object, as a title; the base names it from the key's type ("ID10..." a planet, "ID40..." a star). */
    public String getTitle(Context context) {
        // Every kind label below depends only on the two digits after "ID". A key that parses to 0
        // or to an unknown number ends in the default branch.
        switch (getTypeIndexValue()) {
            case 10:
                // Within type 10 the key's number picks the word: "ID10SolarSystem0" is titled
                // Star, "ID10SolarSystem1" Moon, every other one Planet.
                return context.getString("ID10SolarSystem0".equals(objectId) ? com.sollazo.mobileobservatoryfree.R.string.Star
                        : "ID10SolarSystem1".equals(objectId) ? com.sollazo.mobileobservatoryfree.R.string.Moon : com.sollazo.mobileobservatoryfree.R.string.Planet);
            case 20:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.MinorPlanet);
            case 30:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.Comet);
            case 40:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.Star);
            case 50:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.DeepSky);
            case 60:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.MeteorShower);
            case 70:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.Constellation);
            case 80:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.NaturalSatellites);
            case 90:
                return context.getString(com.sollazo.mobileobservatoryfree.R.string.ArtificialSatellites);
            default:
                // Subclasses that override getDisplayName change this fallback too.
                return getDisplayName(context);
        }
    }

    /** Kind of object: one member under the names the subclasses give it (getTitle, getTypeName). */
    public String getTypeName(Context context) {
        return getTitle(context);
    }

    public String getConstellationAbbrev() {
        return constellation;
    }

    public byte getSpecTypeCode() {
        return specTypeCode;
    }

    /** Spectral class (catalogue SpecIndex, 0 = O ... 6 = M) for the star glow and descriptions. */
    public byte getSpectralClass() {
        return specTypeCode;
    }

    /** The glow image the sky views draw the entry with: that of its spectral class. */
    public android.graphics.Bitmap getBitmap(com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager coordinatesManager) {
        return coordinatesManager.getGlowBitmap(getSpectralClass());
    }

    /** Kind of entry as a number: the key's type index (stars answer 20). */
    public int getTypeCode() {
        return getTypeIndexValue();
    }

    /** "yes" or "no" for a multiple star; entries that are no stars answer "no". */
    public String getBinaryLabel(Context context) {
        return context.getString(com.sollazo.mobileobservatoryfree.R.string.no);
    }

    /** Kind of object as the visibility texts test it: the key's type index. */
    public int getObjectType() {
        return getTypeIndexValue();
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

    /** The text shown about the object: its description. */
    public String getInfoText(Context context) {
        return getDescription(context);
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
        // Worked examples: "ID40Star12" gives substring "40" and so 40. "ID1" is shorter than 4
        // characters and gives 0. "IDab" fails to parse and gives 0. Integer.parseInt accepts a
        // leading sign, so "ID-5" gives -5.
        if (objectId != null && objectId.length() >= 4 && objectId.startsWith("ID")) {
            try {
                return Integer.parseInt(objectId.substring(2, 4));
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


    /**
     * Equality is by key alone, so two entries with the same key and different positions are
     * equal. Both equals and hashCode need a non-null key.
     */
    public boolean equals(Object other) {
        return other instanceof BasisObject && objectId.equals(((BasisObject) other).objectId);
    }

    public int hashCode() {
        return objectId.hashCode();
    }

    public String toString() {
        return objectId;
    }

    // --- added for skyview ---
    // where the sky view drew the object last (pixels), the scale it drew it at, and whether it is highlighted
    private float screenX;
    private float screenY;
    /**
     * Starts at 1 so an entry the sky view has not drawn yet is scaled by nothing.
     */
    private float screenScale = 1.0f;
    private boolean highlighted;

    /**
     * Pixel coordinates of the last drawing; they are not catalogue data and the copy constructor
     * does not carry them.
     */
    public void setPosition(float x, float y) {
        screenX = x;
        screenY = y;
    }

    public float getScreenX() {
        return screenX;
    }

    public float getScreenY() {
        return screenY;
    }

    public void setScale(float scale) {
        screenScale = scale;
    }

    public float getScale() {
        return screenScale;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
    // --- end skyview ---
}
