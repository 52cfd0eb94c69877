/*
 * A sky chart for an event dialog that fixes most display settings rather than reading them, and
 * keeps the chart at the time held in observer while the model's clock runs on. The expected call
 * order is setHighlightsVisible, then setup (attachState, applyPreference with an empty key,
 * markDirty), then centerOn to turn to the event's place; startView re-centres after resuming. On
 * each frame updateFrame2 projects stars, bodies and layers, and drawFrame then paints them
 * through drawScene, with a StarMarkerRenderer outlining the selected object.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectBuffer;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.ViewAnimator;

public class SkyViewEventsDialog extends SkyView {
    /**
     * Set through setHighlightsVisible; applyPreference and updateHighlights copy it into both the
     * landscape flag and the atmosphere flag.
     */
    private boolean landscapeAndAtmosphere;

    public SkyViewEventsDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.isBusy = false;
    }

    @Override
    public void attachState(DatePositionModel datePositionModel, DatePosition datePosition) {
        super.attachState(datePositionModel, datePosition);
        // Replaces the horizonRenderer chosen by super with a marker drawn in red paint. drawScene
        // draws it at the selected object, and updateFrame2 aims it there.
        StarMarkerRenderer starMarkerRenderer = new StarMarkerRenderer(this.context, 0.5f, 0.5f, 45.0f, this.redPaint, datePositionModel);
        starMarkerRenderer.withLabelStyle(this);
        this.horizonRenderer = starMarkerRenderer;
    }

    /**
     * A null canvas draws nothing. The canvas is cleared to opaque black, and the base factors are
     * reset on every frame before the scene is drawn.
     */
    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(-16777216);
        this.horizonRenderer.setSmall(false);
        this.baseFactor = 10.0f;
        this.baseSize = 1.0f;
        this.zoomFactor = 0.0f;
        drawScene(canvas);
        if (this.drawTrails) {
            this.observer.copy();
            this.skyState.synchronizeTime();
            this.skyState.updateDirection();
            this.skyState.updateCenter();
            this.skyState.getZoomLevel();
        }
    }

    @Override
    protected void updateFrame() {
        // The flag is cleared before updating, so a request raised during the update is still seen
        // on the next call.
        if (!this.timeUpdatePending) {
            return;
        }
        this.timeUpdatePending = false;
        System.currentTimeMillis();
        this.lastFrameTime = System.currentTimeMillis();
        updateFrame3();
        onRefresh();
    }

    /**
     * Takes effect at the next applyPreference call and on every frame through updateHighlights.
     * Returns this so it can be chained before setup.
     */
    public SkyViewEventsDialog setHighlightsVisible(boolean landscapeAndAtmosphere) {
        this.landscapeAndAtmosphere = landscapeAndAtmosphere;
        return this;
    }

    @Override
    public void onBodySelected(CelestialObject celestialObject) {
        // Works from the sky state's selected object. Exceptions from the update are printed so
        // that the timer or gesture step still runs.
        this.isScrolling = false;
        if (this.skyState.getSelectedObject() != null) {
            this.skyRenderer.reset();
        }
        try {
            updateSelectedObject(this.skyState.getSelectedObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an object selected the timer is cancelled; otherwise the gesture is finished.
        if (this.skyState.getSelectedObject() != null) {
            cancelTimer();
        } else {
            finishGesture();
        }
    }

    @Override
    protected void drawScene(Canvas canvas) {
        // Occupied screen cells are rebuilt on every frame.
        this.drawnCells.clear();
        // While the controller is active, only grid labels are drawn (when the grid is off); the
        // controller, layers and markers below are drawn in either case.
        if (!this.controller.isActive()) {
            if (this.projection.isObserverNear() || !this.isLoaded) {
                this.gridRenderer.drawIfVisible(canvas, true, this.projection);
            }
            if (!this.controller.isActive() && (this.projection.isObserverNear() || !this.isLoaded)) {
                this.constellationArt.drawIfVisible(canvas, this.isDragging, this.projection);
            }
            drawCurvedText(canvas, this.dataSource.eclipticArray, this.context.getResources().getString(R.string.Ecliptic), true, this.eclipticPaint, true);
            if (!this.hideDuringMotion || this.projection.isObserverNear() || !this.isLoaded) {
                drawLabels(canvas, this.dataSource.constellationNamesArray, this.showLabels && this.constellationLabels != 0, this.bluePaint);
                drawLinePairs(canvas, this.dataSource.constellationLinesArray, this.drawStars, this.deepBluePaint);
            }
            SkyObjectBuffer skyObjectBuffer = this.objectList;
            // The selected object's cell is recorded before star labels are drawn. Its index is
            // column + indexOffset·row on a 50 px grid; for example, x 130, y 260 and indexOffset
            // 20 give 2 + 20·5 = 102.
            if (skyObjectBuffer != null && this.selectedIndex < skyObjectBuffer.size()) {
                // Screen cell (50 px grid) occupied by the selected object
                this.drawnCells.add(((int) (this.objectList.getXyrX(this.selectedIndex) / 50.0f)) + (this.indexOffset * ((int) (this.objectList.getXyrY(this.selectedIndex) / 50.0f))));
            }
            drawStarLabels(canvas, this.dataSource.starArray);
            // This uses the same gate as the projection step in updateFrame2, so only bodies that
            // were projected this frame are drawn.
            if (this.projection.isObserverNear() || !this.isLoaded) {
                drawMeteorShowers(canvas);
                drawMinorBodies(canvas);
                drawDeepSky(canvas);
                drawArtificialSatellites(canvas);
                drawAll(canvas);
            }
        } else if (!this.showGrid) {
            drawGridLabels(canvas);
        }
        this.controller.draw(canvas, this.projection);
        drawLayers(canvas);
        if (!this.controller.isActive() && (this.projection.isObserverNear() || !this.isLoaded)) {
            drawLabels(canvas);
        }
        drawSelectedObjects(canvas);
        if (this.skyState.getTrackedObjects().size() > 0) {
            drawObjectList(canvas);
        }
        this.planetRenderer.draw(canvas, this.isLoaded);
        // The colour filter is applied before the landscape is drawn, so it affects this frame.
        if (this.showLandscape) {
            this.projector.applyColorFilter(this.projection, true);
        }
        this.projector.draw(canvas, this.showLandscape);
        drawCompass(canvas);
        this.glowRenderer.drawGlow(canvas);
        this.moonHalo.drawGlow(canvas);
        SkyObjectBuffer skyObjectBuffer2 = this.objectList;
        // The marker is drawn only when selectedIndex lies inside objectList, using the object's
        // projected x, y and radius.
        if (skyObjectBuffer2 != null && this.selectedIndex < skyObjectBuffer2.size()) {
            StarMarkerRenderer starMarkerRenderer = this.horizonRenderer;
            float[] fArr = {this.objectList.getXyrX(this.selectedIndex), this.objectList.getXyrY(this.selectedIndex)};
            float xyrRadius = this.objectList.getXyrRadius(this.selectedIndex);
            starMarkerRenderer.drawStar(canvas, fArr, xyrRadius, this.skyState.getSelectedObject(), 0.0f, null, this.fovAngle, this.scaleX, this.scaleY);
        }
        drawHorizon(canvas);
        this.lastPosition = this.skyState.getViewDirection().copy();
    }

    @Override
    public void updateFrame2() {
        // The frame rate is 1000 divided by the milliseconds since the last call; 25 ms gives 40.
        // An interval of 0 ms gives Infinity, which the int cast turns into Integer.MAX_VALUE.
        this.frameRate = (int) (1000.0f / (System.currentTimeMillis() - this.lastFrameRateTime));
        this.lastFrameRateTime = System.currentTimeMillis();
        if (!this.skyState.isActive()) {
            // While the user is scrolling with an object selected, the object's position is
            // recomputed for the event's observer and the camera moves to it.
            if (this.skyState.getSelectedObject() != null && this.isScrolling) {
                this.skyState.getSelectedObject().prepare(this.observer);
                AstroMath.computePosition(this.observer, this.skyState.getSelectedObject().getPosition(this.observer).getRightAscension(), this.skyState.getSelectedObject().getPosition(this.observer).getDeclination(), this.targetCamera, this.dataSource.getEphemerisSource());
                this.skyState.moveTo(this.targetCamera);
            }
            this.skyState.stopAnimation();
            ViewAnimator layoutState = this.animator;
            // Rotation and field angle are reset only when no layout animation is running.
            if (layoutState == null || !layoutState.isRunning()) {
                this.skyState.setRotation(0.0f);
                this.fovAngle = 0.0f;
            }
        }
        this.drawTrails = true;
        this.brightnessThreshold = (float) Math.toRadians(this.horizonCutoff);
        // -4° in radians divided by the zoom level; at zoom 2 this is about -0.0349.
        this.slewOffset = (float) Math.toRadians(-4.0d) / this.skyState.getZoomLevel();
        this.controller.onScale(this.brightnessThreshold);
        // The projection radius grows linearly with the zoom level.
        this.projection.setViewPosition(this.skyState.getViewDirection(), this.center, this.baseRadius * this.scale * this.skyState.getZoomLevel());
        setConstantFactorsRenderScript(this.dataSource.saturationScript);
        this.eclipticY = this.projection.getProjectedDistance(this.dataSource.solarSystemArray.getAz(1), this.dataSource.solarSystemArray.getAlt(1));
        this.meridianX = this.projection.getProjectedDistance(this.dataSource.solarSystemArray.getAz(0), this.dataSource.solarSystemArray.getAlt(0));
        // The same scaled constellation label size L is passed three times to clampFloat, as L,
        // 0.2·L and viewAngle·L. The three text paints then share the result.
        float textSize = clampFloat(LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)),
                LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f,
                this.projection.getViewAngle() * LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)));
        this.bluePaint.setTextSize(textSize);
        this.labelPaint.setTextSize(textSize);
        this.textPaint.setTextSize(textSize);
        setStarArrayRenderParameters(this.dataSource.saturationScript);
        this.planetRenderer.drawBackground();
        if (this.showLandscape) {
            this.projector.renderLayer();
        }
        this.planetRenderer.readBackBuffers();
        if (this.showLandscape) {
            this.projector.copyVertexBuffers();
        }
        updateProjection();
        updateAlphas();
        this.gridRenderer.renderProjected();
        // Stars are always projected; other bodies are projected only when the observer is near or
        // data is not yet loaded, matching drawScene.
        projectStars(this.dataSource.starArray);
        if (this.projection.isObserverNear() || !this.isLoaded) {
            DeepSkyDrawObject.setProjection(this.projection);
            projectPlanets();
            projectComets();
            projectAsteroids();
            projectDeepSky();
            projectSatellites();
        }
        // Layer flags pair as follows: the equatorial grid with showConstellations, the horizontal
        // grid with showGrid, and the horizon array with showPlanets. applyPreference sets
        // showPlanets to false.
        dimLabelLayer(this.dataSource.equatorialGridArray, this.showConstellations);
        dimGridLayer(this.dataSource.horizontalGridArray, this.showGrid);
        dimLabelLayer(this.dataSource.eclipticArray, this.showEcliptic);
        dimLabelLayer(this.dataSource.skyObjectBuffer9, this.showMeridian);
        dimLabelLayer(this.dataSource.celestialEquatorArray, this.showEquator);
        dimLabelLayer(this.dataSource.horizonArray, this.showPlanets);
        if (this.projection.isObserverNear() || !this.isLoaded) {
            projectMeteorShowers();
        }
        if (this.projection.isObserverNear() || !this.isLoaded) {
            this.constellationArt.applyDimming(this.projection);
            dimLabelLayer(this.dataSource.galacticPlaneArray, this.horizonFlag);
            drawOverlayItem(this.dataSource.constellationLinesArray, this.drawStars);
            drawOverlay(this.dataSource.constellationNamesArray, this.constellationLabels != 0);
        }
        this.gridRenderer.applyBrightness(this.projection);
        this.dataSource.starArray.copyResult();
        this.controller.refreshTrack(this.fadeEnabled);
        this.planetRenderer.finish();
        // Runs on every frame, so landscape and atmosphere always follow setHighlightsVisible,
        // whatever other code set.
        updateHighlights();
        if (this.skyState.getSelectedObject() != null) {
            SkyObjectBuffer skyObjectBuffer = this.objectList;
            // The marker is aimed only while selectedIndex is inside objectList.
            if (skyObjectBuffer != null && this.selectedIndex < skyObjectBuffer.size()) {
                this.horizonRenderer.setTarget(this.objectList.getXyrX(this.selectedIndex), this.objectList.getXyrY(this.selectedIndex), this.objectList.getXyrRadius(this.selectedIndex));
            }
        }
        if (this.skyState.getTrackedObjects().size() > 0) {
            projectObjectList();
        }
    }

    /**
     * Ignores preference callbacks; settings arrive only through applyPreference, as in setup's
     * call.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
    }

    /**
     * An empty key means apply everything, and every key-specific branch below also runs for it.
     * Nothing happens for a null key or while skyState is null.
     */
    @Override
    public void applyPreference(SharedPreferences preferences, String key) {
        if (key == null || this.skyState == null) {
            return;
        }
        // Speed indices 0 to 3 give scales of 1, 10, 100 and 1000; any other stored index leaves
        // animationScale unchanged.
        switch (preferences.getInt(TimeSliderView.PREFERENCE_KEY_SPEED, 0)) {
            case 0:
                this.animationScale = 1.0f;
                break;
            case 1:
                this.animationScale = 10.0f;
                break;
            case 2:
                this.animationScale = 100.0f;
                break;
            case 3:
                this.animationScale = 1000.0f;
                break;
        }
        this.minorPlanetsEnabled = MinorPlanetCatalog.isEnabled(this.context);
        this.drawEnabled = MinorPlanetCatalog.isDrawingEnabled(this.context);
        this.featureEnabled = FeatureAccess.isUnlocked(this.context);
        this.showGrid = preferences.getBoolean("preferenceShowHorizontalGrid", false);
        this.showConstellations = preferences.getBoolean("preferenceShowEquatorialGrid", false);
        this.showEcliptic = true;
        this.showPlanets = false;
        this.showMeridian = false;
        this.showCatalog = true;
        this.horizonFlag = preferences.getBoolean("preferenceShowGalacticPlane", false);
        this.labelsEnabled = true;
        this.isRotating = preferences.getBoolean("preferenceShowMeteorShowers", true);
        this.isScaled = preferences.getBoolean("preferenceShowMeteorShowerLabels", false);
        this.showEquator2 = true;
        setBrightestFlags(true, true);
        this.showMinorPlanetLabels = true;
        this.labelMode = 1;
        this.gridStyle = 2;
        setConstellationLabels(2);
        this.drawStars = true;
        this.isDragging = false;
        this.fastMode = false;
        // Both use the setHighlightsVisible flag, so that flag must be set before setup calls this
        // method.
        setShowLandscape(this.landscapeAndAtmosphere);
        setShowAtmosphere(this.landscapeAndAtmosphere);
        this.isReady = false;
        this.fadeEnabled = this.isLoaded;
        this.sunMoonTrueSize = false;
        this.nightMode = preferences.getBoolean("preferenceShowMoonFlare", true);
        this.refractionFlag = preferences.getBoolean("preferenceShowSunFlare", true);
        this.alwaysShowFaintDeepSky = false;
        this.fieldOfView2 = 20.0f;
        this.fullReload = true;
        this.labelsEnabled = true;
        this.lastAngle = 15.0f;
        // hideDuringMotion follows isLoaded and is passed on below to setUseFixedRange.
        if (!this.isLoaded) {
            this.hideDuringMotion = false;
        } else {
            this.hideDuringMotion = true;
        }
        this.drawPlanets = false;
        this.invertLabels = false;
        this.showLabels = true;
        float dimension = PreferenceSlider.AbsoluteStarSize.getValue(preferences);
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.AbsoluteStarSizeFactor, typedValue, true);
        // Absolute star size times the dimension factor; setStarSizeFactor receives half of this
        // value.
        float f = dimension * typedValue.getFloat();
        float dimension2 = PreferenceSlider.RelativeStarSize.getValue(preferences);
        float dimension3 = PreferenceSlider.LightPollution.getValue(preferences);
        float dimension4 = PreferenceSlider.HazeBrightness.getValue(preferences);
        float dimension5 = PreferenceSlider.StarFieldDepth.getValue(preferences);
        this.observerElevation = PreferenceSlider.ObserverElevation.getValue(preferences);
        this.colorCalculator.setElevation(this.observerElevation);
        this.cloudTexture.setElevation(this.observerElevation);
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        this.hudRenderer.setTelradSize(Integer.parseInt(preferences.getString("preferenceTelradSize", "0")));
        this.hudRenderer.setVisible(false);
        this.hasOrbit = preferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
        // With the quick popup off the timer is cancelled; otherwise the gesture is finished.
        if (!this.hasOrbit) {
            cancelTimer();
        } else {
            finishGesture();
        }
        // The light-pollution slider is divided by 10 before use; a value of 5 gives 0.5. The same
        // quotient is used as label spacing below.
        this.colorCalculator.setHaze(dimension3 / 10.0f);
        this.colorCalculator.setTurbidity(dimension4);
        this.cloudTexture.setHaze(dimension3 / 10.0f);
        this.cloudTexture.setTurbidity(dimension4);
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        // Without a projection, renderer settings, background, landscape and satellite reloads are
        // skipped, but text sizes and refreshSky still run.
        StarRenderer starRenderer = this.projection;
        if (starRenderer != null) {
            starRenderer.adjustScale(1.0f, 1.0f);
            this.projection.setMagnitudeMode(this.alwaysShowFaintDeepSky);
            this.projection.setStarSizeFactor(this.context, 0.5f * f);
            this.projection.setBrightnessScale(dimension2);
            this.projection.setLabelSpacing(dimension3 / 10.0f);
            this.projection.setUseFixedRange(this.hideDuringMotion);
            this.projection.applyLabelDensity(dimension5);
            this.projection.setLogZoomOffset(0.0d);
            // refresh recomputes intensity from the settings above, and setLimits reads that
            // intensity, so these calls must stay after the setters and in this order.
            this.projection.refresh();
            this.projection.adjustScale(this.scaleX, this.scaleY);
            this.projection.setLimits(this.lastAngle, this.skyState.getMagnitudeLimitStars(), this.skyState.getLabelLimitStars(), this.skyState.getMagnitudeLimitDeepSky());
            // The background is always the optical image, whatever image is selected, once the key
            // is empty or is the image key.
            if (key.length() == 0 || key.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey())) {
                applySkyBackground(MilkyWayOption.MilkyWayOptical);
            }
            BrightnessLayer brightnessLayer = this.gridRenderer;
            if (brightnessLayer != null) {
                brightnessLayer.setBrightness(PreferenceSlider.MilkyWayBrightness.getValue(preferences));
            }
            if (key.length() == 0 || key.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey())) {
                setLandscape((LandscapeOption) ImageSelectorSetting.selectLandscapeImage(this.context).getSelectedOption(preferences));
            }
            // A change to any satellite visibility key, compared case-insensitively, restarts the
            // background data load.
            if (key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesISS.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesHST.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesStarlink.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesOthers.getKey())) {
                this.dataSource.startBackgroundLoad(this.context);
            }
        }
        if (key.length() == 0 || key.equalsIgnoreCase(PreferenceSlider.LabelSizeDirections.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeObjects.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellations.getKey())) {
            updateTextSizes();
        }
        refreshSky();
        // Keys that change the sky's look re-run the object refresh at the event's time held in
        // observer.
        if (key.length() == 0 || key.equals(PreferenceSlider.LightPollution.getKey()) || key.equals(PreferenceSlider.ObserverElevation.getKey()) || key.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey()) || key.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey()) || key.equals(PreferenceSlider.HazeBrightness.getKey())) {
            onObjectToggled(this.observer, false);
        }
    }

    /** Landscape and atmosphere are drawn only while the event's object stands above the horizon. */
    void updateHighlights() {
        // Both flags copy the one dialog flag.
        this.showLandscape = this.landscapeAndAtmosphere;
        this.showAtmosphere = this.landscapeAndAtmosphere;
    }

    /** The chart stays at the event's time while the model's clock runs on. */
    @Override
    public void onObjectToggled(DatePosition datePosition, boolean changed) {
        super.onObjectToggled(this.observer, changed);
    }

    /**
     * Call after setHighlightsVisible. attachState must come first because applyPreference returns
     * early while skyState is null.
     */
    public void setup(DatePositionModel datePositionModel, DatePosition datePosition) {
        attachState(datePositionModel, datePosition);
        // the event's view is drawn before it resumes: its settings (and the sky background) apply at once;
        // it shows the event's time, not the model's (resume keeps it)
        applyPreference(this.preferences, "");
        markDirty();
    }

    // the equatorial place (radians) at which the chart is centred and the event's time it is seen at
    private DatePosition centerTime;
    /**
     * centerTime stays null until the first centerOn call; startView re-centres only after one.
     */
    private double centerRightAscension, centerDeclination;

    /** Turns the view to the equatorial place (radians) as seen at the event's date and place. */
    public void centerOn(DatePosition position, double rightAscension, double declination) {
        // A null position is ignored and the previous centre is kept.
        if (position == null) {
            return;
        }
        // The stored values let startView turn to the same place again after resuming.
        centerTime = position.copy();
        centerRightAscension = rightAscension;
        centerDeclination = declination;
        // Computes the camera for the place at the given date and position into targetCamera, then
        // selects it as the view target.
        AstroMath.computePosition(position, rightAscension, declination, this.targetCamera, this.dataSource.getEphemerisSource());
        onSelected(this.targetCamera, false);
    }

    public void pauseView() {
        pauseRendering();
    }

    public void releaseView() {
        release();
    }

    public void resumeView() {
        resume();
    }

    /**
     * Before any centerOn call, this only resumes rendering.
     */
    public void startView() {
        resumeRendering();
        // resuming restored the model's saved view: the chart turns to the event again
        if (centerTime != null) {
            centerOn(centerTime, centerRightAscension, centerDeclination);
        }
    }
}
