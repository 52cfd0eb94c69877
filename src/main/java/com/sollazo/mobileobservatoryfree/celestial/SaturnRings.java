/*
 * Models a shadow centred on the point opposite the scene object. prepare places it at the scene's
 * longitude plus π and negated latitude, at the clock object's distance. updateRings sizes two
 * concentric circles from that distance and measures how much of a disc of a given radius each
 * covers around the clock object's position. setScene and setClock must be called first, since
 * both methods dereference those fields. Magnitude, distance, radius and several other
 * CelestialBody values are fixed at zero.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;

public class SaturnRings extends CelestialBody {
    SunPosition scene;
    MoonCalculator clock;
    private double phase;
    private double tilt;
    private final UmbraObject info = new UmbraObject();
    /**
     * Radii in radians of the two circles, recomputed by updateRings from the clock object's
     * distance.
     */
    private double innerRadius;
    private double outerRadius;
    private boolean shadowed = false;
    private double outerBrightness = 0.0;
    private double innerBrightness = 0.0;
    private double separation = 0.0;

    public SaturnRings() {
        super("ID10SolarSystem11");
    }

    @Override
    public double getDistanceEarth() {
        return 0.0d;
    }

    @Override
    public float getMagnitude() {
        return 0.0f;
    }

    @Override
    public float getPixelDiameter(ScaleProvider r) {
        return 0.0f;
    }

    @Override
    public SkyCoordinate getHeliocentricPosition() {
        return null;
    }

    @Override
    public double getPhaseAngle() {
        return 0.0d;
    }

    @Override
    public double getBaseMagnitude() {
        return 0.0d;
    }

    @Override
    public double getMagnitudeAt(double d, double d2, double d3) {
        return 0.0d;
    }

    public double getOuterRadius() {
        return this.outerRadius;
    }

    public double getInnerRadius() {
        return this.innerRadius;
    }

    public double getOuterBrightness() {
        return this.outerBrightness;
    }

    public double getInnerBrightness() {
        return this.innerBrightness;
    }

    @Override
    public void prepare(DatePosition ltMc) {
        // A single subtraction keeps the result below 2π for longitudes in [0, 2π): longitude 4.0
        // gives 7.1416, which becomes 0.8584.
        this.phase = this.scene.getPosition().getLongitude() + 3.141592653589793d;
        if (this.phase >= 6.283185307179586d) {
            this.phase -= 6.283185307179586d;
        }
        // The negated latitude completes the opposite point: latitude 0.1 becomes -0.1.
        this.tilt = -this.scene.getPosition().getLatitude();
        // Writes into the inherited topocentricPosition field, using the clock object's distance.
        AstroMath.computeTopocentric(ltMc, this.phase, this.tilt, this.clock.getDistanceAu(), this.topocentricPosition);

    }

    /**
     * Must follow prepare, since the separation is measured from the phase and tilt stored there.
     */
    public void updateRings(double radius) {
        // Linear in distance, in degrees, then converted to radians: distance 0.00257 gives 1.6747
        // - 0.974 = 0.7007° ≈ 0.01223 rad inner, and 2.1986 - 0.9651 = 1.2335° ≈ 0.02153 rad
        // outer.
        this.innerRadius = (1.6747d - this.clock.getDistanceAu() * 378.99d) * 0.017453292519943295d;
        this.outerRadius = (2.1986d - this.clock.getDistanceAu() * 375.537d) * 0.017453292519943295d;
        SkyCoordinate moonPosition = this.clock.getPosition();
        // Angular distance from the shadow centre to the clock object's position; both radii are
        // compared with it.
        this.separation = DistanceMath.greatCircleAngle(this.phase, this.tilt, moonPosition.getLongitude(), moonPosition.getLatitude());
        // Compares only the disc centre with the outer radius, whatever the disc's own radius is.
        this.shadowed = this.separation < this.outerRadius;
        // Covered fraction of a disc with the given radius
        if (DistanceMath.canIntersect(this.separation, this.innerRadius, radius)) {
            // Overlap area divided by the disc's area πr²: for r = 0.0045 the area is about
            // 6.36e-5, so an overlap of 3.18e-5 gives 0.5. When canIntersect is false, zero is
            // stored without calling circleOverlapArea.
            this.innerBrightness = DistanceMath.circleOverlapArea(this.separation, this.innerRadius, radius) / (radius * radius * 3.141592653589793d);
        } else {
            this.innerBrightness = 0.0d;
        }
        if (DistanceMath.canIntersect(this.separation, this.outerRadius, radius)) {
            this.outerBrightness = DistanceMath.circleOverlapArea(this.separation, this.outerRadius, radius) / (radius * radius * 3.141592653589793d);
        } else {
            this.outerBrightness = 0.0d;
        }
    }

    @Override
    public CelestialObject copy() {
        return null;
    }

    public boolean isShadowed() {
        return this.shadowed;
    }

    /**
     * The cast requires a MoonCalculator; the method returns this for chaining with setScene.
     */
    public SaturnRings setClock(CelestialObject clock) {
        this.clock = (MoonCalculator) clock;
        return this;
    }

    public SaturnRings setScene(CelestialObject scene) {
        this.scene = (SunPosition) scene;
        return this;
    }

    @Override
    public BasisObject getOrbitData() {
        // Returns the same UmbraObject instance each time; it is created with this object.
        return this.info;
    }

    // The Earth's shadow at the Moon's distance: no disk, rotation or orbit of its own.

    @Override
    public String getName(Context context) {
        return context.getString(R.string.Earth);
    }

    @Override
    public float getRadiusKm() {
        return 0.0f;
    }

    @Override
    public Vector3 getPoleOrientation() {
        return new Vector3(0.0, Math.PI / 2, 0.0);
    }

    @Override
    public double getSiderealAngle() {
        return 0.0;
    }

    @Override
    public int getOrbitResId() {
        return 0;
    }
}
