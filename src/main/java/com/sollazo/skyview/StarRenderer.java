/*
 * Holds the projection view and the star-brightness state that sky views read each frame, and
 * leaves computeBrightness to a subclass. Setters that change range, limits or label spacing end
 * by calling setViewAngle or refresh, so a subclass override can recompute its derived values in
 * one place. Conversions between sky and screen go through projector, which the constructor leaves
 * null until a subclass assigns it. The package-private fields are read directly by
 * DefaultStarRenderer.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.graphics.PointF;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.Projection;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

public abstract class StarRenderer {
    private float brightnessOffset;
    double brightnessExponent;
    float brightnessScale;
    float viewAngle;
    private float projectedScale;
    com.sollazo.mobileobservatoryfree.celestial.SphereProjection projector;
    private float zoomFactor;
    double fadeProgress;
    float intensityScale;
    private float labelOffset;
    float limitSize;
    float starSizeLimit;
    protected double maxRange;
    private float observerElevation;
    double effectiveRange;
    private double observerDistance;
    private double logZoomOffset;
    private int screenWidth;
    private int screenHeight;
    float extinction;
    boolean magnitudeMode;
    float starSize;
    boolean autoScale;
    boolean fixedScale;
    protected boolean dimmedMode;
    private float[] position;
    float textScale;
    private Vector3 viewVector;
    private PointF centerPoint;
    private float zoomFraction;
    protected boolean useFixedRange;

    /**
     * Subclasses turn a value into a drawn brightness, typically using intensityScale and the
     * extinction values below.
     */
    public abstract float computeBrightness(float f);

    public StarRenderer setDimmedMode(boolean dimmedMode) {
        this.dimmedMode = dimmedMode;
        return this;
    }

    /**
     * Returns this without changing any state, so it can be chained.
     */
    public StarRenderer adjustScale(float f, float f2) {
        return this;
    }

    public void applyLabelDensity(float f) {
    }

    StarRenderer(Context context, DatePositionModel datePositionModel) {
        this.projector = null;
        this.limitSize = 0.0f;
        this.starSizeLimit = 0.0f;
        // The default extinction is negative, so brightness falls as the argument rises.
        this.extinction = -0.18f;
        this.intensityScale = 0.0f;
        this.textScale = 0.0f;
        this.viewAngle = 0.0f;
        this.effectiveRange = 1.0d;
        this.observerDistance = 0.0d;
        this.observerElevation = 0.0f;
        this.brightnessOffset = 0.0f;
        // Caps setEffectiveRange and serves as the range whenever a fixed range is off.
        this.maxRange = 3000.0d;
        this.labelOffset = -0.2f;
        this.logZoomOffset = 0.0d;
        this.brightnessScale = 1.0f;
        this.starSize = 1.0f;
        this.magnitudeMode = false;
        this.autoScale = true;
        this.fixedScale = true;
        this.dimmedMode = false;
        this.zoomFraction = 1.0f;
        this.position = new float[2];
        this.viewVector = new Vector3();
        this.centerPoint = new PointF();
        this.fadeProgress = 0.0d;
        // A fixed range is on by default, so effectiveRange and brightnessExponent are used until
        // it is switched off.
        this.useFixedRange = true;
    }

    public double getFadeProgress() {
        return this.fadeProgress;
    }

    public float getViewAngle() {
        return this.viewAngle;
    }

    /**
     * True at the default distance of 0, and after setObserverDistance(..., false), which stores
     * 1e-6.
     */
    public boolean isObserverNear() {
        return this.observerDistance < 1.0d;
    }

    public boolean isFadeComplete() {
        return this.fadeProgress >= 1.0d;
    }

    /**
     * Re-applies the current angle so subclass overrides recompute derived values.
     */
    public void refresh() {
        setViewAngle(this.viewAngle);
    }

    public void setViewPosition(Vector3 vector3, PointF pointF, float f) {
        // The references are stored as given, so later changes to the caller's vector or point
        // reach this renderer.
        this.viewVector = vector3;
        this.centerPoint = pointF;
        this.zoomFactor = f;
        this.projector.setView(vector3, pointF, f);
        this.projectedScale = this.projector.computeScale(vector3);
    }

    public void setStarSizeFactor(Context context, float f) {
        // f·3 times the integer resource; for example, f 0.5 and a resource value of 2 give 3.
        this.starSize = f * 3.0f * context.getResources().getInteger(R.integer.StarSizeFactor);
    }

    public StarRenderer setMagnitudeMode(boolean magnitudeMode) {
        this.magnitudeMode = magnitudeMode;
        return this;
    }

    public void setScreenSize(int width, int height) {
        this.screenHeight = height;
        this.screenWidth = width;
    }

    public void setLogZoomOffset(double logZoomOffset) {
        this.logZoomOffset = logZoomOffset;
    }

    public void setEffectiveRange(double d) {
        // Clamped to [0.05, maxRange] before the 2^logZoomOffset factor, so a positive offset can
        // exceed maxRange; 5000 with offset 1 gives 3000·2 = 6000.
        this.effectiveRange = Math.min(Math.max(0.05d, d), this.maxRange) * Math.pow(2.0d, this.logZoomOffset);
        setViewAngle(this.viewAngle);
    }

    public void setPosition(float[] fArr) {
        float[] fArr2 = this.position;
        fArr2[0] = fArr[0];
        fArr2[1] = fArr[1];
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public void setLabelSpacing(float f) {
        // For example, f 0.5 gives zoomFraction ≈ 0.667 and labelOffset -0.225; f 1.5 makes
        // zoomFraction 0 and labelOffset infinite.
        this.zoomFraction = 1.0f - (f / 1.5f);
        this.labelOffset = (-0.15f) * (1.0f / this.zoomFraction);
        refresh();
    }

    public void setLimits(float f, float f2, float f3, float f4) {
        this.starSizeLimit = f;
        // The smallest of f, f2 and the value at which brightness reaches 0.626. In
        // DefaultStarRenderer the final setViewAngle call replaces limitSize with that last term
        // alone, computed from the refreshed intensity; getLimitSize still applies starSizeLimit.
        this.limitSize = Math.min(f, Math.min(f2, (float) (Math.log10(0.626d / this.intensityScale) / getExtinctionValue())));
        if (this.magnitudeMode) {
            // In magnitude mode f4 is shifted by -2 below 10 and by +2 from 10 up; otherwise it is
            // always shifted by -2.
            this.brightnessOffset = f4 < 10.0f ? f4 - 2.0f : 2.0f + f4;
        } else {
            this.brightnessOffset = f4 - 2.0f;
        }
        this.observerElevation = f4;
        setViewAngle(this.viewAngle);
    }

    public void resetRange() {
        this.effectiveRange = this.maxRange;
        setViewAngle(this.viewAngle);
    }

    public void setObserverDistance(double d, boolean z) {
        double d2;
        if (z) {
            this.observerDistance = d;
            // The exponent is (1e-6/d)^0.25: d 1e-2 gives 0.1, and d 1e-6 gives 1, the same as the
            // false branch.
            d2 = Math.pow(1.0E-6d / d, 0.25d);
        } else {
            this.observerDistance = 1.0E-6d;
            d2 = 1.0d;
        }
        this.brightnessExponent = d2;
    }

    public void setUseFixedRange(boolean useFixedRange) {
        this.useFixedRange = useFixedRange;
    }

    public void setBrightnessScale(float brightnessScale) {
        this.brightnessScale = brightnessScale;
    }

    public StarRenderer setFixedScale(boolean fixedScale) {
        this.fixedScale = fixedScale;
        return this;
    }

    public StarRenderer setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        return this;
    }

    public void setFadeProgress(double fadeProgress) {
        this.fadeProgress = fadeProgress;
    }

    public float computeStarAlpha(double d) {
        // The result is weight·range/2800, clamped to [0, 1]. Without a fixed range, d 0.5 and
        // maxRange 3000 give ≈ 0.536; with a fixed range it is further scaled by min(1,
        // 1e-6/distance²).
        return (float) Math.min(1.0d, Math.max(0.0d, (this.useFixedRange ? Math.min(1.0d, 1.0E-6d / (this.observerDistance * this.observerDistance)) * d * this.effectiveRange : Math.min(1.0d, 1.0E6d) * d * this.maxRange) / 2800.0d));
    }

    public void setViewAngle(float viewAngle) {
        // The base class only stores the angle; subclasses override this to recompute intensity
        // and limits.
        this.viewAngle = viewAngle;
    }

    public float getProjectedValue(float f, float f2) {
        return this.projector.getScaleAt(f, f2);
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public Vector3 getViewVector() {
        return this.viewVector;
    }

    public PointF getCenterPoint() {
        return this.centerPoint;
    }

    public double getEffectiveRange() {
        return this.effectiveRange;
    }

    public double getEffectiveRangeLimit() {
        // Picks the same range that DefaultStarRenderer uses for intensity.
        return this.useFixedRange ? this.effectiveRange : this.maxRange;
    }

    public float getLabelOffset() {
        return this.labelOffset;
    }

    public float[] getPosition() {
        return this.position;
    }

    public float getTextScale() {
        return this.textScale;
    }

    public void convertToSky(float f, float f2, float[] fArr) {
        this.projector.inverse(f, f2, fArr);
    }

    public float getBrightnessOffset() {
        return this.brightnessOffset;
    }

    public float getStarSizeLimit() {
        return this.starSizeLimit;
    }

    public float getObserverElevation() {
        return this.observerElevation;
    }

    public float getLimitSize() {
        // Always caps limitSize by starSizeLimit, whatever order the setters ran in.
        return Math.min(this.limitSize, this.starSizeLimit);
    }

    public double getObserverDistance() {
        return this.observerDistance;
    }

    public double getRangeFactor() {
        return this.useFixedRange ? this.observerDistance : 1.0E-6d;
    }

    public void convertFromScreen(float f, float f2, float[] fArr) {
        this.projector.forward(f, f2, fArr);
    }

    public void convertViewVector(Vector3 vector3, float[] fArr) {
        this.projector.forward(vector3.getLongitude(), vector3.getLatitude(), fArr);
    }

    public float getProjectedScale() {
        return this.projectedScale;
    }

    public float getProjectedDistance(double d, double d2) {
        return this.projector.angularDistance(d, d2);
    }

    public float getIntensityScale() {
        return this.intensityScale;
    }

    public double getExtinctionValue() {
        // Equals -0.18 at the defaults, scaled by the brightness slider value.
        return this.extinction * this.brightnessScale;
    }

    public double computeAngularDistance(double d, double d2, double d3) {
        // Zero within half of d3 of the centre, rising by 1 for every further half d3; for
        // example, 100 px away with d3 100 gives 2·100/100 − 1 = 1.
        return Math.max(0.0d, ((Math.sqrt(Math.pow(this.centerPoint.x - d, 2.0d) + Math.pow(this.centerPoint.y - d2, 2.0d)) * 2.0d) / d3) + (-1.0d));
    }

    public float getZoomFactor() {
        return this.zoomFactor;
    }

    /** Altitude (radians) of the sky point under the screen point (x, y). */
    public float getAltitudeAt(float x, float y) {
        // A new array is made on each call, so callers get separate results.
        float[] skyPoint = new float[2];
        convertToSky(x, y, skyPoint);
        return skyPoint[1];
    }

    /**
     * Roll of the projected view: projects the view centre and a point a little higher in altitude and measures
     * the screen angle of the step between them against the screen's "up".
     */
    public ViewRotation getRotation() {
        if (this.viewVector == null) {
            return new ViewRotation(0.0d);
        }
        float[] centre = new float[2];
        float[] above = new float[2];
        double longitude = this.viewVector.getLongitude();
        double latitude = this.viewVector.getLatitude();
        // Above 1.5 rad the step goes downward and is flipped afterwards, so it still points up in
        // altitude.
        double step = latitude > 1.5d ? -0.01d : 0.01d;
        this.projector.forward(longitude, latitude, centre);
        this.projector.forward(longitude, latitude + step, above);
        double dx = above[0] - centre[0];
        double dy = above[1] - centre[1];
        if (step < 0) {
            dx = -dx;
            dy = -dy;
        }
        // Identical projections give no direction, so the rotation is reported as zero.
        if (dx == 0.0d && dy == 0.0d) {
            return new ViewRotation(0.0d);
        }
        // Screen y grows downward, so a step straight up (dy < 0, dx 0) gives 0, and a step to the
        // right gives π/2.
        return new ViewRotation(Math.atan2(dx, -dy));
    }

    /**
     * The last zoom accepted by setZoom; it starts at 1 to match a radius that has not been
     * zoomed.
     */
    private float zoomLevel = 1.0f;

    /**
     * Sets the zoom of the view at once, before the next frame re-projects it: the projection radius is scaled by
     * the ratio of the new zoom to the last one set here (the sky state's zoom the caller sets beside it).
     */
    public void setZoom(float zoom) {
        // Zero or negative zooms are ignored, which keeps zoomLevel a valid divisor.
        if (zoom <= 0.0f) {
            return;
        }
        if (this.viewVector != null && this.centerPoint != null) {
            // For example, zoomFactor 300 at level 1 with zoom 2 gives 600; a later zoom of 4
            // gives 600·4/2 = 1200. Without a stored vector and centre, only the level is
            // recorded.
            setViewPosition(this.viewVector, this.centerPoint, this.zoomFactor * zoom / this.zoomLevel);
        }
        this.zoomLevel = zoom;
    }

    /** Sets the projection's view direction, screen centre and radius (the other views' names for it). */
    public void setProjection(Vector3 vector3, PointF pointF, float f) {
        setViewPosition(vector3, pointF, f);
    }

    public void setView(Vector3 vector3, PointF pointF, float f) {
        setViewPosition(vector3, pointF, f);
    }

    /** Distance on the screen of the projected point (longitude, latitude) from the view centre. */
    public float projectCoordinate(double d, double d2) {
        return getProjectedDistance(d, d2);
    }

    public float getScreenDistance(double d, double d2) {
        return getProjectedDistance(d, d2);
    }

    public float project(double d, double d2) {
        return getProjectedDistance(d, d2);
    }

    // --- added for skyview ---
    // the colour the sky background is painted in (SkyView from the atmosphere's SkyColors), and whether it was
    // worked out in the quick mode
    private int skyColor = 0xff000000;
    private boolean skyColorApproximate;

    public void setSkyColor(int color, boolean approximate) {
        skyColor = color;
        skyColorApproximate = approximate;
    }

    public int getSkyColor() {
        return skyColor;
    }

    public boolean isSkyColorApproximate() {
        return skyColorApproximate;
    }
    // --- end skyview ---
}
