/*
 * Sky chart view built on a RelativeLayout that holds the view, time, render and display state as
 * fields and receives callbacks from many event sources through the listener interfaces it
 * implements. BackgroundUpdateTask runs computeSkyPositions on a worker thread. When the task
 * finishes, it hands the results to skyLoader on the UI thread together with centerX2, taskHandle
 * and observer; a cancelled task calls skyLoader.cancel instead. Throttle objects, stored by
 * string key in throttles, keep a last time and a minimum interval that never falls below 0.03.
 * Paints, layers, buffers and coordinates are final fields, each assigned once, while the flags
 * and numeric view settings stay mutable.
 */
package com.sollazo.mobileobservatoryfree.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.FieldOfViewOverlay;
import com.sollazo.mobileobservatoryfree.draw.NightVisionHelper;
import com.sollazo.mobileobservatoryfree.celestial.SkyProjection;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.tools.ColorPalette;
import com.sollazo.mobileobservatoryfree.tools.SettingsStore;
import com.sollazo.mobileobservatoryfree.listeners.SkyViewListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyRefreshListener;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One instance serves as the receiver for every listed event type, so each event source can
 * deliver its callbacks straight to this view.
 */
public class SkyView extends RelativeLayout implements com.sollazo.mobileobservatoryfree.listeners.SkyListener,
        com.sollazo.mobileobservatoryfree.listeners.SkyUpdateListener, com.sollazo.mobileobservatoryfree.listeners.ObserverChangeListener, com.sollazo.mobileobservatoryfree.listeners.ViewChangeListener,
        com.sollazo.mobileobservatoryfree.listeners.TextDrawListener, com.sollazo.mobileobservatoryfree.listeners.SettingsListener, SkyViewListener,
        com.sollazo.mobileobservatoryfree.listeners.TimeListener, SharedPreferences.OnSharedPreferenceChangeListener,
        com.sollazo.mobileobservatoryfree.listeners.SelectionListener, SkyRefreshListener, com.sollazo.mobileobservatoryfree.listeners.ZoomListener, TimeSliderView.OnTimeChangeListener,
        com.sollazo.mobileobservatoryfree.listeners.RotationListener, ImageOrientationTool.OrientationListener {

    /**
     * An inner, non-static task, so it keeps an implicit reference to the enclosing SkyView and
     * reaches its fields through SkyView.this. The three Void type arguments mean it takes no
     * parameters, reports no progress and returns no result.
     */
    private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voidArr) {
            // Runs off the UI thread, so nothing reached from computeSkyPositions may modify view
            // objects; Android allows that only on the UI thread.
            SkyView.this.computeSkyPositions();
            return null;
        }

        @Override
        protected void onPostExecute(Void voidR) {
            // AsyncTask normally calls onCancelled rather than onPostExecute after a cancel, so
            // this check is a second guard that keeps a cancelled run from applying results.
            if (!isCancelled()) {
                SkyView skyView = SkyView.this;
                // centerX2, taskHandle and observer are read here on the UI thread when the task
                // completes, so the loader receives their values at that moment, not the values
                // from when the task started.
                skyView.skyLoader.applyResults(skyView.centerX2, skyView.taskHandle, SkyView.this.observer);
            }
        }

        @Override
        protected void onCancelled() {
            // Called on the UI thread in place of onPostExecute once the task has been cancelled,
            // so the loader's pending work is dropped and never applied.
            SkyView.this.skyLoader.cancel();
        }

        @Override
        protected void onPreExecute() {
            // Only defers to the base class; nothing is prepared before the background work
            // starts.
            super.onPreExecute();
        }
    }

    /**
     * Clamps the requested interval when it is built: a request of 0.01 gives minInterval 0.03,
     * while a request of 0.5 stays 0.5.
     */
    class Throttle {
        /**
         * Zero marks a throttle that has not recorded a time yet; reset puts it back into that
         * state.
         */
        long lastTime = 0L;
        final double minInterval;

        Throttle(double requestedInterval) {
            // the interval never drops below 0.03
            this.minInterval = Math.max(0.03, requestedInterval);
        }

        void reset() {
            lastTime = 0L;
        }
    }
    /**
     * Static, so a single value is shared by every SkyView instance in the process, not kept per
     * view.
     */
    public static float globalScale;
    private Bitmap backBitmap;
    int canvasWidth;
    protected float defaultFov;
    SkyAnimator animator;
    int canvasHeight;
    float zoomFactor;
    float fieldOfView;
    protected int detailLevel;
    com.sollazo.mobileobservatoryfree.celestial.SkyObjectRenderer skyLoader;
    com.sollazo.mobileobservatoryfree.newlayout.LayoutAnimator layoutAnimator;
    boolean drawPending;
    protected com.sollazo.mobileobservatoryfree.newlayout.InfoPanel infoPanel;
    SkyTimeState timeState;
    com.sollazo.mobileobservatoryfree.celestial.SkyObject selectedObject;
    FieldOfViewOverlay fieldOverlay;
    /**
     * Volatile because the field is read on the UI thread in onPostExecute while background work
     * may be running, and volatile makes the latest write visible across threads.
     */
    volatile com.sollazo.mobileobservatoryfree.tools.SkyTaskHandle taskHandle;
    com.sollazo.mobileobservatoryfree.celestial.tracking.TrackedObject trackedObject;
    protected com.sollazo.mobileobservatoryfree.listeners.RenderController renderer;
    int trackedObjectId;
    protected com.sollazo.mobileobservatoryfree.newlayout.PanelLayoutManager layoutManager;
    private TouchHandler touchHandler;
    protected ScrollHandler scrollHandler;
    float lastTouchX;
    float lastTouchY;
    private Runnable refreshRunnable;
    float rotationAngle;
    ViewState viewState;
    RenderState renderState;
    long lastUpdateTime;
    float centerAzimuth;
    double julianDate;
    protected float centerX;
    protected float centerY;
    float offsetX;
    float offsetY;
    float scaleX;
    float scaleY;
    private LoadPageTask loadTask;
    private short skyWidth;
    float pinchStartX;
    private short markerSize;
    float pinchStartY;
    private short toolsState;
    float pinchEndX;
    float pinchEndY;
    float centerX2;
    float centerY2;
    float fovScale;
    float dragStartX;
    /**
     * Volatile so that a change made on one thread is seen by code running on another, such as the
     * background update task and the UI thread.
     */
    private volatile boolean initialized;
    float dragStartY;
    private Runnable pendingRunnable;
    com.sollazo.mobileobservatoryfree.ObserverLocation observer;
    /**
     * The one background task this view keeps; a new task is needed for each run, because an
     * AsyncTask can be executed only once.
     */
    private BackgroundUpdateTask updateTask;
    private RadialGradient horizonGradient;
    com.sollazo.mobileobservatoryfree.listeners.SkyViewCallback viewCallback;
    /**
     * Angles in radians rounded to single precision: 45 degrees becomes about 0.785, 180 degrees
     * about 3.1416, and 315 degrees about 5.498.
     */
    private final float angle45 = (float) Math.toRadians(45.0);
    private final float angle90 = (float) Math.toRadians(90.0);
    private final float angle135 = (float) Math.toRadians(135.0);
    private final float angle180 = (float) Math.toRadians(180.0);
    private final float angle225 = (float) Math.toRadians(225.0);
    private final float angle270 = (float) Math.toRadians(270.0);
    private final float angle315 = (float) Math.toRadians(315.0);
    /**
     * The PointF reference is final but its x and y fields stay mutable, so callers update the
     * point in place instead of replacing it.
     */
    final PointF centerPoint;
    float zoomLevel;
    final float[] matrixValues;
    private float[] projectedPoints;
    boolean landscapeMode;
    float horizonAltitude;
    boolean showStars;
    boolean showPlanets;
    boolean showDeepSky;
    boolean showGalaxies;
    boolean showHorizon;
    boolean showGrid;
    boolean showClusters;
    boolean showAzimuth;
    boolean showAltitude;
    boolean showCelestialEquator;
    boolean showEcliptic;
    boolean showMeteorShowers;
    boolean showHints;
    boolean showDetails;
    boolean showConstellationLines;
    boolean showConstellationArt;
    int labelMode;
    int labelSize;
    boolean invertColors;
    int colorMode;
    boolean isActive;
    boolean autoRotate;
    boolean followTarget;
    boolean redLight;
    boolean isRunning;
    boolean invertView;
    boolean naturalView;
    boolean mapLocked;
    boolean clockActive;
    boolean panEnabled;
    float minZoom;
    float maxZoom;
    boolean isObserved;
    boolean isSelected;
    boolean timeSliderEnabled;
    float textScale;
    final PointF offsetPoint;
    int frameIndex;
    protected Bitmap[] bitmapFrames;
    final SkyProjection projection;
    /**
     * Only the array reference is fixed; its elements can still be overwritten.
     */
    protected final float[] angularSizes;
    int selectionIndex;
    final LineLayer lineLayer;
    final com.sollazo.mobileobservatoryfree.skyview.ClockOverlay clockOverlay;
    int selectionCount;
    final LabelLayer labelLayer;
    final AnnotationLayer annotationLayer;
    final LandscapeRenderer landscapeRenderer;
    boolean redrawRequested;
    /**
     * Bitmaps keyed by integer id; a HashMap allows one bitmap per key, so putting an existing key
     * replaces the earlier bitmap.
     */
    private final HashMap<Integer, Bitmap> bitmapCache;
    protected boolean dataLoaded;
    protected boolean lowQualityMode;
    protected Bitmap cachedBitmap;
    boolean touchActive;
    private boolean suspended;
    boolean zooming;
    boolean panning;
    protected boolean fastRenderMode;
    protected boolean overlayDirty;
    protected ObserverPanel observerPanel;
    protected InfoOverlay infoOverlay;
    private final Bitmap bitmapA;
    private final Bitmap bitmapB;
    private final IntBuffer pixelBuffer;
    private final IntBuffer pixelBufferB;
    private final ArtificialSatelliteList satellites;
    protected final com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate centerCoordinate;
    protected final com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate targetCoordinate;
    final StarRenderer starRenderer;
    final StarRenderer glowRenderer;
    long lastFrameTime;
    float frameRate;
    private final Handler mainHandler;
    boolean animating;
    com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate pendingCoordinate;
    boolean centerLocked;
    private double lastZoomDelta;
    long animationStart;
    final SettingsStore.ColorScheme colorScheme;
    float brightness;
    boolean nightMode;
    float limitingMagnitude;
    /**
     * One Throttle per string key, so each named action keeps its own last time and minimum
     * interval separate from the others.
     */
    final HashMap<String, Throttle> throttles;
    protected boolean drawGrid;
    float gridSpacing;
    float gridOffsetX;
    float gridOffsetY;
    OrientationState orientationState;
    float[] rotationMatrix;
    float[] orientationValues;
    float[] inclinationMatrix;
    float declination;
    int orientationAccuracy;
    final com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate zenithCoordinate;
    private final com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate northCoordinate;
    private final ArtificialSatelliteList satellitesBuffer;
    private final ColorMatrix colorMatrix;
    protected final Rect clipRect;
    protected final RectF clipRectF;
    protected HashSet<Integer> visibleIds;
    protected int selectedCount;
    private final Rect dirtyRect;
    private final RectF dirtyRectF;
    private final ArrayList<Integer> pendingIds;
    final float[] screenCoordinates;
    private final com.sollazo.mobileobservatoryfree.draw.GestureOverlay touchGestures;
    private final PointF tapPoint;
    String searchText;
    private final Handler backgroundHandler;
    protected Handler delayHandler;
    protected final Runnable delayedRunnable;
    protected boolean hasManualOffset;
    protected float manualZoom;
    protected boolean doubleTapped;
    private double lastLongitudeValue;
    private double lastLatitudeValue;
    /**
     * Keyed by integer id with Long values; like every HashMap, a repeated key keeps only the
     * latest value.
     */
    private final HashMap<Integer, Long> cacheTimes;
    boolean deepSky3DEnabled;
    boolean altAzMode;
    final Context context;
    final Resources resources;
    final com.sollazo.mobileobservatoryfree.display.DisplayConfig displayConfig;
    final com.sollazo.mobileobservatoryfree.display.DisplayMetricsHelper displayMetrics;
    final float density;
    final float scaledDensity;
    float textSize;
    int backgroundColor;
    final ColorPalette colorPalette;
    boolean isVisibleOnScreen;
    float screenWidth;
    float screenHeight;
    final Paint fillPaint;
    private final Paint labelPaint;
    final Paint textPaint;
    final Paint strokePaint;
    final Paint starPaint;
    final Paint planetPaint;
    private final Paint bitmapPaint;
    final Paint linePaint;
    final Paint gridPaint;
    final Paint constellationPaint;
    private final Paint constellationArtPaint;
    final Paint constellationTextPaint;
    final Paint horizonPaint;
    final Paint horizonFillPaint;
    final Paint compassPaint;
    final Paint azimuthPaint;
    final Paint selectionPaint;
    final Paint cometPaint;
    final Paint deepSkyPaint;
    final Paint galaxyPaint;
    final Paint clusterPaint;
    final Paint eclipticPaint;
    final Paint equatorPaint;
    private final Paint shadowPaint;
    private final Paint blackPaint;
    final Paint dimPaint;
    final Paint dashPaint;
    final Paint glowPaint;
    private final Paint haloPaint;
    final Paint circlePaint;
    final Paint circleStrokePaint;
    final Paint axisPaint;
    final Paint celestialPaint;
    private final Paint brightPaint;
    final Paint bodyPaint;
    private final Paint borderPaint;
    private final Paint artPaint;
    /**
     * Not final, unlike most collaborators here, so the data store can be swapped after
     * construction.
     */
    com.sollazo.mobileobservatoryfree.SkyDataStore skyData;
    protected final Rect boundsRect;
    final NightVisionHelper nightVisionHelper;
    final SettingsStore settingsStore;
    private float sunBitmapWidth;
    /**
     * Because the class implements OnSharedPreferenceChangeListener, it can be registered on this
     * preferences object to be told when a stored key changes.
     */
    final SharedPreferences preferences;

    static {
        Color.argb(200, 255, 100, 50);
    }
}
