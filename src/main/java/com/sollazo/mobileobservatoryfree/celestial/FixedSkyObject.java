package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;

/**
 * An object at a fixed right ascension and declination (a star, the centre of a constellation's figure, the
 * radiant of a meteor shower): its position does not change with the date, and it rises, culminates and sets
 * like a fixed star.
 */
public abstract class FixedSkyObject extends CelestialObject {
    /** Standard altitude of a fixed star at rise and set (refraction), degrees. */
    private static final double STAR_HORIZON = -0.5667;

    /** The date the position was last computed for, from which the altitude is taken. */
    protected DatePosition lastDate;

    protected FixedSkyObject(String key) {
        super(key);
    }

    protected FixedSkyObject(FixedSkyObject other) {
        super(other);
        this.lastDate = other.lastDate;
    }

    /** Right ascension, radians. */
    protected abstract double getFixedRa();

    /** Declination, radians. */
    protected abstract double getFixedDec();

    /** The distance the coordinates carry; 1 where the object has none. */
    protected double getFixedDistance() {
        return 1.0;
    }

    /** No body of the solar system: the kind its key names ("ID40Star..." 40, deep sky 50, meteor showers 60, constellations 70). */
    @Override
    public int getEventKind() {
        // Key characters 2 and 3 must be digits, so "ID40Star..." gives 40. A key shorter than
        // four characters, or without digits there, throws.
        return Integer.parseInt(getKey().substring(2, 4));
    }

    @Override
    public void computePosition(DatePosition time, SkyCoordinate coord) {
        // The date is remembered so that getAltitude can answer for it later.
        lastDate = time;
        coord.set(getFixedRa(), getFixedDec(), getFixedDistance());
    }

    @Override
    public SkyCoordinate getCoordinates(DatePosition time) {
        // Each call makes a new coordinate, so the caller may keep or change it.
        SkyCoordinate coord = new SkyCoordinate();
        computePosition(time, coord);
        return coord;
    }

    @Override
    public SkyCoordinate getBaseCoordinates() {
        return new SkyCoordinate(getFixedRa(), getFixedDec(), getFixedDistance());
    }

    @Override
    public SkyCoordinate getPositionAt(DatePosition date) {
        return getCoordinates(date);
    }

    @Override
    public double getTimeOffset() {
        // Minus 0.5667 degrees is about 34 arc minutes below the horizon.
        return STAR_HORIZON;
    }

    /** A fixed object's disk is not resolved. */
    @Override
    public double getAngularDiameter() {
        return 0;
    }

    /** No distance (a constellation's stars stand at all distances, meteors burn up in the upper atmosphere). */
    @Override
    public double getDistanceEarth() {
        return -1.0;
    }

    /** No magnitude of its own (a figure of stars, a radiant): it counts as faint for the twilight test. */
    @Override
    public float getMagnitude() {
        return 6.0F;
    }

    /** A dot of one display pixel. */
    @Override
    public float getPlotSize(ScaleProvider sp) {
        return sp.getDisplayDensity();
    }

    @Override
    public double getFractionAt(double distance) {
        // The distance is ignored. The value is always getAngularDiameter, which is 0 unless a
        // subclass overrides it.
        return getAngularDiameter();
    }

    /** The signed elongation at the date last computed, radians, as the visibility texts read it (see CelestialBody). */
    @Override
    public double getAltitude() {
        if (lastDate == null) {
            // Before any computePosition there is no date, and the altitude reads 0.
            return 0;
        }
        return CelestialBody.elongation(lastDate, getFixedRa(), getFixedDec());
    }
}
