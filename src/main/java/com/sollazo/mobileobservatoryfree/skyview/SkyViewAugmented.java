/*
 * Draws the sky map as a layer over a live camera preview and ties two-finger pinch gestures to
 * the hardware camera zoom. The camera's resulting view angle is turned into the map's zoom
 * factor. setCamera caches the camera parameters that onSizeChanged uses to fit the view to the
 * preview aspect ratio, and that onTouchEvent uses for pinch zoom. setModel builds the projection,
 * overlays and textures. updateFrame2 then recomputes projection, alphas and layer geometry for a
 * frame, and drawFrame paints through drawLayers2 before advancing time. Label drawing shares a
 * per-frame set of reserved 50 px grid cells (visibleIds), whose row width comes from
 * onSizeChanged. The static preference methods write and read the augmented-mode flags and Telrad
 * radii in one fixed order.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.ProjectionHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.ScreenUnits;
import com.sollazo.mobileobservatoryfree.SkyState;
import com.sollazo.mobileobservatoryfree.TextFormat;
import com.sollazo.mobileobservatoryfree.draw.FieldOfViewOverlay;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.ViewAnimation;
import com.sollazo.mobileobservatoryfree.t0.AngleMath;
import com.sollazo.mobileobservatoryfree.t0.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.t0.CoordinateTransform;
import com.sollazo.mobileobservatoryfree.t0.ExtinctionModel;
import com.sollazo.mobileobservatoryfree.t0.MoonBody;
import com.sollazo.mobileobservatoryfree.t0.PlanetBody;
import com.sollazo.mobileobservatoryfree.t0.PlanetLayer;
import com.sollazo.mobileobservatoryfree.t0.SkyObjectRenderer;
import com.sollazo.mobileobservatoryfree.t0.SkyObjectState;
import com.sollazo.mobileobservatoryfree.u0.ColorTheme;
import com.sollazo.mobileobservatoryfree.u0.DisplaySettings;
import com.sollazo.mobileobservatoryfree.w0.RenderStateHolder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SkyViewAugmented extends SkyView {
    /**
     * Hardware camera whose zoom is driven by pinch gestures; assigned only by setCamera.
     */
    private Camera camera;

    /**
     * Parameters read once in setCamera and then changed in place: setZoom writes into this object
     * and camera.setParameters pushes it back; preview size and view angles are also read from it.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Zoom ratios indexed by camera zoom level, in hundredths as the Android Camera API reports
     * them, so 100 means 1x and 250 means 2.5x.
     */
    private List<Integer> zoomRatios;

    /**
     * Preference key for showing Telrad circles in this view; the default, save, restore and apply
     * code all use this one constant so they stay in step.
     */
    public static final String showTelradCirclesKey = OverlayPreferenceKeys.ShowTelradCirclesAugmented.getKey();

    /**
     * Only calls the SkyView constructor; the camera and the render model are attached later
     * through setCamera and setModel.
     */
    public SkyViewAugmented(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        hasDatePosition = false;
    }

    // Applies the camera zoom and returns the resulting field of view in degrees.
    private float isRefreshDue(int zoomLevel)
    {
        // Clamps the requested level to the range [0, getMaxZoom()] so setZoom always gets a valid
        // index; a pinch result of -1 becomes 0, and 45 with a maximum of 30 becomes 30.
        int clampedZoom = Math.max(0, Math.min(cameraParameters.getMaxZoom(), zoomLevel));
        // A failure to apply the parameters is only logged, so the returned angle is still
        // computed below from whatever zoom cameraParameters reports.
        try {
            // When the camera has no zoom support, the stored zoom is left unchanged and the
            // returned angle reflects that current level.
            if (cameraParameters.isZoomSupported()) {
                cameraParameters.setZoom(clampedZoom);
                camera.setParameters(cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Converts the ratio for the current level from hundredths into a magnification, e.g. 150
        // becomes 1.5.
        double zf = (zoomRatios.get(cameraParameters.getZoom()) / 100.0);
        // Each base view angle is divided by the magnification; with a 48° vertical angle, a 62°
        // horizontal angle and zf 2.0 this gives 24° and 31°.
        double d1 = (cameraParameters.getVerticalViewAngle() / zf);
        double d2 = (cameraParameters.getHorizontalViewAngle() / zf);
        // The wider of the two angles is returned, 31° in the example above, so the result covers
        // the whole preview.
        return (float) Math.max(d2, d1);
    }

    /**
     * Fills in first-run values: line and deep-sky flags on, art and Telrad circles off. The three
     * augmented Telrad radii copy the defaults of the plain Telrad keys.
     */
    public static void putDefaultPreferences(SharedPreferences.Editor editor)
    {
        editor.putBoolean("preferenceShowConstellationLinesAugumented", true);
        editor.putBoolean("preferenceShowConstellationArtsAugumented", false);
        editor.putBoolean("preferenceShowDeepSkyAugumented", true);
        editor.putBoolean(SkyViewAugmented.showTelradCirclesKey, false);
        editor.putFloat(SkyPreferenceKeys.TelradCircle1Augmented.getKey(), SkyPreferenceKeys.TelradCircle1.getDefaultValue());
        editor.putFloat(SkyPreferenceKeys.TelradCircle2Augmented.getKey(), SkyPreferenceKeys.TelradCircle2.getDefaultValue());
        editor.putFloat(SkyPreferenceKeys.TelradCircle3Augmented.getKey(), SkyPreferenceKeys.TelradCircle3.getDefaultValue());
    }

    /**
     * Reads fields in exactly the order writePreferences writes them: four booleans, then three
     * floats. Any change to one method must be mirrored in the other or later fields will be read
     * misaligned.
     */
    public static void restorePreferences(ObjectInputStream inputStream, SharedPreferences.Editor editor, int fileFormatVersion, int numObjectsToSkip) throws IOException {
        editor.putBoolean("preferenceShowConstellationLinesAugumented", inputStream.readBoolean());
        editor.putBoolean("preferenceShowConstellationArtsAugumented", inputStream.readBoolean());
        editor.putBoolean("preferenceShowDeepSkyAugumented", inputStream.readBoolean());
        editor.putBoolean(SkyViewAugmented.showTelradCirclesKey, inputStream.readBoolean());
        // Streams at format version 2 or lower carry no Telrad radii, so nothing more is read and
        // the editor keeps whatever radii it already holds.
        if(fileFormatVersion > 2)
        {
            editor.putFloat(SkyPreferenceKeys.TelradCircle1Augmented.getKey(), inputStream.readFloat());
            editor.putFloat(SkyPreferenceKeys.TelradCircle2Augmented.getKey(), inputStream.readFloat());
            editor.putFloat(SkyPreferenceKeys.TelradCircle3Augmented.getKey(), inputStream.readFloat());
        }
    }

    /**
     * Always writes all seven fields, which matches the version > 2 layout on read. Missing
     * booleans fall back to the same defaults that putDefaultPreferences uses.
     */
    public static void writePreferences(ObjectOutputStream outputStream, SharedPreferences preferences) throws IOException {
        outputStream.writeBoolean(preferences.getBoolean("preferenceShowConstellationLinesAugumented", true));
        outputStream.writeBoolean(preferences.getBoolean("preferenceShowConstellationArtsAugumented", false));
        outputStream.writeBoolean(preferences.getBoolean("preferenceShowDeepSkyAugumented", true));
        outputStream.writeBoolean(preferences.getBoolean(SkyViewAugmented.showTelradCirclesKey, false));
        outputStream.writeFloat(SkyPreferenceKeys.TelradCircle1Augmented.getValue(preferences));
        outputStream.writeFloat(SkyPreferenceKeys.TelradCircle2Augmented.getValue(preferences));
        outputStream.writeFloat(SkyPreferenceKeys.TelradCircle3Augmented.getValue(preferences));
    }

    /**
     * Recomputes the alpha of every overlay paint from the projection's sky brightness, luminance,
     * exposure and zoom scale; returns early while no projection exists, i.e. before setModel.
     */
    @Override
    void updateAlphas() {
        if (projection == null)
            return;

        float skyBrightness = projection.getSkyBrightness(2d);
        double solutionDistance = projection.getSkyLuminance();
        double exposureValue = projection.getExposure();

        // Clamped to [0,1]: min(1, 1e-7 / luminance) times exposure / 10. With luminance 1e-6 and
        // exposure 20 this is 0.1 × 2 = 0.2, so labelEffect below becomes 0.4.
        double opticalDepth = Math.min(1.0, Math.max(0,
                Math.min(1, 1e-7 / solutionDistance) * exposureValue / 10.0));
        double labelEffect = opticalDepth * 2.0;
        // Stays 1 up to a zoom scale of 4, then falls as 4 / zoomScale, e.g. 0.5 at zoom scale 8.
        double gridEffect = Math.min(1.0f, 4.0f / projection.getZoomScale());

        // Art alpha scales linearly with labelEffect and with the square of gridEffect: a
        // preference of 200 with 0.4 and 0.5 gives 200 × 0.4 × 0.25 = 20.
        int brightness = (int) (SkyPreferenceKeys.ConstellationArtsBrightness.getValue(preferences) * Math.pow(labelEffect, 1.0) * Math.pow(gridEffect, 2.0));
        constellationRenderer.setAlpha(clampInt(brightness, 0, 255));

        // Kept unclamped in the field; each use below clamps it to 0–255.
        lineAlpha = (int) (SkyPreferenceKeys.ConstellationLinesAlpha.getValue(preferences) * Math.pow(labelEffect, 1.0));
        hoverIndex = (int) (SkyPreferenceKeys.LabelsAlpha.getValue(preferences) * Math.pow(labelEffect, 1.0));
        // The compound multiply truncates back to int. The zoom-scale factor is held to [0.6,1],
        // so zooming out lowers label alpha to no less than 60 %, e.g. 100 becomes 60.
        hoverIndex *= clampFloat(projection.getZoomScale(), 0.6f, 1.0f);

        constellationTextPaint.setAlpha(clampInt(hoverIndex, 0, 255));
        eclipticPaint.setAlpha(clampInt(lineAlpha, 0, 255));
        celestialPaint.setAlpha(clampInt(lineAlpha, 0, 255));
        gridPaint.setAlpha(clampInt(lineAlpha, 0, 255));
        // Raising sky brightness to the power 0.3 softens the fade: a brightness of 0.1 still
        // keeps about half the alpha.
        constellationPaint.setAlpha(clampInt((int) ((2.0f * SkyPreferenceKeys.LabelsAlpha.getValue(preferences)) * Math.pow(skyBrightness, 0.3)), 0, 255));
        circlePaint.setAlpha(clampInt((int) ((2.0f * SkyPreferenceKeys.LabelsAlpha.getValue(preferences)) * Math.pow(skyBrightness, 0.3)), 0, 255));
        planetPaint.setAlpha(clampInt((int) (skyBrightness * 200.0f), 0, 255));
        axisPaint.setAlpha(clampInt((int) ((2.0f * SkyPreferenceKeys.LabelsAlpha.getValue(preferences)) * skyBrightness), 0, 255));
        haloPaint.setAlpha(clampInt((int) ((2.0f * SkyPreferenceKeys.LabelsAlpha.getValue(preferences)) * skyBrightness), 0, 255));

        // The label paint used for sun, moon and planet names always stays fully opaque.
        labelPaint2.setAlpha(255);
        constellationArtPaint.setAlpha(clampInt((int) (skyBrightness * 250.0f), 0, 255));
        // detailLevel takes the same value as the constellation art paint alpha on the line above.
        detailLevel = clampInt((int) (skyBrightness * 250.0f), 0, 255);
        artPaint.setAlpha(clampInt((int) ((SkyPreferenceKeys.LabelsAlpha.getValue(preferences) * 1) * skyBrightness), 0, 255));
        borderPaint.setAlpha(clampInt((int) (120.0f * skyBrightness), 0, 255));
    }

    /**
     * The key argument is the preference that changed; an empty key means apply everything, and
     * most conditional blocks below also run for it. A null key or a missing viewController makes
     * the call do nothing.
     */
    @Override
    public void applyPreferences(SharedPreferences sharedPreferences, String str) {
        if (str == null || viewController == null) {
            return;
        }
        // Maps the time-step index 0–3 to factors 1, 10, 100 and 1000; any other stored value
        // leaves timeScale as it was.
        switch (sharedPreferences.getInt(TimeSliderView.timeStepKey, 0)) {
            case 0:
                timeScale = 1.0f;
                break;
            case 1:
                timeScale = 10.0f;
                break;
            case 2:
                timeScale = 100.0f;
                break;
            case 3:
                timeScale = 1000.0f;
                break;
        }
        this.displayPrefs = DisplaySettings.get(context);
        this.atmosphereEnabled2 = ColorTheme.isEnabled(context);

        // Several fields carry preferences other than their names suggest: showStars goes with
        // skyData.horizontalGrid, showPlanets with the equatorial grid, showDeepSky with the
        // ecliptic and showAzimuth with the galactic plane in updateFrame2 and drawLayers2.
        this.showStars = sharedPreferences.getBoolean("preferenceShowHorizontalGrid", false);
        this.showPlanets = sharedPreferences.getBoolean("preferenceShowEquatorialGrid", false);
        this.showDeepSky = sharedPreferences.getBoolean("preferenceShowEcliptic", true);
        this.showHorizon = true;
        this.showGrid = false;
        this.showCelestialEquator = sharedPreferences.getBoolean("preferenceShowCelestialEquator", true);
        this.showEcliptic = sharedPreferences.getBoolean("preferenceShowMilkyWay", true);
        this.showAzimuth = sharedPreferences.getBoolean("preferenceShowGalacticPlane", false);
        this.showAltitude = sharedPreferences.getBoolean("preferenceShowStarLabels", true);
        this.showMeteorShowers = sharedPreferences.getBoolean("preferenceShowMeteorShowers", true);
        this.showDetails = sharedPreferences.getBoolean("preferenceShowMeteorShowerLabels", false);
        // Deep-sky visibility here reads the augmented-specific key, not the general one.
        this.showClusters = sharedPreferences.getBoolean("preferenceShowDeepSkyAugumented", true);
        // Integer.parseInt throws NumberFormatException if the stored string is not numeric, which
        // aborts the rest of this method.
        deepSkyLabelMode = Integer.parseInt(sharedPreferences.getString("preferenceSetDeepSkyLabels", "2"));
        boolean showMinorPlanets = sharedPreferences.getBoolean("preferenceShowMinorPlanets", false);
        // redLight holds the previous minor-planet flag; comparing it before the assignment on the
        // next statement is what detects a change, so the brightest list is reloaded only when the
        // setting flips.
        if (this.redLight != showMinorPlanets) {
            getBrightestMinorPlanets();
        }
        this.redLight = showMinorPlanets;
        this.invertView = sharedPreferences.getBoolean("preferenceShowMinorPlanetLabels", true);
        boolean showComets = sharedPreferences.getBoolean("preferenceShowComets", false);
        // Same change detection for comets, with followTarget holding the previous value.
        if (this.followTarget != showComets) {
            getBrightestComets();
        }
        this.followTarget = showComets;
        Integer.parseInt(sharedPreferences.getString("preferenceSetCometLabels", "2"));
        // Fixed at 2; drawMoon draws the moon label only when gridColumns equals 2.
        this.gridColumns = 2;
        setConstellationLabels(Integer.parseInt(sharedPreferences.getString("preferenceShowConstellationLabels", "2")));
        // mirrorX holds the constellation-line flag; updateFrame2 passes it to setLineLayer and
        // drawLayers2 uses it to draw and highlight constellation lines.
        this.mirrorX = sharedPreferences.getBoolean("preferenceShowConstellationLinesAugumented", true);
        this.showConstellationArts = sharedPreferences.getBoolean("preferenceShowConstellationArtsAugumented", false);
        boolean z11 = false;
        this.extraBrightnessBoost = z11;
        setShowLandscape(true);
        this.clockActive = false;
        // showHints copies atmosphereVisible. drawStar uses it to pick an extinction-corrected
        // magnitude, and updateFrame2 passes it to horizonAngle.setExtinctionEnabled.
        this.showHints = this.atmosphereVisible;
        // With fixedMoonSize true, drawMoon and drawSun size the disc from its true angular size,
        // without the defaultFov × density minimum.
        this.fixedMoonSize = true;
        this.fastRenderMode = false;
        this.showHorizon2 = false;
        this.deepSkyMagnitudeLimit = Integer.parseInt(sharedPreferences.getString("preferenceMagnitudeLimitDeepSky", "16"));
        this.showLabels = true;
        float absoluteStarSize = SkyPreferenceKeys.AbsoluteStarSize.getValue(sharedPreferences);
        float relativeStarSize = SkyPreferenceKeys.RelativeStarSize.getValue(sharedPreferences);
        float lightPollution = SkyPreferenceKeys.LightPollution.getValue(sharedPreferences);
        float hazeBrightness = SkyPreferenceKeys.HazeBrightness.getValue(sharedPreferences);
        float starFieldDepth = SkyPreferenceKeys.StarFieldDepth.getValue(sharedPreferences);
        // Elevation is set on the observer first and then read back for both atmosphere objects,
        // so all three agree; the whole step is skipped while no observer is attached.
        ObserverLocation observerLocation = this.observer;
        if (observerLocation != null) {
            observerLocation.setElevation(SkyPreferenceKeys.ObserverElevation.getValue(sharedPreferences));
            this.atmosphereModel.setElevation(this.observer.getElevation());
            this.atmosphereRenderer2.setElevation(this.observer.getElevation());
        }
        // Telrad radii come from the augmented keys, so this view keeps its own circle sizes apart
        // from the normal sky view.
        this.crosshair.setTelradCircles(SkyPreferenceKeys.TelradCircle1Augmented.getValue(sharedPreferences), SkyPreferenceKeys.TelradCircle2Augmented.getValue(sharedPreferences), SkyPreferenceKeys.TelradCircle3Augmented.getValue(sharedPreferences));
        this.crosshair.setTelradVisible(sharedPreferences.getBoolean(SkyViewAugmented.showTelradCirclesKey, false));
        // When the quick popup is disabled a pending hide is cancelled; otherwise a refresh is
        // scheduled.
        this.isRunning = sharedPreferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
        if (!this.isRunning) {
            cancelPendingHide();
        } else {
            scheduleRefresh();
        }
        // The stored light pollution value is divided by 10 before use, e.g. 5 becomes 0.5; the
        // model, the second renderer and the projection all get the same scaled value.
        this.atmosphereModel.setLightPollution(lightPollution / 10.0f);
        this.atmosphereModel.setHazeBrightness(hazeBrightness);
        this.atmosphereRenderer2.setLightPollution(lightPollution / 10.0f);
        this.atmosphereRenderer2.setHazeBrightness(hazeBrightness);
        // Before setModel the projection is null, so star size, background and landscape are
        // skipped, but label sizes and star labels below are still refreshed.
        if (this.projection != null) {
            this.projection.setAbsoluteStarSize(this.context, absoluteStarSize);
            this.projection.setRelativeStarSize(relativeStarSize);
            this.projection.setLightPollution(lightPollution / 10.0f);
            this.projection.setStarFieldDepth(starFieldDepth);
            this.projection.setBackgroundLevel((double) 0.0f);
            // recalculate runs after every star parameter is set, and orientation is then
            // re-applied from the view controller's pitch, heading and roll.
            this.projection.recalculate();
            this.projection.setOrientation(viewController.getPitch(), viewController.getHeading(), viewController.getRoll());
            // The sky background is reset only on a full refresh or when its own key changed.
            if (str.length() == 0 || str.equals(SkyDisplayPreferences.getSkyBackgroundPreference(this.context).getKey())) {
                setSkyBackground((SkyBackground) SkyDisplayPreferences.getSkyBackgroundPreference(this.context).getValue(sharedPreferences));
            }
            if (this.milkyWayRenderer != null) {
                this.milkyWayRenderer.setBrightness(SkyPreferenceKeys.MilkyWayBrightness.getValue(sharedPreferences));
            }
            if (str.length() == 0 || str.equals(SkyDisplayPreferences.getLandscapePreference(this.context).getKey())) {
                // Always uses the augmented landscape, whatever value the landscape preference
                // holds.
                setLandscape(LandscapeType.LandscapeAugumented);
            }
        }
        // Label sizes are recomputed only for a full refresh or one of the three label-size keys;
        // unlike the other checks, these compare keys case-insensitively.
        if (str.length() == 0 || str.equalsIgnoreCase(SkyPreferenceKeys.LabelSizeDirections.getKey())
                || str.equalsIgnoreCase(SkyPreferenceKeys.LabelSizeObjects.getKey())
                || str.equalsIgnoreCase(SkyPreferenceKeys.LabelSizeConstellations.getKey())) {
            updateLabelSizes();
        }
        // Star labels are refreshed on every call, whichever key changed.
        refreshStarLabels();
        // setObserver is re-run only for keys that affect sky or horizon appearance (light
        // pollution, elevation, background, landscape, haze) or for a full refresh.
        if (str.length() == 0 || str.equals(SkyPreferenceKeys.LightPollution.getKey())
                || str.equals(SkyPreferenceKeys.ObserverElevation.getKey())
                || str.equals(SkyDisplayPreferences.getSkyBackgroundPreference(this.context).getKey())
                || str.equals(SkyDisplayPreferences.getLandscapePreference(this.context).getKey())
                || str.equals(SkyPreferenceKeys.HazeBrightness.getKey())) {
            setObserver(this.observer);
        }
    }

    /**
     * Nothing is drawn while horizonAngle is active. Otherwise the planet's marker position is
     * always updated, and its disc data and label are produced only when it is on screen.
     */
    @Override
    protected void drawPlanet(Canvas canvas, int planetIndex) {
        if (!this.horizonAngle.isActive()) {
            PlanetBody planetBody = (PlanetBody) this.skyData.solarSystem.getBody(planetIndex);
            int index = planetBody.getIndex();
            planetBody.setSelected(false);
            // Angular diameter in arcseconds divided by 3600 gives degrees, then radians: 40" →
            // 0.0111° → about 1.94e-4 rad.
            this.angularSizes[index] = (float) Math.toRadians(((double) planetBody.getAngularDiameter()) / 3600.0d);
            float x = this.skyData.solarSystem.getScreenX(planetIndex);
            float y = this.skyData.solarSystem.getScreenY(planetIndex);
            planetBody.getMarker().setPosition(x, y);
            if (this.skyData.solarSystem.isOnScreen(planetIndex)) {
                // centerX2 is the projection's pixels per radian (set in onSizeChanged), so at
                // 5000 px/rad the 40" planet above spans about 0.97 px.
                this.lastScale = this.centerX2 * this.angularSizes[index];
                float magnitude = planetBody.getMagnitude();
                this.labelState.set("", planetBody.getIndex(), this.skyData.solarSystem.getRightAscension(planetIndex), this.skyData.solarSystem.getDeclination(planetIndex), this.skyData.solarSystem.getAzimuth(planetIndex), this.skyData.solarSystem.getAltitude(planetIndex), magnitude, planetBody.getPhase(), null);
                planetBody.getMarker().setMagnitude(magnitude);

                ColorFilter lightingColorFilter = null;
                // brightnessLimit is the horizon altitude in radians set in updateFrame2. A filter
                // is built only above it, and drawStar ignores calls whose filter is null, so
                // planets below the horizon get no intensity update.
                if (this.skyData.solarSystem.getAltitude(planetIndex) > this.brightnessLimit)
                    lightingColorFilter = new LightingColorFilter(Color.WHITE, 0);
                // Passed with half the disc size as radius, a scale of 50 and an exponent of 1,
                // which feed drawStar's faintness test.
                drawStar(canvas, this.labelState, index, x, y, this.lastScale / 2.0f, lightingColorFilter, 50.0d, 1.0d);
                if (!this.showLabels || this.skyData.solarSystem.getLabelHidden()[index]) {
                    return;
                }
                // The label sits (lastScale + 25) / 1.5 px from the centre and uses a text size 30
                // below textSize.
                LabelDrawer.drawLabel(canvas, x, y, (this.lastScale + 25.0f) / 1.5f, planetBody.getName(this.context), this.textSize + -30.0f, this.labelPaint2);
            }
        }
    }

    /**
     * Draws only the label of a deep-sky object, and only while the colour theme reported by
     * ColorTheme is enabled. Screen data is packed four floats per object, with x at index*4, y at
     * +1 and radius at +2, so object 5 uses entries 20, 21 and 22.
     */
    @Override
    protected void drawDeepSky(Canvas canvas, int index, boolean highlighted, boolean showLabel, float size, Paint paint) {
        if (this.atmosphereEnabled2) {
            float radius = this.skyData.deepSkyObjects.getScreenData()[(index * 4) + 2];
            if (showLabel && !this.skyData.deepSkyObjects.getLabelHidden()[index] && this.skyData.deepSkyObjects.getLabels()[index] != null) {
                LabelDrawer.drawScaledLabel(canvas, this.skyData.deepSkyObjects.getScreenData()[index * 4], this.skyData.deepSkyObjects.getScreenData()[(index * 4) + 1], radius, this.skyData.deepSkyObjects.getLabels()[index], 0.0f, paint, this.scaleY);
            }
        }
    }

    /**
     * Draws nothing on the canvas. For an object at or above the horizon altitude with a non-null
     * filter, it stores a clamped intensity in matrixValues[index].
     */
    @Override
    protected void drawStar(Canvas canvas, SkyObjectState starArray, int index, float x, float y, float radius, ColorFilter colorFilter, double scale, double exponent) {
        if (!(starArray.getAltitude() < this.brightnessLimit) && colorFilter != null) {
            float magnitude;
            if (this.showHints) {
                // With showHints on, the magnitude is corrected for atmospheric extinction at the
                // object's altitude using the projection's coefficient.
                magnitude = ExtinctionModel.correctMagnitude(starArray.getAltitude(), starArray.getMagnitude(), this.projection.getExtinctionCoefficient());
            } else {
                magnitude = starArray.getMagnitude();
            }
            // Intensity is the projection's value divided by 20 and capped at 1 just below.
            float intensity = this.projection.getStarIntensity(magnitude) / 20.0f;
            if (intensity > 1.0f) {
                intensity = 1.0f;
            }
            // Too faint to be drawn
            if ((int) (Math.pow(11.0f * intensity / radius, exponent) * scale) < 10) {
                // Worked case with scale 50 and exponent 1: intensity 1 and radius 5 give 11 / 5 ×
                // 50 = 110, which is kept; intensity 0.05 gives 5.5 → 5 < 10 and returns here,
                // leaving matrixValues[index] unchanged from before.
                return;
            }
            // matrixValues is written only for objects that pass every test; this method never
            // resets an entry.
            this.matrixValues[index] = intensity;
        }
    }

    /**
     * Labels a satellite only if its fourth packed screen value reaches 100 × brightnessScale².
     * drawFrame sets brightnessScale to 1 each frame, so the threshold is 100.
     */
    @Override
    protected void drawSatelliteLabel(Canvas canvas, ArtificialSatelliteList list, int index, boolean showLabel, float size, Paint paint) {
        float f11 = list.getScreenData()[(index * 4) + 3];
        float f12 = this.brightnessScale;
        if (f11 >= 100.0f * f12 * f12) {
            float radius = list.getScreenData()[(index * 4) + 2];
            float x = list.getScreenData()[(index * 4)];
            float y = list.getScreenData()[(index * 4) + 1];

            // Only one label per 50 px grid cell
            int cell = (int) (x / 50.0f) + (selectedCount * (int) (y / 50.0f));
            // Cell index = column + selectedCount × row over 50 px cells. With selectedCount 21 (a
            // 1080 px width), x = 260 and y = 130 give 5 + 21 × 2 = 47. The first label to claim a
            // cell wins.
            if (showLabel && !list.getLabelHidden()[index] && list.labelEnabled[index]) {
                if (!this.visibleIds.contains(Integer.valueOf(cell))) {
                    LabelDrawer.drawScaledLabel(canvas, x, y, radius, list.getLabels()[index], this.brightness, paint, this.scaleY);
                    this.visibleIds.add(Integer.valueOf(cell));
                } else {
                    // A later label falling in an already claimed cell is not drawn and is marked
                    // as skipped in the list.
                    list.markLabelSkipped(index);
                }
            }
        }
    }

    @Override
    public void setActive(boolean active, boolean immediate) {
        super.setActive(active, immediate);
    }

    @Override
    public void updateFrame2() {
        // Frame rate comes from the milliseconds since the previous frame, e.g. 25 ms gives 40
        // fps; a zero interval makes the float division infinite and the int cast yields
        // Integer.MAX_VALUE.
        this.fps = (int) (1000.0f / ((float) (System.currentTimeMillis() - this.lastFrameTime)));
        this.lastFrameTime = System.currentTimeMillis();
        // While the view is unlocked and invertColors is set, the tracked object is updated and
        // the view is recentred on its right ascension and declination, computed into gridTexture.
        if (!this.viewController.isLocked()) {
            if (this.viewController.getTrackedObject() != null && this.invertColors) {
                this.viewController.getTrackedObject().update(this.observer);
                CoordinateTransform.computeViewCenter(this.centerRightAscension, this.observer, this.viewController.getTrackedObject().getCoordinates().getRightAscension(), this.viewController.getTrackedObject().getCoordinates().getDeclination(), this.gridTexture, this.skyData.getEphemeris());
                this.viewController.setViewCenter(this.gridTexture);
            }
            this.viewController.update();
            ViewAnimation animation = this.animator2;
            // Without a running animation, rotation and textSize are reset to 0 every frame.
            if (animation == null || !animation.isRunning()) {
                this.viewController.setRotation(0.0f);
                this.textSize = 0.0f;
            }
        }
        this.frameReady = true;
        // Landscape height in degrees becomes the horizon altitude in radians, shared with
        // drawPlanet and drawStar as brightnessLimit.
        this.brightnessLimit = (float) Math.toRadians(this.landscapeHeight);
        this.horizonAngle.setHorizonAltitude(this.brightnessLimit);
        // angularStep is -4° in radians divided by the zoom, so it shrinks as the view zooms in.
        this.angularStep = (float) Math.toRadians(-4.0d) / this.viewController.getZoom();
        // Projection scale = altitude (0.45 × the longer screen side from onSizeChanged) ×
        // baseScale × zoom.
        this.projection.updateView(this.viewController.getCenter(), this.centerPoint, this.altitude * this.baseScale * this.viewController.getZoom());
        setConstantFactorsRenderScript(this.skyData.starScript);
        // Solar-system index 1 is the moon and 0 the sun, the same indices drawMoon and drawSun
        // use.
        this.moonAngularScale = this.projection.getAngularScale((double) this.skyData.solarSystem.getAzimuth(1), (double) this.skyData.solarSystem.getAltitude(1));
        this.sunAngularScale = this.projection.getAngularScale((double) this.skyData.solarSystem.getAzimuth(0), (double) this.skyData.solarSystem.getAltitude(0));
        // The base constellation label size is bounded below by 20 % of itself and above by
        // zoomScale times itself, so at zoomScale 0.5 labels are half size and at zoomScale 1 or
        // more they stay at the base size.
        float labelSize = clampFloat(ScreenUnits.scaleDimension(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), ScreenUnits.scaleDimension(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, this.projection.getZoomScale() * ScreenUnits.scaleDimension(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)));
        this.constellationTextPaint.setTextSize(labelSize);
        this.celestialPaint.setTextSize(labelSize);
        this.gridPaint.setTextSize(labelSize);
        setStarArrayRenderParameters(this.skyData.starScript);
        this.horizonAngle.setExtinctionEnabled(this.showHints);
        // Geometry of each landscape layer is updated before its colours; landscapeLayer follows
        // atmosphereVisible and landscapeRenderer follows dragging.
        if (this.atmosphereVisible) {
            this.landscapeLayer.updateGeometry();
        }
        if (this.dragging) {
            this.landscapeRenderer.updateGeometry();
        }
        if (this.atmosphereVisible) {
            this.landscapeLayer.updateColors();
        }
        if (this.dragging) {
            this.landscapeRenderer.updateColors();
        }
        // Without atmosphere the projection's sky colours are reset instead of recomputed.
        if (this.atmosphereVisible) {
            updateSkyColors();
        } else {
            this.projection.resetSkyColors();
        }
        updateAlphas();
        // The projection is published through ProjectionHolder before any layer below is updated.
        ProjectionHolder.setCurrent(this.projection);
        setStarLayer(this.skyData.stars);
        updateDeepSkyObjects();
        updateComets();
        clearSelection();
        updateArtificialSatellites();
        updateSolarSystem();
        // The flags pair with layers as noted in applyPreferences: showPlanets with the equatorial
        // grid, showStars with the horizontal grid, showDeepSky with the ecliptic; the horizon is
        // always on.
        setGridLayer(this.skyData.equatorialGrid, this.showPlanets);
        resetComaTrail(this.skyData.horizontalGrid, this.showStars);
        setGridLayer(this.skyData.ecliptic, this.showDeepSky);
        setGridLayer(this.skyData.celestialEquator, this.showCelestialEquator);
        resetPathTrail(this.skyData.horizon, true);
        // These layers are skipped while dragging unless the projection is high quality;
        // drawLayers2 uses the same condition, so they are drawn only in frames where they were
        // updated.
        if (this.projection.isHighQuality() || !this.dragging) {
            this.constellationRenderer.update(this.projection);
            updateMeteorShowers();
            setGridLayer(this.skyData.galacticPlane, this.showAzimuth);
            setLineLayer(this.skyData.constellationLines, this.mirrorX);
            setTextLayer(this.skyData.constellationLabels, this.constellationLabelMode != 0);
        }
        // Closes the star layer's update after every other layer has been refreshed for this
        // frame.
        this.skyData.stars.finishUpdate();
        resetViewState();
        // The field-of-view overlay's target follows the selected object's screen position and
        // size while an object is tracked.
        if (this.viewController.getTrackedObject() != null && this.celestialObject != null) {
            this.drawContext.setTarget(this.celestialObject.getScreenX(this.selectedIndex), this.celestialObject.getScreenY(this.selectedIndex), this.celestialObject.getSize(this.selectedIndex));
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        // Fit the view to the aspect ratio of the camera preview
        try {
            Camera.Size pSize = cameraParameters.getPreviewSize();
            // Portrait case: the preview aspect is normalised to at least 1. A 1080×2160 view
            // (ratio 2.0) with a 1920×1080 preview (aspect 1.778 ≤ 2.0) keeps width 1080 and gets
            // height 1920.
            if(height > width) {
                float scaleRequired = ((float) height) / ((float) width);
                float previewAspectRatio = ((float) pSize.height) / ((float) pSize.width);
                if(previewAspectRatio < 1) previewAspectRatio = 1 / previewAspectRatio;

                if(previewAspectRatio <= scaleRequired) {
                    screenWidth = width;
                    screenHeight = (int) ((float) width * previewAspectRatio);
                } else {
                    screenHeight = height;
                    screenWidth = (int) ((float) height / previewAspectRatio);
                }
            } else {
                // Landscape case: a 2160×1080 view (ratio 2.0) with aspect 1.778 < 2.0 keeps
                // height 1080 and gets width 1920.
                float scaleRequired = ((float) width) / ((float) height);
                float previewAspectRatio = ((float) pSize.height) / ((float) pSize.width);
                if(previewAspectRatio < 1) previewAspectRatio = 1 / previewAspectRatio;

                if(previewAspectRatio >= scaleRequired) {
                    screenWidth = width;
                    screenHeight = (int) ((float)width / previewAspectRatio);
                } else {
                    screenHeight = height;
                    screenWidth = (int) ((float)height * previewAspectRatio);
                }
            }
        } catch(Exception ex) {
            // Any exception, including one raised while no camera has been set, falls back to
            // using the full view size.
            screenWidth = width;
            screenHeight = height;
        }

        // Number of 50 px label cells per row, used to turn cell coordinates into one index in
        // drawSatelliteLabel and drawLayers2.
        selectedCount = (int) ((float) screenWidth / 50f);
        int minDimension = Math.min(screenHeight, screenWidth);
        int maxDimension = Math.max(screenHeight, screenWidth);
        // Ratio of diagonal to width: 1920×1080 gives sqrt(1 + 0.5625²) ≈ 1.147.
        this.diagonalScale = (float) Math.sqrt(1.0d + Math.pow(((float) screenHeight) / ((float) screenWidth), 2.0d));
        this.centerY = ((float) screenHeight) / 2.0f;
        this.centerX = ((float) screenWidth) / 2.0f;
        this.drawContext.setViewSize(screenWidth, screenHeight);
        this.projection.setScreenSize(screenWidth, screenHeight);
        this.crosshair.setCenter(this.centerX, this.centerY);
        // Base projection radius, 0.45 × the longer side, e.g. 864 px for 1920.
        this.altitude = ((float) maxDimension) * 0.45f;
        this.skyLoader.setScreenSize(screenWidth, screenHeight);
        this.centerPoint.set(this.centerX, this.centerY);
        this.rectA.setSize(this.context, screenWidth, screenHeight, this.centerX, this.centerY);
        this.glowRenderer.setSize(this.context, screenWidth, screenHeight, this.centerX, this.centerY);
        getLocalVisibleRect(this.boundsRect);
        // The projection is updated for the new size before getFOV and getPixelsPerRadian are
        // read, so both reflect the new dimensions.
        this.projection.updateView(this.viewController.getCenter(), this.centerPoint, this.altitude * this.baseScale * this.viewController.getZoom());
        this.viewController.setFieldOfView(getFOV());
        this.centerX2 = this.projection.getPixelsPerRadian();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, since all paths return true. touchMode is 1 after one finger
        // goes down, 2 during a pinch and 0 when no gesture is active.
        hideLabelsLater();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                colorPalette.onTouchDown(event.getX(), event.getY());
                // mapTexture and mirrorXYZ keep the touch-down position; ACTION_UP later selects
                // the object at this point.
                this.mapTexture = event.getX();
                this.mirrorXYZ = event.getY();
                this.touchMode = 1;
                this.lastTouchX = this.mapTexture;
                this.lastTouchY = this.mirrorXYZ;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!colorPalette.isMoveAllowed()) {
                    return true;
                }
                if (this.touchMode == 0) {
                    return true;
                }
                // Pinch zoom is driven only when the camera supports zoom and the fingers are more
                // than 10 px apart.
                if (this.touchMode == 2 && cameraParameters.isZoomSupported()) {
                    float newTouchDistance = pointerDistance(event);

                    if (newTouchDistance > 10.0f) {
                        // New zoom = (start + 1) × (distance ratio)² − 1: starting at level 3,
                        // doubling the spread gives 4 × 4 − 1 = 15, and halving it gives 4 × 0.25
                        // − 1 = 0.
                        double scale = (this.pinchStartZoom + 1.0f) * Math.pow(newTouchDistance / this.pinchStartDistance, 2);
                        int newZoom = ((int) scale) - 1;

                        colorPalette.onMove(event.getX() - this.lastTouchX, event.getY() - this.lastTouchY);

                        // Divides 127 by the field of view returned after applying the camera
                        // zoom; a 63.5° field gives 2.0, and this value becomes the map's zoom
                        // factor.
                        float screenSizeRatio = 127 / isRefreshDue(newZoom);

                        // The last touch point is reset to the touch-down position after each
                        // pinch step.
                        this.lastTouchX = this.mapTexture;
                        this.lastTouchY = this.mirrorXYZ;

                        viewController.setZoomFactor(screenSizeRatio, true, false, true);
                        return true;
                    }
                }

                if (this.viewController.isLocked()) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger ends the pinch; later moves return early on touchMode 0
                // until a new ACTION_DOWN.
                this.touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                // Selection only happens for a short tap that is not a long press, with
                // invertColors off and no drag in progress. Sky positions are recomputed first so
                // selectAt hits current screen coordinates.
                if (!colorPalette.isLongPress() && colorPalette.isTap() && !this.invertColors && !this.dragInProgress) {
                    cancelPendingHide();

                    computeSkyPositions();
                    skyLoader.selectAt(this.mapTexture, this.mirrorXYZ, this.centerX2, false, false);
                    scheduleRefresh();

                    this.touchMode = 0;
                }

                // Gesture state is reset on every ACTION_UP, whether or not a selection was made.
                colorPalette.reset();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Without camera zoom support a pinch never starts and touchMode keeps its
                // previous value.
                if (!cameraParameters.isZoomSupported()) {
                    return true;
                }

                this.pinchStartDistance = pointerDistance(event);
                this.touchMode = 2;
                // The camera zoom level at the start of the pinch is the base for the calculation
                // in ACTION_MOVE.
                this.pinchStartZoom = cameraParameters.getZoom();
                hasFocus = true;
                if (this.pinchStartDistance > 10.0f) {
                    setMidpoint(this.pinchMidpoint, event);
                }
                break;
        }

        return true;
    }

    @Override
    protected void drawMoon(Canvas canvas) {
        PlanetLayer moon = this.skyData.solarSystem.getMoon();
        moon.setSelected(false);
        float x = this.skyData.solarSystem.getScreenX(1);
        float y = this.skyData.solarSystem.getScreenY(1);
        moon.getMarker().setPosition(x, y);
        if (this.skyData.solarSystem.isOnScreen(1)) {
            this.matrixValues[1] = 1.0f;
            // Apparent diameter depends on the moon's altitude and is converted from arcseconds to
            // radians.
            this.angularSizes[1] = (float) Math.toRadians(moon.getApparentDiameter(this.skyData.solarSystem.getAltitude(1)) / 3600.0d);
            // With fixedMoonSize false the disc is at least defaultFov × density px; drawFrame
            // sets defaultFov to 10 each frame.
            this.lastScale = this.fixedMoonSize ? this.angularSizes[1] * this.centerX2 : Math.max(this.defaultFov * this.density, this.angularSizes[1] * this.centerX2);
            if (this.showLabels && !this.skyData.solarSystem.getLabelHidden()[1] && this.gridColumns == 2) {
                LabelDrawer.drawLabel(canvas, x, y, this.lastScale / 2.0f, moon.getName(this.context), this.textSize + -30.0f, this.labelPaint2);
            }
        }
    }

    /**
     * A null canvas draws nothing. Each frame pins defaultFov to 10, brightnessScale to 1 and
     * azimuth to 0 before the layers, and the optional image layer is painted on top.
     */
    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        this.defaultFov = 10.0f;
        this.brightnessScale = 1.0f;
        this.azimuth = 0.0f;
        drawLayers2(canvas);
        SkyImageLayer layer = this.imageLayer;
        if (layer != null) {
            layer.draw(canvas);
        }
        // Time advances only once updateFrame2 has prepared a frame; frameReady is never cleared
        // here.
        if (this.frameReady) {
            this.observer.update();
            this.viewController.getTimeState();
            this.viewController.updateTime();
            this.viewController.applyTime();
            this.viewController.getZoom();
        }
    }

    /**
     * Must run before a second finger touches the view, since ACTION_POINTER_DOWN reads
     * cameraParameters directly. Parameters and zoom ratios are read once here.
     */
    public void setCamera(Camera cam) {
        camera = cam;
        cameraParameters = cam.getParameters();
        zoomRatios = cameraParameters.getZoomRatios();
    }

    @Override
    public void setModel(RenderStateHolder renderStateHolder) {
        // The model and its observer come first because SkyState, the projection, the object
        // renderer and the overlays are all built from them.
        this.viewController = renderStateHolder;
        this.observer = renderStateHolder.getObserver();

        this.skyData = SkyState.getInstance(this.context, this.observer);
        this.displayPrefs = DisplaySettings.get(this.context);
        this.atmosphereEnabled2 = ColorTheme.isEnabled(this.context);
        reload();
        this.projection = new SkyProjection(this.context, renderStateHolder);
        this.animator = SkyAnimator.getInstance();
        // brightness = min(10, 8 − zoom^0.35): zoom 1 gives 7 and zoom 100 gives about 2.99. It is
        // passed as the brightness argument when satellite labels are drawn.
        this.brightness = (float) Math.min(10.0d, (-Math.pow(renderStateHolder.getZoom(), 0.35d)) + 8.0d);
        this.skyLoader = new SkyObjectRenderer(this.context, 5.0f * SkyView.displayScale, renderStateHolder);
        this.skyLoader.setEnabled(true);
        FieldOfViewOverlay fieldOfViewOverlay = new FieldOfViewOverlay(this.context, 0.3f, 1.0f, 45.0f, this.circlePaint, renderStateHolder);
        fieldOfViewOverlay.setListener(this);
        this.drawContext = fieldOfViewOverlay;
        // An existing popup is rewired to this view and given the cache state and any cached
        // bitmap.
        if (this.celestialPopup != null) {
            this.celestialPopup.setListeners(this, this).setFragmentManager(this.fragmentManager);
            this.celestialPopup.setCacheReady(this.cacheReady);
            if (this.cachedBitmap != null) {
                this.celestialPopup.setBitmap(this.cachedBitmap);
            }
        }
        this.horizonAngle = new HorizonOverlay(this.context, renderStateHolder);
        this.projection.setZoom(renderStateHolder.getZoom());
        this.projection.setOrientation(renderStateHolder.getPitch(), renderStateHolder.getHeading(), renderStateHolder.getRoll());
        this.projection.updateView(renderStateHolder.getCenter(), this.centerPoint, this.altitude * this.baseScale * renderStateHolder.getZoom());
        // Each texture is loaded before its renderer is initialised, because the init calls read
        // the loaded bitmap.
        this.skyData.getConstellationArtTexture().load(this.context, R.drawable.constellation_arts_alpha);
        this.constellationRenderer.init(this.skyData.getConstellationArtTexture().getBitmap(), 64, 32, 1, 0.999f, 1.525f, this.skyData.renderScript, this.skyData.starScript);
        this.constellationRenderer.setAlpha(255);
        this.atmosphereModel.setResolution(16, 8);
        this.atmosphereRenderer2.setResolution(16, 8);
        this.landscapeLayer.init(this.context, R.drawable.skydome16, 64, 68, 0, 0.5f, 0.0f, this.atmosphereModel, this.skyData.renderScript, this.skyData.starScript);
        this.skyData.getCloudTexture().load(this.context, R.drawable.cloud_layer3);
        this.clockOverlay.init(this.skyData.getCloudTexture().getBitmap(), 64, 32, 0, 1.0f, 0.0f, this.atmosphereRenderer2, this.skyData.renderScript, this.skyData.starScript);
        // Records the zoom the model had when it was attached.
        this.manualOffset = renderStateHolder.getZoom();
    }

    @Override
    protected void drawSun(Canvas canvas) {
        MoonBody sun = this.skyData.solarSystem.getSun();
        sun.setSelected(false);
        int index = sun.getIndex();
        this.angularSizes[index] = (float) Math.toRadians(sun.getAngularDiameter() / 3600.0d);
        this.lastScale = this.fixedMoonSize ? this.angularSizes[index] * this.centerX2 : Math.max(this.defaultFov * this.density, this.angularSizes[index] * this.centerX2);
        float x = this.skyData.solarSystem.getScreenX(0);
        float y = this.skyData.solarSystem.getScreenY(0);
        sun.getMarker().setPosition(x, y);
        if (this.skyData.solarSystem.isOnScreen(0)) {
            // Full intensity is recorded for the sun whenever it is on screen, even if its label
            // is hidden.
            this.matrixValues[0] = 1.0f;
            if (!this.showLabels || this.skyData.solarSystem.getLabelHidden()[0]) {
                return;
            }
            LabelDrawer.drawLabel(canvas, x, y, this.lastScale / 2.0f, sun.getName(this.context), this.textSize + -30.0f, this.labelPaint2);
        }
    }

    @Override
    protected void drawLayers2(Canvas canvas) {
        // Reserved label cells are cleared first, so each frame starts with a free grid for
        // drawSatelliteLabel.
        visibleIds.clear();

        if (!horizonAngle.isActive()) {
            // Constellation art is drawn first, so every later layer paints over it; it follows
            // the same skip-while-dragging rule as updateFrame2.
            if (!horizonAngle.isActive() && (projection.isHighQuality() || !dragging)) {
                constellationRenderer.draw(canvas, showConstellationArts, projection);
            }

            drawLabelAlongLine(canvas, skyData.horizon, context.getResources().getString(R.string.Horizon), true, textPaint, true);
            drawLabelAlongLine(canvas, skyData.ecliptic, context.getResources().getString(R.string.Ecliptic), showDeepSky, starPaint, true);
            drawLabelAlongLine(canvas, skyData.celestialEquator, context.getResources().getString(R.string.CelestialEquator), showCelestialEquator, dashPaint, true);
            // The equatorial grid is shown according to showPlanets, as set in applyPreferences.
            drawCelestialLines(canvas, skyData.equatorialGrid, skyData.equatorialGridLabels, context.getResources().getString(R.string.EmptyString), showPlanets, gridLinePaint);

            if (projection.isHighQuality() || !dragging) {
                drawLabelAlongLine(canvas, skyData.galacticPlane, context.getResources().getString(R.string.GalacticPlane), showAzimuth, galacticPaint, true);
            }

            if (projection.isHighQuality() || !dragging) {
                drawLines(canvas, skyData.constellationLabels, this.showLabels && this.constellationLabelMode != 0, this.constellationTextPaint);
                drawLines(canvas, skyData.constellationLines, this.mirrorX, this.eclipticPaint);

                // When lines are shown and the info popup is open, the selected constellation's
                // lines and label are redrawn with the highlight paint.
                if (mirrorX && selectedName != null && celestialPopup != null && celestialPopup.isShowing()) {
                    drawLinesForName(canvas, selectedName, skyData.constellationLines, true, celestialPaint);
                    drawLinesForName(canvas, selectedName, skyData.constellationLabels, true, celestialPaint);
                }
            }

            // Reserve the grid cell of the selected object so no label is drawn over it
            if (celestialPopup != null && celestialPopup.isShowing() && celestialObject != null && selectedIndex < celestialObject.getCount()) {
                int cell = (int) (celestialObject.getScreenX(selectedIndex) / 50.0f) + (selectedCount * (int) (celestialObject.getScreenY(selectedIndex) / 50.0f));

                // Claimed before stars and satellites are drawn, so drawSatelliteLabel finds this
                // cell taken and skips any label there.
                visibleIds.add(cell);
            }


            drawStars(canvas, skyData.stars);

            if (projection.isHighQuality() || !dragging) {
                this.drawDeepSkyObjects(canvas);
                this.drawGrid(canvas);
                this.drawOverlay(canvas);
                this.drawAllObjects(canvas);
            }
        } else if (!showStars) {
            drawAngleLabels(canvas);
        }

        // Horizontal grid labels are drawn according to showStars, in either mode.
        this.drawGridLabels(canvas, this.skyData.horizontalGrid, this.skyData.horizontalGridLabels, this.context.getResources().getString(R.string.EmptyString), this.showStars, this.textSizePaint);
        this.horizonAngle.draw(canvas, projection);
        this.drawLayers(canvas);

        if (!this.horizonAngle.isActive() && (this.projection.isHighQuality() || !this.dragging)) {
            // Satellites are drawn after the reserved cells and the other layers, so their labels
            // yield to cells already claimed.
            this.drawArtificialSatellites(canvas);
        }

        this.drawSelectedObject2(canvas);

        if (this.celestialPopup != null && this.celestialPopup.isShowing() && this.celestialObject != null && this.selectedIndex < this.celestialObject.getCount()) {
            // The popup is anchored to the selected object's current screen position and size.
            this.celestialPopup.draw(canvas, this.celestialObject.getScreenX(this.selectedIndex), this.celestialObject.getScreenY(this.selectedIndex), this.celestialObject.getSize(this.selectedIndex), 0.0f, this.textSize);
        }

        this.drawLabels(canvas);
        this.drawAnnotations(canvas);
        this.drawCompass(canvas);

        // The crosshair draws last among the overlays, using the centre coordinates, time state
        // and pixels per radian.
        this.crosshair.draw(canvas, this.centerRightAscension, this.observer, this.viewController.getTimeState(), this.projection, SkyView.displayScale, this.centerX2, this.viewController.getZoom());

        // Frame rate text is centred at the top of the fitted screen area.
        canvas.drawText(Integer.toString(this.fps) + "fps", this.screenWidth / 2, 20, this.fillPaintCenter);

        // Exposure divided by 400 is shown in seconds with one decimal above 0.5, otherwise as a
        // reciprocal: exposure 4 gives 0.01 and "1/100s".
        double time = this.projection.getExposure() / 400.0;
        canvas.drawText(time > 0.5 ? TextFormat.formatNumber(time, 1, "s")
                : "1/" + Integer.toString((int) (1.0 / time)) + "s", this.screenWidth / 2, 20 + this.fillPaintCenter.getTextSize(), this.fillPaintCenter);
        // The constant is 180/π, so the centre's angular move in radians becomes degrees, and
        // times fps it becomes degrees per second: 0.01 rad at 30 fps is about 17.2°/s.
        this.elapsedTime = AngleMath.angularDistance(this.viewController.getCenter(), this.previousCenter) * 57.29577951308232 * this.fps;
        // The centre is stored so the next frame can measure how far the view moved.
        this.previousCenter = this.viewController.getCenter().copy();
    }
}
