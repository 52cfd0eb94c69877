package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.VsopData;

/**
 * Neptune: its heliocentric position from the VSOP87 series of VsopData, its size, pole and rotation.
 */
public class NeptuneObject extends CelestialBody {
    private static final String KEY = "ID10SolarSystem8";
    /**
     * Same key as the body itself. The field initializer also runs in the copy constructor, so
     * each copy has its own BasisObject.
     */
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
    public double getMagnitudeAt(double distanceSun, double distanceEarth, double earthSunDistance) {
        return -6.87;
    }

    /** IAU pole: N = 357.85 + 52.316 T, alpha = 299.36 + 0.70 sin N, delta = 43.46 - 0.51 cos N. */
    @Override
    public Vector3 getPoleOrientation() {
        // T in Julian centuries from J2000.0. The vector holds right ascension and declination in
        // radians, with 1 as distance.
        double n = Math.toRadians(357.85 + 52.316 * (julianDate - 2451545.0) / 36525.0);
        return new Vector3(Math.toRadians(299.36 + 0.70 * Math.sin(n)), Math.toRadians(43.46 - 0.51 * Math.cos(n)), 1.0);
    }

    /** Prime meridian (IAU): W = 253.18 + 536.3128492 d - 0.48 sin N. */
    @Override
    public double getSiderealAngle() {
        // d is days from J2000.0; the meridian turns about 536.31 degrees a day, so the result is
        // reduced to one turn.
        double d = julianDate - 2451545.0;
        double n = Math.toRadians(357.85 + 52.316 * d / 36525.0);
        return AstroMath.normalizeAngle(Math.toRadians(253.18 + 536.3128492 * d - 0.48 * Math.sin(n)));
    }

    @Override
    protected void computeOrbit(double tau) {
        addPlanetTerms(VsopData.getInstance().neptuneTerms, tau);
    }
}
