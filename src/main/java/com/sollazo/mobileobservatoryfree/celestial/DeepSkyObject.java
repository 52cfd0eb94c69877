package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;

/**
 * A deep-sky object (galaxy, nebula, star cluster) of the deep-sky catalogue (database/DeepSkyCatalog): names,
 * J2000 position, magnitude and apparent size; it rises, culminates and sets like a fixed star.
 */
public class DeepSkyObject extends FixedSkyObject {
    private final String name;
    private final String shortName;
    private final double ra, dec;
    private final float magnitude;
    /** Major axis, radians. */
    private final double size;
    private final BasisObject catalogEntry;

    /** ra, dec in radians; the major axis in arc minutes. */
    public DeepSkyObject(String key, String name, String shortName, double ra, double dec, float magnitude, float maxAxis) {
        super(key);
        // A catalogue entry without a long name shows its short name wherever the name is asked
        // for.
        this.name = name == null || name.isEmpty() ? shortName : name;
        this.shortName = shortName;
        this.ra = ra;
        this.dec = dec;
        this.magnitude = magnitude;
        // Arc minutes to radians: 60 arc minutes make one degree, about 0.01745 radians.
        this.size = Math.toRadians(maxAxis / 60.0);
        this.catalogEntry = new BasisObject(key);
    }

    protected DeepSkyObject(DeepSkyObject other) {
        super(other);
        this.name = other.name;
        this.shortName = other.shortName;
        this.ra = other.ra;
        this.dec = other.dec;
        this.magnitude = other.magnitude;
        this.size = other.size;
        // The copy shares the catalogue entry object with the original. The other fields are
        // immutable values.
        this.catalogEntry = other.catalogEntry;
    }

    @Override
    public DeepSkyObject copy() {
        return new DeepSkyObject(this);
    }

    @Override
    protected double getFixedRa() {
        return ra;
    }

    @Override
    protected double getFixedDec() {
        return dec;
    }

    @Override
    public float getMagnitude() {
        return magnitude;
    }

    @Override
    public double getAngularDiameter() {
        // A deep-sky object reports its major axis as its disk size, unlike FixedSkyObject's 0.
        return size;
    }

    @Override
    public String getName(Context c) {
        return name;
    }

    @Override
    public String getShortName(Context c) {
        return shortName;
    }

    @Override
    public String getTitle(Context c) {
        return getName(c); // the object's name, as the lists' rows, the widgets and the date dialog show it
    }

    @Override
    public CelestialPageFactory.PageType getActivityType() {
        return CelestialPageFactory.PageType.DeepSky;
    }

    @Override
    public String getCategory(Context context) {
        return context.getString(R.string.DeepSky);
    }

    @Override
    public int getIconResource(Context c) {
        return R.drawable.icon_deep_sky_types;
    }

    @Override
    public BasisObject getCatalogEntry() {
        return catalogEntry;
    }

    @Override
    public CelestialObjectFactory.ObjectType getImageType() {
        return CelestialObjectFactory.ObjectType.DeepSky;
    }
}
