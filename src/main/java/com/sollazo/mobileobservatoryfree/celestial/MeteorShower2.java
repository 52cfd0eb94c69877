package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;

/**
 * A meteor shower as an object of the lists, pages and events: its entry of the MeteorShowers table
 * (MeteorShower: activity period, maximum, radiant, velocity and rate) and its radiant, which rises,
 * culminates and sets like a fixed star.
 */
public class MeteorShower2 extends FixedSkyObject {
    private final MeteorShower shower;

    public MeteorShower2(MeteorShower shower) {
        // The shower's key value becomes the object key. FixedSkyObject.getEventKind reads its
        // characters 2 and 3 as the kind.
        super(shower.getKeyValue());
        this.shower = shower;
    }

    protected MeteorShower2(MeteorShower2 other) {
        super(other);
        // The copy takes shower.copy() rather than sharing the entry, unlike DeepSkyObject's copy.
        this.shower = other.shower.copy();
    }

    @Override
    public MeteorShower2 copy() {
        return new MeteorShower2(this);
    }

    /** The table's entry of the shower. */
    public MeteorShower getParent() {
        // This is the same object that getCatalogEntry hands out.
        return shower;
    }

    @Override
    protected double getFixedRa() {
        return shower.getRa();
    }

    @Override
    protected double getFixedDec() {
        return shower.getDec();
    }

    @Override
    public String getName(Context c) {
        // The id serves as both the long and the short name.
        return shower.getId();
    }

    @Override
    public String getShortName(Context c) {
        return shower.getId();
    }

    @Override
    public String getTitle(Context c) {
        return getName(c); // the object's name, as the lists' rows, the widgets and the date dialog show it
    }

    @Override
    public CelestialPageFactory.PageType getActivityType() {
        return CelestialPageFactory.PageType.MeteorShower;
    }

    @Override
    public String getCategory(Context context) {
        return context.getString(R.string.MeteorShowers);
    }

    @Override
    public int getIconResource(Context c) {
        return shower.getImageResId(c);
    }

    @Override
    public BasisObject getCatalogEntry() {
        return shower;
    }

    @Override
    public CelestialObjectFactory.ObjectType getImageType() {
        return CelestialObjectFactory.ObjectType.MeteorShower;
    }
}
