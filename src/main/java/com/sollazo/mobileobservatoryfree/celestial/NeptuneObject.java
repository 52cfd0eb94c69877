package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.VsopData;

/**
 * Neptune: its heliocentric position from the VSOP87 series of VsopData, its size, pole and rotation.
 */
public class NeptuneObject extends CelestialBody {
    private static final String KEY = "ID10SolarSystem8";
    private final BasisObject orbitModel = new BasisObject(KEY);

    public NeptuneObject() {
        super(KEY);
    }

    protected NeptuneObject(NeptuneObject source) {
        super(source);
    }

    @Override
    public NeptuneObject copy() {
        return new NeptuneObject(this);
    }

    @Override
    public String getName(Context c) {
        return c.getString(R.string.Neptune);
    }

    @Override
    public int getIconResource(Context c) {
        return R.drawable.small_image_neptune;
    }

    @Override
    public BasisObject getOrbitData() {
        return orbitModel;
    }

    /** No stored orbit: CelestialObjectFactory.hasOrbit is false for Neptune. */
    @Override
    public int getOrbitResId() {
        return 0;
    }

    @Override
    public float getRadiusKm() {
        return 24764.0F;
    }

    /** Neptune's magnitude at unit distances; its phase angle stays under two degrees. */
    @Override
    public double getMagnitudeAt(double phaseAngle, double distanceSun, double distanceEarth) {
        return -6.87;
    }

    /** IAU pole: N = 357.85 + 52.316 T, alpha = 299.36 + 0.70 sin N, delta = 43.46 - 0.51 cos N. */
    @Override
    public Vector3 getPoleOrientation() {
        double n = Math.toRadians(357.85 + 52.316 * (julianDate - 2451545.0) / 36525.0);
        return new Vector3(Math.toRadians(299.36 + 0.70 * Math.sin(n)), Math.toRadians(43.46 - 0.51 * Math.cos(n)), 1.0);
    }

    /** Prime meridian (IAU): W = 253.18 + 536.3128492 d - 0.48 sin N. */
    @Override
    public double getSiderealAngle() {
        double d = julianDate - 2451545.0;
        double n = Math.toRadians(357.85 + 52.316 * d / 36525.0);
        return AstroMath.normalizeAngle(Math.toRadians(253.18 + 536.3128492 * d - 0.48 * Math.sin(n)));
    }

    @Override
    protected void computeOrbit(double tau) {
        VsopData.PlanetTerms terms = VsopData.getInstance().neptuneTerms;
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
