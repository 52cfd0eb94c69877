package com.sollazo.mobileobservatoryfree;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

// Projects the sky objects of a SkyObjectBuffer onto the screen: each entry of the input allocation is
// (right ascension or azimuth, declination or altitude, magnitude, angle) in radians, each entry of the
// output (x, y, depth, radius) in pixels. Stereographic projection around the view direction, turned by the
// view rotation; an object fainter than the magnitude limit, or farther from the view centre than the horizon
// limit, gets radius 0. Computed on the CPU (the compiled RenderScript kernel is not part of the sources).
public class SkyRenderer {
    private final RenderScript renderScript;
    private float siderealTime;
    private float sinLatitude;
    private float cosLatitude = 1f;
    private float azimuth;
    private float sinViewAltitude;
    private float cosViewAltitude = 1f;
    private float sinRotation;
    private float cosRotation = 1f;
    private float zoom = 1f;
    private float radius;
    private float centerX;
    private float centerY;
    private int width;
    private int height;
    private float magnitudeLimit = 6f;
    private float starSize = 1f;
    private float extinction;
    private float horizonLimit = (float) Math.PI;
    private int selectedIndex = -1;

    public SkyRenderer(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    public void setSiderealTime(float siderealTime) {
        this.siderealTime = siderealTime;
    }

    public void setSinLatitude(float sinLatitude) {
        this.sinLatitude = sinLatitude;
    }

    public void setCosLatitude(float cosLatitude) {
        this.cosLatitude = cosLatitude;
    }

    // azimuth of the view centre
    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setSinViewAltitude(float sinViewAltitude) {
        this.sinViewAltitude = sinViewAltitude;
    }

    public void setCosViewAltitude(float cosViewAltitude) {
        this.cosViewAltitude = cosViewAltitude;
    }

    public void setSinRotation(float sinRotation) {
        this.sinRotation = sinRotation;
    }

    public void setCosRotation(float cosRotation) {
        this.cosRotation = cosRotation;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    // radius of the horizon circle in pixels, when the view shows it (0: the zoom sets the scale)
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMagnitudeLimit(float magnitudeLimit) {
        this.magnitudeLimit = magnitudeLimit;
    }

    public void setStarSize(float starSize) {
        this.starSize = starSize;
    }

    // magnitudes lost per air mass
    public void setExtinction(float extinction) {
        this.extinction = extinction;
    }

    // largest angle from the view centre that is drawn, in radians
    public void setHorizonLimit(float horizonLimit) {
        this.horizonLimit = horizonLimit;
    }

    // the selected object is drawn even when fainter than the limit
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void transformRaDecToXyr(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    // without the dimming by the air mass
    public void transformRaDecToXyrFast(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void transformAzAltToXyr(Allocation azAltMag, Allocation xyr) {
        transform(azAltMag, xyr, false, true);
    }

    private void transform(Allocation input, Allocation output, boolean equatorial, boolean withExtinction) {
        float[] in = new float[input.getBytesSize() / 4];
        input.copyTo(in);
        float[] out = new float[in.length];
        project(in, out, equatorial, withExtinction);
        output.copyFrom(out);
    }

    void project(float[] in, float[] out, boolean equatorial, boolean withExtinction) {
        float pixelsPerUnit = radius > 0 ? radius / 2f : zoom * Math.min(width, height) / 4f;
        double cosHorizonLimit = Math.cos(horizonLimit);
        for (int i = 0; i + 3 < in.length; i += 4) {
            double az = in[i];
            double alt = in[i + 1];
            if (equatorial) {
                // hour angle, then the horizontal coordinates (azimuth from north through east)
                double hourAngle = siderealTime - in[i];
                double sinDec = Math.sin(in[i + 1]);
                double cosDec = Math.cos(in[i + 1]);
                double sinAlt = sinLatitude * sinDec + cosLatitude * cosDec * Math.cos(hourAngle);
                alt = Math.asin(Math.max(-1.0, Math.min(1.0, sinAlt)));
                az = Math.atan2(-cosDec * Math.sin(hourAngle), sinDec * cosLatitude - cosDec * sinLatitude * Math.cos(hourAngle));
            }
            double sinAlt = Math.sin(alt);
            double cosAlt = Math.cos(alt);
            double dAz = az - azimuth;
            double cosC = sinViewAltitude * sinAlt + cosViewAltitude * cosAlt * Math.cos(dAz);
            double k = 2.0 / (1.0 + Math.max(cosC, -0.999999));
            double px = k * cosAlt * Math.sin(dAz);
            double py = k * (cosViewAltitude * sinAlt - sinViewAltitude * cosAlt * Math.cos(dAz));
            double rx = px * cosRotation - py * sinRotation;
            double ry = px * sinRotation + py * cosRotation;
            out[i] = (float) (centerX + rx * pixelsPerUnit);
            out[i + 1] = (float) (centerY - ry * pixelsPerUnit);
            out[i + 2] = (float) cosC;

            double magnitude = in[i + 2];
            if (withExtinction && sinAlt > 0)
                magnitude += extinction * (1.0 / Math.max(sinAlt, 0.035) - 1.0);
            boolean selected = (i / 4) == selectedIndex;
            if (cosC < cosHorizonLimit || (magnitude > magnitudeLimit && !selected)) {
                out[i + 3] = 0f;
            } else {
                out[i + 3] = (float) (starSize * (1.0 + Math.max(0.0, magnitudeLimit - magnitude) * 0.5));
            }
        }
    }

    // --- added for core ---
    // The kernels the sky buffers of celestial/ run: "full" ones dim by the air mass, "approximate"/"simple" ones
    // do not. Extended objects (deep-sky tables) take their drawn radius from a bound allocation of angular radii
    // (radians, one float per entry) when it is larger than the radius their magnitude gives.
    private Allocation angularRadius;
    private Allocation catalogAngularRadius;
    private Allocation colors;
    private int count = -1;
    private float magnitudeShift;
    private float bright = 1f, faint, contrast = 1f, transition, saturation = 1f, time, gamma = 1f;
    private float fieldOfView, fovNearLimit, fovFarLimit, centerRa, centerDec, aspectRatio = 1f;

    public void bindAngularRadius(Allocation angularRadius) {
        this.angularRadius = angularRadius;
    }

    public void bindCatalogAngularRadius(Allocation angularRadius) {
        this.catalogAngularRadius = angularRadius;
    }

    // star colours (ARGB per entry) for the star layer
    public void setColors(Allocation colors) {
        this.colors = colors;
    }

    // number of entries the star kernels process
    public void setCount(int count) {
        this.count = count;
    }

    public void projectAzAlt(Allocation azAltMag, Allocation xyr) {
        transformExtended(azAltMag, xyr, false, true, angularRadius);
    }

    public void projectPositionsApprox(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, false, angularRadius);
    }

    public void projectPositionsExact(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, true, angularRadius);
    }

    public void projectCatalog(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, true, catalogAngularRadius);
    }

    public void projectCatalogApprox(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, false, catalogAngularRadius);
    }

