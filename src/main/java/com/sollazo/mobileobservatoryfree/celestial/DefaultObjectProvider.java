package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.VsopData;

/**
 * Venus, the body the planet view opens with when no other is asked for: its heliocentric position from the
 * VSOP87 series of VsopData, its size, pole, rotation and phase-dependent magnitude.
 */
public class DefaultObjectProvider extends CelestialBody {
    private static final String KEY = "ID10SolarSystem3";
    /**
     * Each instance gets its own VenusPlanet from this initializer, and copies do too.
     */
    private final VenusPlanet orbitModel = new VenusPlanet();

    public DefaultObjectProvider() {
        super(KEY);
    }

    protected DefaultObjectProvider(DefaultObjectProvider source) {
        super(source);
    }

    @Override
    public DefaultObjectProvider copy() {
        return new DefaultObjectProvider(this);
    }

    /** The key of the object the planet view shows by default. */
    public String getDefaultObjectName() {
        return KEY;
    }

    @Override
    public String getName(Context c) {
        return c.getString(R.string.Venus);
    }

    @Override
    public BasisObject getOrbitData() {
        return orbitModel;
    }

    /** No stored orbit: CelestialObjectFactory.hasOrbit is false for Venus. */
    @Override
    public int getOrbitResId() {
        return 0;
    }

    @Override
    public float getRadiusKm() {
        return 6051.8F;
    }

    /**
     * Phase part of Venus's magnitude (Explanatory Supplement 1992, as PyEphem): -4.29 + 0.0009 i + 0.000239 i^2 -
     * 0.00000065 i^3, i the phase angle in degrees from the distances r (Sun), delta (Earth) and R (Earth - Sun).
     */
    @Override
    public double getMagnitudeAt(double distanceSun, double distanceEarth, double earthSunDistance) {
        double i = Math.toDegrees(computePhaseAngle(distanceSun, distanceEarth, earthSunDistance));
        // Example: i = 0 gives -4.29. i = 90 gives -4.29 + 0.081 + 1.936 - 0.474, about -2.75.
        return -4.29 + 0.0009 * i + 0.000239 * i * i - 0.00000065 * i * i * i;
    }

    @Override
    public Vector3 getPoleOrientation() {
        // These are the right ascension 272.76 and declination 67.16 degrees of the north pole.
        // The distance 1 only makes it a unit direction.
        return new Vector3(Math.toRadians(272.76), Math.toRadians(67.16), 1.0);
    }

    /** Prime meridian (IAU): W = 160.20 - 1.4813688 d, Venus turns backwards. */
    @Override
    public double getSiderealAngle() {
        // The negative rate makes the angle fall over time, and normalizeAngle brings it back into
        // one turn.
        return AstroMath.normalizeAngle(Math.toRadians(160.20 - 1.4813688 * (julianDate - 2451545.0)));
    }

    @Override
    protected void computeOrbit(double tau) {
        addPlanetTerms(VsopData.getInstance().venusTerms, tau);
    }
}
