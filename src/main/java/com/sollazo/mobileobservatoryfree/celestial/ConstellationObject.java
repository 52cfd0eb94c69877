package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;

/**
 * A constellation as an object of the lists and pages: its names, abbreviation and the centre of its figure,
 * which rises, culminates and sets like a fixed star.
 */
public class ConstellationObject extends FixedSkyObject {
    private final Constellation constellation;
    private final BasisObject catalogEntry;

    public ConstellationObject(Constellation constellation) {
        // The id is built from the abbreviation, and the catalogue entry gets the same id. The
        // empty constellation gets only the prefix.
        super("ID70Constellation" + constellation.getAbbreviation());
        this.constellation = constellation;
        this.catalogEntry = new BasisObject("ID70Constellation" + constellation.getAbbreviation());
    }

    /**
     * A copy shares the same Constellation and catalogue entry instances with the original.
     */
    protected ConstellationObject(ConstellationObject other) {
        super(other);
        this.constellation = other.constellation;
        this.catalogEntry = other.catalogEntry;
    }

    @Override
    public ConstellationObject copy() {
        return new ConstellationObject(this);
    }

    public Constellation getConstellation() {
        return constellation;
    }

    /** The IAU abbreviation, by which the star lists select the constellation's stars. */
    public String getAbbrevName() {
        return constellation.getAbbreviation();
    }

    @Override
    protected double getFixedRa() {
        // The centre in float radians, widened to double, serves as the fixed right ascension.
        // Declination follows below.
        return constellation.getCenterX();
    }

    @Override
    protected double getFixedDec() {
        return constellation.getCenterY();
    }

    @Override
    public String getName(Context c) {
        return constellation.getName();
    }

    @Override
    public String getShortName(Context c) {
        // The short name is the abbreviation, not a shortened local name.
        return constellation.getAbbreviation();
    }

    @Override
    public String getTitle(Context c) {
        return getName(c); // the object's name, as the lists' rows, the widgets and the date dialog show it
    }

    @Override
    public CelestialPageFactory.PageType getActivityType() {
        return CelestialPageFactory.PageType.Constellation;
    }

    @Override
    public String getCategory(Context context) {
        return context.getString(R.string.Constellations);
    }

    @Override
    public int getIconResource(Context c) {
        return R.drawable.icon_constellation;
    }

    @Override
    public BasisObject getCatalogEntry() {
        // This is the same entry for the object and all its copies.
        return catalogEntry;
    }

    @Override
    public CelestialObjectFactory.ObjectType getImageType() {
        return CelestialObjectFactory.ObjectType.Constellation;
    }
}
