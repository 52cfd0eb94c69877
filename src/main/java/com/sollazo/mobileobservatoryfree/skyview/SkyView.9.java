/*
 * Renders an interactive sky chart and turns touch gestures into changes of view centre, zoom and
 * selection. A single-finger drag pans the view, a two-finger pinch scales the zoom, and a tap
 * either searches for an object under the finger or clears the current selection. updateFrame2
 * rebuilds the per-frame state in a fixed order: lock-on to a selected object, projection setup,
 * label sizes, then each data layer of skyData according to its visibility flag. onSizeChanged and
 * updateFrame2 both give the projection the scale altitude * baseScale * zoom. Instance state is
 * kept in a Bundle under string keys, and a background task computes positions off the UI thread
 * and passes the results to skyLoader on the UI thread.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.Dimensions;
import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.ProjectionHolder;
import com.sollazo.mobileobservatoryfree.SkyState;
import com.sollazo.mobileobservatoryfree.astronomy.Astronomy;
import com.sollazo.mobileobservatoryfree.astronomy.ObjectCatalog;
import com.sollazo.mobileobservatoryfree.astronomy.SkyModel;
import com.sollazo.mobileobservatoryfree.astronomy.SkyObject;
import com.sollazo.mobileobservatoryfree.astronomy.SkyObjectGroup;
import com.sollazo.mobileobservatoryfree.astronomy.SkyObjectRenderer;
import com.sollazo.mobileobservatoryfree.draw.Crosshair;
import com.sollazo.mobileobservatoryfree.draw.FieldOfViewOverlay;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.interfaces.RenderStateHolder;
import com.sollazo.mobileobservatoryfree.newlayout.InfoPanel;
import com.sollazo.mobileobservatoryfree.newlayout.SlidingPanel;
import com.sollazo.mobileobservatoryfree.tools.SkyTaskHandle;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;
import java.nio.IntBuffer;

public class SkyView extends RelativeLayout implements com.sollazo.mobileobservatoryfree.interfaces.SkyListener,
        com.sollazo.mobileobservatoryfree.interfaces.SkyUpdateListener,
        com.sollazo.mobileobservatoryfree.interfaces.ObserverChangeListener,
        com.sollazo.mobileobservatoryfree.interfaces.ViewChangeListener,
        com.sollazo.mobileobservatoryfree.interfaces.TextDrawListener,
        com.sollazo.mobileobservatoryfree.interfaces.SettingsListener,
        com.sollazo.mobileobservatoryfree.interfaces.SkyViewListener,
        com.sollazo.mobileobservatoryfree.interfaces.TimeListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        com.sollazo.mobileobservatoryfree.interfaces.SelectionListener, com.sollazo.mobileobservatoryfree.interfaces.SkyRefreshListener,
        com.sollazo.mobileobservatoryfree.interfaces.ZoomListener, TimeSliderView.TimeSliderListener,
        com.sollazo.mobileobservatoryfree.interfaces.RotationListener, ImageOrientationTool.OrientationListener {
    /**
     * Set from the new width in onSizeChanged and reduced to 49 percent when cacheReady is set, so
     * 1080 becomes 529.
     */
    int canvasWidth;
    /**
     * Diagonal length divided by width, from sqrt((height / canvasWidth)^2 + 1); a 1080x1920 view
     * gives sqrt(1.7778^2 + 1), about 2.04.
     */
    protected float diagonalScale;
    int canvasHeight;
    /**
     * Minus four degrees in radians divided by the zoom, recomputed every frame; at zoom 2 it is
     * about -0.0349.
     */
    float angularStep;
    SkyObjectRenderer skyLoader;
    SlidingPanel animator2;
    boolean labelsAllowed;
    protected InfoPanel infoPanel;
    Horizon horizonAngle;
    SkyObjectGroup celestialObject;
    FieldOfViewOverlay drawContext;
    /**
     * Volatile because the background task's onPostExecute hands it to skyLoader, and instance
     * state is saved into and restored from it only when it is non-null.
     */
    volatile SkyTaskHandle celestialPopup;
    ObjectCatalog.ObjectType selectedType;
    /**
     * Only used while it lies in the range 0 to celestialObject.getCount() - 1.
     */
    int selectedIndex;
    ProjectionHelper projection;
    long lastNotificationTime;
    float altitude;
    protected float centerX;
    protected float centerY;
    float lastTouchX;
    float lastTouchY;
    float touchX;
    float touchY;
    float deltaX;
    float deltaY;
    /**
     * Set on each ACTION_DOWN and multiplies horizontal drag deltas; its sign depends on which
     * side of a projected reference point the finger landed.
     */
    float dragDirection;
    float pinchStartZoom;
    /**
     * Taken from projection.getScale() in onSizeChanged and passed as the scale to both
     * showResults and findObjectAt.
     */
    float centerX2;
    float centerY2;
    /**
     * Projected angle to sunAndMoon body 1; centerY2 holds the same value for body 0, and both are
     * refreshed on resize and every frame.
     */
    float moonAngularScale;
    float lastZoomFactor;
    float pinchStartDistance;
    ObserverLocation observerLocation;
    RenderStateHolder viewController;
    /**
     * Screen centre, used as the anchor point each time projection.setView is called.
     */
    final PointF centerPoint;
    float brightnessLimit;
    boolean frameReady;
    float textSize;
    boolean showStars;
    boolean showPlanets;
    boolean showDeepSky;
    boolean showHorizon;
    boolean showGrid;
    boolean showCelestialEquator;
    boolean showAzimuth;
    boolean showMarkers;
    boolean atmosphereEnabled;
    boolean invertView;
    int constellationLabelMode;
    boolean hasSelection;
    boolean mirrorX;
    boolean dirty;
    boolean isActive;
    boolean horizonVisible;
    /**
     * Converted to radians into brightnessLimit on every frame and used as the rotation of
     * horizonAngle, so 90 becomes about 1.5708.
     */
    float horizonOffsetDegrees;
    /**
     * On a tap release, points whose altitude is below this clear the selection instead of
     * starting an object search.
     */
    float tapAltitudeLimit;
    boolean dragging;
    boolean atmosphereOn;
    final PointF lastTouch;
    int touchMode;
    final LandscapeLayer landscapeLayer;
    final ClockOverlay clockOverlay;
    final ConstellationRenderer constellationRenderer;
    final MilkyWayRenderer milkyWayRenderer;
    final LandscapeRenderer landscapeRenderer;
    /**
     * Controls whether zoom, centre and observer location are written to and read from the saved
     * Bundle.
     */
    protected boolean hasDatePosition;
    /**
     * When set, onSizeChanged keeps only 49 percent of the new width.
     */
    protected boolean cacheReady;
    private boolean liveTime;
    boolean clockActive;
    protected boolean displayPrefs;
    protected ObserverPanel observerPanelDirect;
    private final IntBuffer pixelBuffer;
    final ScreenRenderer rectA;
    final ScreenRenderer glowRenderer;
    boolean drawPending;
    boolean invertColors;
    protected boolean stateRestored;
    float savedZoom;
    float savedAzCenter;
    float savedAltCenter;
    int fps;
    final SkyModel gridTexture;
    private final ColorMatrix colorMatrix;
    protected int selectedCount;
    protected boolean hasManualOffset;
    boolean selectionLocked;
    boolean animating;
    final Context context;
    final Resources resources;
    /**
     * Converts pixel drag deltas into view movement; the result is also divided by the zoom.
     */
    final float dragScale;
    float baseScale;
    final TouchTracker toolsState;
    boolean hasFocus;
    float defaultFov;
    final Paint fillPaintCenter;
    private final Paint blackPaint;
    final Paint labelPaint2;
    final Paint bitmapPaint;
    private final Paint circlePaint2;
    final Paint haloPaint;
    final Paint planetPaint;
    final Paint constellationTextPaint;
    final Paint celestialPaint;
    final Paint gridPaint;
    final Paint bitmapPaint2;
    final Paint glowPaint;
    private final Paint cometPaint;
    final Paint fillPaint;
    private final Paint deepSkyPaint;
    final Paint clusterPaint;
    final Paint compassPaint;
    private final Paint dimPaint;
    private final Paint labelPaint;
    private final Paint circleStrokePaint;
    SkyState skyData;
    protected final Rect boundsRect;
    final Crosshair crosshair;

    /**
     * computeSkyPositions runs on the worker thread, and the results are passed to skyLoader on
     * the UI thread; onCancelled calls skyLoader.cancel.
     */
    private class LoadObjectsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SkyView.this.computeSkyPositions();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Results are discarded when the task was cancelled before delivery.
            if (!isCancelled()) {
                SkyView view = SkyView.this;
                view.skyLoader.showResults(view.centerX2, view.celestialPopup, SkyView.this.observerLocation);
            }
        }

        @Override
        protected void onCancelled() {
            SkyView.this.skyLoader.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Holds a start time and a step interval of at least 0.03.
     */
    class FrameTimer {
        long startTime = 0L;
        final double interval;

        FrameTimer(double minimumInterval) {
            // An argument of 0.01 gives 0.03, while 0.05 is kept as given.
            interval = Math.max(0.03, minimumInterval);
        }

        /**
         * Only startTime is cleared; the interval stays fixed for the timer's lifetime.
         */
        void reset() {
            startTime = 0L;
        }
    }

    /**
     * Nothing is drawn unless a selection exists, selectedType is set and selectedIndex is within
     * the group's count; any type not listed in the switch draws nothing.
     */
    void drawSelectedObject2(Canvas canvas) {
        if (viewController.getSelectedObject() != null && selectedType != null && selectedIndex >= 0 && selectedIndex < celestialObject.getCount()) {
            switch (selectedType) {
                case DeepSky:
                    drawSelectedObject(canvas);
                    break;
                case MinorPlanet:
                    drawMinorPlanets(canvas);
                    break;
                case Constellation:
                    drawConstellationName(canvas);
                    break;
                case Comet:
                    drawHorizonOverlay(canvas);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs at the end of updateFrame2, after all layers have been updated: it resets the star
     * array alpha to 0.03, resets sunAndMoon and re-sorts the label ids.
     */
    void resetViewState() {
        skyData.starArray.setAlpha(0.03F);
        skyData.sunAndMoon.reset();
        sortLabelIds();
    }

    void drawFieldOfView(Canvas canvas) {
        drawContext.draw(canvas, textSize);
    }

    public void updateFrame2() {
        // Frame rate from the gap since the previous call, so a 40 ms gap gives 25; a gap of 0 ms
        // makes the float division infinite, and the int cast then yields Integer.MAX_VALUE.
        fps = (int) (1000.0f / (System.currentTimeMillis() - lastNotificationTime));
        lastNotificationTime = System.currentTimeMillis();

        // Lock-on only runs when no animation is playing: with invertColors set (saved as
        // "objectLocked"), the selected object is updated for the observer, its RA and Dec are
        // turned into a view centre in gridTexture, and the view is centred there.
        if (!viewController.isAnimating()) {
            if (viewController.getSelectedObject() != null) {
                if (invertColors) {
                    viewController.getSelectedObject().update(observerLocation);
                    Astronomy.computeViewCenter(
                            crosshair,
                            observerLocation,
                            viewController.getSelectedObject().getPosition().getRa(),
                            viewController.getSelectedObject().getPosition().getDec(),
                            gridTexture,
                            skyData.getEpoch()
                    );
                    viewController.centerOn(gridTexture);
                }
            }
            viewController.update();
            // With no sliding panel or a closed one, the rotation returns to 0 and textSize is
            // zeroed, which the label drawing in drawGrid then receives.
            if (animator2 == null || !animator2.isOpen()) {
                viewController.setRotation(0.0F);
                textSize = 0.0F;
            }
        }
        frameReady = true;

        brightnessLimit = (float) Math.toRadians(horizonOffsetDegrees);
        horizonAngle.setRotation(brightnessLimit);

        angularStep = (float) Math.toRadians(-4.0) / viewController.getZoom();

        // Same scale formula as onSizeChanged; altitude is 0.45 of the longer side, so 1920 px at
        // baseScale 1 and zoom 2 gives 864 * 2 = 1728.
        projection.setView(viewController.getCenter(), centerPoint, altitude * baseScale * viewController.getZoom());
        setConstantFactorsRenderScript(skyData.starArray);
        moonAngularScale = projection.angleTo((double) skyData.sunAndMoon.getLongitude(1), (double) skyData.sunAndMoon.getLatitude(1));
        centerY2 = projection.angleTo((double) skyData.sunAndMoon.getLongitude(0), (double) skyData.sunAndMoon.getLatitude(0));
        float dimension = Dimensions.toDisplay(resources.getDimension(com.sollazo.mobileobservatoryfree.R.dimen.SkyViewLabelConstellationStereo));
        // The label size is derived from the constellation label dimension, a fifth of it, and
        // that dimension times the projection's label scale, then applied to all three label
        // paints.
        float size = clampFloat(
                dimension,
                dimension * 0.2F,
                projection.getLabelScale() * dimension
        );
        constellationTextPaint.setTextSize(size);
        celestialPaint.setTextSize(size);
        gridPaint.setTextSize(size);

        setStarArrayRenderParameters(skyData.starArray);

        // landscapeLayer is opened here and closed only after the layer updates below;
        // landscapeRenderer is bracketed only while dragging is set.
        landscapeLayer.prepare();
        if (dragging) {
            landscapeRenderer.prepare();
        }

        landscapeLayer.update();
        if (dragging) {
            landscapeRenderer.finish();
        }

        updateSkyColors();

        updateAlphas();
        // The projection is published before the Milky Way and object groups are updated.
        ProjectionHolder.set(projection);
        milkyWayRenderer.prepare();

        updateObjectGroup(skyData.mainGroup);
        updateDeepSkyObjects();
        updateComets();
        updateArtificialSatellites();
        updateMinorPlanets();
        updateSolarSystem();
        // Each layer's visibility follows its own flag, refreshed on every frame.
        setLineLayer(skyData.planetLayer, showPlanets);
        resetComaTrail(skyData.starLayer, showStars);
        setLineLayer(skyData.deepSkyLayer, showDeepSky);
        resetPathTrail(skyData.gridLayer, showGrid);
        setLineLayer(skyData.equatorLayer, showCelestialEquator);
        resetPathTrail(skyData.horizonLayer, showHorizon);

        // While the projection is busy and atmosphereOn is set, the async update and meteor
        // showers are skipped for this frame.
        if (projection.isIdle() || !atmosphereOn) {
            startAsyncUpdate();
            updateMeteorShowers();
        }
        // Constellations, azimuth, selection and constellation labels are refreshed when
        // atmosphere is disabled, the projection is idle or atmosphereOn is off; labels show
        // whenever constellationLabelMode is non-zero.
        if (!atmosphereEnabled || projection.isIdle() || !atmosphereOn) {
            constellationRenderer.update(projection);
            setLineLayer(skyData.azimuthLayer, showAzimuth);
            setLineLayer(skyData.selectionLayer, hasSelection);
            setLineLayer(skyData.constellationLabelLayer, !(constellationLabelMode == 0));
        }
        milkyWayRenderer.update(projection);
        skyData.mainGroup.finishUpdate();
        horizonAngle.setVisible(horizonVisible);
        landscapeLayer.finish();
        if (clockActive) {
            clockOverlay.prepare();
            clockOverlay.update();
        }
        resetViewState();

        // The field-of-view target follows the selected object's RA, Dec and radius, but only
        // while the index is within the group.
        if (viewController.getSelectedObject() != null) {
            if (celestialObject != null && selectedIndex < celestialObject.getCount()) {
                drawContext.setTarget(celestialObject.getRa(selectedIndex), celestialObject.getDec(selectedIndex), celestialObject.getRadius(selectedIndex));
            }
        }
        if (viewController.getSelectedObjects().size() > 0) {
            showSelectedObjects();
        }
    }

    /**
     * Exits when markers are hidden; an exception from any marker stops the loop, so the remaining
     * markers are skipped for that frame.
     */
    void drawAllObjects(Canvas canvas) {
        if (!showMarkers) {
            return;
        }
        int i = 0;
        try {
            for (; i < skyData.markerGroup.getCount(); i++) {
                drawPlanet2(canvas, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing animating makes onTouchEvent return false for every event, so touches go unhandled.
     */
    public void disableTouch() {
        animating = false;
    }

    /**
     * Labels are drawn only when displayPrefs is set and the label group is visible; the fourth
     * argument is true only when both invertView and labelsAllowed hold.
     */
    void drawGrid(Canvas canvas) {
        if (displayPrefs) {
            if (skyData.labelGroup.isVisible()) {
                int horizons = skyData.labelGroup.getCount();
                for (int i = 0; i < horizons; i++) {
                    drawLabeledItem(
                            canvas,
                            i,
                            true,
                            invertView && labelsAllowed,
                            textSize,
                            haloPaint
                    );
                }
            }
        }
    }

    /**
     * drawPending is set only after the frame has been drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        drawPending = true;
    }

    /**
     * Back consumes the release only when it stops a running animation; every other case returns
     * false so default key handling continues.
     */
    @Override
    public boolean onKeyUp(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                if (viewController.isAnimating()) {
                    viewController.stopAnimation();
                    return true;
                }
        }

        return false;
    }

    /**
     * The state is cast to Bundle, so it must come from onSaveInstanceState, where the parent's
     * state is stored under "default".
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        stateRestored = true;

        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("default");
        super.onRestoreInstanceState(superState);
        if (celestialPopup != null) {
            celestialPopup.restoreState(bundle);
        }

        liveTime = bundle.getBoolean("isLiveTime");
        invertColors = bundle.getBoolean("objectLocked");

        // Zoom and centre are read back only when hasDatePosition is set, and are kept in the
        // saved* fields.
        if (hasDatePosition) {
            savedZoom = bundle.getFloat("zoomLevel");
            savedAzCenter = bundle.getFloat("azCenter");
            savedAltCenter = bundle.getFloat("altCenter");
            ObserverLocation datePosition = (ObserverLocation) bundle.getParcelable("datePosition");
        }
    }

    /**
     * Mirrors onRestoreInstanceState key for key; saving also clears stateRestored when the view
     * position is stored.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle definition = new Bundle();
        definition.putParcelable("default", super.onSaveInstanceState());
        if (celestialPopup != null) {
            celestialPopup.saveState(definition);
        }
        definition.putBoolean("isLiveTime", liveTime);
        definition.putBoolean("objectLocked", invertColors);

        if (hasDatePosition) {
            stateRestored = false;
            definition.putFloat("zoomLevel", viewController.getZoom());
            definition.putFloat("azCenter", (float) viewController.getCenter().getAzimuth());
            definition.putFloat("altCenter", (float) viewController.getCenter().getAltitude());
            definition.putParcelable("datePosition", observerLocation);
        }

        return definition;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        applyPreferences(prefs, key);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        canvasWidth = xNew;

        if (cacheReady) {
            canvasWidth = (int) (canvasWidth * 0.49f);
        }
        canvasHeight = yNew;

        // Width divided by 50 and truncated, so a width of 529 gives 10.
        selectedCount = (int) (canvasWidth / 50f);

        float minWidth = Math.min(canvasHeight, canvasWidth);
        float maxHeight = Math.max(canvasHeight, canvasWidth);
        diagonalScale = (float) Math.sqrt(
                Math.pow(yNew / (float) canvasWidth, 2) + 1.0f
        );
        centerY = canvasHeight / 2.0f;
        centerX = canvasWidth / 2.0f;
        drawContext.setSize(canvasWidth, canvasHeight);
        projection.setSize(canvasWidth, canvasHeight);
        crosshair.setCenter(centerX, centerY);
        // 0.45 of the longer side; on 1080x1920 it is 864.
        altitude = maxHeight * 0.45F;
        skyLoader.setSize(canvasWidth, canvasHeight);
        centerPoint.set(centerX, centerY);
        rectA.setSize(context, canvasWidth, canvasHeight, centerX, centerY);
        glowRenderer.setSize(context, canvasWidth, canvasHeight, centerX, centerY);
        // The projection scale and view must be set before getFOV and projection.getScale are read
        // on the following lines.
        getLocalVisibleRect(boundsRect);
        projection.setView(viewController.getCenter(), centerPoint, altitude * baseScale * viewController.getZoom());
        viewController.setFieldOfView(getFOV());
        centerX2 = projection.getScale();
        moonAngularScale = projection.angleTo((double) skyData.sunAndMoon.getLongitude(1), (double) skyData.sunAndMoon.getLatitude(1));
        centerY2 = projection.angleTo((double) skyData.sunAndMoon.getLongitude(0), (double) skyData.sunAndMoon.getLatitude(0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while animating is off leaves the event unconsumed.
        if (!animating) {
            return false;
        }
        int touchAction;

        hideLabelsLater();
        // touchMode: 0 = none, 1 = drag, 2 = pinch zoom
        touchAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (touchAction) {
            // A new touch collapses the sliding panel, hides the info panel, starts the tracker
            // and enters drag mode.
            case MotionEvent.ACTION_DOWN:
                if (animator2 != null) {
                    animator2.collapse();
                }
                if (infoPanel != null) {
                    infoPanel.hide();
                }

                toolsState.down(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                touchMode = 1;
                float[] midpoint = new float[2];
                // reverse is -1 when the projected point of angle pi/2 lies lower on screen than
                // the touch, otherwise 1.
                projection.toScreen(0.0F, 1.5707964F, midpoint);
                int reverse = midpoint[1] > touchY ? -1 : 1;
                float alpha = Math.abs(projection.screenToAltitude(touchX, touchY));
                // The denominator is pi/2 minus the absolute altitude under the finger, but pi/2 -
                // 0.001 when that gap is below 0.001; at 30 degrees (0.5236) this gives plus or
                // minus 0.955, and at 1.5705 it gives plus or minus 0.637.
                dragDirection = reverse / (1.5707964F
                        - (1.5707964F - alpha < 0.001 ? 0.001F : alpha));
                break;

            // A second finger switches to pinch mode and records the starting zoom and distance;
            // the midpoint is stored only when the fingers are more than 10 px apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = pointerDistance(event);
                touchMode = 2;
                pinchStartZoom = viewController.getZoom();
                hasFocus = true;
                if (pinchStartDistance > 10f) {
                    setMidpoint(lastTouch, event);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until the tracker is ready, when no mode is active, or during
                // a single-finger drag while the view is locked onto an object.
                if (!toolsState.isReady()) {
                    return true;
                }
                if (touchMode == 0) {
                    return true;
                }
                if (touchMode == 1 && invertColors) {
                    return true;
                }
                if (touchMode == 2) {
                    final float currentDistance = pointerDistance(event);
                    if (currentDistance > 10f) {
                        // Zoom scales with the finger distance ratio, so a start zoom of 2 with
                        // the fingers going from 200 to 300 px gives 3; distances of 10 px or less
                        // fall through.
                        float newZoom = (float) (
                                pinchStartZoom
                                        * Math.pow(currentDistance / pinchStartDistance, 1.0)
                        );
                        toolsState.move(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        lastTouchX = touchX;
                        lastTouchY = touchY;
                        viewController.setZoom(newZoom, true, false, true);
                        return true;
                    }
                }
                // Drags are ignored while an animation is running.
                if (viewController.isAnimating()) {
                    return true;
                }
                touchX = event.getX();
                touchY = event.getY();
                deltaX = touchX - lastTouchX;
                deltaY = touchY - lastTouchY;
                toolsState.move(deltaX, deltaY);
                // Panning starts only once the tracker no longer reports a click; dividing by zoom
                // means 100 px at zoom 2 moves the view by 50 * dragScale.
                if (touchMode == 1 && !toolsState.isClick()) {
                    hasFocus = true;
                    hasManualOffset = false;
                    viewController.moveBy(
                            -dragDirection * deltaX * dragScale / viewController.getZoom(),
                            deltaY * dragScale / viewController.getZoom(),
                            0.0
                    );
                }
                break;

            // Lifting one finger ends the mode, so further moves are ignored until the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                return true;

            case MotionEvent.ACTION_UP:
                // Altitude under the release point, compared with tapAltitudeLimit to decide
                // between a search and clearing the selection.
                final float hypotenuse = projection.screenToAltitude(touchX, touchY);

                // A tap counts only if it is a click and not a long press, with no lock-on and no
                // selection lock.
                if (!toolsState.isLongPress() && toolsState.isClick() && !invertColors && !selectionLocked) {
                    if (hypotenuse >= tapAltitudeLimit) {
                        cancelPendingHide();
                        // Positions are computed on the UI thread before findObjectAt searches at
                        // the touch point with the scale in centerX2.
                        computeSkyPositions();
                        skyLoader.findObjectAt(
                                touchX,
                                touchY,
                                centerX2,
                                false,
                                false
                        );
                        scheduleRefresh();
                    } else {
                        if (this.viewController.getSelectedObject() != null) {
                            viewController.setSelectedObject((SkyObject) null);
                        }
                    }

                    touchMode = 0;
                }
                toolsState.finish();
                // After a gesture that set hasFocus, the last position is stored and the mode
                // reset, unless an animation is running.
                if (!viewController.isAnimating() && hasFocus) {
                    hasFocus = false;
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    touchMode = 0;
                }
                initDisplayStates();
                return true;

            default:
                return true;
        }
        // Only ACTION_DOWN and moves that reach the break store the position that the next move's
        // delta is measured from.
        lastTouchX = touchX;
        lastTouchY = touchY;
        return true;
    }

    /**
     * Stops skyLoader on request; nothing else in this view is reset.
     */
    public void stopLoading() {
        skyLoader.stop();
    }
}
