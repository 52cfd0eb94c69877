package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NumberFormatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyColors;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectList;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectBuffer;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.draw.AngleScaleDrawer;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.InfoBar;
import com.sollazo.mobileobservatoryfree.newlayout.InfoPanel;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;

/**
 * Main sky-map view that renders stars, planets, atmosphere, overlays, and user interaction.
 */
public class SkyView extends RelativeLayout
        implements BooleanListener, DualBooleanListener, ObjectToggleListener,
        ScaleProvider, ValueListener, ProjectionSettable, SelectionListener,
        ObjectChooser, SharedPreferences.OnSharedPreferenceChangeListener,
        FlagListener, Marker, BodyListener, TimeSliderView.TimeSliderListener,
        ViewUpdater, ImageOrientationTool.OrientationListener, RefreshListener {

    private static final int INITIAL_STAR_FETCH_SIZE = 5;
    private static final int TARGET_STAR_FETCH_LIMIT = 20;
    private static final int FAST_STAR_FETCH_LIMIT = 1000;
    int viewHeight;
    float baseAngle;
    ObjectFinder objectFinder;
    float pinchStartSpan;
    DatePositionModel skyState;
    private RefreshTask loadTask;
    StarMarkerRenderer horizonRenderer;
    protected float aspectFactor;
    SoundManager clockControl;
    boolean showLabels;
    ViewHelper viewHelper;
    volatile CelestialObjectPopup astroEngine;
    InfoBar infoBar;
    protected InfoPanel infoPanel;
    DisplayInformationOverlay overlay;
    StarRenderer projection;
    float baseRadius;
    protected float centerX;
    float labelTextScale;
    protected float centerY;
    private Runnable updateRunnable;
    float lastTouchX;
    float lastTouchY;
    float touchX;
    float rotationAngle;
    float touchY;
    private short glowBlue;
    float pixelScale;
    float meridianX;
    float eclipticY;
    DatePosition observer;
    float dragDeltaX;
    float dragDeltaY;
    float dragSensitivity;
    int viewWidth;
    float pinchStartZoom;
    final PointF center;
    float fovAngle;
    boolean redrawRequested;
    boolean layoutDone;
    boolean showFps;
    boolean sensorActive;
    boolean autoLoad;
    boolean fadeEnabled;
    boolean showPlanets;
    boolean showStars;
    boolean showDeepSky;
    float labelTextSize;
    float minSelectionAltitude;
    float scaleX;
    float scaleY;
    boolean showSatellites;
    boolean applyVisibility;
    final PointF pinchCenter;
    int touchMode;
    final CelestialObjectList objectList;
    final SkyBitmapRenderer planetRenderer;
    final CloudLayer cloudLayer;
    final SkyProjector projector;
    protected boolean saveViewState;
    protected boolean cardboard;
    protected Bitmap sunBitmap;
    boolean fastMode;
    private boolean isLiveTime;
    boolean cloudsEnabled;
    boolean calculationRunning;
    protected boolean satellitesEnabled;
    final OverlayLayer glowRenderer;
    final OverlayLayer compassOverlay;
    boolean frameDrawn;
    boolean objectLocked;
    protected boolean isInitialized;
    float savedZoom;
    float savedAzimuth;
    float savedAltitude;
    float[] fieldOfView;
    int frameRate;
    protected final Rect sourceRect;
    protected final RectF destRect;
    protected int edgeMargin;
    protected boolean autoScroll;
    protected boolean timeChanged;
    private double sunVisibility;
    private double moonVisibility;
    boolean selectionDisabled;
    boolean touchEnabled;
    final Context context;
    final SkyRenderer colorCalculator;
    final AtmosphereRenderer cloudTexture;
    final float rotationScale;
    float zoomScale;
    final TouchTracker touchTracker;
    boolean gestureMoved;
    final Paint infoTextPaint;
    final Paint linePaint;
    final Paint satelliteTextPaint;
    final Paint bitmapPaint;
    final Paint fillPaint;
    ObjectCoordinatesManager dataSource;
    protected final Rect visibleRect;
    final AngleScaleDrawer hudRenderer;
    final SharedPreferences preferences;

    void computePinchCenter(PointF point, MotionEvent event) {
        if (event.getPointerCount() < 2)
            return;
        float firstX = event.getX(0);
        float secondX = event.getX(1);
        if (scaleX < 0.0F) {
            firstX = viewWidth - firstX;
            secondX = viewWidth - secondX;
        }
        float firstY = event.getY(0);
        float secondY = event.getY(1);
        if (scaleY < 0.0F) {
            firstY = viewHeight - firstY;
            secondY = viewHeight - secondY;
        }
        point.set((firstX + secondX) / 2.0F, (firstY + secondY) / 2.0F);
    }

    void drawSky(Canvas canvas) {
        horizonRenderer.draw(canvas, projection, dataSource.getObjects(), observer);
    }

    public void resetView() {
        skyState.reset();
        skyState.setFlag(true);
        onFlagUpdated(skyState.getFlag());
    }

    void drawLabel(Canvas canvas, int obsIdx, boolean drawSignOffset, boolean drawCoordinates, float labelScale, Paint paint, boolean drawGlow) {
        if (satellitesEnabled && dataSource.artificialSatelliteArray.isReady()) {
            if (!dataSource.artificialSatelliteArray.getSelected()[obsIdx] && dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 3] < 1.0F) {
                return;
            }

            labelScale = Math.max(2.0f, dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 2]);

            if (drawCoordinates && !dataSource.artificialSatelliteArray.getSelected()[obsIdx] && dataSource.artificialSatelliteArray.getNames()[obsIdx] != null) {
                canvas.save();
                canvas.scale(scaleX, scaleY,
                        dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4], dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 1]);
                LabelDrawer.drawLabel(canvas, labelScale / 2.0F + dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4], dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 1], labelScale, dataSource.artificialSatelliteArray.getNames()[obsIdx], 0.0F, paint, labelTextScale);
                canvas.restore();
            }

            if (!drawGlow) {
                return;
            }

            bitmapPaint.setAlpha(Math.max(100, (int) dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 3]));
            destRect.set(dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4] - labelScale, dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 1] - labelScale, dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4] + labelScale, dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 1] + labelScale);
            canvas.drawBitmap(dataSource.getGlowBitmap(2), sourceRect, destRect, bitmapPaint);
        }
    }

    void updateFrame() {
        prepareRender();
        this.skyState.setSolarSystem(this.dataSource.solarSystemArray);
        this.projection.update();
        this.setUpdateCelestialObjectManager(true);
        this.dataSource.solarSystemArray.update(this.observer);
        this.renderLayerBitmap(this.observer, 0.3F, false, this.timeChanged);
        this.applyTimeToViews(this.observer, false, this.timeChanged);
        this.timeChanged = false;

        dataSource.solarSystemArray.computePositions(fadeEnabled, baseAngle, (float) observer.getLatitude(), (float) observer.getLongitude());
        double ra0 = dataSource.solarSystemArray.getRightAscension(0);
        double dec0 = dataSource.solarSystemArray.getDeclination(0);
        double ra1 = dataSource.solarSystemArray.getRightAscension(1);
        double dec1 = dataSource.solarSystemArray.getDeclination(1);

        double azi0 = dataSource.solarSystemArray.getAzimuth(0);
        double alt0 = dataSource.solarSystemArray.getAltitude(0);
        double azi1 = dataSource.solarSystemArray.getAzimuth(1);
        double alt1 = dataSource.solarSystemArray.getAltitude(1);

        double angle0 = computeSkyAngle();
        double angle1 = computeTimeScale();

        double altScale;
        if (applyVisibility) {
            this.sunVisibility = Math.min(this.sunVisibility, this.projector.getVisibility(azi0, alt0));
            altScale = projector.getVisibility(azi1, alt1);
        } else {
            altScale = 1.0;
        }

        this.moonVisibility = altScale;

        colorCalculator.setSunPosition(ra0, dec0, angle0, sunVisibility);
        colorCalculator.setMoonPosition(ra1, dec1, angle1, moonVisibility);

        if (cloudsEnabled) {
            cloudTexture.setSunPosition(ra0, dec0, angle0, sunVisibility);
            cloudTexture.setMoonPosition(ra1, dec1, angle1, moonVisibility);
            cloudLayer.updateColors();
        }

        if (isLayerEnabled("SkyColor")) {
            planetRenderer.uploadColorGradient();
        }

        SkyColors col = colorCalculator.getModel().getColors();
        projection.setSkyColor(col.getBaseColor(), fastMode);
        projector.setSkyColors(col);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        drawFrame(canvas);
        canvas.restore();

        if (overlay != null && !cardboard)
            overlay.draw(canvas);

        if (showFps) {
            canvas.drawText(Integer.toString(frameRate) + "fps", viewWidth / 2, 20.0F, infoTextPaint);
            double exposure = projection.getExposure() / 400.0D;
            String exposureText = exposure > 0.5D
                    ? NumberFormatter.format(exposure, 1, "s")
                    : "1/" + Integer.toString((int) (1.0D / exposure)) + "s";
            canvas.drawText(exposureText, viewWidth / 2, infoTextPaint.getTextSize() + 20.0F, infoTextPaint);
        }
        frameDrawn = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && skyState.isAnimating()) {
            skyState.stopAnimation();
            return true;
        } else
            return false;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        isInitialized = true;
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("default"));
        if (this.astroEngine != null)
            this.astroEngine.restoreState(bundle);
        this.isLiveTime = bundle.getBoolean("isLiveTime");
        this.objectLocked = bundle.getBoolean("objectLocked");
        if (this.saveViewState) {
            this.savedZoom = bundle.getFloat("zoomLevel");
            this.savedAzimuth = bundle.getFloat("azCenter");
            this.savedAltitude = bundle.getFloat("altCenter");
            DatePosition savedPosition = (DatePosition) bundle.getParcelable("datePosition");
        }
    }

    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("default", super.onSaveInstanceState());
        if (this.astroEngine != null)
            this.astroEngine.saveState(bundle);
        bundle.putBoolean("isLiveTime", this.isLiveTime);
        bundle.putBoolean("objectLocked", this.objectLocked);
        if (this.saveViewState) {
            this.isInitialized = false;
            bundle.putFloat("zoomLevel", this.skyState.getZoom());
            bundle.putFloat("azCenter", (float) this.skyState.getCenter().getAzimuth());
            bundle.putFloat("altCenter", (float) this.skyState.getCenter().getAltitude());
            bundle.putParcelable("datePosition", this.observer);
        }
        return bundle;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreference(sharedPreferences, key);
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        float longSide;
        super.onSizeChanged(w, h, oldW, oldH);

        viewWidth = w;
        if (cardboard)
            viewWidth = (int) (w * 0.49F);
        viewHeight = h;
        edgeMargin = (int) (viewWidth / 50.0F);
        Math.min(h, viewWidth);
        longSide = Math.max(viewHeight, viewWidth);

        aspectFactor = (float) Math.sqrt(Math.pow((float) h / viewWidth, 2.0D) + 1.0D);
        centerY = viewHeight / 2.0F;
        centerX = viewWidth / 2.0F;

        horizonRenderer.setSize(viewWidth, viewHeight);

        projection.setViewSize(viewWidth, viewHeight);
        hudRenderer.setCenter(centerX, centerY);
        baseRadius = longSide * 0.45F;

        objectFinder.setViewSize(viewWidth, viewHeight);

        center.set(centerX, centerY);

        glowRenderer.setSize(context, viewWidth, viewHeight, centerX, centerY);
        compassOverlay.setSize(context, viewWidth, viewHeight, centerX, centerY);
        getLocalVisibleRect(visibleRect);
        projection.setProjection(skyState.getCenter(), center, baseRadius * zoomScale * skyState.getZoom());
        skyState.setFieldOfView(getFOV());
        this.pixelScale = this.projection.getPixelScale();
        this.eclipticY = this.projection.getScreenDistance(this.dataSource.solarSystemArray.getAzimuth(1), this.dataSource.solarSystemArray.getAltitude(1));
        this.meridianX = this.projection.getScreenDistance(this.dataSource.solarSystemArray.getAzimuth(0), this.dataSource.solarSystemArray.getAltitude(0));
    }

    public boolean onTouchEvent(MotionEvent event) {
        float eventX, eventY;
        if (!touchEnabled)
            return false;
        cancelAnimation();
        eventX = event.getX();
        if (scaleX < 0.0F)
            eventX = viewWidth - eventX;
        eventY = event.getY();
        if (scaleY < 0.0F)
            eventY = viewHeight - eventY;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                float altitude = projection.getAltitudeAt(touchX, touchY);
                if (!touchTracker.isDoubleTap() && touchTracker.isBelowThreshold() && (!selectionDisabled) && (skyState.getSelectedObject() != null)) {
                    Snackbar snackBarView = Snackbar.make(this, context.getString(R.string.UnselectObjectFirst), Snackbar.LENGTH_LONG);
                    snackBarView.c0(getResources().getColor(R.color.colorPrimary));
                    TextView textView = snackBarView.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(10);
                    snackBarView.show();
                }

                // Attempt to select a celestial object
                if (!touchTracker.isDoubleTap()
                        && touchTracker.isBelowThreshold()
                        && !objectLocked
                        && !selectionDisabled
                        && skyState.getSelectedObject() == null) {
                    if (altitude >= minSelectionAltitude) {
                        cancelTimer();
                        updateCalculations();
                        objectFinder.findObjectAt(touchX, touchY, pixelScale, false, false);
                        finishGesture();
                    } else if (skyState.getSelectedObject() != null)
                        skyState.selectObject(null, null);
                    touchMode = 0;
                }
                touchTracker.reset();
                if ((!skyState.isAnimating()) && gestureMoved) {
                    gestureMoved = false;
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    touchMode = 0;
                }
                hideHint();
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartSpan = getPinchSpacing(event);
                touchMode = 2;
                pinchStartZoom = skyState.getZoom();
                gestureMoved = true;
                if (pinchStartSpan > 10.0F)
                    computePinchCenter(pinchCenter, event);
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                return true;

            case MotionEvent.ACTION_DOWN:
                if (infoBar != null)
                    infoBar.hide();
                if (infoPanel != null)
                    infoPanel.collapse();

                touchTracker.start(eventX, eventY);
                touchX = eventX;
                touchY = eventY;
                touchMode = 1;

                float[] point = new float[2];
                projection.project(0.0F, 1.5707964F, point);
                int sign = 1;
                if (point[1] > touchY)
                    sign = -1;

                float absAltitude = Math.abs(projection.getAltitudeAt(touchX, touchY));
                if (1.5707964F - absAltitude < 0.001D)
                    absAltitude = 0.001F;
                dragSensitivity = sign / (1.5707964F - absAltitude);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touchTracker.isTracking())
                    return true;
                if (touchMode == 0)
                    return true;
                if (touchMode == 1 && objectLocked)
                    return true;
                if (touchMode == 2) {
                    float span = getPinchSpacing(event);
                    if (span > 10.0F) {
                        float zoom = (float) (pinchStartZoom * Math.pow(span / pinchStartSpan, 1.0D));
                        touchTracker.addMovement(eventX - lastTouchX, eventY - lastTouchY);
                        lastTouchX = touchX;
                        lastTouchY = touchY;
                        skyState.setZoom(zoom, true, false, true);
                        return true;
                    }
                }
                if (skyState.isAnimating()) {
                    return true;
                } else {
                    touchX = eventX;
                    touchY = eventY;
                    dragDeltaX = eventX - lastTouchX;
                    dragDeltaY = eventY - lastTouchY;
                    touchTracker.addMovement(dragDeltaX, dragDeltaY);
                    if (touchMode == 1 && !touchTracker.isBelowThreshold()) {
                        gestureMoved = true;
                        autoScroll = false;
                        skyState.rotate(-dragSensitivity * dragDeltaX * rotationScale / skyState.getZoom(), dragDeltaY * rotationScale / skyState.getZoom(), 0.0D);
                    }
                }
                break;
            default:
                return true;
        }
        lastTouchX = touchX;
        lastTouchY = touchY;
        return true;
    }

    void drawLabels(Canvas canvas) {
        if (!showSatellites) return;
        if (satellitesEnabled && dataSource.artificialSatelliteArray.isReady()) {
            if (!FeatureAccess.isAvailable(context, observer)) return;
            for (int i = 0; i < dataSource.artificialSatelliteArray.getCapacity(); i++)
                drawLabel(canvas, i, true, showLabels, fovAngle, satelliteTextPaint, !dataSource.artificialSatelliteArray.getSelected()[i]);
        }
    }

    public void release() {
        refreshManager = null;
        skyState.isAnimating();
        cancelPending();
        cancelTimer();
        clearPendingTasks();
        objectFinder.cancel();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (clockControl != null) {
            clockControl.stop();
        }
        toolsHelper.stop();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (astroEngine != null) {
            astroEngine.dismissPopup();
            astroEngine.clearListeners();
            astroEngine.onStop();
        }
    }

    void drawCurvedText(Canvas canvas, SkyObjectBuffer bufferedObject, String labelText, boolean alwaysDraw, Paint paint, boolean showLabel) {
        if (!alwaysDraw)
            return;
        int numSamples = bufferedObject.getSize();
        boolean labelDrawn = false;
        float textWidth = paint.getTextSize() * labelText.length();
        for (int i = 0; i < numSamples - 1; i++) {
            if ((bufferedObject.isVisible(i)) && (bufferedObject.isVisible(i + 1))) {
                canvas.drawLine(bufferedObject.getXyrX(i), bufferedObject.getXyrY(i), bufferedObject.getXyrX(i + 1), bufferedObject.getXyrY(i + 1), paint);
                if (showLabels && showLabel && !labelDrawn
                        && bufferedObject.isLabelled(i) && bufferedObject.getXyrX(i) < viewWidth - (0.5F * textWidth)) {
                    canvas.save();
                    float angle = (float) (Math.acos(Math.abs(bufferedObject.getXyrX(i + 1) - bufferedObject.getXyrX(i)) / Math.sqrt(Math.pow(bufferedObject.getXyrX(i + 1) - bufferedObject.getXyrX(i), 2.0D) + Math.pow(bufferedObject.getXyrY(i + 1) - bufferedObject.getXyrY(i), 2.0D))) * 57.29577951308232D);
                    if (bufferedObject.getXyrX(i) < bufferedObject.getXyrX(i + 1))
                        angle = -angle;
                    if (bufferedObject.getXyrY(i) < bufferedObject.getXyrY(i + 1))
                        angle = -angle;
                    canvas.rotate(angle, bufferedObject.getXyrX(i), bufferedObject.getXyrY(i));
                    canvas.scale(scaleX, scaleY, bufferedObject.getXyrX(i), bufferedObject.getXyrY(i));
                    canvas.drawText(labelText, bufferedObject.getXyrX(i), bufferedObject.getXyrY(i) - 0.2F * paint.getTextSize(), paint);
                    canvas.restore();
                    labelDrawn = true;
                }
            }
        }
    }

    private class TopObjectLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            if (fastRefresh)
                dataSource.loadTopObjects(context, FAST_STAR_FETCH_LIMIT);
            else
                dataSource.loadTopObjects(context, INITIAL_STAR_FETCH_SIZE);
            return null;
        }

        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectSelected(skyState.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected void onCancelled() {}

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            if (autoLoad)
                dataSource.fillPlanetArray(context, TARGET_STAR_FETCH_LIMIT, observer);
            else
                dataSource.fillPlanetArray(context, INITIAL_STAR_FETCH_SIZE, observer);
            return null;
        }

        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectSelected(skyState.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected void onCancelled() {}

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            updateCalculations();
            return null;
        }

        protected void onPostExecute(Void result) {
            if (!isCancelled())
                objectFinder.startSearchTask(pixelScale, astroEngine, observer);
        }

        protected void onCancelled() {
            objectFinder.reset();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class Throttle {
        long elapsedMillis = 0L;
        final double minInterval;

        Throttle(double interval) {
            this.minInterval = Math.max(0.03D, interval);
        }

        void reset() {
            this.elapsedMillis = 0L;
        }
    }
}
