/*
 * A sky-map view for an events dialog that overrides the parent SkyView's preference handling,
 * per-frame update and drawing. applyPreferences reads a few user settings but forces most display
 * flags to fixed values, then pushes derived values into the atmosphere models and the projection.
 * updateFrame runs only while drawPending is set. updateFrame2 recomputes the projection and
 * projects objects, lines and labels into screen positions. drawLayers2, called from drawFrame,
 * then paints the layers from background to overlays. setModel installs the FieldOfViewOverlay
 * that drawFrame and drawLayers2 use as drawContext.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.draw.FieldOfViewOverlay;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.theme.ColorTheme;

public class SkyViewEventsDialog extends SkyView {
    /**
     * Read only in applyPreferences, so a value set through setLandscapeVisible takes effect at
     * the next applyPreferences call with a non-null key.
     */
    private boolean showLandscape;

    public SkyViewEventsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the parent constructor has run, so it overrides whatever value the parent
        // assigned.
        this.hasDatePosition = false;
    }

    @Override
    protected void updateFrame() {
        // Clearing the flag before the update means a request that sets drawPending again during
        // the update is kept for the next call rather than lost.
        if (!drawPending) {
            return;
        }
        drawPending = false;
        System.currentTimeMillis();
        // Stamped before the view state is updated, so it marks the start of this frame's work.
        frameStart = System.currentTimeMillis();
        updateViewState();
        refreshView();
    }

    /**
     * The empty body means preference notifications delivered here do nothing; settings reach this
     * view only when applyPreferences is called.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    }

    @Override
    public void applyPreferences(SharedPreferences pref, String key) {
        // An empty key acts as a full refresh, because every key-specific block below also runs
        // when key.length() is 0.
        if (key == null || viewController == null) return;
        // The time slider position selects the simulation speed factor.
        int speedIndex = pref.getInt(TimeSliderView.SPEED_KEY, 0);
        float speed;
        // Index 0 gives 1, 1 gives 10, 2 gives 100 and 3 gives 1000; any other index leaves
        // timeSpeedFactor at its previous value.
        if (speedIndex != 0) {
            if (speedIndex == 1) {
                timeSpeedFactor = 10.0F;
            } else if (speedIndex != 2) {
                if (speedIndex == 3) {
                    speed = 1000.0F;
                    timeSpeedFactor = speed;
                }
            } else {
                speed = 100.0F;
                timeSpeedFactor = speed;
            }
        } else {
            speed = 1.0F;
            timeSpeedFactor = speed;
        }
        themeStyle = com.sollazo.mobileobservatoryfree.theme.ThemeStyle.load(context);
        colorTheme = ColorTheme.load(context);
        // showStars takes the horizontal-grid preference; drawLayers2 uses it to decide whether
        // drawBackground runs while horizonAngle is active.
        showStars = pref.getBoolean("preferenceShowHorizontalGrid", false);
        showEquatorialGrid = pref.getBoolean("preferenceShowEquatorialGrid", false);
        // The events dialog uses a fixed subset of the sky map display settings.
        showEcliptic = true;
        showMeridian = false;
        showEquator = false;
        showHorizon = true;
        showGalacticPlane = pref.getBoolean("preferenceShowGalacticPlane", false);
        showConstellationLines = true;
        showMeteorShowers = pref.getBoolean("preferenceShowMeteorShowers", true);
        showMeteorShowerLabels = pref.getBoolean("preferenceShowMeteorShowerLabels", false);
        showSolarSystemLabels = true;
        planetLabelMode = 2;
        // The brightest minor planets and comets are fetched only on the first call; the loaded
        // flags stop later preference changes from fetching them again.
        if (!minorPlanetsLoaded) {
            getBrightestMinorPlanets();
        }
        minorPlanetsLoaded = true;
        showMinorPlanets = true;
        if (!cometsLoaded) {
            getBrightestComets();
        }
        cometsLoaded = true;
        labelLevel = 2;
        setConstellationLabels(2);
        showObjectLabels = true;
        showConstellationArts = false;
        showCardinalPoints = false;
        // Landscape and atmosphere both follow the flag stored by setLandscapeVisible.
        setShowLandscape(showLandscape);
        setShowAtmosphere(showLandscape);
        this.autoRotate = false;
        atmosphereVisible = atmosphereDefault;
        showDeepSkyImages = false;
        showMoonFlare = pref.getBoolean("preferenceShowMoonFlare", true);
        showSunFlare = pref.getBoolean("preferenceShowSunFlare", true);
        // A missing preference falls back to "16", but a stored string that is not an integer
        // makes parseInt throw NumberFormatException; the Telrad size below parses the same way
        // with "0".
        deepSkyMagnitudeLimit = Integer.parseInt(pref.getString("preferenceMagnitudeLimitDeepSky", "16"));
        showLabels = true;
        float absoluteStarSize = SkyViewSetting.AbsoluteStarSize.getValue(pref);
        TypedValue value = new TypedValue();
        getResources().getValue(com.sollazo.mobileobservatoryfree.R.dimen.AbsoluteStarSizeFactor, value, true);
        // The setting is scaled by a resource factor and then halved when passed to the
        // projection; a setting of 2 with a factor of 1.5 gives 3, and the projection receives
        // 1.5.
        float starSize = absoluteStarSize * value.getFloat();
        float relativeStarSize = SkyViewSetting.RelativeStarSize.getValue(pref);
        float lightPollution = SkyViewSetting.LightPollution.getValue(pref);
        float hazeBrightness = SkyViewSetting.HazeBrightness.getValue(pref);
        float starFieldDepth = SkyViewSetting.StarFieldDepth.getValue(pref);
        ObserverLocation observer = this.observer;
        // With no observer the elevation step is skipped; otherwise the elevation is stored on the
        // observer first and read back from it into both atmosphere models.
        if (observer != null) {
            observer.setElevation(SkyViewSetting.ObserverElevation.getValue(pref));
            this.atmosphere.setObserverElevation(this.observer.getElevation());
            horizonAtmosphere.setObserverElevation(this.observer.getElevation());
        }
        telrad.setSize(Integer.parseInt(pref.getString("preferenceTelradSize", "0")));
        telrad.setVisible(false);
        quickPopupEnabled = pref.getBoolean("preferenceShowQuickPopupSkyMap", true);
        if (!quickPopupEnabled) {
            disableQuickPopup();
        } else {
            enableQuickPopup();
        }
        com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel primaryAtmosphere = this.atmosphere;
        // Light pollution is divided by 10 for both atmosphere models and the projection, so a
        // setting of 5 becomes 0.5; haze brightness is passed unscaled.
        float scaledLightPollution = lightPollution / 10.0F;
        double lightPollutionValue = scaledLightPollution;
        primaryAtmosphere.setLightPollution(lightPollutionValue);
        // primaryAtmosphere and hazeAtmosphere both refer to this.atmosphere, so both setters act
        // on the same model.
        com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel hazeAtmosphere = this.atmosphere;
        double hazeValue = hazeBrightness;
        hazeAtmosphere.setHazeBrightness(hazeValue);
        horizonAtmosphere.setLightPollution(lightPollutionValue);
        horizonAtmosphere.setHazeBrightness(hazeValue);
        SkyProjection projection = this.projection;
        // Without a projection the whole block is skipped, including the Milky Way and sky
        // background updates.
        if (projection != null) {
            projection.setAbsoluteStarSize(context, starSize * 0.5F);
            this.projection.setRelativeStarSize(relativeStarSize);
            this.projection.setLightPollution(scaledLightPollution);
            this.projection.setStarFieldDepth(starFieldDepth);
            this.projection.setMagnitudeOffset((double) 0.0F);
            // Called after the size, pollution, depth and offset setters, so the recomputed star
            // sizes use the values set just above.
            this.projection.updateStarSizes();
            this.projection.setView(viewController.getCenterAzimuth(), viewController.getCenterAltitude(), viewController.getCenterRoll());
            // The Milky Way type is always set to optical here, whatever value the option holds,
            // on a full refresh or when that option changes.
            if (key.length() == 0 || key.equals(SkyViewOptions.milkyWayTypeOption(context).getKey())) {
                setMilkyWayType(MilkyWayType.MilkyWayOptical);
            }
            MilkyWayRenderer renderer = milkyWayRenderer;
            if (renderer != null) {
                renderer.setBrightness(SkyViewSetting.MilkyWayBrightness.getValue(pref));
            }
            if (key.length() == 0 || key.equals(SkyViewOptions.skyBackgroundOption(context).getKey())) {
                setSkyBackground((SkyBackground) SkyViewOptions.skyBackgroundOption(context).getValue(pref));
            }
        }
        // Label-size keys are compared ignoring case, unlike the other key checks in this method.
        if (key.length() == 0 || key.equalsIgnoreCase(SkyViewSetting.LabelSizeDirections.getKey())
                || key.equalsIgnoreCase(SkyViewSetting.LabelSizeObjects.getKey()) || key.equalsIgnoreCase(SkyViewSetting.LabelSizeConstellations.getKey())) {
            updateLabelSizes();
        }
        // Runs on every call that gets past the early return, whichever key changed.
        invalidateLayers();
        // Atmosphere recomputation is limited to the keys that feed it, plus the full-refresh
        // case.
        if (key.length() == 0 || key.equals(SkyViewSetting.LightPollution.getKey()) || key.equals(SkyViewSetting.ObserverElevation.getKey())
                || key.equals(SkyViewOptions.milkyWayTypeOption(context).getKey()) || key.equals(SkyViewOptions.skyBackgroundOption(context).getKey())
                || key.equals(SkyViewSetting.HazeBrightness.getKey())) {
            updateAtmosphere(this.observer);
        }
    }

    /**
     * Returns this so calls can be chained; it only stores the flag and does not reapply
     * preferences.
     */
    public SkyViewEventsDialog setLandscapeVisible(boolean showLandscape) {
        this.showLandscape = showLandscape;
        return this;
    }

    @Override
    public void updateFrame2() {
        // Frame rate comes from the milliseconds since the last frame: 40 ms gives 25. A zero
        // interval divides to Infinity in float, which the int cast turns into Integer.MAX_VALUE.
        this.fps = (int) (1000.0f / ((float) (System.currentTimeMillis() - this.lastFrameTime)));
        this.lastFrameTime = System.currentTimeMillis();
        if (!viewController.isFrozen()) {
            // Following the selected object requires invertColors; computeCenter writes the new
            // center into gridTexture, which is then handed to setCenter.
            if (viewController.getSelectedObject() != null && invertColors) {
                viewController.getSelectedObject().updatePosition(this.observer);
                com.sollazo.mobileobservatoryfree.astronomy.Astronomy.computeCenter(this.centerRightAscension, this.observer,
                        viewController.getSelectedObject().getCoordinates().getRightAscension(),
                        viewController.getSelectedObject().getCoordinates().getDeclination(), this.gridTexture, this.skyData.getTime());
                viewController.setCenter(this.gridTexture);
            }
            viewController.update();
            com.sollazo.mobileobservatoryfree.newlayout.SkyAnimation animation = this.animator2;
            // While no animation runs, rotation and textSize go back to zero; textSize is later
            // passed to drawContext.draw.
            if (animation == null || !animation.isRunning()) {
                viewController.setRotation(0.0f);
                this.textSize = 0.0f;
            }
        }
        this.frameReady = true;
        this.brightnessLimit = (float) Math.toRadians(this.landscapeHeight);
        // The -4 degree step shrinks as zoom grows: at zoom 2 it is -2 degrees, about -0.0349
        // radians.
        this.angularStep = ((float) Math.toRadians(-4.0d)) / viewController.getZoom();
        this.horizonAngle.setAngle(this.brightnessLimit);
        // The projection scale is altitude times baseScale times zoom, so doubling the zoom
        // doubles the scale.
        this.projection.update(viewController.getOrientation(), this.centerPoint, this.altitude * this.baseScale * viewController.getZoom());
        this.setConstantFactorsRenderScript(this.skyData.stars);
        // Screen positions of the solar-system bodies at indices 1 and 0 are stored for later use
        // this frame.
        this.moonAngularScale = this.projection.toScreen((double) this.skyData.solarSystemBodies.getRightAscension(1), (double) this.skyData.solarSystemBodies.getDeclination(1));
        this.centerY2 = this.projection.toScreen((double) this.skyData.solarSystemBodies.getRightAscension(0), (double) this.skyData.solarSystemBodies.getDeclination(0));
        float labelSize = com.sollazo.mobileobservatoryfree.DisplayUtil.scale(this.resources.getDimension(com.sollazo.mobileobservatoryfree.R.dimen.SkyViewLabelConstellationStereo));
        float maxLabelSize = this.projection.getZoomFactor() * labelSize;
        float minLabelSize = 0.2f * labelSize;
        // The label size is bounded between 0.2 times and zoom-factor times the base size; with a
        // base of 20 and a zoom factor of 0.5 the bounds are 4 and 10.
        float clampedLabelSize = clampFloat(labelSize, minLabelSize, maxLabelSize);
        this.constellationTextPaint.setTextSize(clampedLabelSize);
        this.celestialPaint.setTextSize(clampedLabelSize);
        this.gridPaint.setTextSize(clampedLabelSize);
        this.setStarArrayRenderParameters(this.skyData.stars);
        this.landscapeLayer.prepare();
        // While dragging, the landscape renderer's prepare and finish calls bracket the landscape
        // layer update.
        if (this.dragging) {
            this.landscapeRenderer.prepare();
        }
        this.landscapeLayer.update();
        if (this.dragging) {
            this.landscapeRenderer.finish();
        }
        this.updateSkyColors();
        this.updateVisibleObjects();
        // RenderCache receives the projection before any projection work in this branch; while
        // horizonAngle is active, objects, lines and labels are not reprojected.
        if (!this.horizonAngle.isActive()) {
            com.sollazo.mobileobservatoryfree.RenderCache.setProjection(this.projection);
            this.milkyWayRenderer.beginFrame();
            this.projectObjects(this.skyData.objects);
            // Detailed layers are only projected when the view is not being dragged.
            if (this.projection.isFullDetail() || !this.dragging) {
                this.constellationRenderer.project(this.projection);
                this.prepareGrids();
                this.prepareStars();
                this.prepareDeepSky();
                this.prepareMeteorShowers();
                this.prepareComets();
                this.projectLines(this.skyData.gridLines, !this.dragging);
                this.projectLabels(this.skyData.ecliptic, true);
                this.projectLabels(this.skyData.markers, showObjectLabels);
                this.projectLabels(this.skyData.constellations, constellationLabelMode != 0);
            }
            this.milkyWayRenderer.project(this.projection);
            this.skyData.objects.finishProjection();
        }
        this.horizonAngle.setVisible(atmosphereVisible);
        this.landscapeLayer.finish();
        this.resetViewState();
        // The index is checked against the object count before the overlay target is set from it.
        if (viewController.getSelectedObject() != null && this.celestialObject != null && this.selectedIndex < this.celestialObject.size()) {
            this.drawContext.setTarget(this.celestialObject.getX(this.selectedIndex), this.celestialObject.getY(this.selectedIndex), this.celestialObject.getObject(this.selectedIndex));
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(-16777216);
            this.drawContext.setVisible(false);
            // These values are reset on every draw, so nothing set elsewhere carries into this
            // view's frame.
            this.defaultFov = 10.0f;
            this.brightnessScale = 1.0f;
            this.azimuth = 0.0f;
            this.drawLayers2(canvas);
            SkyImageLayer layer = this.imageLayer;
            if (layer != null) {
                layer.draw(canvas);
            }
            // The observer is refreshed only after updateFrame2 has set frameReady.
            if (this.frameReady) {
                this.observer.refresh();
                viewController.getAltitude();
                viewController.getAzimuth();
                viewController.getRoll();
                viewController.getZoom();
            }
        }
    }

    @Override
    public void setModel(com.sollazo.mobileobservatoryfree.model.RenderStateHolder model) {
        super.setModel(model);
        // The overlay is built after super.setModel so it is given the new model, and it replaces
        // drawContext.
        FieldOfViewOverlay overlay = new FieldOfViewOverlay(this.context, 0.5f, 0.5f, 45.0f, this.circlePaint, model);
        overlay.attachTo(this);
        this.drawContext = overlay;
    }

    @Override
    protected void drawLayers2(Canvas canvas) {
        // Cleared on every draw, so cell ids hold only the current frame's entries.
        this.visibleIds.clear();
        // While horizonAngle is active, the sky layers in this branch are skipped, and the
        // background is drawn only when showStars is false.
        if (!this.horizonAngle.isActive()) {
            if (this.projection.isFullDetail() || !this.dragging) {
                this.milkyWayRenderer.draw(canvas, true, this.projection);
            }
            if (!this.horizonAngle.isActive()) {
                if (this.projection.isFullDetail() || !this.dragging) {
                    this.constellationRenderer.draw(canvas, showConstellationArts, this.projection);
                }
            }
            this.drawCurve(canvas, this.skyData.ecliptic, this.context.getResources().getString(com.sollazo.mobileobservatoryfree.R.string.Ecliptic), true, this.dashPaint, true);
            // Labels are skipped only while dragging with the atmosphere enabled and the
            // projection not at full detail.
            if (!this.atmosphereEnabled || this.projection.isFullDetail() || !this.dragging) {
                this.drawLabels(canvas, this.skyData.constellations, showLabels && constellationLabelMode != 0, this.constellationTextPaint);
                this.drawLabels(canvas, this.skyData.markers, showObjectLabels, this.eclipticPaint);
            }
            // The cell id is column plus selectedCount times row: at x 120, y 260 with
            // selectedCount 10 it is 2 + 10 × 5 = 52.
            if (this.celestialObject != null) {
                // Cell id of the selected position on a 50 px grid.
                this.visibleIds.add((int) (this.celestialObject.getX(this.selectedIndex) / 50.0f) + this.selectedCount * (int) (this.celestialObject.getY(this.selectedIndex) / 50.0f));
            }
            this.drawObjects(canvas, this.skyData.objects);
            if (this.projection.isFullDetail() || !this.dragging) {
                this.drawGrids(canvas);
                this.drawGalacticPlane(canvas);
                this.drawMeteorShowers(canvas);
                this.drawComets(canvas);
            }
        } else if (!showStars) {
            this.drawBackground(canvas);
        }
        // Layers drawn from here on paint over the sky layers above, so the horizon, landscape and
        // overlays appear on top.
        this.horizonAngle.draw(canvas, this.projection);
        this.drawPlanets(canvas);
        if (!this.horizonAngle.isActive()) {
            if (this.projection.isFullDetail() || !this.dragging) {
                this.drawDeepSkyObjects(canvas);
            }
        }
        this.drawHorizon(canvas);
        if (viewController.getHighlightedObjects().size() > 0) {
            this.drawHighlightedObjects(canvas);
        }
        this.landscapeLayer.draw(canvas, this.atmosphereDefault);
        if (this.dragging) {
            // While dragging, the landscape is reprojected here at draw time before it is drawn.
            this.landscapeRenderer.project(this.projection, true);
        }
        this.landscapeRenderer.draw(canvas, this.dragging);
        this.drawTelrad(canvas);
        this.rectA.draw(canvas);
        this.glowRenderer.draw(canvas);
        // The selection overlay is drawn after the landscape, Telrad and glow, so it stays visible
        // above them.
        if (this.celestialObject != null && this.selectedIndex < this.celestialObject.size()) {
            float[] position = {this.celestialObject.getX(this.selectedIndex), this.celestialObject.getY(this.selectedIndex)};
            this.drawContext.draw(canvas, position, this.celestialObject.getObject(this.selectedIndex),
                    viewController.getSelectedObject(), 0.0f, null, this.textSize);
        }
        this.drawInfoOverlay(canvas);
        // A copy of the orientation is kept after drawing, so later changes to the controller's
        // orientation do not alter the stored value.
        this.mapTexture = viewController.getOrientation().copy();
    }
}
