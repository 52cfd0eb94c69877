/*
 * A star-map view that paints the sky only after a short load task has finished, and shows a black
 * screen until then. startSky registers for preference changes and starts a SkyViewLoadTask. That
 * task's onPreExecute clears dataReady and applies every preference with an empty key. Its
 * onPostExecute sets dataReady and resumes the view. From then on, onDraw calls updateFrame, which
 * recomputes positions at most once per finished draw, and then drawFrame, which paints
 * drawScene's layers and steps the sky state's animation. updateScene sets up the projection,
 * rotation, label sizes and projected layers that drawScene later reads, and all of them share
 * inherited fields such as skyState, projection and dataSource.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.DisplayScale;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

public class StarMapView extends SkyView {
    /**
     * Holds the most recent load task; startSky cancels any earlier one before it stores a new
     * one, so only the latest task's completion sets dataReady.
     */
    private SkyViewLoadTask loadTask;
    /**
     * Controls onDraw: while it is false, only a solid fill is painted. The load task sets it on
     * completion, and pre-execute, cancellation and release clear it; volatile makes each write
     * visible to the thread that draws.
     */
    private volatile boolean dataReady = false;

    public StarMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Starting false keeps startSky from restoring the saved field of view and view direction
        // until isBusy becomes true.
        this.isBusy = false;
    }

    @Override
    public void attachState(DatePositionModel datePositionModel, DatePosition datePosition) {
        // The base state is attached first, so the paint and model fields the marker renderer is
        // built from are in place.
        super.attachState(datePositionModel, datePosition);
        // Replaces horizonRenderer with a marker renderer tied to the model passed in here;
        // drawScene draws the selected object's marker with it and updateScene positions it.
        StarMarkerRenderer starMarkerRenderer = new StarMarkerRenderer(this.context, 0.5f, 0.5f, 45.0f, this.redPaint, datePositionModel);
        starMarkerRenderer.withLabelStyle(this);
        this.horizonRenderer = starMarkerRenderer;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // A null canvas returns before any field is changed or any animation step is taken.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(-16777216);
        this.horizonRenderer.setSmall(false);
        // These size factors are forced to the same values on every frame before drawScene runs,
        // so earlier values never carry over.
        this.baseFactor = 10.0f;
        this.baseSize = 1.0f;
        this.zoomFactor = 0.0f;
        drawScene(canvas);
        DisplayInformationOverlay displayInformationOverlay = this.overlay;
        if (displayInformationOverlay != null) {
            displayInformationOverlay.drawOverlay(canvas);
        }
        // drawTrails becomes true inside updateScene, so the observer and the animation, zoom and
        // rotation steps only advance once updateScene has run.
        if (this.drawTrails) {
            this.observer.update();
            this.skyState.stepAnimation();
            this.skyState.stepZoom();
            this.skyState.stepRotation();
            this.skyState.getZoomFactor();
        }
    }

    @Override
    protected void updateFrame() {
        // onDraw sets frameDrawn after each paint and this clears it, so positions are recomputed
        // at most once for each completed draw, however often updateFrame is called.
        if (!this.frameDrawn) {
            return;
        }
        this.frameDrawn = false;
        System.currentTimeMillis();
        // Records when this frame's update started.
        this.lastFrameTime = System.currentTimeMillis();
        updatePositions();
        refresh();
    }

    @Override
    public void onBodySelected(CelestialObject celestialObject) {
        // Works on the sky state's current selection rather than on the argument, and stops scroll
        // tracking so updateScene no longer follows the body.
        this.isScrolling = false;
        if (this.skyState.getSelectedObject() != null) {
            // The sky renderer is reset only while something is selected.
            this.skyRenderer.reset();
        }
        // A failed selection is printed and swallowed, so the timer handling below still runs.
        try {
            selectObject(this.skyState.getSelectedObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a selection the timer is cancelled; with none, finishGesture is called instead.
        if (this.skyState.getSelectedObject() != null) {
            cancelTimer();
        } else {
            finishGesture();
        }
    }

    @Override
    void drawScene(Canvas canvas) {
        // drawnCells is emptied at the start of each frame, so it only holds cells marked during
        // this frame.
        this.drawnCells.clear();
        // When the controller covers the sky, the grid, lines, stars and catalog layers are
        // skipped. Only the controller, solar system, markers and overlays are painted.
        if (!this.controller.coversSky()) {
            // Detailed layers are drawn when the observer is near or reducedDetail is off;
            // updateScene projects the same layers under the same test.
            if (this.projection.isObserverNear() || !this.reducedDetail) {
                this.gridRenderer.drawIfVisible(canvas, this.showCatalog, this.projection);
            }
            if (this.projection.isObserverNear() || !this.reducedDetail) {
                this.constellationArt.draw(canvas, this.isDragging, this.projection);
            }
            // The ecliptic and celestial equator are drawn as curves carrying text, each from its
            // own dataSource array.
            drawCurvedText(canvas, this.dataSource.eclipticArray, this.context.getResources().getString(R.string.Ecliptic), true, this.eclipticPaint, true);
            drawCurvedText(canvas, this.dataSource.celestialEquatorArray, this.context.getResources().getString(R.string.CelestialEquator), true, this.textPaint, true);
            ObjectCoordinatesManager objectCoordinatesManager = this.dataSource;
            drawGlowCurve(canvas, objectCoordinatesManager.equatorialGridArray, objectCoordinatesManager.glowWidth, this.context.getResources().getString(R.string.EmptyString), true, this.aquaGlowPaint);
            // The galactic plane, constellation names and constellation lines are also drawn
            // whenever hideDuringMotion is off.
            if (!this.hideDuringMotion || this.projection.isObserverNear() || !this.reducedDetail) {
                drawCurvedText(canvas, this.dataSource.galacticPlaneArray, this.context.getResources().getString(R.string.GalacticPlane), true, this.accentPaint, true);
            }
            if (!this.hideDuringMotion || this.projection.isObserverNear() || !this.reducedDetail) {
                drawConstellationNames(canvas, this.dataSource.constellationNamesArray, true, this.bluePaint);
                drawConstellationLines(canvas, this.dataSource.constellationLinesArray, true, this.deepBluePaint);
                // Track lines and names for selectedName are drawn only while the engine exists
                // and reports active.
                if (this.selectedName != null && this.astroEngine != null && this.astroEngine.isActive()) {
                    drawTrackLines(canvas, this.selectedName, this.dataSource.constellationLinesArray, true, this.centerMarkerPaint);
                    drawTrackNames(canvas, this.selectedName, this.dataSource.constellationNamesArray, true, this.centerMarkerPaint);
                }
            }
            if (this.astroEngine != null && this.astroEngine.isActive() && this.objectList != null && this.selectedIndex < this.objectList.size()) {
                // Mark the 50-pixel grid cell occupied by the selected object
                int F = (int) (this.objectList.getY(this.selectedIndex) / 50.0f);
                // The cell key is column + indexOffset × row. An object at x=130, y=260 lies in
                // column 2, row 5, so with indexOffset 20 the key is 2 + 100 = 102.
                this.drawnCells.add(((int) (this.objectList.getX(this.selectedIndex) / 50.0f)) + (this.indexOffset * F));
            }
            drawStarArray(canvas, this.dataSource.starArray);
            if (this.projection.isObserverNear() || !this.reducedDetail) {
                drawDeepSkyObjects(canvas);
                drawDoubleStars(canvas);
                drawVariableStars(canvas);
                drawMeteorRadiants(canvas);
                drawComets(canvas);
                drawAsteroids(canvas);
            }
        }
        // The controller is drawn even when it covers the sky, and then the solar system is drawn
        // on top of it.
        this.controller.draw(canvas, this.projection);
        drawSolarSystem(canvas);
        if (!this.controller.coversSky() && (this.projection.isObserverNear() || !this.reducedDetail)) {
            drawCardinalPoints(canvas);
        }
        drawSelectionMarker(canvas);
        if (this.skyState.getTrackedObjects().size() > 0) {
            drawTrackedObjects(canvas);
        }
        this.infoOverlay.draw(canvas);
        this.statusOverlay.draw(canvas);
        // The marker is drawn only when selectedIndex is a valid index into objectList.
        if (this.objectList != null && this.selectedIndex < this.objectList.size()) {
            this.horizonRenderer.drawStarAt(canvas, this.objectList.getX(this.selectedIndex), this.objectList.getY(this.selectedIndex), this.objectList.getSize(this.selectedIndex), 0.0f, this.fovAngle, this.scaleX, this.scaleY);
        }
        drawOverlays(canvas);
        // Multiplies the view center's movement since the last frame, converted from radians to
        // degrees, by framesPerSecond to get degrees per second. For example, 0.001 rad is
        // 0.0573°, and at 60 fps that gives about 3.44.
        this.fovDegrees = SphericalGeometry.angularSeparation(this.skyState.getViewCenter(), this.lastPosition) * 57.29577951308232d * this.framesPerSecond;
        // Keeps a copy of the current center, so the next frame measures its movement from this
        // frame's center.
        this.lastPosition = this.skyState.getViewCenter().copy();
    }

    @Override
    public void updateScene() {
        // Frames per second come from the milliseconds since the last call: 16 ms gives 1000/16 =
        // 62.5, truncated to 62. A gap of 0 ms divides by zero to float infinity, which the int
        // cast turns into Integer.MAX_VALUE.
        this.framesPerSecond = (int) (1000.0f / (System.currentTimeMillis() - this.lastUpdateTime));
        this.lastUpdateTime = System.currentTimeMillis();
        // A frozen sky state skips both tracking the selection and advancing.
        if (!this.skyState.isFrozen()) {
            // The selected body's position and track target are recomputed only while a selection
            // exists and isScrolling is true.
            if (!(this.skyState.getSelectedObject() == null || !this.isScrolling)) {
                this.skyState.getSelectedObject().computePosition(this.observer);
                AstroMath.computeTrackTarget(this.ephemeris, this.observer, this.skyState.getSelectedObject().getPosition().getLongitude(), this.skyState.getSelectedObject().getPosition().getLatitude(), this.trackTarget, this.dataSource.getPrecision());
                this.skyState.setTrackTarget(this.trackTarget);
            }
            this.skyState.advance();
        }
        // Rotation is zeroed and the projection set up before the position angle below is
        // computed. The projection is set again later, once rotation and slewOffset have changed.
        this.skyState.setRotation(0.0f);
        this.projection.setView(this.skyState.getViewCenter(), this.center, this.baseRadius * this.scale * this.skyState.getZoomFactor());
        Vector3 vector3 = new Vector3();
        this.skyState.computeNorthPole(vector3, this.observer);
        // Rotate the view by the position angle of the computed direction
        float f = SphericalGeometry.positionAngle(vector3.getLongitude(), vector3.getLatitude(), 0.0d, this.ephemeris, this.observer, this.projection, this.viewWidth, this.viewHeight, this.dataSource) * 57.295776f;
        // The position angle is converted to degrees, and the view rotation becomes (-90 - f)
        // degrees, stored in radians. For f = 30° this gives -120°, about -2.094 rad.
        this.skyState.setRotation((-90.0f - f) * 0.017453292f);
        this.fovAngle = 0.0f;
        this.drawTrails = true;
        // thresholdDegrees is converted to radians before the controller receives it.
        this.brightnessThreshold = (float) Math.toRadians(this.thresholdDegrees);
        this.controller.setThreshold(this.brightnessThreshold);
        // slewOffset is -4° in radians divided by zoom, so it shrinks as zoom grows: zoom 2 gives
        // about -0.0349 rad.
        this.slewOffset = ((float) Math.toRadians(-4.0d)) / this.skyState.getZoomFactor();
        this.projection.setView(this.skyState.getViewCenter(), this.center, this.baseRadius * this.scale * this.skyState.getZoomFactor());
        setConstantFactorsRenderScript(this.dataSource.saturationScript);
        this.eclipticY = this.projection.project(this.dataSource.solarSystemArray.getX(1), this.dataSource.solarSystemArray.getY(1));
        this.meridianX = this.projection.project(this.dataSource.solarSystemArray.getX(0), this.dataSource.solarSystemArray.getY(0));
        // The constellation label size is passed to clampFloat together with 0.2 times itself and
        // zoom times itself. The result sets the text size of the blue, center-marker and green
        // paints.
        float clampFloat = clampFloat(DisplayScale.scale(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), DisplayScale.scale(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, this.projection.getZoom() * DisplayScale.scale(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)));
        this.bluePaint.setTextSize(clampFloat);
        this.centerMarkerPaint.setTextSize(clampFloat);
        this.greenPaint.setTextSize(clampFloat);
        setStarArrayRenderParameters(this.dataSource.saturationScript);
        // The projection is updated after all view and star settings are in place and before
        // labels and layers are projected with it.
        this.projection.update();
        updateLabelPositions();
        DeepSkyDrawObject.setProjection(this.projection);
        this.gridRenderer.renderProjected();
        drawGrid(this.dataSource.starArray);
        // These projections use the same near or full-detail test that drawScene uses to draw the
        // layers.
        if (this.projection.isObserverNear() || !this.reducedDetail) {
            projectDeepSkyObjects();
            projectDoubleStars();
            projectVariableStars();
            projectMeteorRadiants();
            projectComets();
        }
        drawItem(this.dataSource.equatorialGridArray, true);
        drawItem(this.dataSource.eclipticArray, true);
        drawItem(this.dataSource.celestialEquatorArray, true);
        if (this.projection.isObserverNear() || !this.reducedDetail) {
            startRefresh();
            resetZoom();
        }
        // The same hideDuringMotion test as in drawScene decides whether constellation art, the
        // galactic plane, constellation lines and names are projected.
        if (!this.hideDuringMotion || this.projection.isObserverNear() || !this.reducedDetail) {
            this.constellationArt.project(this.projection);
            drawItem(this.dataSource.galacticPlaneArray, true);
            drawOverlayItem(this.dataSource.constellationLinesArray, true);
            drawOverlay(this.dataSource.constellationNamesArray, true);
        }
        this.gridRenderer.applyBrightness(this.projection);
        this.dataSource.starArray.finishFrame();
        this.controller.update(this.fadeEnabled);
        resetView();
        // The marker position is set only when a body is selected and selectedIndex is within
        // objectList.
        if (!(this.skyState.getSelectedObject() == null || this.objectList == null || this.selectedIndex >= this.objectList.size())) {
            this.horizonRenderer.setPosition(this.objectList.getX(this.selectedIndex), this.objectList.getY(this.selectedIndex), this.objectList.getSize(this.selectedIndex));
        }
        // onReset runs only while at least one object is tracked.
        if (this.skyState.getTrackedObjects().size() > 0) {
            onReset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the load task completes, only a solid fill is painted and no positions are
        // updated.
        if (this.dataReady) {
            updateFrame();
            drawFrame(canvas);
        } else {
            canvas.drawColor(-16777216);
        }
        // Set after either branch, so the next updateFrame call is allowed to run.
        this.frameDrawn = true;
    }

    /**
     * Changes delivered here are ignored; preferences take effect through applyPreference, which
     * the load task calls with an empty key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
    }

    @Override
    public void release() {
        super.release();
        // After release, onDraw paints only the fill until a new load task completes.
        this.dataReady = false;
    }

    @Override
    public void startSky() {
        // Registers this view, so preference changes reach onSharedPreferenceChanged.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        refreshSky();
        this.isTimeSynced = true;
        prepareRender();
        this.dataSource.solarSystemArray.update(this.fadeEnabled, this.ephemeris, (float) this.observer.getLatitude(), (float) this.observer.getLongitude());
        // Background data is loaded only when the feature is enabled and the data isn't loaded
        // yet; the lookup data follows the same rule under minorPlanetsEnabled.
        if (this.featureEnabled && !this.dataSource.backgroundData.isLoaded()) {
            this.dataSource.startBackgroundLoad(this.context);
        }
        if (this.minorPlanetsEnabled && !this.dataSource.lookupData.isLoaded()) {
            this.dataSource.refreshLookups(this.context, false);
        }
        // Cancelling the old task clears dataReady through onCancelled before the new task starts.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new SkyViewLoadTask();
        // AsyncTask runs onPreExecute inside execute on this thread, so the preferences are
        // applied before the rest of startSky. onPostExecute is posted to the main thread and runs
        // after startSky returns.
        this.loadTask.execute(new Void[0]);
        onBothFlagsChanged(this.skyState.isFrozen(), false);
        if (this.astroEngine != null) {
            // Engine selections go through selectObject; any exception is printed and dropped.
            this.astroEngine.setOnSelectListener(celestialObject -> {
                try {
                    selectObject(celestialObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            this.astroEngine.start();
        }
        // The observer is refreshed from its source only when dirty is false.
        if (!this.dirty) {
            this.observer = this.skyState.getObserverSource().update();
        }
        if (this.skyState != null) {
            float f = this.lastX;
            // The saved field of view and direction are restored only when lastX isn't -1, the
            // view is initialized and busy, and no renderer is pending.
            if (f != -1.0f && this.isInitialized && this.isBusy && this.pendingRenderer == null) {
                this.skyState.setFieldOfView(f, true, true, true);
                this.skyState.setViewDirection(this.lastY, this.lastAltitude, 0.0d, true);
            }
        }
        onObjectToggled(this.observer, false);
        // updatePositions runs on a separate thread while startSky goes on.
        new Thread(() -> updatePositions()).start();
        onBodySelected(this.skyState.getSelectedObject());
        this.skyState.notifyChanged();
        // A pending renderer is applied to the sky state once and then dropped.
        if (this.pendingRenderer != null) {
            this.pendingRenderer.render(this.skyState);
            this.pendingRenderer = null;
        }
    }

    @Override
    public void applyPreference(SharedPreferences sharedPreferences, String str) {
        // A null key or a missing sky state leaves everything unchanged.
        if (str != null && this.skyState != null) {
            this.timeState.startSection("SkyView:onSharedPreferenceChangedNormal1");
            // The speed index maps 0→1, 1→10, 2→100 and 3→1000; any other value keeps the current
            // timeSpeed.
            int i = sharedPreferences.getInt(TimeSliderView.SPEED_KEY, 0);
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i == 3) {
                            this.timeSpeed = 1000.0f;
                        }
                    } else {
                        this.timeSpeed = 100.0f;
                    }
                } else {
                    this.timeSpeed = 10.0f;
                }
            } else {
                this.timeSpeed = 1.0f;
            }
            this.minorPlanetsEnabled = MinorPlanetCatalog.isShown(this.context);
            this.drawEnabled = MinorPlanetCatalog.isDrawn(this.context);
            this.featureEnabled = FeatureAccess.isEnabled(this.context);
            // These display flags take fixed values whatever is stored in the preferences.
            this.showGrid = false;
            this.showConstellations = true;
            this.showEcliptic = true;
            this.showPlanets = false;
            this.showMeridian = false;
            this.showCatalog = true;
            this.horizonFlag = true;
            this.labelsEnabled = true;
            this.isRotating = true;
            this.isScaled = true;
            this.showEquatorGrid = true;
            setBrightestFlags(true, true);
            this.showNames = true;
            this.labelMode = 1;
            this.gridStyle = 2;
            this.showMagnitudes = true;
            this.autoZoom = true;
            this.displayState = FlareDrawerFactory.createDrawer(true);
            this.backgroundTask = MarkerDrawerFactory.create(this.autoZoom);
            this.showEquator = true;
            setConstellationLabels(2);
            this.drawStars = true;
            this.isDragging = this.skyState.getSelectedObject() != null && CelestialObjectFactory.isExtended(this.skyState.getSelectedObject().getType());
            this.fastMode = false;
            setShowLandscape(false);
            setShowAtmosphere(false);
            this.isReady = false;
            // fadeEnabled follows isLoaded, and startSky's solar system update and updateScene's
            // controller update both read it.
            this.fadeEnabled = this.isLoaded;
            this.showDirections = true;
            this.nightMode = false;
            this.refractionFlag = false;
            this.simpleStars = false;
            this.defaultFieldOfView = 20.0f;
            this.fullReload = true;
            this.labelsEnabled = true;
            this.lastAngle = 15.0f;
            this.compactMode = false;
            this.showLabels = true;
            float value = PreferenceSlider.AbsoluteStarSize.getValue(sharedPreferences);
            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.AbsoluteStarSizeFactor, typedValue, true);
            // Absolute star size is the slider value times the dimension factor, and it is halved
            // when passed on. For example, slider 2 and factor 1.5 give f = 3, so 1.5 reaches the
            // projection.
            float f = value * typedValue.getFloat();
            float value2 = PreferenceSlider.RelativeStarSize.getValue(sharedPreferences);
            float value3 = PreferenceSlider.LightPollution.getValue(sharedPreferences);
            float value4 = PreferenceSlider.HazeBrightness.getValue(sharedPreferences);
            float value5 = PreferenceSlider.StarFieldDepth.getValue(sharedPreferences);
            this.observerElevation = PreferenceSlider.ObserverElevation.getValue(sharedPreferences);
            this.colorCalculator.setObserverElevation(this.observerElevation);
            this.cloudTexture.setObserverElevation(this.observerElevation);
            // The telrad size is stored as a string with a default of "0"; a stored value that
            // isn't a number makes parseInt throw NumberFormatException.
            this.hudRenderer.setTelradSize(Integer.parseInt(sharedPreferences.getString("preferenceTelradSize", "0")));
            this.hudRenderer.setVisible(false);
            this.hasOrbit = sharedPreferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
            // A true quick-popup preference calls finishGesture; a false one cancels the timer.
            if (this.hasOrbit) {
                finishGesture();
            } else {
                cancelTimer();
            }
            SkyRenderer skyRenderer = this.colorCalculator;
            // The light pollution slider is divided by 10, so 5 becomes 0.5. The same value goes
            // to the color calculator, the cloud texture and the projection.
            float f2 = value3 / 10.0f;
            double d = f2;
            skyRenderer.setLightPollution(d);
            double d2 = value4;
            this.colorCalculator.setHazeBrightness(d2);
            this.cloudTexture.setLightPollution(d);
            this.cloudTexture.setHazeBrightness(d2);
            this.timeState.endSection("SkyView:onSharedPreferenceChangedNormal1");
            this.timeState.startSection("SkyView:onSharedPreferenceChangedNormal2");
            this.scaleY = 1.0f;
            this.scaleX = 1.0f;
            // Star, Milky Way and landscape settings are applied only once the projection exists.
            if (this.projection != null) {
                this.projection.setSimpleStars(this.simpleStars);
                this.projection.setAbsoluteStarSize(this.context, f * 0.5f);
                this.projection.setRelativeStarSize(value2);
                this.projection.setLightPollution(f2);
                this.projection.setStarFieldDepth(value5);
                this.projection.setMagnitudeOffset(0.0f);
                this.projection.applyStarSettings();
                this.projection.setLimits(this.lastAngle, this.skyState.getLimitingMagnitude(), this.skyState.getMinimumMagnitude(), this.skyState.getMaximumMagnitude());
                this.projection.setStarScale(this.scaleX, this.scaleY);
                // An empty key counts as every key, which is how the load task's empty-key call
                // applies all settings at once.
                if (str.length() == 0 || str.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey())) {
                    applySkyBackground(MilkyWayOption.MilkyWayOptical);
                }
                if (this.gridRenderer != null) {
                    this.gridRenderer.setMilkyWayBrightness(PreferenceSlider.MilkyWayBrightness.getValue(sharedPreferences));
                }
                if (str.length() == 0 || str.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey())) {
                    setLandscape((LandscapeOption) ImageSelectorSetting.selectLandscapeImage(this.context).getSelectedOption(sharedPreferences));
                }
            }
            this.timeState.endSection("SkyView:onSharedPreferenceChangedNormal2");
            this.timeState.startSection("SkyView:onSharedPreferenceChangedNormal3");
            // Text sizes are recomputed only for an empty key or one of the three label-size keys,
            // compared without regard to case.
            if (str.length() == 0 || str.equalsIgnoreCase(PreferenceSlider.LabelSizeDirections.getKey()) || str.equalsIgnoreCase(PreferenceSlider.LabelSizeObjects.getKey()) || str.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellations.getKey())) {
                updateTextSizes();
            }
            this.timeState.endSection("SkyView:onSharedPreferenceChangedNormal3");
            this.timeState.startSection("SkyView:onSharedPreferenceChangedNormal4");
            refreshSky();
            // onObjectToggled reruns only for an empty key or a key that affects sky brightness or
            // imagery.
            if (str.length() == 0 || str.equals(PreferenceSlider.LightPollution.getKey()) || str.equals(PreferenceSlider.ObserverElevation.getKey()) || str.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey()) || str.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey()) || str.equals(PreferenceSlider.HazeBrightness.getKey())) {
                onObjectToggled(this.observer, false);
            }
            this.timeState.endSection("SkyView:onSharedPreferenceChangedNormal4");
        }
    }

    @Override
    public void onObjectToggled(DatePosition datePosition, boolean z) {
        super.onObjectToggled(datePosition, z);
    }

    /**
     * doInBackground does no work, so the task mainly sequences its callbacks: onPreExecute runs
     * inside execute, and onPostExecute is posted to the main thread, so drawing starts only after
     * startSky has finished.
     */
    private class SkyViewLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voidArr) {
            return null;
        }

        @Override
        protected void onPostExecute(Void voidR) {
            StarMapView.this.dataReady = true;
            // resume runs only after dataReady is set, so the first drawn frame already takes the
            // full path.
            StarMapView.this.resume();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task leaves the view painting only the solid fill.
            StarMapView.this.dataReady = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StarMapView.this.dataReady = false;
            // Pending work is cancelled before the preferences are reapplied.
            StarMapView.this.cancelPending();
            StarMapView.this.applyPreference(StarMapView.this.preferences, ""); // on the main thread, before startSky goes on with the same state
        }
    }
}
