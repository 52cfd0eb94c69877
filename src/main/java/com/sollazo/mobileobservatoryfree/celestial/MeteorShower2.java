package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;

/**
 * A meteor shower as an object of the lists, pages and events: its entry of the MeteorShowers table
 * (MeteorShower: activity period, maximum, radiant, velocity and rate) and its radiant, which rises,
 * culminates and sets like a fixed star.
 */
public class MeteorShower2 extends CelestialObject {
    private static final double HORIZON = -0.5667;

    private final MeteorShower shower;
    private DatePosition lastDate;

    public MeteorShower2(MeteorShower shower) {
        super(shower.getKeyValue());
        this.shower = shower;
    }

    protected MeteorShower2(MeteorShower2 other) {
        super(other);
        this.shower = other.shower.copy();
        this.lastDate = other.lastDate;
    }

    @Override
    public MeteorShower2 copy() {
        return new MeteorShower2(this);
    }

    /** The table's entry of the shower. */
    public MeteorShower getParent() {
        return shower;
    }

    @Override
    public int getEventKind() {
        return 0;
    }

    @Override
    public void computePosition(DatePosition time, SkyCoordinate coord) {
        lastDate = time;
        coord.set(shower.getRa(), shower.getDec(), 1.0);
    }

    @Override
    public SkyCoordinate getCoordinates(DatePosition time) {
        SkyCoordinate coord = new SkyCoordinate();
        computePosition(time, coord);
        return coord;
    }

    @Override
    public SkyCoordinate getBaseCoordinates() {
        return new SkyCoordinate(shower.getRa(), shower.getDec(), 1.0);
    }

    @Override
    public SkyCoordinate getPositionAt(DatePosition date) {
        return getCoordinates(date);
    }

    @Override
    public double getTimeOffset() {
        return HORIZON;
    }

    /** Meteors burn up in the upper atmosphere: the radiant has no distance. */
    @Override
    public double getDistanceEarth() {
        return -1.0;
    }

    @Override
    public double getAngularDiameter() {
        return 0;
    }

    /** A radiant has no magnitude of its own; it counts as faint for the twilight test. */
    @Override
    public float getMagnitude() {
        return 6.0F;
    }

    @Override
    public double getFractionAt(double julianDay) {
        return 1.0;
    }

    @Override
    public float getPlotSize(ScaleProvider sp) {
        return sp.getDisplayDensity();
    }

    @Override
    public String getName(Context c) {
        return shower.getId();
    }

    @Override
    public String getShortName(Context c) {
        return shower.getId();
    }

    @Override
    public String getTitle(Context c) {
        return shower.getTypeName(c);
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

    @Override
    public double getAltitude() {
        if (lastDate == null) {
            return 0;
        }
        Vector3 horizontal = new Vector3();
        AstroMath.toHorizontal(lastDate, shower.getRa(), shower.getDec(), horizontal,
                ObjectCoordinatesManager.defaultProjection);
        return horizontal.getAltitude();
    }
}
