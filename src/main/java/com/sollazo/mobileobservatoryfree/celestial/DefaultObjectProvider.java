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
     * Phase part of Venus's magnitude (Astronomical Almanac): -4.40 + 0.0009 i + 0.000239 i^2 - 0.00000065 i^3, i the
     * phase angle in degrees from the distances r (Sun), delta (Earth) and R (Earth - Sun).
     */
    @Override
    public double getMagnitudeAt(double distanceSun, double distanceEarth, double earthSunDistance) {
        double i = Math.toDegrees(computePhaseAngle(distanceSun, distanceEarth, earthSunDistance));
        return -4.40 + 0.0009 * i + 0.000239 * i * i - 0.00000065 * i * i * i;
    }

    @Override
    public Vector3 getPoleOrientation() {
        return new Vector3(Math.toRadians(272.76), Math.toRadians(67.16), 1.0);
    }

    /** Prime meridian (IAU): W = 160.20 - 1.4813688 d, Venus turns backwards. */
    @Override
    public double getSiderealAngle() {
        return AstroMath.normalizeAngle(Math.toRadians(160.20 - 1.4813688 * (julianDate - 2451545.0)));
    }

    @Override
    protected void computeOrbit(double tau) {
        VsopData.PlanetTerms terms = VsopData.getInstance().venusTerms;
        l0Sum += sum(terms.l0Terms, terms.l0Count, tau);
        l1Sum += sum(terms.l1Terms, terms.l1Count, tau);
        l2Sum += sum(terms.l2Terms, terms.l2Count, tau);
        l3Sum += sum(terms.l3Terms, terms.l3Count, tau);
        l4Sum += sum(terms.l4Terms, terms.l4Count, tau);
        l5Sum += sum(terms.l5Terms, terms.l5Count, tau);
        b0Sum += sum(terms.b0Terms, terms.b0Count, tau);
        b1Sum += sum(terms.b1Terms, terms.b1Count, tau);
        b2Sum += sum(terms.b2Terms, terms.b2Count, tau);
        b3Sum += sum(terms.b3Terms, terms.b3Count, tau);
        b4Sum += sum(terms.b4Terms, terms.b4Count, tau);
        b5Sum += sum(terms.b5Terms, terms.b5Count, tau);
        r0Sum += sum(terms.r0Terms, terms.r0Count, tau);
        r1Sum += sum(terms.r1Terms, terms.r1Count, tau);
        r2Sum += sum(terms.r2Terms, terms.r2Count, tau);
        r3Sum += sum(terms.r3Terms, terms.r3Count, tau);
        r4Sum += sum(terms.r4Terms, terms.r4Count, tau);
        r5Sum += sum(terms.r5Terms, terms.r5Count, tau);
    }
}