    public void projectSatellites(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void projectAzAltMag(Allocation azAltMag, Allocation xyr) {
        transform(azAltMag, xyr, false, true);
    }

    public void projectRaDecMag(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void projectRaDecMagOnGpu(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void projectRaDecMagOnCpu(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void transformWithRefraction(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void transformWithoutRefraction(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void forEachAzAltToXyr(Allocation azAltMag, Allocation xyr) {
        transform(azAltMag, xyr, false, true);
    }

    public void forEachRaDecToXyrScaled(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void forEachRaDecToXyr(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void forEachFull(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void forEachSimple(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    // stars: the first count entries
    public void recalculateAlternate(Allocation raDecMag, Allocation xyr) {
        transformCounted(raDecMag, xyr, true);
    }

    public void recalculate(Allocation raDecMag, Allocation xyr) {
        transformCounted(raDecMag, xyr, false);
    }

    public void transformAlternate(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void transform(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    private void transformCounted(Allocation input, Allocation output, boolean withExtinction) {
        float[] in = readShifted(input);
        float[] out = new float[in.length];
        output.copyTo(out);
        int n = count < 0 ? in.length : Math.min(in.length, count * 4);
        project(java.util.Arrays.copyOf(in, n), out, true, withExtinction);
        for (int i = n; i + 3 < out.length; i += 4)
            out[i + 3] = 0f;
        output.copyFrom(out);
    }

    private float[] readShifted(Allocation input) {
        float[] in = new float[input.getBytesSize() / 4];
        input.copyTo(in);
        for (int i = 2; i < in.length; i += 4)
            in[i] += magnitudeShift;
        return in;
    }

    private void transformExtended(Allocation input, Allocation output, boolean equatorial, boolean withExtinction,
                                   Allocation radii) {
        float[] in = readShifted(input);
        float[] out = new float[in.length];
        project(in, out, equatorial, withExtinction);
        if (radii != null && radii.getBytesSize() * 4 >= input.getBytesSize()) {
            float[] angular = new float[radii.getBytesSize() / 4];
            radii.copyTo(angular);
            float pixelsPerRadian = radius > 0 ? radius / 2f : zoom * Math.min(width, height) / 4f;
            for (int i = 0; i + 3 < out.length; i += 4)
                if (out[i + 3] > 0)
                    out[i + 3] = Math.max(out[i + 3], angular[i / 4] * pixelsPerRadian);
        }
        output.copyFrom(out);
    }

    // star shading parameters
    public void setBright(float bright) {
        this.bright = bright;
        this.starSize = bright;
    }

    public void setFaint(float faint) {
        this.faint = faint;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setTransition(float transition) {
        this.transition = transition;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    public void setFovDegrees(float fovDegrees) {
        this.fieldOfView = fovDegrees;
    }

    public void setFieldOfView(float fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public void setFovNearLimit(float fovNearLimit) {
        this.fovNearLimit = fovNearLimit;
    }

    public void setFovFarLimit(float fovFarLimit) {
        this.fovFarLimit = fovFarLimit;
    }

    public void setLimitingMagnitude(float limitingMagnitude) {
        this.magnitudeLimit = limitingMagnitude;
    }

    // added to every magnitude before the limit is applied
    public void setMagShift(float magShift) {
        this.magnitudeShift = magShift;
    }

    public void setMagnitudeOffset(float magnitudeOffset) {
        this.magnitudeShift = magnitudeOffset;
    }

    public void setCenterRa(float centerRa) {
        this.centerRa = centerRa;
    }

    public void setCenterDec(float centerDec) {
        this.centerDec = centerDec;
    }

    public void setRotation(float rotation) {
        this.sinRotation = (float) Math.sin(rotation);
        this.cosRotation = (float) Math.cos(rotation);
    }

    public void setScale(float scale) {
        this.zoom = scale;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setScreenWidth(float screenWidth) {
        this.width = (int) screenWidth;
    }

    public void setScreenHeight(float screenHeight) {
        this.height = (int) screenHeight;
    }
    // --- end core ---
}
