/*
 * Renders a fixed, upward-facing sky dashboard on top of the base SkyView machinery. updateFrame2
 * runs once per frame: it pins the view direction, pushes the view geometry into the renderer,
 * projects every layer and recomputes paint alphas. drawFrame then clears to black and calls
 * drawScene, which paints those projected layers in a fixed back-to-front order. applyPreference
 * hard-codes most display flags, reads a few from SharedPreferences, and reloads text sizes and
 * the atmosphere when the changed key calls for it. onSizeChanged derives the zoom steps that
 * pinch zooming in onTouchEvent uses, and startSky turns touch handling off.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.TextSizeScaler;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

public class SkyViewZenithDashboard extends SkyView {
    /**
     * Base zoom step from onSizeChanged; it is the initial zoom and is passed to zoomTo during
     * pinch gestures.
     */
    private float smallStep;
    /**
     * Always three times smallStep, set alongside it in onSizeChanged.
     */
    private float largeStep;

    public SkyViewZenithDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        isBusy = false;
    }

    @Override
    public void attachState(DatePositionModel observer, DatePosition time) {
        super.attachState(observer, time);
        // Runs after the base attach, so the planet renderer is in dashboard mode once observer
        // and time are attached.
        planetRenderer.setDashboardMode(true);
    }

    @Override
    void updateAlphas() {
        // Until a projection exists, no paint alpha is touched.
        if (projection == null) {
            return;
        }
        // Shared brightness factor; most alphas below are fixed multiples of it, clamped to
        // 0..255.
        float brightenedStarCount = projection.computeStarAlpha(2.0);
        double zoomFactor = projection.getScale();
        double distortion = projection.getDistortion();
        // Example: distortion 5 and scale 1e-6 give min(1, 0.1) = 0.1, then 5 * 0.1 / 10 = 0.05;
        // the outer min caps the result at 1.
        double zoomRatio = Math.min(1.0, distortion * Math.min(1.0, 0.0000001 / zoomFactor) / 10);
        // Clamped to 0..1 and then doubled, so zoomRatio spans 0..2; 0.05 becomes 0.1.
        zoomRatio = Math.min(1.0, Math.max(0.0, zoomRatio)) * 2;
        // Zoom at or below 4 gives 1; zoom 8 gives (0.5)^2 = 0.25, fading the art as the view
        // zooms in.
        double starCountZoomRatio = Math.pow(Math.min(1.0f, 4 / projection.getZoom()), 2);
        int constellationArtAlpha = (int)(PreferenceSlider.ConstellationArtsBrightness.getValue(preferences) * zoomRatio * starCountZoomRatio);
        constellationArt.setAlpha(clampInt(constellationArtAlpha, 0, 255));
        // frameRate here carries a line alpha of 200 * zoomRatio, up to 400, so every use below
        // clamps it to 255.
        frameRate = (int)(200 * Math.pow(zoomRatio,  1));
        // Labels-slider alpha scaled by zoomRatio; the next line's compound assignment truncates
        // back to int, e.g. 150 * 0.75 = 112.
        hoverIndex = (int)(PreferenceSlider.LabelsAlphaZenith.getValue(preferences) * Math.pow(zoomRatio,  1));
        hoverIndex *= clampFloat(projection.getZoom(), 0.6f, 1f);

        bluePaint.setAlpha(clampInt(hoverIndex, 0, 255));
        deepBluePaint.setAlpha(clampInt(frameRate, 0, 255));
        centerMarkerPaint.setAlpha(clampInt(frameRate, 0, 255));
        greenPaint.setAlpha(clampInt(frameRate, 0, 255));
        // Example: slider 100 and factor 0.5 give 200 * 0.5^0.3 ≈ 200 * 0.812 = 162.
        redPaint.setAlpha(clampInt((int)((PreferenceSlider.LabelsAlphaZenith.getValue(preferences) * 2.0f) * (double)Math.pow(brightenedStarCount,  0.3)), 0, 255));
        // Fixed alpha, independent of zoom and sliders.
        labelPaint.setAlpha(100);
        outlinePaint.setAlpha(clampInt((int)(brightenedStarCount * 200.0f),  0, 255));
        fadedPaint.setAlpha(clampInt((int)(brightenedStarCount * (PreferenceSlider.LabelsAlphaZenith.getValue(preferences)  * 2.0f)),  0, 255));
        gridPaint.setAlpha(clampInt((int)(brightenedStarCount * 230.0f),  0, 255));
        planetPaint.setAlpha(clampInt((int)((PreferenceSlider.LabelsAlphaZenith.getValue(preferences) * 2.0f) * (double)Math.pow(brightenedStarCount,  0.3)),  0, 255));
        constellationAlpha = clampInt((int)(brightenedStarCount * 250.0f),  0, 255);
        greenAccentPaint.setAlpha(clampInt((int)(brightenedStarCount * 250.0f),  0, 255));
        brightGreenPaint.setAlpha( clampInt((int)((PreferenceSlider.LabelsAlphaZenith.getValue(preferences) * 1.5) * (double)brightenedStarCount), 0, 255));
        gridPaint2.setAlpha( clampInt((int)(brightenedStarCount * 120.0f), 0, 255));
        // The six marker paints from here on take the marker-lines slider directly, with no
        // brightness or zoom scaling.
        eclipticPaint.setAlpha( clampInt((int)(PreferenceSlider.MarkerLinesAlpha.getValue(preferences)), 0, 255));
        textPaint.setAlpha( clampInt((int)(PreferenceSlider.MarkerLinesAlpha.getValue(preferences)), 0, 255));
        ivoryPaint.setAlpha( clampInt((int)(PreferenceSlider.MarkerLinesAlpha.getValue(preferences)), 0, 255));
        accentPaint.setAlpha( clampInt((int)(PreferenceSlider.MarkerLinesAlpha.getValue(preferences)), 0, 255));
        accentFillPaint.setAlpha( clampInt((int)(PreferenceSlider.MarkerLinesAlpha.getValue(preferences)), 0, 255));
        aquaGlowPaint.setAlpha( clampInt((int)(PreferenceSlider.MarkerLinesAlpha.getValue(preferences)), 0, 255));

    }

    @Override
    void updateTextSizes() {
        // Loads the three zenith label-size sliders before any of the scale calls below.
        TextSizeScaler.loadScales(context, PreferenceSlider.LabelSizeObjectsZenith, PreferenceSlider.LabelSizeConstellationsZenith, PreferenceSlider.LabelSizeDirectionsZenith);
        float temp = TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelPlanet));
        planetPaint.setTextSize(temp);
        temp = TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelMinorPlanet));
        gridPaint.setTextSize(temp);
        temp = TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelComet));
        fadedPaint.setTextSize(temp);
        // Star labels use 0.7 of the scaled star size; this value is read back into labelScale2,
        // which drawStar passes to the label drawer.
        temp = 0.7f * TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar));
        labelPaint.setTextSize(temp);
        temp = TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar));
        redPaint.setTextSize(temp);
        temp = TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar));
        gridPaint2.setTextSize(temp);
        temp = TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelDeepSky));
        brightGreenPaint.setTextSize(temp);

        // Must stay after the setTextSize calls above, since both scales are read back from the
        // paints.
        labelScale2 = labelPaint.getTextSize();
        labelScale = gridPaint.getTextSize();
        // FPS, ecliptic and Telrad sizes come straight from resources with no slider scaling.
        temp = resources.getDimension(R.dimen.SkyViewLabelFPS);
        fillPaint.setTextSize(temp);
        temp = resources.getDimension(R.dimen.SkyViewLabelEcliptic);
        eclipticPaint.setTextSize(temp);
        ivoryPaint.setTextSize(temp);
        accentPaint.setTextSize(temp);
        accentFillPaint.setTextSize(temp);
        aquaPaint.setTextSize(temp);
        aquaGlowPaint.setTextSize(temp);
        temp = resources.getDimension(R.dimen.SkyViewLabelTelrad);
        coralGlowPaint.setTextSize(temp);
        // The bold paint gets half the direction-scaled size, while directionPaint uses the
        // object-label scale of the same dimension.
        float temp3 = TextSizeScaler.scaleDirectionLabel(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo));
        boldTextPaint.setTextSize(temp3 * 0.5f);
        temp3 = TextSizeScaler.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo));
        directionPaint.setTextSize(temp3);

    }

    /**
     * Empty override, so drawScene's final drawHorizon call paints nothing here.
     */
    @Override
    public void drawHorizon(Canvas canvas) {
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // A null canvas returns before any drawing or state stepping.
        if (canvas == null) return;
        canvas.drawColor(Color.BLACK);
        horizonRenderer.setTargetVisible(false);
        baseFactor = 15f;
        baseSize = 1.0f;
        // A zero zoomFactor makes drawStar add no per-star offset to x.
        zoomFactor = 0.0f;
        drawScene(canvas);
        // drawTrails is set by updateFrame2, so observer and sky state only advance once a frame
        // update has run.
        if (drawTrails) {
            observer.update();
            skyState.stepAnimation();
            skyState.updateSelection();
            skyState.updateTracking();
            skyState.getZoom();
        }
    }

    @Override
    void drawStar(Canvas canvas, StarCatalog starArray, int i, boolean flag, float f, Paint starPaint) {
        // Screen data holds four floats per star: x, y, size, alpha; star 3 reads indices 12..15.
        final int xy = i << 2;
        final float seek = starArray.getScreenData()[xy + 3];
        // Stars with no alpha are skipped entirely, label included.
        if (seek <= 0) return;
        additiveFillPaint.setAlpha((int) seek);
        additiveFillPaint.setColor(dataSource.getGlowColor(starArray.getSpecTypeCode()[i]));
        float size = starArray.getScreenData()[xy + 2];
        float x = starArray.getScreenData()[xy]  + zoomFactor * starArray.getOffsets()[i];
        float y = starArray.getScreenData()[xy + 1];
        canvas.drawCircle(x, y, size, additiveFillPaint);
        // at most one star label per 50-pixel screen cell
        int cellIndex = indexOffset  * ((int)(y / 50.0f)) + (int)(x / 50.0f);

        // Example: with x = 120 and y = 260 the cell is row 5, column 2, index 5 * indexOffset +
        // 2; the first labelled star in a cell draws its name, and drawnCells is cleared at the
        // start of each drawScene.
        if (flag && !starArray.getLabelSuppressed()[i] && starArray.labelVisible[i]) {
            if (!drawnCells.contains(cellIndex)) {
                LabelDrawer.drawLabel(canvas, x + size / 2.0f, y, size, starArray.getName()[i], dragDistance, starPaint, labelScale2);
                drawnCells.add(cellIndex);
            } else {
                // A later star falling into an occupied cell has its label suppressed instead of
                // overlapping the first.
                starArray.suppressLabel(i);
            }
        }
    }

    @Override
    public void onSelected(Vector3 object, boolean flag) {
        // The flag is ignored; a selection only sets and applies the view target.
        skyState.setTarget(object);
        skyState.applyTarget();
    }

    @Override
    void drawScene(Canvas canvas) {
        // Resets the per-frame label cells used by drawStar.
        drawnCells.clear();
        // When the controller covers the sky, every sky layer in this block is skipped, but the
        // grid labels, controller, layers and overlays below still draw.
        if (!controller.coversSky()) {
            if (projection.isIdle() || !detailFlag) {
                gridRenderer.draw(canvas, showCatalog, projection);
            }
            if (projection.isIdle() || !detailFlag) {
                constellationArt.draw(canvas, isDragging, projection);
            }
            drawCurvedText(canvas, dataSource.eclipticArray, context.getResources().getString(R.string.Ecliptic), showEcliptic, eclipticPaint, false);
            drawCurvedText(canvas, dataSource.celestialEquatorArray, context.getResources().getString(R.string.CelestialEquator), showEquator, textPaint, false);
            drawGridLabels2(canvas, dataSource.equatorialGridArray, dataSource.glowWidth, context.getResources().getString(R.string.EmptyString), showConstellations, aquaGlowPaint);
            // With hideDuringMotion off these layers draw every frame; otherwise only when the
            // projection is idle or overlayFlag is off.
            if (!hideDuringMotion || projection.isIdle() || !overlayFlag) {
                drawCurvedText(canvas, dataSource.galacticPlaneArray, context.getResources().getString(R.string.GalacticPlane), horizonFlag, accentPaint, true);
            }
            if (!hideDuringMotion || projection.isIdle() || !overlayFlag) {
                drawConstellationNames(canvas, dataSource.constellationNamesArray, (showLabels && constellationLabelMode != 0), bluePaint);
                drawConstellationLines(canvas, dataSource.constellationLinesArray, drawStars, deepBluePaint);
            }
            drawStarLabels(canvas, dataSource.starArray);
            // Bodies, deep-sky objects and satellites draw only while the projection is idle or
            // overlayFlag is off.
            if (projection.isIdle() || !overlayFlag) {
                drawBodies(canvas);
                drawBodyLabels(canvas);
                drawDeepSky2(canvas);
                drawArtificialSatellites(canvas);
                drawAll(canvas);
            }
        }
        // Horizontal grid labels draw even when the controller covers the sky.
        drawGridLabels(canvas, dataSource.horizontalGridArray, dataSource.glowHeight, context.getResources().getString(R.string.EmptyString), showGrid, accentFillPaint);
        controller.draw(canvas, projection);
        drawLayers(canvas);
        if (!controller.coversSky()) {
            if (projection.isIdle() || !overlayFlag) {
                drawLabels(canvas);
            }
        }
        drawSelectedObjects(canvas);
        // The object list appears only while at least one object is tracked.
        if (skyState.getTrackedObjects().size() > 0) drawObjectList(canvas);
        if (isReady) {
            cloudLayer.draw(canvas, isLoaded);
        }
        planetRenderer.draw(canvas, isLoaded);
        // With overlayFlag set, the projector is re-projected on every draw before it paints.
        if (overlayFlag) {
            projector.project(projection, true);
        }
        projector.draw(canvas, overlayFlag);
        drawCurvedText(canvas, dataSource.horizonArray, context.getResources().getString(R.string.Horizon), true, ivoryPaint, false);
        drawCompass(canvas);
        // The marker needs an enabled engine, an object list and a selectedIndex inside that list.
        if ((astroEngine != null) && astroEngine.isEnabled() && (objectList != null) && (selectedIndex < objectList.size())) {

            astroEngine.drawMarker(canvas, objectList.getX(selectedIndex), objectList.getY(selectedIndex), objectList.getZ(selectedIndex), 0, fovAngle, scaleX, scaleY);
        }
        drawHorizon(canvas);
    }

    @Override
    public void onFlagUpdated(boolean flag) {
        // When the flag turns on with a selection, the selected object's position at the current
        // sky time is converted to horizontal coordinates and becomes the view target.
        isScrolling = flag;
        if ((skyState.getSelectedObject() !=null) && flag) {
            Vector3 position = new Vector3();
            Vector3 object = skyState.getSelectedObject().getPosition(skyState.getTime());
            AstroMath.toHorizontal(skyState.getTime(), object, position, dataSource.getEphemerisSource());
            skyState.setTarget(position);
            skyState.applyTarget();
        isScrolling = true;
        }
    }

    @Override
    protected void prepareFrame(float elapsedTime) {
        super.prepareFrame(elapsedTime);
        // dragDistance = 6 * clamp(sqrt(zoom) + 4, 4, 10), giving 24..60; zoom 4 gives 6 * 6 = 36,
        // and zoom 36 or more caps it at 60. drawStar passes it to the label drawer.
        dragDistance = (float) (6.0 * Math.min(10.0, Math.max(4.0, Math.pow(skyState.getZoom(), 0.5) + 4.0)));
    }

    @Override
    public void updateFrame2() {
        // Milliseconds since the previous frame turned into frames per second, e.g. 20 ms gives
        // 50; zero elapsed ms makes a float infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        frameRate2 = (int) (1000.0f / (System.currentTimeMillis() - lastFrameTime));
        long currentTimeMillis = System.currentTimeMillis();

        lastFrameTime = currentTimeMillis;
        // The direction is reset to the same fixed pair on every frame.
        skyState.setViewDirection((float) Math.PI, (float) Math.PI / 2);
        drawTrails = true;
        // latitude2 in radians is both the renderer's brightness threshold and the controller
        // rotation.
        float f6 = (float) Math.toRadians(latitude2);
        brightnessThreshold = ((float) Math.toRadians(latitude2));
        controller.setRotation(f6);
        // One degree in radians divided by zoom, negated; zoom 2 gives about -0.00873.
        slewOffset = ((float) Math.toRadians(-1)) / skyState.getZoom();
        projection.setView(skyState.getDirection(), skyState.getCenter(), baseRadius * scale * skyState.getZoom());
        // Must follow setView, because the renderer constants read the projection's new center,
        // radius and rotation.
        setConstantFactorsRenderScript(dataSource.saturationScript);
        // Solar-system entries 1 and 0 are projected into eclipticY and meridianX respectively.
        eclipticY = projection.project(dataSource.solarSystemArray.getLongitude(1), dataSource.solarSystemArray.getLatitude(1));
        meridianX = projection.project(dataSource.solarSystemArray.getLongitude(0), dataSource.solarSystemArray.getLatitude(0));
        // The constellation label size is clamped between 0.2 and 3 * zoom times its scaled base;
        // at zoom 0.1 the upper bound, 0.3 times the base, wins.
        float definedConstantAlpha = clampFloat(TextSizeScaler.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), TextSizeScaler.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, projection.getZoom() * TextSizeScaler.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 3f);
        bluePaint.setTextSize( definedConstantAlpha );

        centerMarkerPaint.setTextSize(definedConstantAlpha);
        greenPaint.setTextSize( definedConstantAlpha );


        setStarArrayRenderParameters(dataSource.saturationScript);
        planetRenderer.update();
        if (overlayFlag) {
            projector.update();
        }
        // Positions are computed only after planetRenderer.update has run.
        planetRenderer.computePositions();
        if (overlayFlag) {
            projector.updateVertices();
        }
        prepareProjection();
        // Alphas are recomputed after prepareProjection, since they read the projection's scale,
        // distortion and zoom.
        updateAlphas();
        gridRenderer.prepare();


        drawGrid(dataSource.starArray);

        // Same idle-or-no-detail gate as the grid and art in drawScene, so catalog objects refresh
        // only when they will be drawn.
        if (projection.isIdle() || !detailFlag) {
            DeepSkyDrawObject.setProjection(projection);
            updateDeepSky();
            updateMinorPlanets();
            updateComets();
            updateSatellites();
            updateMeteorShowers();
        }

        drawItem(dataSource.equatorialGridArray, showConstellations);
        dimLabelLayer(dataSource.horizontalGridArray, showGrid);
        drawItem(dataSource.eclipticArray, showEcliptic);
        drawItem(dataSource.celestialEquatorArray, showEquator);
        dimTrajectoryLayer(dataSource.horizonArray, true);
        if (projection.isIdle() || !overlayFlag) {
            resetZoom();
        }
        if (!hideDuringMotion || projection.isIdle() || !overlayFlag) {
            constellationArt.project(projection);
            drawItem(dataSource.galacticPlaneArray, horizonFlag);
            drawOverlayItem(dataSource.constellationLinesArray,  drawStars);
            drawOverlay(dataSource.constellationNamesArray, constellationLabelMode != 0);
        }
        gridRenderer.project(projection);
        dataSource.starArray.copyResult();
        controller.update(fadeEnabled);
        planetRenderer.finish();
        resetView();
        // The horizon target follows the selection only when selectedIndex lies inside objectList.
        if ((skyState.getSelectedObject() !=null) && (objectList != null) && (selectedIndex < objectList.size())) {
            horizonRenderer.setTarget(objectList.getX(selectedIndex),  objectList.getY(selectedIndex),  objectList.getZ(selectedIndex));
        }
        // onReset runs each frame while any object is tracked.
        if (skyState.getTrackedObjects().size() > 0) onReset();
    }

    @Override
    void setLandscape(LandscapeOption option) {
        // Re-applying the landscape already in use returns early, but only once a projector
        // exists.
        if ((projector != null) && (currentLandscape != null) && currentLandscape.equals(option)) {
            return;
        }

        currentLandscape = option;
        projector.setRenderScript(dataSource.renderScript, dataSource.saturationScript);
        // Only LandscapeBlack loads a texture; any other option leaves the projector's texture as
        // it was.
        switch (option) {
            case LandscapeBlack: {
                dataSource.getStarLookupList().load(context, R.drawable.landscape_black);
                projector.setTexture(dataSource.getStarLookupList().getBitmap(), 64, 32, 32, 1.0f, (float) Math.PI / 2, dataSource.renderScript, dataSource.saturationScript);
                break;
        }
            default:
        }
        planetRenderer.setLandscapeProjector(projector);
        // The option's elevation is written both to the zenith preference and to the observer.
        float elevation = option.getElevation();
        PreferenceSlider.ObserverElevationZenith.setValue(preferences, elevation);
        observer.setElevation(elevation);
    }

    @Override
    public float[] getFOV() {
        // Unprojects the left edge, center and right edge at mid height; the two great-circle
        // angles sum to the horizontal field of view in radians.
        projection.unproject(0.0f, viewHeight / 2, azimuthPoint);
        projection.unproject(viewWidth / 2, viewHeight / 2, altitudePoint);
        projection.unproject(viewWidth, viewHeight / 2, projectedPoint);
        float greatCircleAngle = (float)(SphericalGeometry.greatCircleAngle(azimuthPoint[0], azimuthPoint[1], altitudePoint[0], altitudePoint[1]) + SphericalGeometry.greatCircleAngle(projectedPoint[0], projectedPoint[1], altitudePoint[0], altitudePoint[1]));
        // Diagonal-to-width ratio; a 1920x1080 view gives sqrt(0.5625^2 + 1) ≈ 1.147.
        aspectFactor = (float) Math.sqrt(Math.pow((float) viewHeight / viewWidth, 2) + 1);
        float textScale = greatCircleAngle * aspectFactor;
        projection.setTextScale(textScale);

        // radians to degrees
        fovScale[0] = greatCircleAngle * 57.295776f;
        // Vertical field is the horizontal one scaled by height/width. The returned array is the
        // fovScale field itself, also handed to the projection.
        fovScale[1] = viewHeight * 57.295776f * greatCircleAngle / viewWidth;
        projection.setPosition(fovScale);
        return fovScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float f;
        // Portrait measures the altitude at the left edge, mid height; landscape measures it at
        // the top center, 30 dp down.
        if (h > w) {
           f = projection.getAltitude(0.0f, viewHeight / 2.0f);
        } else {
            int margin = (int) (30 * context.getResources().getDisplayMetrics().density);
           f = projection.getAltitude(viewWidth / 2, margin);
        }
        // Equals (1 - f / (pi/2)) * 0.38; an edge altitude of pi/4 gives 0.19, so largeStep
        // becomes 0.57.
        float angularDistance = ((float) Math.PI / 2 - f) * 0.4f / ((float) Math.PI / 2) * 0.95f;
        smallStep = angularDistance;
        largeStep = angularDistance * 3;
        skyState.setZoom(smallStep, true, false, false);
        skyState.setCenter(viewWidth / 2, viewHeight / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return false;
        }
        // The mask drops the pointer index, leaving the action: 0 down, 1 up, 2 move, 5 second
        // pointer down, 6 pointer up.
        int motionEvent2 = motionEvent.getAction() & 255;
        if (motionEvent2 != 2) {
            if (motionEvent2 != 5) {
                if (motionEvent2 != 6) {
                    if (motionEvent2 == 0) {
                        locationHolder.start(motionEvent.getX(), motionEvent.getY());
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();
                        touchCount = 1;
                        float[] screenPos = new float[2];
                        // Sense is -1 when the touch lies above the zenith's screen point, and 1
                        // otherwise.
                        projection.toScreen(0.0f, (float) Math.PI / 2, screenPos);
                        int sense = screenPos[1] > touchY ? -1 : 1;
                        float angularDistance = Math.abs(projection.getAltitude(touchX, touchY));
                        // Near the zenith the altitude is replaced by 0.001, so the divisor is
                        // about 1.5698; a touch at altitude pi/4 gives a sensitivity of 1 / 0.785
                        // ≈ 1.27.
                        if ((float) Math.PI / 2 - angularDistance < 0.001) angularDistance = 0.001f;
                        dragSensitivity = sense / ((float) Math.PI / 2 - angularDistance);
                    } else if (motionEvent2 == 1) {
                        float angularDistance = projection.getAltitude(touchX, touchY);
                        // Selection needs a plain tap with no long press, scroll, pending change
                        // or current selection, at an altitude of at least sizeFactor.
                        if (!locationHolder.isLongPress() && locationHolder.isTap() && !isScrolling && !dirty
                            && skyState.getSelectedObject() == null) {
                            if (angularDistance >= sizeFactor) {
                                updateCalculations();
                                skyRenderer.selectAt(touchX, touchY, pixelScale, false, false);
                            } else if (skyState.getSelectedObject() != null) {
                                skyState.selectObject(null, null);
                            }
                            touchCount = 0;
                        }
                        // The location holder resets on every release, whether or not a tap was
                        // handled.
                        locationHolder.reset();
                    }
                } else {
                    // Clearing touchCount ends the gesture, so later moves are ignored until the
                    // next down.
                    touchCount = 0;
                }
            } else {
                // Records the starting span and zoom for the pinch; the pinch center is taken only
                // for spans over 10 px.
                pinchStartSpan = getPinchSpacing(motionEvent);
                touchCount = 2;
                pinchStartFov = skyState.getZoom();
                isDirty = true;
                if (pinchStartSpan > 10.0f) {
                    computePinchCenter(lastTouch, motionEvent);
                }
            }
        } else if (locationHolder.isEnabled() && touchCount != 0) {

            if ((touchCount == 2) && getPinchSpacing(motionEvent) > 10.0f) {
                // Zoom scales with the span ratio; a start zoom of 0.3 and a span going from 200
                // to 300 gives 0.45.
                float pinchScale = (float) (pinchStartFov * Math.pow(getPinchSpacing(motionEvent) / pinchStartSpan, 1));
                locationHolder.addMovement(motionEvent.getX() - lastDownX, motionEvent.getY() - halfWidth);

                // lastDownX and halfWidth hold the previous touch x and y for the next move's
                // deltas.
                lastDownX = touchX;
                halfWidth = touchY;
                skyState.zoomTo(pinchScale, true, false, smallStep, largeStep);

            } else {
                float touchX = motionEvent.getX();
                float touchY = motionEvent.getY();
                this.touchX = touchX;
                this.touchY = touchY;

                dragDeltaX = touchX - lastDownX;
                dragDeltaY = touchY - halfWidth;

                float dragDeltaX = this.dragDeltaX;
                float dragDeltaY = this.dragDeltaY;

                locationHolder.addMovement(dragDeltaX, dragDeltaY);
                // Panning starts only with one finger and once the accumulated movement no longer
                // counts as a tap.
                if (touchCount == 1 && !locationHolder.isTap()) {
                    isDirty = true;
                    trackingEnabled = false;

                    skyState.pan(this.dragDeltaX, this.dragDeltaY);
                    // Logs the pan center's distance from the view center together with the zoom.
                    Log.d("Dist", Math.sqrt(Math.pow(viewWidth / 2.0 - skyState.getCenter().x, 2) + Math.pow(viewHeight / 2.0 - skyState.getCenter().y, 2)) + " " + skyState.getZoom());
                    center.set(skyState.getCenter());

                }
            }
        }
        // The previous position is stored on every handled event, so a fresh down starts the
        // deltas from its own point.
        lastDownX = this.touchX;
        halfWidth = this.touchY;
        return true;
    }

    @Override
    public void startSky() {
        super.startSky();
        // 2 * pi / 2 is pi, the same azimuth updateFrame2 pins each frame.
        skyState.setOrientation(2 * Math.PI / 2, Math.PI / 2, 0.0, true);
        skyState.setZoom(0.3f, true, false, false);
        skyState.setCenter(viewWidth / 2, viewHeight / 2);
        center.set(skyState.getCenter());
        drawPlanets = false;
        touchEnabled = false;
    }


    @Override
    void applyPreference(SharedPreferences preferences, String key) {
        // A null key or missing sky state leaves everything unchanged; an empty key counts as
        // "all", since each key check below accepts length 0.
        if ((key == null) || (skyState == null)) {
            return;
        }
        // Stored scales 0..3 map to 1, 10, 100 and 1000, and 5 maps to 0.01; any other value keeps
        // the previous animationScale.
        switch (preferences.getInt(TimeSliderView.TIME_SCALE_KEY, 0)) {
            case 0:
                animationScale = 1.0f;
                break;
            case 1:
                animationScale = 10.0f;
                break;
            case 2:
                animationScale = 100.0f;
                break;
            case 3:
                animationScale = 1000.0f;
                break;
            case 5:
                animationScale = 0.01f;
        }
        minorPlanetsAvailable = MinorPlanetCatalog.isAvailable(context);
        drawEnabled = MinorPlanetCatalog.isDrawEnabled(context);
        featuresUnlocked = FeatureAccess.isUnlocked(context);
        // These display flags are fixed regardless of the stored preferences.
        showGrid = false;
        showConstellations = false;
        showEcliptic = true;
        showPlanets =  true;
        showMeridian = false;
        showEquator = true;
        showCatalog = preferences.getBoolean("preferenceShowMilkyWay", true);
        horizonFlag = preferences.getBoolean("preferenceShowGalacticPlane", false);
        labelsEnabled = preferences.getBoolean("preferenceShowStarLabels", true);
        isRotating = preferences.getBoolean("preferenceShowMeteorShowers", false);
        isScaled = preferences.getBoolean("preferenceShowMeteorShowerLabels", false);
        showEquator2 = preferences.getBoolean("preferenceShowDeepSky", true);
        setBrightestFlags(false, true);
        showMinorPlanetLabels = preferences.getBoolean("preferenceShowMinorPlanetLabels", true);
        labelMode = 1;
        gridStyle = 1;
        setConstellationLabels(0);
        drawStars = preferences.getBoolean("preferenceShowConstellationLines", true);
        isDragging = preferences.getBoolean("preferenceShowConstellationArts", false);
        setShowLandscape(true);
        setShowAtmosphere(preferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
        // Realistic moon brightness can only be on when detailFlag is set.
        realisticMoonBrightness = (!detailFlag) ? false : preferences.getBoolean("preferenceRealisticMoonBrightness", false);
        isReady = false;
        fadeEnabled = isLoaded;
        nightMode = false;
        refractionFlag = false;
        showBoundaries = false;
        fieldOfView2 = 20;
        magnitudeMode = false;
        fullReload = true;
        labelsEnabled = true;
        lastAngle = 6;
        PreferenceSlider.MarkerLinesAlpha.getValue(preferences);
        needsRefresh = true;
        showLabels = preferences.getBoolean("ShowLabels", true);
        hideDuringMotion = !preferences.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);

        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.AbsoluteStarSizeFactor, typedValue, true);
        // Star size factor is half the resource value.
        float starFactor = typedValue.getFloat() * 0.5f;
        starFactor *= (1);
        float lightPollutionLevel = PreferenceSlider.LightPollutionZenith.getValue(preferences);
        float hazeLevel = PreferenceSlider.HazeBrightnessZenith.getValue(preferences);
        float labelSpacing = PreferenceSlider.StarFieldDepthZenith.getValue(preferences);

        hasDeviceSensor = true;

        observerElevation = (1!=0)
                ? observer.getElevation()
                : PreferenceSlider.ObserverElevation.getValue(preferences);

        colorCalculator.setElevation(observerElevation);
        cloudTexture.setElevation(observerElevation);
        // Light pollution is divided by 10 before reaching the color calculator, cloud texture and
        // label spacing.
        colorCalculator.setLightPollution(lightPollutionLevel / 10.0f);
        colorCalculator.setHaze(hazeLevel);
        cloudTexture.setLightPollution(lightPollutionLevel / 10.0f);
        cloudTexture.setHaze(hazeLevel);

        scaleY = 1.0f;
        scaleX = 1.0f;
        // The projection settings, sky background and landscape apply only once a projection
        // exists.
        if (projection != null) {
            projection.adjustScale(1, 1);
            projection.setMagnitudeMode(magnitudeMode);
            projection.setStarSizeFactor(context, starFactor);
            projection.setBrightnessScale(0.7f);
            projection.setLabelSpacing(lightPollutionLevel / 10.0f);
            projection.setUseFixedRange(hideDuringMotion);
            projection.applyLabelDensity(labelSpacing);
            projection.setLogZoomOffset(0);
            projection.refresh();
            projection.setZoomRange(lastAngle, skyState.getMinZoom(), 1, skyState.getMaxZoom());

                // The sky background reloads for an empty key or the Milky Way image key.
                if ((key.length() == 0) || key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey())) {
                applySkyBackground(MilkyWayOption.MilkyWayOptical);
            }

                if (gridRenderer != null) {
                    gridRenderer.setBrightness(PreferenceSlider.MilkyWayBrightnessZenith.getValue(preferences));
                }



            // The landscape resets for an empty key or the landscape image key; setLandscape then
            // skips the work if it is unchanged.
            if ((key.length() == 0) || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey())) {
                setLandscape(LandscapeOption.LandscapeBlack);
            }
          }
        if (!dirty) {
    pendingUpdate = false;
            }
        // Text sizes reload only for an empty key or one of the three zenith label-size keys.
        if ((key.length() == 0) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeDirectionsZenith.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeObjectsZenith.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellationsZenith.getKey())) {
            updateTextSizes();
        }
        refreshSky();
        // The atmosphere is rebuilt only for keys that affect pollution, elevation, images or
        // haze.
        if ((key.length() == 0) || key.equals(PreferenceSlider.LightPollutionZenith.getKey()) || key.equals(PreferenceSlider.ObserverElevationZenith.getKey()) || key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey())
                || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey())
                || key.equals(PreferenceSlider.HazeBrightnessZenith.getKey())) {
            updateAtmosphere(observer, false);
        }
        Log.d("SkyView:onSharedPreferenceChanged", "end");

    }

    @Override
    void setConstantFactorsRenderScript(SkyRenderer renderer) {
        // Altitude and rotation are passed as precomputed sines and cosines; updateFrame2 calls
        // this right after setting the view.
        renderer.setDirectionAzimuth((float) skyState.getDirection().getAzimuth());
        renderer.setCenterX(projection.getCenter().x);
        renderer.setCenterY(projection.getCenter().y);
        renderer.setRadius(projection.getRadius());
        renderer.setSinAltitude((float) Math.sin(skyState.getDirection().getAltitude()));
        renderer.setCosAltitude((float) Math.cos(skyState.getDirection().getAltitude()));
        renderer.setCosRotation((float) Math.cos(projection.getRotation().getAngle()));
        renderer.setSinRotation((float) Math.sin(projection.getRotation().getAngle()));
        renderer.setHorizonLimit(1.5865043f);
        renderer.setBrightnessThreshold(brightnessThreshold);
        // Maximum brightness stays 0 until isLoaded is set.
        float maxBrightness = (isLoaded) ? projection.getMaxBrightness() : 0.0f;
        renderer.setMaxBrightness(maxBrightness);
        renderer.setMagnitudeLimit((float) projection.getMagnitudeLimit());
        renderer.setStarScale(projection.getStarScale() * baseSize);
        renderer.setWidth(viewWidth);
        renderer.setHeight(viewHeight);
    }

    @Override
    public void setProjectionMode(int mode) {
        // The mode argument is unused; the view is recentered and its field of view recomputed.
        isDirty = false;
        center.set(viewWidth / 2, viewHeight / 2);
        skyState.setCenter(viewWidth / 2, viewHeight / 2);

        getFOV();
        // A zero projection field width falls back to the fovScale just filled by getFOV.
        if (projection.getFieldOfView()[0] == 0.0f) skyState.setFieldOfView(fovScale);
        else skyState.setFieldOfView(projection.getFieldOfView());
        skyState.setZoom(projection.getZoom(), false, true, false);
        // Cached pixel scale is what onTouchEvent passes to selectAt.
        pixelScale = projection.getPixelScale();
    }
}
