/*
 * Draws an interactive sky map in an Android RelativeLayout and turns touches, orientation
 * sensors, the time slider and preferences into changes of view and time. A runnable posted every
 * 16 ms calls updateFrame, which advances the observer's time once per drawn frame; updateFrame3
 * then recomputes the sun, moon, planets and sky colors, and onRefresh runs updateFrame2 to
 * project every layer into the data source's screen arrays before invalidating. onDraw reads those
 * arrays through drawFrame and drawScene. attachState must run first, since it builds the
 * projection, finder, marker and path overlay that the rest relies on.
 */
package com.sollazo.skyview;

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
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.AngleScaleDrawer;
import com.sollazo.mobileobservatoryfree.celestial.Star;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.Renderer;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import androidx.preference.PreferenceManager;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.draw.BitmapEffects;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.NetworkUtil;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;
import android.graphics.Canvas;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.GeometryUtils;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectBuffer;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import java.util.Objects;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.celestial.Comet2;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.RayedCircleSymbol;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.celestial.ConstellationObject;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import com.sollazo.mobileobservatoryfree.celestial.SolarSystemTable;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.ConstellationTable;
import com.sollazo.mobileobservatoryfree.celestial.CoordinateTransform;
import com.sollazo.mobileobservatoryfree.celestial.IntPairStore;
import com.sollazo.mobileobservatoryfree.celestial.MathUtil;
import android.graphics.Shader;
import androidx.appcompat.app.AppCompatActivity;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;
import com.sollazo.mobileobservatoryfree.newlayout.ViewAnimator;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyColors;
import com.sollazo.mobileobservatoryfree.newlayout.InfoBar;
import com.sollazo.mobileobservatoryfree.newlayout.InfoPanel;
import android.util.TypedValue;
import com.sollazo.mobileobservatoryfree.SkyDataSource;
import android.util.Log;
import com.sollazo.mobileobservatoryfree.database.StarCatalog14Helper;
import com.sollazo.mobileobservatoryfree.database.StarCatalogDatabase;
import java.util.Map;

public class SkyView extends RelativeLayout 
implements
BooleanListener,
DualBooleanListener,
ObjectToggleListener, ScaleProvider, 
ValueListener, ProjectionSettable, SelectionListener, 
ObjectChooser,
SharedPreferences.OnSharedPreferenceChangeListener,
FlagListener,
Marker,
BodyListener,
TimeSliderView.TimeSliderListener,
ViewUpdater, 
ImageOrientationTool.OrientationListener,
RefreshListener
{
	/**
	 * Refreshes the data source's top objects off the UI thread; getBrightestMinorPlanets cancels
	 * any older run before starting a new one. fastRefresh holds the minor-planet preference (see
	 * setBrightestFlags), so the fetch size is 1000 while that layer is on and 5 otherwise.
	 */
	private class TopObjectLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			if(SkyView.this.fastRefresh)
			{
				SkyView.this.dataSource.loadTopObjects(
						SkyView.this.context,
						1000);
			}else{
				SkyView.this.dataSource.loadTopObjects(
						SkyView.this.context,
						5);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void voids) {
			// onPostExecute runs on the UI thread. A run cancelled by a newer task leaves the view
			// alone. Otherwise the throttles are reset so the next frame recomputes every layer,
			// and the selection is looked up again by key, because the reload may have moved
			// objects to other buffer indices.
			if (!this.isCancelled()) {
				try {
					SkyView.this.refreshSky();
					SkyView.this.updateSelectedObject(SkyView.this.skyState.getSelectedObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Fills the planet array for the observer off the UI thread. getBrightestComets starts it
	 * whenever the data source reports a new date and cancels any older run. autoLoad holds the
	 * comet preference, so the size argument is 20 while comets are shown and 5 otherwise.
	 */
	private class PlanetLoadTask extends AsyncTask<Void, Void, Void> 
	{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
        	if(SkyView.this.autoLoad)
        	{
        		SkyView.this.dataSource.fillPlanetArray(
        				SkyView.this.context,
        				20,SkyView.this.observer);
        	}else{
        		SkyView.this.dataSource.fillPlanetArray(
        				SkyView.this.context,
        				5,SkyView.this.observer);
        	}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same completion as TopObjectLoadTask: the throttles are reset and the selected
            // object is resolved again, unless a newer task cancelled this one.
            if (!this.isCancelled()) {
            	try {
                    SkyView.this.refreshSky();
                    SkyView.this.updateSelectedObject(SkyView.this.skyState.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

	/**
	 * Rebuilds the tap-search list in the background once a second while refreshRunnable is
	 * posted. doInBackground fills the object finder through updateCalculations; onPostExecute, on
	 * the UI thread, hands the finished list to the finder's search task with the current pixel
	 * scale, popup and observer.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> 
	{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
        	SkyView.this.updateCalculations();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!this.isCancelled()) {
        		SkyView.this.skyRenderer.startSearchTask(
        				SkyView.this.pixelScale,
        				SkyView.this.astroEngine,
        				SkyView.this.observer);
            }
        }

        @Override
        protected void onCancelled() {
        	// A cancelled run may have filled the finder only partly, so the finder is emptied
        	// rather than left for searching.
        	SkyView.this.skyRenderer.reset();	
        }
    }

	/**
	 * Rate limit for one named layer update, stored in throttles and checked by isLayerEnabled.
	 * Times are observer (simulated) milliseconds, not wall time, so a fast clock triggers updates
	 * more often in real time: at 1000x speed a 60-second interval passes every 60 ms of wall
	 * time.
	 */
	class Throttle
	{
		/**
		 * Observer time of the last accepted update. After reset it is 0, so the next check sees a
		 * very large difference and passes.
		 */
		long elapsedMillis=0L;
		// minimum interval in seconds, never below 0.03
		final double minInterval;
		
		Throttle(double intervalSeconds)
		{
			// An interval of 0.0 registered in hideHint still becomes 0.03 s here, so those layers
			// wait at least 30 ms of observer time between updates.
			this.minInterval=Math.max(0.03d,intervalSeconds);
		}
		void reset()
		{
			this.elapsedMillis=0L;
		}
	}

	/**
	 * Unit length in pixels for symbol and star sizes, set in the constructor to the shorter
	 * screen side divided by 500, e.g. 2.16 for a 1080-pixel side. It is static so
	 * getDisplayHeightScale can read it without an instance; the most recently constructed view
	 * sets it.
	 */
	public static float baseStarSize;
	int alpha;
	float scale = 1.0F;
	float slewOffset;
	/**
	 * Tap-search finder: updateCalculations fills it with the projected objects and onTouchEvent
	 * searches it at the touch point.
	 */
	com.sollazo.mobileobservatoryfree.celestial.ObjectFinder skyRenderer;
	float dragDeltaX;
	private volatile boolean isRunning;
	/**
	 * Shared model of view direction, zoom, time, selection and listener lists; set in
	 * attachState, which must precede nearly every other call.
	 */
	DatePositionModel skyState;
	private Runnable refreshRunnable;
	private RefreshTask refreshTask;
	StarMarkerRenderer starMarkerRenderer;
	protected float zoomLevel;
	float dragDeltaY;
	ObjectPathOverlay controller;
	protected int viewWidth;
	boolean isReady;
	TraceRecorder traceRecorder;
	/**
	 * Object popup, handed in through setCelestialObjectPopupWindow after construction; every use
	 * checks it for null.
	 */
	volatile com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup astroEngine;
	protected Renderer overlayRenderer;
	protected com.sollazo.mobileobservatoryfree.newlayout.InfoPanel infoPanel;
	com.sollazo.mobileobservatoryfree.celestial.Ephemeris ephemeris;
	protected LayoutHost layoutHost;
	int labelMode;
	TouchTracker locationHolder;
	MarkerDrawer markerDrawer;
	SkyRenderLayer planetRenderer;
	/**
	 * Draws the extra mark for variable stars; applyPreference replaces it with the drawer
	 * matching the variable-star setting.
	 */
	protected FlareDrawer displayState;
	float centerX;
	float lastX;
	protected float halfWidth;
	float lastY;
	protected float halfHeight;
	private Runnable pendingRunnable;
	float centerY;
	float zoomFactor;
	float slewSpeed;
	float touchY;
	float brightnessThreshold;
	long lastTouchTime;
	private short glowRed;
	private short glowGreen;
	double twilightGradient;
	private short glowBlue;
	/**
	 * Pixels per radian of the current projection, taken from the projection in onSizeChanged and
	 * setProjectionMode. Object widths in pixels are their angles in radians times this value.
	 */
	float pixelScale;
	/**
	 * Projected scale at the moon's position, set in updateFrame2 and onSizeChanged;
	 * renderLayerBitmap sizes the moon image as its angular diameter times this value.
	 */
	float eclipticX;
	float eclipticY;
	com.sollazo.mobileobservatoryfree.DatePosition observer;
	private RadialGradient horizonGradient;
	/**
	 * Projected scale at the sun's position; drawSun multiplies the sun's angular diameter by it
	 * to get the drawn diameter.
	 */
	float meridianX;
	float meridianY;
	private Bitmap glowBitmap;
	float pinchStartSpan;
	int gridStyle;
	float baseAngle;
	private final float ANGLE_45 = (float) Math.toRadians(45.0);
	private final float ANGLE_90 = (float) Math.toRadians(90.0);
	private final float ANGLE_135 = (float) Math.toRadians(135.0);
	private final float ANGLE_180 = (float) Math.toRadians(180.0);
	private final float ANGLE_225 = (float) Math.toRadians(225.0);
	private final float ANGLE_270 = (float) Math.toRadians(270.0);
	private final float ANGLE_315 = (float) Math.toRadians(315.0);
	final PointF centerPoint;
	float labelScale;
	/**
	 * Field of view in degrees: [0] the horizontal width measured by getFOV and [1] the vertical
	 * height derived from it through the aspect ratio.
	 */
	final float[] fovScale;
	float[] projectedPoint;
	/**
	 * Set by updateFrame2; once true, drawFrame copies the time back from the model after each
	 * draw.
	 */
	boolean drawTrails;
	float fieldOfView;
	boolean drawStars;
	boolean drawGalaxies;
	boolean drawPlanets;
	boolean showGrid;
	boolean showEquator;
	boolean showConstellations;
	boolean showCatalog;
	boolean showConstellationNames;
	boolean showLabels;
	boolean showGalaxies;
	boolean showPlanets;
	boolean showMeridian;
	boolean showEcliptic;
	boolean useRefraction;
	boolean autoLoad;
	boolean autoZoom;
	/**
	 * Holds the stars preference; while false, drawStarLabels and the faint-star loading are
	 * skipped.
	 */
	boolean fullReload;
	int constellationLabels;
	/**
	 * Number of 50-pixel label cells per screen row plus one, set in onSizeChanged; drawStar
	 * multiplies the cell row by it so that every cell gets its own number.
	 */
	int indexOffset;
	boolean invertLabels;
	int labelDistance;
	boolean showHorizon;
	boolean showOrbits;
	boolean hideDuringMotion;
	boolean fastRefresh;
	boolean labelsEnabled;
	boolean showFavorites;
	/**
	 * Holds the moon-flare preference; drawMoon uses it to pick the halo branch and to suppress
	 * the halo.
	 */
	boolean nightMode;
	boolean drawDaylight;
	boolean drawEarth;
	boolean showSaturnRing;
	boolean fadeEnabled;
	boolean fastMode;
	float scaleX;
	float scaleY;
	float sizeFactor;
	float dragSensitivity;
	float aspectFactor;
	boolean isRotating;
	boolean isScaled;
	boolean isScrolling;
	boolean isReloading;
	float lastAngle;
	float lastAltitude;
	final PointF lastTouch;
	/**
	 * Index of the selected object in objectList; only meaningful while selectItemByName has set
	 * objectList and selectedType.
	 */
	int selectedIndex;
	/**
	 * Icons for the solar-system bodies, indexed by body index and filled in loadResources;
	 * drawObject draws one beside a planet when gridStyle is 1.
	 */
	protected Bitmap[] planetIcons;
	/**
	 * Reusable star object that drawObject refills for each planet so drawGlowImage can compute
	 * the planet's glow the way it does for a star.
	 */
	final Star labelRenderer;
	int frameRate;
	int frameCounter;
	boolean isDirty;
	/**
	 * Rendered images of the moon and planets keyed by event kind; renderLayerBitmap and
	 * renderBodyBitmaps fill it, drawMoon and drawObject draw scaled copies from it.
	 */
	private final HashMap<Integer, Bitmap> bitmapCache;
	protected boolean cardboard;
	protected boolean anaglyph;
	protected Bitmap overlayBitmap;
	boolean dirty;
	private boolean mapReady;
	boolean hasLandscape;
	boolean showDaylight;
	protected boolean markerFlag;
	protected boolean drawEnabled;
	protected boolean isInitialized;
	private final Bitmap placeholderBitmap;
	private final Bitmap pendingBitmap;
	private final IntBuffer pixelBuffer;
	private final StarCatalog starCatalog;
	long lastFrameTime;
	private final Handler frameHandler;
	boolean isInLoop;
	com.sollazo.mobileobservatoryfree.celestial.Vector3 lastPosition;
	boolean soundEnabled;
	private double currentZoom;
	long lastSyncTime;
	float fovAngle;
	boolean selected;
	float sunRadius;
	/**
	 * Per-layer update throttles keyed by layer name, registered in hideHint; a name missing from
	 * this map makes isLayerEnabled throw a NullPointerException.
	 */
	final HashMap<String, Throttle> throttles;
	protected boolean fastRender;
	float combineFactor;
	float baseScale;
	float baseSize;
	float[] azimuthPoint;
	float[] altitudePoint;
	float[] lightGradient;
	float elapsedTime;
	int touchCount;
	final com.sollazo.mobileobservatoryfree.celestial.Vector3 cameraPosition;
	final com.sollazo.mobileobservatoryfree.celestial.Vector3 targetCamera;
	private com.sollazo.mobileobservatoryfree.celestial.Vector3 observerLocation;
	private final StarCatalog backgroundCatalog;
	private final ColorMatrix colorMatrix;
	protected final Rect sourceRect;
	protected final RectF destRect;
	protected int viewHeight;
	private final RectF textBoundsF;
	private final com.sollazo.mobileobservatoryfree.draw.GlowDrawer glowDrawer;
	private final PointF offsetPoint;
	String selectedName;
	private final Handler mainHandler;
	protected Handler delayHandler;
	protected final Runnable autoFocusTask;
	protected boolean showZoomButtons;
	protected float fovScaleFactor;
	protected boolean isTouching;
	private double latitude;
	private double longitude;
	/**
	 * Observer time at which each cached body image was rendered, keyed like bitmapCache and read
	 * by isCacheExpired.
	 */
	private final HashMap<Integer, Long> lastUpdateTimes;
	private PlanetLoadTask planetLoadTask;
	private TopObjectLoadTask topObjectLoadTask;
	boolean showTraceImages;
	final Context context;
	final Resources resources;
	final com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer colorCalculator;
	final AtmosphereRenderer cloudTexture;
	/**
	 * Pixels per dp; the smallest sun and moon diameter when not drawn at true size is baseFactor
	 * times this value.
	 */
	final float density;
	float textSize;
	int selectedId;
	boolean hasDeviceSensor;
	float rotationAngle;
	float tiltAngle;
	final Paint fillPaint;
	private final Paint borderPaint;
	final Paint redPaint;
	final Paint greenPaint;
	final Paint bluePaint;
	final Paint deepBluePaint;
	private final Paint gradientPaint;
	final Paint brightGreenPaint;
	final Paint accentFillPaint;
	final Paint gridPaint;
	final Paint directionPaint;
	final Paint outlinePaint;
	final Paint eclipticPaint;
	final Paint bitmapPaint;
	final Paint planetPaint;
	final Paint boldTextPaint;
	final Paint ivoryPaint;
	final Paint accentPaint;
	final Paint aquaPaint;
	final Paint aquaGlowPaint;
	final Paint coralGlowPaint;
	private final Paint backgroundPaint;
	final Paint textPaint;
	final Paint redGlowPaint;
	final Paint coralPaint;
	final Paint greenAccentPaint;
	final Paint additiveFillPaint;
	final Paint additiveStrokePaint;
	final Paint additiveOutlinePaint;
	private final Paint alphaStrokePaint;
	/**
	 * Shared store of all catalogues and their screen-position arrays. Each array keeps four
	 * floats per object, usually x, y, radius and a fourth value; the meaning of the last two
	 * varies by layer, as the draw methods below show.
	 */
	com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager dataSource;
	/**
	 * Draws the fixed aiming circles around the screen center; circle sizes and visibility come
	 * from preferences in applyPreference.
	 */
	final AngleScaleDrawer hudRenderer;
	private float lastFovScale;
	final SharedPreferences preferences;
	static {
		Color.argb(200, 255, 100, 50);
	}

    float azimuthOffset;
    private Runnable pendingTask;
    final float[] radec;
    float deviceRollDegrees;
    boolean refractionFlag;
    boolean horizonFlag;
    boolean showEquator2;
    boolean drawBackground;
    boolean isDragging;
    boolean isZooming;
    boolean isLoaded;
    boolean sensorActive;
    float rotationOffset;
    boolean showDeepSky;
    boolean showComets;
    boolean showAsteroids;
    boolean showSatellites;
    float defaultFieldOfView;
    protected final float[] screenCenter;
    int hoverIndex;
    protected boolean isBusy;
    protected Bitmap sunBitmap;
    boolean showSun;
    private boolean wasSetUp;
    boolean isPinching;
    boolean isFlinging;
    protected boolean stereoMode;
    protected boolean isRecording;
    protected MarkerDrawer backgroundTask;
    private final IntBuffer scratchBuffer;
    float animationScale;
    boolean needsRender;
    final NetworkUtil.RotationListener rotationListener;
    float rollAngle;
    boolean rollLocked;
    float pinchDistance;
    protected boolean overlayVisible;
    float touchStartX;
    float touchStartY;
    float touchStartZoom;
    float brightnessFactor;
    int frameCount;
    /**
     * Per-body glow and visibility factors: drawGlowImage stores a body's glow scale, drawSun
     * stores 1 or 0 for the sun.
     */
    final float[] alphaValues;
    private final PointF labelPoint;
    protected boolean autoRefresh;
    protected float fadeProgress;
    protected boolean showInfo;
    private double zoomStart;
    private double zoomTarget;
    boolean isPaused;
    float textScale;
    int displayRotation;
    boolean touchActive;
    float baseTextSize;
    private final Paint bitmapPaint2;
    final Paint fadedPaint;
    final Paint centerMarkerPaint;
    final Paint labelPaint;
    final Paint gridPaint2;
    protected final Rect boundsRect;
    private float sunDiameter;
    @SuppressLint("NewApi")
    public SkyView(Context context, AttributeSet set) {
        super(context, set);
        Color.argb(0, 255, 255, 255);
        Color.argb(0, 150, 200, 255);
        Color.argb(30, 150, 200, 255);
        lastTouch = new PointF();
        fovAngle = 0.0F;
        radec = new float[11];
        projectedPoint = new float[2];
        fastMode = true;
        deviceRollDegrees = 0.0F;
        showGrid = false;
        showConstellations = false;
        showEcliptic = true;
        showPlanets = false;
        showMeridian = false;
        showEquator = false;
        showCatalog = true;
        nightMode = true;
        refractionFlag = true;
        horizonFlag = false;
        labelsEnabled = true;
        isRotating = true;
        isScaled = false;
        showEquator2 = true;
        showDaylight = true;
        showGalaxies = false;
        hideDuringMotion = true;
        gridStyle = 2;
        labelMode = 2;
        drawBackground = true;
        constellationLabels = 2;
        drawStars = true;
        drawPlanets = true;
        isDragging = false;
        fastRefresh = false;
        isZooming = false;
        autoZoom = false;
        autoLoad = true;
        fullReload = true;
        isLoaded = true;
        fadeEnabled = true;
        invertLabels = false;
        hasDeviceSensor = false;
        sensorActive = false;
        rotationOffset = 0.0F;
        tiltAngle = 0.0F;
        sizeFactor = 0.0F;
        scaleX = 1.0F;
        scaleY = 1.0F;
        showDeepSky = true;
        showComets = true;
        showAsteroids = true;
        showSatellites = true;
        defaultFieldOfView = 20.0F;
        lastAngle = 15.0F;
        offsetPoint = new PointF();
        touchCount = 0;
        planetIcons = new Bitmap[10];
        labelRenderer = new Star();
        Math.toRadians(5.0);
        screenCenter = new float[2];
        frameRate = 80;
        planetRenderer = new SkyRenderLayer();
        cloudLayer = new StarMeshLayer();
        hoverIndex = 80;
        constellationArt = new CloudMeshLayer();
        gridRenderer = new BrightnessLayer();
        glowRenderer = new LensFlare();
        moonHalo = new LensFlare();
        projector = new BrightnessSumLayer();
        touchEnabled = true;
        bitmapCache = new HashMap<>();
        drawEnabled = true;
        isBusy = false;
        this.sunBitmap = null;
        showSun = true;
        wasSetUp = true;
        isPinching = false;
        isFlinging = false;
        cardboard = false;
        stereoMode = false;
        isRecording = false;
        displayState = new FlareDrawer();
        backgroundTask = new MarkerDrawer();
        pendingBitmap = null;
        placeholderBitmap = null;
        pixelBuffer = null;
        scratchBuffer = null;
        starCatalog = new StarCatalog();
        sunPosition = new SkyCoordinate();
        moonPosition = new SkyCoordinate();
        lastFrameTime = 0L;
        animationScale = 1.0F;
        frameHandler = new Handler();
        needsRender = true;
        lastPosition = new Vector3();
        isRunning = false;
        currentZoom = 1.0;
        lastTouchTime = 0L;
        // Device orientation updates steer the view direction
        rotationListener = new NetworkUtil.RotationListener() {
            @Override
            public void onRotation(float azimuth, float altitude, float roll, float[] rotation) {
                DatePositionModel model = SkyView.this.skyState;
                // The roll is negated once and the same value goes to both the model and
                // deviceRollDegrees so they agree; the altitude is passed negated as well.
                double negatedRoll = -roll;
                model.setViewDirection(azimuth, -altitude, negatedRoll, false);
                SkyView.this.deviceRollDegrees = (float) Math.toDegrees(negatedRoll);
            }
        };
        rollAngle = 0.0F;
        rollLocked = false;
        pinchDistance = 0.0F;
        throttles = new HashMap<>();
        overlayVisible = false;
        touchStartX = -1.0F;
        touchStartY = -1.0F;
        touchStartZoom = -1.0F;
        this.azimuthPoint = new float[2];
        altitudePoint = new float[2];
        lightGradient = new float[2];
        brightnessFactor = 1.0F;
        frameCount = 0;
        cameraPosition = new Vector3();
        targetCamera = new Vector3();
        observerLocation = new Vector3();
        backgroundCatalog = new StarCatalog();
        colorMatrix = new ColorMatrix();
        new ColorMatrix();
        sourceRect = new Rect();
        destRect = new RectF();
        drawnCells = new HashSet<>();
        indexOffset = 0;
        emptyRect = new Rect();
        textBoundsF = new RectF();
        layerOrder = new ArrayList<>();
        // per-body state of the ten solar-system bodies, the two field-of-view angles and the touch points
        angles = new float[10];
        angularDiameters = new float[10];
        objectVisibility = new float[10];
        fovScale = new float[2];
        centerPoint = new PointF();
        touchPoint = new PointF();
        pinchCenter = new PointF();
        visibleRect = new Rect();
        alphaValues = new float[10];
        labelPoint = new PointF();
        selectedName = null;
        mainHandler = new Handler();
        delayHandler = new Handler();
        // Reactivates the model; cancelAnimation posts it 5 seconds after a touch finds a refresh
        // pending.
        autoFocusTask = new Runnable() {
            @Override
            public void run() {
                if (!SkyView.this.skyState.isActive()) {
                    SkyView.this.skyState.setActive(true);
                }
            }
        };
        autoRefresh = true;
        fadeProgress = 0.0F;
        showInfo = true;
        zoomStart = 1.0;
        zoomTarget = 1.0;
        lastUpdateTimes = new HashMap<>();
        planetLoadTask = null;
        topObjectLoadTask = null;
        isPaused = false;
        animationEnabled = true;
        this.context = context;
        resources = context.getResources();
        colorCalculator = new com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer(context);
        cloudTexture = new AtmosphereRenderer(context);
        DisplayUtils.init(context);
        // The shorter screen side sets the drag and symbol scales below, so they stay the same
        // when the device turns.
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        density = context.getResources().getDisplayMetrics().density;
        // use the smaller dimension
        if (screenHeight < screenWidth) {
            screenWidth = screenHeight;
        }
        // Turn per dragged pixel at zoom 1: 2.5 / 1080 ≈ 0.0023, so a drag across the whole short
        // side turns the view by 2.5 divided by the zoom. onTimeSliderMove uses the same scale
        // through maxZoom.
        rotationScale = 2.5F / screenWidth;
        // the time slider and the stereo view's drag move by the same screen scale (the final field was never set)
        maxZoom = rotationScale;
        float screenDensity = textScale = density;
        if (screenWidth > 1000.0F) {
            textScale = screenDensity / 2.0F;
        }
        textScale = 1.0F;
        // 2.16 for a 1080-pixel short side; the finder radius and the meteor-shower and deep-sky
        // symbol sizes are multiples of it.
        baseStarSize = screenWidth / 500.0F;
        // Registers the layer throttles; every isLayerEnabled call depends on these entries
        // existing.
        hideHint();
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displayRotation = 0;
        displayRotation = defaultDisplay.getRotation();
        int rotation = displayRotation;
        locationHolder = new TouchTracker(800L, 100L, 40.0F);
        touchActive = false;
        // A ViewGroup skips onDraw unless this flag is cleared, so without it the sky would never
        // be painted.
        setWillNotDraw(false);
        baseTextSize = 15.0F;
        // 15 dp in pixels, e.g. 39.4 px at density 2.625.
        textSize = 15.0F * density;
        // Paints only get style, width and alignment here. Base colors come from applyLayerColors,
        // alphas are rewritten every frame by updateAlphas, and text sizes by updateTextSizes and
        // updateFrame2, so a value changed here alone may not show.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1.0F);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(1.0F);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setTextAlign(Paint.Align.CENTER);
        boldTextPaint = new Paint();
        boldTextPaint.setStyle(Paint.Style.FILL);
        boldTextPaint.setStrokeWidth(1.0F);
        boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldTextPaint.setAntiAlias(true);
        boldTextPaint.setTextAlign(Paint.Align.CENTER);
        directionPaint = new Paint();
        directionPaint.setStyle(Paint.Style.FILL);
        directionPaint.setStrokeWidth(1.0F);
        directionPaint.setAntiAlias(true);
        directionPaint.setTextAlign(Paint.Align.RIGHT);
        planetPaint = new Paint();
        planetPaint.setStyle(Paint.Style.FILL);
        planetPaint.setStrokeWidth(1.0F);
        planetPaint.setAntiAlias(true);
        planetPaint.setTextAlign(Paint.Align.LEFT);
        planetPaint.setFilterBitmap(true);
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setStrokeWidth(1.0F);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint2 = new Paint();
        bitmapPaint2.setAntiAlias(true);
        bitmapPaint2.setFilterBitmap(true);
        bitmapPaint2.setDither(true);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStrokeWidth(1.0F);
        gridPaint.setAntiAlias(true);
        gridPaint.setTextAlign(Paint.Align.LEFT);
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1.0F);
        outlinePaint.setAntiAlias(true);
        fadedPaint = new Paint();
        fadedPaint.setStyle(Paint.Style.FILL);
        fadedPaint.setStrokeWidth(1.0F);
        fadedPaint.setAntiAlias(true);
        fadedPaint.setTextAlign(Paint.Align.LEFT);
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setFilterBitmap(true);
        bluePaint = new Paint();
        bluePaint.setTextAlign(Paint.Align.CENTER);
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setStrokeWidth(5.0F);
        bluePaint.setAntiAlias(true);
        deepBluePaint = new Paint();
        deepBluePaint.setStyle(Paint.Style.FILL);
        deepBluePaint.setStrokeWidth(2.0F);
        deepBluePaint.setAntiAlias(true);
        centerMarkerPaint = new Paint();
        centerMarkerPaint.setTextAlign(Paint.Align.CENTER);
        centerMarkerPaint.setStyle(Paint.Style.FILL);
        centerMarkerPaint.setStrokeWidth(2.0F);
        centerMarkerPaint.setAntiAlias(true);
        greenPaint = new Paint();
        greenPaint.setTextAlign(Paint.Align.CENTER);
        greenPaint.setStyle(Paint.Style.FILL);
        greenPaint.setStrokeWidth(2.0F);
        greenPaint.setAntiAlias(true);
        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(1.0F);
        redPaint.setAntiAlias(true);
        redPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(1.0F);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        gridPaint2 = new Paint();
        gridPaint2.setStyle(Paint.Style.FILL);
        gridPaint2.setStrokeWidth(1.0F);
        gridPaint2.setAntiAlias(true);
        gridPaint2.setTextAlign(Paint.Align.LEFT);
        gridPaint2.setFilterBitmap(true);
        brightGreenPaint = new Paint();
        brightGreenPaint.setStyle(Paint.Style.FILL);
        brightGreenPaint.setStrokeWidth(1.0F);
        brightGreenPaint.setAntiAlias(true);
        brightGreenPaint.setTextAlign(Paint.Align.LEFT);
        greenAccentPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        greenAccentPaint.setStyle(Paint.Style.STROKE);
        greenAccentPaint.setStrokeWidth(1.0F);
        greenAccentPaint.setAntiAlias(true);
        // ADD mode sums colors, so overlapping star glows brighten each other instead of one
        // covering the other.
        additiveFillPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        additiveFillPaint.setStyle(Paint.Style.FILL);
        additiveFillPaint.setStrokeWidth(1.0F);
        additiveFillPaint.setAntiAlias(true);
        additiveFillPaint.setTextAlign(Paint.Align.LEFT);
        additiveFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        additiveStrokePaint = new Paint();
        additiveStrokePaint.setStyle(Paint.Style.STROKE);
        additiveStrokePaint.setStrokeWidth(1.0F);
        additiveStrokePaint.setAntiAlias(true);
        additiveStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        additiveOutlinePaint = new Paint();
        additiveOutlinePaint.setStyle(Paint.Style.STROKE);
        additiveOutlinePaint.setStrokeWidth(1.0F);
        additiveOutlinePaint.setAntiAlias(true);
        additiveOutlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        alphaStrokePaint = new Paint();
        alphaStrokePaint.setStyle(Paint.Style.STROKE);
        alphaStrokePaint.setStrokeWidth(1.0F);
        alphaStrokePaint.setAntiAlias(true);
        alphaStrokePaint.setAlpha(150);
        eclipticPaint = new Paint();
        eclipticPaint.setStyle(Paint.Style.FILL);
        eclipticPaint.setStrokeWidth(1.0F);
        eclipticPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1.0F);
        textPaint.setAntiAlias(true);
        ivoryPaint = new Paint();
        ivoryPaint.setStyle(Paint.Style.FILL);
        ivoryPaint.setStrokeWidth(5.0F);
        ivoryPaint.setAntiAlias(true);
        accentPaint = new Paint();
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setStrokeWidth(1.0F);
        accentPaint.setAntiAlias(true);
        accentFillPaint = new Paint();
        accentFillPaint.setStyle(Paint.Style.FILL);
        accentFillPaint.setStrokeWidth(1.0F);
        accentFillPaint.setAntiAlias(true);
        aquaPaint = new Paint();
        aquaPaint.setStyle(Paint.Style.FILL);
        aquaPaint.setStrokeWidth(1.0F);
        aquaPaint.setAntiAlias(true);
        aquaGlowPaint = new Paint();
        aquaGlowPaint.setStyle(Paint.Style.FILL);
        aquaGlowPaint.setStrokeWidth(1.0F);
        aquaGlowPaint.setAntiAlias(true);
        coralPaint = new Paint();
        coralPaint.setStrokeWidth(1.0F);
        coralPaint.setAntiAlias(true);
        coralPaint.setStyle(Paint.Style.STROKE);
        coralGlowPaint = new Paint();
        coralGlowPaint.setStrokeWidth(1.0F);
        coralGlowPaint.setAntiAlias(true);
        coralGlowPaint.setStyle(Paint.Style.FILL);
        coralGlowPaint.setTextAlign(Paint.Align.LEFT);
        redGlowPaint = new Paint();
        redGlowPaint.setStrokeWidth(2.0F);
        redGlowPaint.setAntiAlias(true);
        redGlowPaint.setStyle(Paint.Style.FILL);
        // Text size tied to the star-size unit: 43.2 px when baseStarSize is 2.16.
        redGlowPaint.setTextSize(baseStarSize * 20.0F);
        redGlowPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(1.0F);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(255, 255, 255, 255));
        // Both need the paints created above, so they must stay after the paint setup.
        updateTextSizes();
        applyLayerColors();
        // Instance without an observer; attachState replaces it with the instance bound to the
        // observer.
        dataSource = ObjectCoordinatesManager.getInstance(context, null);
        boundsRect = new Rect();
        hudRenderer = new AngleScaleDrawer(coralPaint, coralGlowPaint);
        glowDrawer = new com.sollazo.mobileobservatoryfree.draw.GlowDrawer();
        cameraPreview = new CameraPreview();
        viewProjection = new ViewProjection();
        // Sensor helper that drives rotationListener; onBothFlagsChanged starts and stops it and
        // release stops it.
        toolsHelper = new NetworkUtil(true);
        Bitmap currentSun = this.sunBitmap;
        // sunBitmap was set to null earlier in this constructor, so this branch is the one taken.
        if (currentSun == null) {
            // Start with the bundled sun image, then replace it once a live image is loaded
            this.sunBitmap = BitmapEffects.addGlow(this.sunBitmap = BitmapEffects.resize(BitmapUtils.decodeResource(context.getResources(),
                    R.drawable.raw_sun), 120.0F), 0.6F, 20.0F);
            if (astroEngine != null) {
                astroEngine.setSunBitmap(this.sunBitmap);
            }
            // drawSun scales the bitmap by bodyRadius / sunDiameter, so sunDiameter has to match
            // the current bitmap's width; the load callback below updates both together.
            sunDiameter = (float) (this.sunBitmap.getWidth() * 1.0);
            TextureLoader loader = new TextureLoader(context);
            loader.setMaxAge(1.0F);
            loader.setImageSource(ImageSource.SDOVisible);
            loader.setResolution(256);
            // A null path means no image arrived; the bundled image then stays in place.
            loader.load(true, new TextureLoader.ImageCallback() {
                @Override
                public void onImageLoaded(String path) {
                    if (path != null) {
                        SkyView.this.sunBitmap = BitmapEffects.resize(BitmapFactory.decodeFile(path), 120.0F);
                        SkyView view = SkyView.this;
                        view.sunBitmap = BitmapEffects.addGlow(view.sunBitmap, 0.6F, 20.0F);
                        if (SkyView.this.astroEngine != null) {
                            SkyView.this.astroEngine.setSunBitmap(SkyView.this.sunBitmap);
                        }
                        SkyView view1 = SkyView.this;
                        view1.sunDiameter = (float) (view1.sunBitmap.getWidth() * 1.0);
                    }
                }
            });
        } else {
            sunDiameter = (float) (currentSun.getWidth() * 1.0);
        }
        // The change listener is registered in resume and removed in release.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Buffer holding the selected object, together with selectedIndex and selectedType; null when
     * no buffer entry matches the selection.
     */
    SkyObjectBuffer objectList;
    CelestialObjectFactory.ObjectType selectedType;
    StarRenderer projection;
    /**
     * Angular diameter in radians per body index; angles[1] sizes the moon image in
     * renderLayerBitmap.
     */
    final float[] angles;
    boolean markersEnabled;
    boolean interactionActive;
    protected boolean overlayEnabled;
    private final Rect emptyRect;
    /**
     * Body event kinds in drawing order, farthest first, rebuilt by sortByDistance and walked by
     * drawLayers.
     */
    private final ArrayList<Integer> layerOrder;
    float baseFactor;
    /**
     * Adds every loaded satellite with a positive radius to the tap-search list, with its
     * magnitude; nothing happens before the array reports ready. Runs on the RefreshTask thread
     * through updateCalculations.
     */
    void projectSatellites() {
        if (!this.dataSource.artificialSatelliteArray.isReady()) {
            return;
        }
        int n = this.dataSource.artificialSatelliteArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.artificialSatelliteArray.getXyr()[i * 4 + 2] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.artificialSatelliteArray.getObjectId(i), this.dataSource.artificialSatelliteArray.getXyrX(i), this.dataSource.artificialSatelliteArray.getXyrY(i), this.dataSource.artificialSatelliteArray.getXyr()[i * 4 + 2], this.dataSource.artificialSatelliteArray.getMagnitude(i));
            }
        }
    }

    /**
     * Base ARGB colors. For most paints updateAlphas replaces the alpha part every frame, so for
     * those only the color channels set here last.
     */
    private void applyLayerColors() {
        this.fillPaint.setColor(Color.argb(100, 255, 255, 255));
        this.boldTextPaint.setColor(Color.argb(150, 200, 200, 200));
        this.directionPaint.setColor(Color.argb(150, 200, 200, 200));
        this.additiveFillPaint.setColor(Color.argb(255, 255, 255, 255));
        this.additiveOutlinePaint.setColor(Color.argb(255, 255, 255, 255));
        this.additiveStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        this.gridPaint.setColor(Color.argb(230, 200, 200, 200));
        this.outlinePaint.setColor(Color.argb(200, 255, 255, 255));
        this.planetPaint.setColor(Color.argb(200, 220, 220, 220));
        this.fadedPaint.setColor(Color.argb(200, 200, 200, 200));
        this.bluePaint.setColor(Color.argb(150, 50, 100, 150));
        this.deepBluePaint.setColor(Color.argb(100, 50, 100, 150));
        this.centerMarkerPaint.setColor(Color.argb(100, 50, 100, 150));
        this.greenPaint.setColor(Color.argb(100, 100, 200, 150));
        this.redPaint.setColor(Color.argb(150, 255, 50, 50));
        this.labelPaint.setColor(Color.argb(200, 200, 200, 255));
        this.gridPaint2.setColor(Color.argb(120, 150, 150, 150));
        this.brightGreenPaint.setColor(Color.argb(200, 50, 200, 100));
        this.greenAccentPaint.setColor(Color.argb(200, 50, 200, 100));
        this.additiveFillPaint.setColor(Color.argb(255, 255, 255, 255));
        this.alphaStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        this.eclipticPaint.setColor(Color.argb(100, 100, 255, 200));
        this.textPaint.setColor(Color.argb(100, 200, 200, 200));
        this.ivoryPaint.setColor(Color.argb(100, 255, 255, 255));
        this.accentPaint.setColor(Color.argb(100, 150, 190, 220));
        this.accentFillPaint.setColor(Color.argb(150, 100, 230, 170));
        this.aquaPaint.setColor(Color.argb(100, 100, 230, 170));
        this.aquaGlowPaint.setColor(Color.argb(100, 100, 230, 170));
        this.coralPaint.setColor(Color.argb(150, 255, 100, 100));
        this.coralGlowPaint.setColor(Color.argb(150, 255, 100, 100));
        this.backgroundPaint.setColor(Color.argb(255, 0, 0, 0));
        this.redGlowPaint.setColor(Color.argb(230, 200, 0, 0));
    }

    /**
     * Comets enter the tap-search list with a fixed 10 px radius and magnitude 0, whatever their
     * size on screen, when their third value is positive.
     */
    void projectComets() {
        int n = this.dataSource.cometArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.cometArray.getXyr()[i * 4 + 2] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.cometArray.getObjectId(i), this.dataSource.cometArray.getXyrX(i), this.dataSource.cometArray.getXyrY(i), 10.0f, 0.0f);
            }
        }
    }

    /**
     * Creates the frame loop runnable; resumeRendering posts it and pauseRendering removes it.
     */
    private void prepareRefresh() {
        this.pendingTask = new Runnable(){

            @Override
            public void run() {
                System.nanoTime();
                // Removing pending callbacks first keeps one instance in the queue even if the
                // runnable was posted twice.
                SkyView.this.frameHandler.removeCallbacks(SkyView.this.pendingTask);
                // updateFrame only works after onDraw has set timeUpdatePending, so the loop idles
                // while no frame is drawn.
                SkyView.this.updateFrame();
                SkyView.this.frameHandler.postDelayed(SkyView.this.pendingTask, 16L); // the next frame (about 60 per second), not a busy loop
            }
        };
    }

    /**
     * Constellation names become tap targets only when the horizontal field of view is at least 5
     * degrees (position [0] comes from fovScale via getFOV) and their fourth value is positive.
     * The radius is 0.01 of the pixel scale: 10 px at 1000 px per radian.
     */
    void projectObjectList() {
        float[] scaleFactors = this.projection.getPosition();
        if (scaleFactors[0] < 5.0f) {
            return;
        }
        int n = this.dataSource.constellationNamesArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.constellationNamesArray.getXyr()[i * 4 + 3] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.constellationNamesArray.getObjectId(i), this.dataSource.constellationNamesArray.getXyrX(i), this.dataSource.constellationNamesArray.getXyrY(i), 0.01f * this.pixelScale, 0.0f);
            }
        }
    }

    /**
     * Deep-sky objects whose third value is below 99 become tap targets, with a radius of at least
     * baseStarSize × 4.8 (10.4 px at 2.16) and with their magnitude lowered by 2.
     */
    void projectDeepSky() {
        int n = this.dataSource.deepSkyArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.deepSkyArray.getXyr()[i * 4 + 2] < 99.0f) {
                float f = baseStarSize * 4.0f * 1.2f;
                float f2 = this.dataSource.deepSkyArray.getAngularRadiusDrawingRad()[i] * this.pixelScale;
                // only objects clearly smaller than the field of view
                if (this.pixelScale * this.fovScale[0] * 0.017453292f > f2 * 2.0f) {
                    this.skyRenderer.addObject(this.dataSource.deepSkyArray.getObjectId(i), this.dataSource.deepSkyArray.getXyrX(i), this.dataSource.deepSkyArray.getXyrY(i), Math.max(f2, f), this.dataSource.deepSkyArray.getMagnitude(i) - 2.0f);
                }
            }
        }
    }

    /**
     * Only showers active on the observer's date and with a fourth value of at least 1; the target
     * radius is baseStarSize × 35, about 76 px at 2.16.
     */
    void projectMeteorShowers() {
        int n = this.dataSource.meteorShowersArray.getSize();
        float f = baseStarSize * 35.0f;
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.meteorShowersArray.getXyr()[i * 4 + 3] >= 1.0f && this.dataSource.meteorShowersArray.getMeteorShowers()[i].isActiveOn(this.observer)) {
                this.skyRenderer.addObject(this.dataSource.meteorShowersArray.getObjectId(i), this.dataSource.meteorShowersArray.getXyrX(i), this.dataSource.meteorShowersArray.getXyrY(i), f, 0.0f);
            }
        }
    }

    /**
     * Minor planets with a positive radius, magnitude lowered by 2; nothing before the array is
     * ready.
     */
    void projectAsteroids() {
        if (!this.dataSource.minorPlanetArray.isReady()) {
            return;
        }
        int n = this.dataSource.minorPlanetArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.minorPlanetArray.getXyr()[i * 4 + 2] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.minorPlanetArray.getObjectId(i), this.dataSource.minorPlanetArray.getXyrX(i), this.dataSource.minorPlanetArray.getXyrY(i), this.dataSource.minorPlanetArray.getXyr()[i * 4 + 2], this.dataSource.minorPlanetArray.getMagnitude(i) - 2.0f);
            }
        }
    }

    /**
     * Walks the body objects and uses each body's event kind as its index into the solar-system
     * arrays and its key as the target id; invisible bodies are left out.
     */
    void projectPlanets() {
        for (CelestialObject co : this.dataSource.solarSystemArray.getBodyObjects()) {
            int id = co.getEventKind();
            if (this.dataSource.solarSystemArray.isVisible(id)) {
                CelestialObject body = (CelestialBody)this.dataSource.solarSystemArray.getBodyObject(id);
                this.skyRenderer.addObject(body.getKey(), this.dataSource.solarSystemArray.getXyrX(id), this.dataSource.solarSystemArray.getXyrY(id), this.dataSource.solarSystemArray.getXyrRadius(id), this.dataSource.solarSystemArray.getMagnitude(id));
            }
        }
    }

    /**
     * A star becomes a tap target when its fourth value exceeds 240 × baseSize and its radius
     * exceeds 2 × baseSize; drawFrame sets baseSize to 1, giving 240 and 2 px. Called from
     * updateFrame2 on the UI thread and from RefreshTask in the background.
     */
    void projectStars(StarCatalog catalog) {
        int total = catalog.getSize();
        for (int i = 0; i < total; ++i) {
            if (catalog.getXyr()[i * 4 + 3] > baseSize * 240.0f) {
                if (catalog.getXyr()[i * 4 + 2] > baseSize * 2.0f) {
                    this.skyRenderer.addObject(catalog.getObjectId(i), catalog.getXyrX(i), catalog.getXyrY(i), catalog.getXyr()[i * 4 + 2], catalog.getMagnitude(i));
                }
            }
        }
    }

    /**
     * While the clock runs faster than real time or is stopped, the frame timer restarts at now,
     * so the next updateFrame doesn't count the time spent on the slider as elapsed clock time.
     */
    private void updateTimestamp() {
        if (this.animationScale > 1.0f || !this.skyState.isTimeRunning()) {
            this.lastFrameTime = System.currentTimeMillis();
        }
    }

    private void clearPendingTasks() {
    }

    /**
     * Draws one meteor-shower radiant; skipped when the fourth value is below 1, the shower entry
     * is missing, or the shower isn't active on the observer's date.
     */
    private void drawBodyLabel(Canvas canvas, int index) {
        float[] arrf = this.dataSource.meteorShowersArray.getXyr();
        int n = 4 * index;
        if (arrf[n + 3] < 1.0f) {
            return;
        }
        MeteorShower ms = this.dataSource.meteorShowersArray.getMeteorShowers()[index];
        if (ms == null) {
            return;
        }
        if (!ms.isActiveOn(this.observer)) {
            return;
        }
        // Half side of the radiant symbol, baseStarSize × 35 × baseSize: 75 px at 2.16 with
        // baseSize 1.
        int size = (int)(SkyView.baseStarSize * 35.0f * this.baseSize);
        RectF rectF = this.textBoundsF;
        float f = size;
        float f2 = this.dataSource.meteorShowersArray.getXyr()[n];
        float[] core = this.dataSource.meteorShowersArray.getXyr();
        int n2 = n + 1;
        float f3 = core[n2];
        rectF.set(f2 - f, f3 - f, f2 + f, f3 + f);
        // emptyRect spans the whole radiant bitmap (set in loadResources), so the full image is
        // scaled into textBoundsF.
        canvas.drawBitmap(this.glowBitmap, this.emptyRect, this.textBoundsF, this.gridPaint2);
        // Needs the meteor-shower layer (isRotating), its label preference (isScaled) and labels
        // in general. The label sits size/10 to the right of and above the center, 7 px for size
        // 75.
        if (this.isRotating && this.isScaled && this.showLabels) {
            canvas.save();
            // onDraw mirrors the whole canvas by scaleX and scaleY around the view center; scaling
            // again by the same factors around the label point flips the text back so it reads
            // normally while staying at the mirrored position. The other label drawers repeat this
            // step.
            canvas.scale(this.scaleX, this.scaleY, this.dataSource.meteorShowersArray.getXyr()[n] + (float)(size / 10), this.dataSource.meteorShowersArray.getXyr()[n2] - (float)(size / 10));
            BitmapDrawHelper.drawRotatedText(canvas, ms.getId(), this.dataSource.meteorShowersArray.getXyr()[n] + (float)(size / 10), this.dataSource.meteorShowersArray.getXyr()[n2] - (float)(size / 10), this.fovAngle, this.gridPaint2);
            canvas.restore();
        }
    }

    /**
     * Orders the body event kinds in layerOrder from farthest to nearest: keys are negated
     * distances, so the farthest body has the smallest key. drawLayers paints in this order, so a
     * nearer body covers a farther one.
     */
    private void sortByDistance() {
        ArrayList<Double> keys = new ArrayList<Double>();
        this.layerOrder.clear();
        for (CelestialObject object : this.dataSource.solarSystemArray.getBodyObjects()) {
            this.layerOrder.add(object.getEventKind());
            keys.add(-object.getDistanceEarth());
        }
        GeometryUtils.sortByKeys(keys, this.layerOrder);
    }

    /**
     * Draws one minor planet only while the minor-planet layer is on (fastRefresh) and loaded. An
     * unselected entry with a fourth value below 1 is skipped, and a selected one gets no label
     * here.
     */
    private void drawHighlightedMarker(Canvas canvas, int index, boolean isTextActive, boolean fillLabel, float labelSize, Paint p0, boolean drawGlow) {
        if (this.fastRefresh && this.dataSource.minorPlanetArray.isReady()) {
            if (!this.dataSource.minorPlanetArray.getSelected()[index] && this.dataSource.minorPlanetArray.getXyr()[index * 4 + 3] < 1.0f) {
                return;
            }
            int n = index * 4;
            // At least 1 px so a faint object still gets a visible dot.
            float radius = Math.max(1.0f, this.dataSource.minorPlanetArray.getXyr()[n + 2]);
            if (fillLabel && !this.dataSource.minorPlanetArray.getSelected()[index] && this.dataSource.minorPlanetArray.getNames()[index] != null) {
                canvas.save();
                canvas.scale(this.scaleX, this.scaleY, this.dataSource.minorPlanetArray.getXyr()[n], this.dataSource.minorPlanetArray.getXyr()[n + 1]);
                LabelDrawer.drawLabel(canvas, this.dataSource.minorPlanetArray.getXyr()[n], this.dataSource.minorPlanetArray.getXyr()[n + 1], radius + 1.0f, this.dataSource.minorPlanetArray.getNames()[index], 0.0f, p0, this.labelScale);
                canvas.restore();
            }
            if (!drawGlow) {
                return;
            }
            // The fourth value serves as the glow alpha.
            this.additiveFillPaint.setAlpha((int)this.dataSource.minorPlanetArray.getXyr()[n + 3]);
            this.destRect.set(this.dataSource.minorPlanetArray.getXyr()[n] - radius, this.dataSource.minorPlanetArray.getXyr()[n + 1] - radius, this.dataSource.minorPlanetArray.getXyr()[n] + radius, this.dataSource.minorPlanetArray.getXyr()[n + 1] + radius);
            canvas.drawBitmap(this.dataSource.getGlowBitmap(2), this.sourceRect, this.destRect, this.additiveFillPaint);
        }
    }

    // Renders body 1 into the bitmap cache, at a quarter of the size if memory runs out.
    private void renderLayerBitmap(DatePosition bodyContext, float scale, boolean forceRender, boolean forceFixedSize) {
        // Key 1 is the moon's event kind; drawMoon reads the image under the same key.
        Integer eventKind = 1;
        int radius2;
        if (forceFixedSize) {
            radius2 = 200;
        } else {
            // Without true size the width is at least baseFactor × density: with baseFactor 15 and
            // density 2.625, 39 px even when the projected moon is smaller. It is computed before
            // angles[1] is refreshed on the next line, so it uses the value already stored.
            radius2 = (int)(this.sunMoonTrueSize ? this.angles[1] * this.eclipticY : Math.max(this.baseFactor * this.density, this.angles[1] * this.eclipticY));
        }
        this.angles[1] = (float)Math.toRadians(this.dataSource.solarSystemArray.getMoonObject().getFractionAt(this.dataSource.solarSystemArray.getAlt(1)) / 3600.0);
        // A forced fixed size renders at 200 px regardless; otherwise the moon must be visible,
        // wider than 2 px, and either forced or cached more than 60 s of observer time ago.
        if (forceFixedSize || this.dataSource.solarSystemArray.isVisible(1) && radius2 > 2 && (forceRender || this.isCacheExpired(1))) {
            try {
                this.bitmapCache.put(eventKind, this.dataSource.solarSystemArray.getMoonObject().renderImage(this.context, bodyContext, this.pendingBitmap, this.pixelBuffer, radius2, radius2, 0.0f, scale, false, true));
                this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
            } catch (OutOfMemoryError e) {
                // A quarter of the size, so 200 px becomes 50; the second attempt has no further
                // fallback.
                int reduced = radius2 / 4;
                this.bitmapCache.put(eventKind, this.dataSource.solarSystemArray.getMoonObject().renderImage(this.context, bodyContext, this.pendingBitmap, this.pixelBuffer, reduced, reduced, 0.0f, scale, false, true));
                this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
            }
        }
    }

    /**
     * Moon brightness for the sky color model, passed by updateFrame3 to setMoonPosition: the
     * moon's magnitude value times max(1 − inner shadow brightness, 0.01). The earth-shadow rings
     * get the moon's radius in radians, and the projection is dimmed while the outer shadow
     * brightness is positive.
     */
    private double computeTimeScale() {
        double alt = this.dataSource.solarSystemArray.getMoonObject().getFractionAt(this.dataSource.solarSystemArray.getAlt(1));
        double angleRad = alt * 0.017453292519943295;
        // Arcseconds of diameter to radians of radius: 1800″ / 7200 = 0.25°, about 0.00436 rad.
        double step = angleRad / 7200.0;
        this.dataSource.earthShadow.updateRings(step);
        this.projection.setDimmedMode(this.dataSource.earthShadow.getOuterBrightness() > 0.0);
        double baseMagnitude = this.dataSource.solarSystemArray.getMoonObject().getMagnitude();
        double dayFraction = 1.0 - this.dataSource.earthShadow.getInnerBrightness();
        // A floor of 1% keeps the factor from reaching zero.
        double factor = Math.max(dayFraction, 0.01);
        return baseMagnitude * factor;
    }

    // Renders the remaining bodies into the bitmap cache; on low memory starts over at a quarter of the size.
    private void renderBodyBitmaps(DatePosition bodyContext, boolean forceRender, boolean forceFixedSize) {
        try {
            for (CelestialObject celestialBody : this.dataSource.solarSystemArray.getBodyObjects()) {
                int eventKind = celestialBody.getEventKind();
                int width;
                if (forceFixedSize) {
                    width = 100;
                } else {
                    width = (int)(celestialBody.getAngularDiameter() / 3600.0 * 0.017453292519943295 * this.pixelScale);
                }
                // Kinds 0 and 1 are skipped: the sun is drawn from its own bitmap and the moon is
                // rendered by renderLayerBitmap. A 40″ planet at 1000 px per radian is 0.19 px
                // wide, below the 2 px minimum; at 100 000 px per radian it is 19 px.
                if (eventKind != 1 && eventKind != 0 && (forceFixedSize || (forceRender || this.isCacheExpired(eventKind)) && this.dataSource.solarSystemArray.isVisible(eventKind) && width > 2)) {
                    this.bitmapCache.put(eventKind, celestialBody.renderImage(this.context, bodyContext, this.placeholderBitmap, this.scratchBuffer, width, width, 0.0f, 1.0f, false, false));
                    this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
                }
            }
        } catch (OutOfMemoryError oom) {
            // Runs the whole loop again, so bodies already rendered at full size are rendered once
            // more at a quarter of their width.
            for (CelestialObject celestialBody : this.dataSource.solarSystemArray.getBodyObjects()) {
                int eventKind = celestialBody.getEventKind();
                int width = (int)(celestialBody.getAngularDiameter() / 3600.0 * 0.017453292519943295 * this.pixelScale);
                if ((forceFixedSize || (forceRender || this.isCacheExpired(eventKind)) && this.dataSource.solarSystemArray.isVisible(eventKind) && width > 2) && eventKind != 1 && eventKind != 0) {
                    int reduced = width / 4;
                    this.bitmapCache.put(eventKind, celestialBody.renderImage(this.context, bodyContext, this.placeholderBitmap, this.scratchBuffer, reduced, reduced, 0.0f, 1.0f, false, false));
                    this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
                }
            }
        }
    }

    /** Takes the shared bitmaps from the data source and sets the source rectangles the drawing code scales them from. */
    void loadResources() {
        // The meteor-shower symbol comes through the data source's bitmap cache under a fixed key.
        glowBitmap = dataSource.getOrLoadBitmap(context, "bmMeteorShower", R.drawable.sign_meteor_shower_soft);
        // sourceRect is taken from glow bitmap 0 and reused as the source when drawing the other
        // glow bitmaps.
        sourceRect.set(0, 0, dataSource.getGlowBitmap(0).getWidth(), dataSource.getGlowBitmap(0).getHeight());
        emptyRect.set(0, 0, glowBitmap.getWidth(), glowBitmap.getHeight());
        for (CelestialObject body : dataSource.solarSystemArray.getBodyObjects()) {
            // Icons are stored by body index in the ten-entry planetIcons array.
            planetIcons[((CelestialBody) body).getIndex()] = BitmapFactory.decodeResource(resources, body.getIconResource(context));
        }
        // These may start the planet and top-object background loads.
        getBrightestComets();
        getBrightestMinorPlanets();
    }

    /** Finds the selected object in the buffer of its kind, so that it is drawn highlighted and its label and marker follow it. */
    void updateSelectedObject(CelestialObject object) {
        // The previous selection's flag is cleared before searching, so at most one buffer entry
        // stays marked selected.
        if (objectList != null) objectList.setSelected(selectedIndex, false);
        objectList = null;
        selectedType = null;
        if (object == null) {
            return;
        }
        String key = object.getKey();
        // Buffers are searched in this order and the first key match wins; with no match
        // objectList and selectedType stay null and drawSelectedObjects draws nothing.
        if (!selectItemByName(key, dataSource.solarSystemArray, CelestialObjectFactory.ObjectType.SolarSystem)
                && !selectItemByName(key, dataSource.starArray, CelestialObjectFactory.ObjectType.Star)
                && !selectItemByName(key, dataSource.deepSkyArray, CelestialObjectFactory.ObjectType.DeepSky)
                && !selectItemByName(key, dataSource.minorPlanetArray, CelestialObjectFactory.ObjectType.MinorPlanet)
                && !selectItemByName(key, dataSource.cometArray, CelestialObjectFactory.ObjectType.Comet)
                && !selectItemByName(key, dataSource.meteorShowersArray, CelestialObjectFactory.ObjectType.MeteorShower)) {
            selectItemByName(key, dataSource.artificialSatelliteArray, CelestialObjectFactory.ObjectType.ArtificialSatellite);
        }
    }

    /** A change of the object path settings: the overlay takes it over as a listener of its own; the view draws again. */
    @Override
    public void updateView(CelestialObject object, DatePosition datePosition, boolean dateHasTime, ObjectPathType pathType, boolean onSelectionChange, boolean firstInvocation) {
        onRefresh();
    }

    /**
     * Linear search by object id. On a match it records buffer, index and type, marks the entry
     * selected and copies the entry's parallax value into elapsedTime.
     */
    private boolean selectItemByName(String name, SkyObjectBuffer storage, CelestialObjectFactory.ObjectType objectType) {
        int size = storage.getSize();
        for (int i = 0; i < size; ++i) {
            if (!Objects.equals(storage.getObjectId(i), name)) continue;
            storage.setSelected(i, true);
            this.objectList = storage;
            this.selectedIndex = i;
            this.selectedType = objectType;
            this.elapsedTime = storage.getParallax()[i];
            return true;
        }
        return false;
    }

    /**
     * Fraction of the sun's disc left uncovered by the moon. Both radii come from diameters in
     * arcseconds (/7200, then to radians); if the discs can intersect, the overlap fraction goes
     * to the projection as fade progress and latitude keeps 1 − overlap for getSunRawColor.
     */
    private double computeSkyAngle() {
        CelestialBody body = this.dataSource.solarSystemArray.getSunObject();
        MoonCalculator target = this.dataSource.solarSystemArray.getMoonObject();
        double sunRadius = body.getAngularDiameter() * 0.017453292519943295 / 7200.0;
        double moonRadius = target.getFractionAt(this.dataSource.solarSystemArray.getDec(1)) * 0.017453292519943295 / 7200.0;
        double angularSeparation = SphericalGeometry.greatCircleAngle(this.dataSource.solarSystemArray.getRa(0), this.dataSource.solarSystemArray.getDec(0), this.dataSource.solarSystemArray.getRa(1), this.dataSource.solarSystemArray.getDec(1));
        double ratio = SphericalGeometry.canIntersect(angularSeparation, sunRadius, moonRadius) ? SphericalGeometry.circleOverlapFraction(angularSeparation, sunRadius, moonRadius) : 0.0;
        this.projection.setFadeProgress(ratio);
        this.latitude = 1.0 - ratio;
        // Sun intensity for the sky color: 25 with no overlap, 0.25 at 99% covered, and 0.025 at
        // full cover thanks to the 0.001 floor.
        return Math.max(this.latitude, 0.001) * 25.0;
    }

    public static float getDisplayHeightScale() {
        return baseStarSize;
    }

    private float[] projectedPoints = new float[2];
    protected int constellationAlpha;
    protected final SkyCoordinate sunPosition;
    protected final SkyCoordinate moonPosition;
    // True when the named throttle's interval has passed since its last use; then records the current time.
    private boolean isLayerEnabled(String name){
        boolean enabled = false;
        if(throttles.get(name).minInterval ==0.0)
            enabled = true;
        else {
            // Absolute difference, so moving time backwards by more than the interval also
            // triggers an update. For InnerSolarSystem (5 s), a step from 12:00:00 to 12:00:04
            // observer time is refused; a step to 12:00:06 is accepted and recorded.
            double dt = Math.abs(
                    observer.getMillis() - throttles.get(name).elapsedMillis
            );
            if (dt > throttles.get(name).minInterval * 1000.0) {
                enabled = true;
            }
        }
        // Only an accepted check moves the mark, so refused checks don't postpone the next update.
        if(enabled) throttles.get(name).elapsedMillis = observer.getMillis();
        return enabled;
    }

    /**
     * Expired when the image was never rendered or was rendered more than 60 s of observer time
     * away, in either direction.
     */
    private boolean isCacheExpired(int cacheKey) {
        return (lastUpdateTimes.get(cacheKey) == null || Math.abs(observer.getMillis() - lastUpdateTimes.get(cacheKey)) > 60000);
    }

    /**
     * Sun light color for the sky dome. latitude holds the uncovered fraction from
     * computeSkyAngle, so a covered sun dims the sky; realistic mode (fastMode) passes 25 as the
     * second argument instead of 0.
     */
    private Vector3 getSunRawColor() {
        if (fastMode) {
            return colorCalculator.computeScaledSkyColor(dataSource.solarSystemArray.getAltitude(0), 25.0, latitude);
        } else {
            return colorCalculator.computeScaledSkyColor(dataSource.solarSystemArray.getAltitude(0), 0.0, latitude);
        }
    }

    /**
     * Moon light color for the sky dome. The blend factor is 1 while the data source's twilight
     * factor is at most 0.7, 0.0002 at 1.0 or above, and in between comes from linearClamp;
     * realistic mode adds a haze term from the moon's horizon altitude.
     */
    private Vector3 getMoonRawColor() {
        dataSource.solarSystemArray.getMoonObject().getIlluminatedFraction();
        float horizontalDistance = (float) dataSource.solarSystemArray.getMoonObject().getHorizonAltitude();
        double moonBlendFactor = 1.0d;
        if (dataSource.getTwilightFactor() > 0.7d && dataSource.getTwilightFactor() < 1.0d) {
            moonBlendFactor = com.sollazo.mobileobservatoryfree.celestial.Interpolation.linearClamp(dataSource.getTwilightFactor(), 0.7d, 1.0d, 0.9d, 2.0E-4d);
        } else if (dataSource.getTwilightFactor() >= 1.0d) {
            moonBlendFactor = 2.0E-4d;
        }
        float moonAltitude = dataSource.solarSystemArray.getAltitude(1);
        double extinction = 0.0d;
        if (fastMode) {
            extinction = colorCalculator.hazeFactor(30.0d, horizontalDistance);
        }
        return colorCalculator.computeScaledSkyColor(moonAltitude, extinction, moonBlendFactor);
    }

    /**
     * Right ascension of the screen center, found through the sidereal angle baseAngle and the
     * model's view direction.
     */
    private double getRACenterFOV() {
        return com.sollazo.mobileobservatoryfree.celestial.AstroMath.getRADecCenter(observer, baseAngle, skyState.getViewDirection()).getRightAscension();
    }

    /**
     * Writes a default for every setting the view stores; the values match the fallbacks
     * writePreferences uses, so a reset gives the same view as settings never written.
     */
    public static void applyDefaultPreferences(SharedPreferences.Editor editor) {

        editor.putBoolean("preferenceShowHorizontalGrid", false);
        editor.putBoolean("preferenceShowEquatorialGrid", false);
        editor.putBoolean("preferenceShowEcliptic", true);
        editor.putBoolean("preferenceShowStarLabels", true);
        editor.putString("bla", "16");
        editor.putBoolean("preferenceShowMeteorShowers", true);
        editor.putBoolean("preferenceShowMeteorShowerLabels", false);
        editor.putBoolean("preferenceShowDeepSky", true);
        editor.putString("preferenceSetPlanetLabels", "2");
        editor.putString("preferenceSetCometLabels", "2");
        editor.putString("preferenceSetDeepSkyLabels", "2");
        editor.putBoolean("preferenceShowMinorPlanetLabels", true);
        editor.putBoolean("preferenceShowMinorPlanets", false);
        editor.putBoolean("preferenceShowCometsNew", true);
        editor.putString("preferenceShowConstellationLabels", "2");
        editor.putBoolean("preferenceShowConstellationLines", true);
        editor.putBoolean("preferenceShowConstellationArts", false);
        editor.putBoolean("preferenceRealisticMoonBrightness", false);

        editor.putBoolean("preferenceShowMilkyWay", true);
        editor.putBoolean("preferenceShowGalacticPlane", false);
        editor.putBoolean("ShowLabels", true);
        editor.putFloat(PreferenceSlider.StarFieldDepth.getKey(), PreferenceSlider.StarFieldDepth.getDefaultValue());
        editor.putBoolean("PREFERENCE_SHOW_LANDSCAPE", true);
        editor.putBoolean("PREFERENCE_SHOW_CLOUDS", false);
        editor.putBoolean("preferenceShowSunMoonTrueSize", true);
        editor.putBoolean("preferenceShowMoonFlare", true);
        editor.putBoolean("preferenceShowSunFlare", true);

        editor.putFloat(PreferenceSlider.AbsoluteStarSize.getKey(), PreferenceSlider.AbsoluteStarSize.getDefaultValue());
        editor.putFloat(PreferenceSlider.RelativeStarSize.getKey(), PreferenceSlider.RelativeStarSize.getDefaultValue());
        editor.putFloat(PreferenceSlider.LightPollution.getKey(), PreferenceSlider.LightPollution.getDefaultValue());
        editor.putFloat(PreferenceSlider.HazeBrightness.getKey(), PreferenceSlider.HazeBrightness.getDefaultValue());
        editor.putFloat(PreferenceSlider.ExposureCompensation.getKey(), PreferenceSlider.ExposureCompensation.getDefaultValue());
        editor.putFloat(PreferenceSlider.ObserverElevation.getKey(), PreferenceSlider.ObserverElevation.getDefaultValue());

        editor.putBoolean("PREFERENCE_SHOW_TELRAD", false);
        editor.putString("preferenceTelradSize", "0");
        editor.putBoolean("preferenceShowQuickPopupSkyMap", true);
        editor.putFloat(PreferenceSlider.MilkyWayBrightness.getKey(), PreferenceSlider.MilkyWayBrightness.getDefaultValue());
        editor.putBoolean("preferenceSoundScape", false);
        editor.putBoolean("PREFERENCE_ZOOMBUTTONS", false);
        editor.putFloat(PreferenceSlider.LabelSizeConstellations.getKey(), PreferenceSlider.LabelSizeConstellations.getDefaultValue());
        editor.putFloat(PreferenceSlider.LabelSizeObjects.getKey(), PreferenceSlider.LabelSizeObjects.getDefaultValue());
        editor.putFloat(PreferenceSlider.LabelSizeDirections.getKey(), PreferenceSlider.LabelSizeDirections.getDefaultValue());
        editor.putFloat(PreferenceSlider.ConstellationLinesAlpha.getKey(), PreferenceSlider.ConstellationLinesAlpha.getDefaultValue());
        editor.putFloat(PreferenceSlider.ConstellationArtsBrightness.getKey(), PreferenceSlider.ConstellationArtsBrightness.getDefaultValue());
        editor.putFloat(PreferenceSlider.LabelsAlpha.getKey(), PreferenceSlider.LabelsAlpha.getDefaultValue());
        editor.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);

        editor.putBoolean(SettingKey.ShowEcliptic.getKey(), true);
        editor.putBoolean(SettingKey.ShowHorizon.getKey(), false);
        editor.putBoolean(SettingKey.ShowLocalMeridian.getKey(), false);
        editor.putBoolean(SettingKey.ShowCelestialEquator.getKey(), false);
        editor.putFloat(PreferenceSlider.TelradCircle1.getKey(), PreferenceSlider.TelradCircle1.getDefaultValue());
        editor.putFloat(PreferenceSlider.TelradCircle2.getKey(), PreferenceSlider.TelradCircle2.getDefaultValue());
        editor.putFloat(PreferenceSlider.TelradCircle3.getKey(), PreferenceSlider.TelradCircle3.getDefaultValue());
        editor.putBoolean("preferenceShowVariableStars", false);
        editor.putBoolean("preferenceShowBinaryStars", false);
        editor.putBoolean("PREFERENCE_NATURALVIEW", false);
        editor.putBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false);
        editor.putBoolean(SettingKey.AlwaysShowFaintDeepSky.getKey(), false);
        editor.putFloat(PreferenceSlider.DeepSkyMagnitudeLimit.getKey(), PreferenceSlider.DeepSkyMagnitudeLimit.getDefaultValue());
        editor.putBoolean(SettingKey.ShowDeepSkyLabels.getKey(), true);
        editor.putBoolean(SettingKey.ShowStars.getKey(), true);
        editor.putBoolean(SettingKey.ShowStarsLabels.getKey(), true);
        editor.putFloat(PreferenceSlider.StarsMagnitudeLimit.getKey(), PreferenceSlider.StarsMagnitudeLimit.getDefaultValue());
        editor.putBoolean(SettingKey.FlipX.getKey(), false);
        editor.putBoolean(SettingKey.FlipY.getKey(), false);
        editor.putBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
        editor.putBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);


        editor.putBoolean(SettingKey.ShowArtificialSatellitesISS.getKey(), true); // ISS visible by default
        editor.putBoolean(SettingKey.ShowArtificialSatellitesHST.getKey(), false);
        editor.putBoolean(SettingKey.ShowArtificialSatellitesStarlink.getKey(), false);
        editor.putBoolean(SettingKey.ShowArtificialSatellitesOthers.getKey(), false);
        editor.putFloat(PreferenceSlider.MarkerLinesAlpha.getKey(), PreferenceSlider.MarkerLinesAlpha.getDefaultValue());
    }

    private void setUpdateCelestialObjectManager(boolean fast) {

    }

    /**
     * Draws one comet's symbol and, with indent set, its label; nothing when comets are disabled
     * or not loaded, or when the fourth value is below 1.
     */
    private void drawLabel(Canvas canvas, int index, boolean indent, float charHeight, Paint p) {
        if (!drawEnabled) return;
        if (!dataSource.cometArray.isReady()) return;

        // four floats per object in the screen position array
        float proj[] = dataSource.cometArray.getXyr();
        int idx = index * 4;
        if (proj[idx + 3] < 1.0f) return;

        Comet2 comet = dataSource.cometArray.getComets()[index];

        // Symbol angle in degrees: the bearing from the sun's position to the comet, turned into a
        // screen angle, so the symbol is oriented along the sun-to-comet direction.
        float angle = SphericalGeometry.computeScreenAngle(comet.getBaseCoordinates().getRightAscension(),
                comet.getBaseCoordinates().getDeclination(),
                SphericalGeometry.bearing(new SkyCoordinate(dataSource.solarSystemArray.getRa(0),
                        dataSource.solarSystemArray.getDec(0)),
                        comet.getBaseCoordinates()),
                baseAngle, observer, projection, sunPosition, moonPosition, dataSource) * 57.2957795f;

        float z = dataSource.cometArray.getXyr()[idx + 2];

        RayedCircleSymbol.drawSymbol(canvas, dataSource.cometArray.getXyr()[idx], dataSource.cometArray.getXyr()[idx + 1], z, angle, outlinePaint, dataSource);

        if (!indent) {
            return;
        }

        if (dataSource.cometArray.getDrawLabel()[index] && dataSource.cometArray.getNames()[index] != null) {
            canvas.save();
            canvas.scale(scaleX, scaleY, dataSource.cometArray.getXyr()[idx] + 30, dataSource.cometArray.getXyr()[idx + 1]);

            // labelMode 2 uses the stored name, 1 the localized name; any other value draws no
            // label. The label starts 30 px right of the comet.
            switch (labelMode) {
                case 2:
                    LabelDrawer.drawText(canvas, dataSource.cometArray.getXyr()[idx] + 30, dataSource.cometArray.getXyr()[idx + 1], 10, dataSource.cometArray.getNames()[index], 0, p, labelScale);
                    break;
                case 1:
                    LabelDrawer.drawText(canvas, dataSource.cometArray.getXyr()[idx] + 30, dataSource.cometArray.getXyr()[idx + 1], 10, comet.getName(context), 0, p, labelScale);
                    break;
            }

            canvas.restore();
        }
    }

    /**
     * Draws one deep-sky object and its label. The third value is compared with 99 to hide the
     * object and with the projection's brightness offset to pick the label.
     */
    private void drawObject2(Canvas canvas, int index) {

        float positions[] = dataSource.deepSkyArray.getXyr();
        int idx = index * 4;

        float avg = positions[idx + 2];

        // hidden objects are only drawn while they are the selected deep-sky object
        if (avg >= 99 && (selectedType != CelestialObjectFactory.ObjectType.DeepSky || selectedIndex != index))
            return;

        float opacity = dataSource.deepSkyArray.getXyr()[idx + 3];

        float c = 4.8f;
        float size0 = baseStarSize * c;
        // Minimum symbol size 4.8 × baseStarSize: 10.4 px at 2.16; with a min/max radius ratio of
        // 0.5 the minimum height is 5.2 px.
        float size = baseStarSize * c * dataSource.deepSkyArray.getAngularRadiusMinRad()[index] /
                dataSource.deepSkyArray.getAngularRadiusMaxRad()[index];
        float w = dataSource.deepSkyArray.getAngularRadiusMaxRad()[index] * pixelScale;
        float h = dataSource.deepSkyArray.getAngularRadiusMinRad()[index] * pixelScale;

        // objects smaller than the minimum symbol size keep their aspect ratio at that size
        if (!(w > size0)) {
            h = size;
            w = size0;
        }
        // Brings the draw object up to date before it is drawn.
        dataSource.deepSkyArray.updateObject(index);
        DeepSkyDrawObject drawObject = dataSource.deepSkyArray.getDeepSkyDrawObjects()[index];
        if (drawObject != null)
            drawObject.draw(context,
                    canvas,
                    dataSource.deepSkyArray.getXyr()[idx],
                    dataSource.deepSkyArray.getXyr()[idx + 1],
                    w,
                    h,
                    opacity,
                    greenAccentPaint,
                    true,
                    constellationAlpha);

        if (!showLabels) {

            return;
        }

        if (!showDaylight) return;
        if (!dataSource.deepSkyArray.getDrawLabel()[index]) return;

        String label;
        // Full name when the brightness offset exceeds the object's value by more than 3, e.g.
        // offset 12 and value 8; otherwise the short name.
        if (projection.getBrightnessOffset() - avg > 3) {
            label = dataSource.deepSkyArray.getName()[index];

        } else {
            label = dataSource.deepSkyArray.getNameShort()[index];
        }

        try {
            // An empty label is skipped; failures while drawing labels are ignored so the frame
            // still finishes.
            if (!Objects.equals(label, "")) {


                canvas.save();

                canvas.scale(scaleX, scaleY,
                        dataSource.deepSkyArray.getXyr()[idx],
                        dataSource.deepSkyArray.getXyr()[idx + 1]);

                LabelDrawer.drawObjectLabel(canvas,
                        dataSource.deepSkyArray.getXyr()[idx],
                        dataSource.deepSkyArray.getXyr()[idx + 1],
                        dataSource.deepSkyArray.getXyr()[idx + 2],
                        w,
                        label,
                        projection.getBrightnessOffset(),
                        fovAngle,
                        brightGreenPaint);

                canvas.restore();
            }
        } catch (Exception ignored) {

        }
    }

  double fovDegrees;
  float fieldOfView2;
  boolean flagX1;
  boolean flagY1;
  /**
   * Restores settings from a stream written by writePreferences; the reads must match the writes
   * one for one. saveValue, given by the caller, tells which fields the stream holds: later fields
   * are read only above their threshold, and absent ones leave the editor untouched. With
   * saveValue 9, reading stops after the faint deep-sky flag.
   */
  public static void readPreferences(final ObjectInputStream ois,
                                     final SharedPreferences.Editor editor, int saveValue, int max) throws IOException {
    editor.putBoolean(
        "preferenceShowHorizontalGrid", ois.readBoolean());
    editor.putBoolean(
        "preferenceShowEquatorialGrid", ois.readBoolean());
    editor.putBoolean(
        "preferenceShowEcliptic", ois.readBoolean());
    editor.putBoolean(
        "preferenceShowStarLabels", ois.readBoolean());

    String blaValue = ois.readUTF();
    editor.putString("bla",
        blaValue);

    editor.putBoolean(
        "preferenceShowMeteorShowers", ois.readBoolean());

    editor.putBoolean("preferenceShowMeteorShowerLabels",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowDeepSky", ois.readBoolean());

    String planetLabels =
        ois.readUTF();
    editor.putString(
        "preferenceSetPlanetLabels", planetLabels);
    String cometLabels =
        ois.readUTF();
    editor.putString(
        "preferenceSetCometLabels", cometLabels);
    String deepSkyLabels =
        ois.readUTF();
    editor.putString(
        "preferenceSetDeepSkyLabels", deepSkyLabels);
    editor.putBoolean("preferenceShowMinorPlanetLabels",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowMinorPlanets", ois.readBoolean());
    editor.putBoolean("preferenceShowCometsNew",
        ois.readBoolean());

    String constellationLabels =
        ois.readUTF();
    editor.putString("preferenceShowConstellationLabels",
        constellationLabels);
    editor.putBoolean("preferenceShowConstellationLines",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowConstellationArts", ois.readBoolean());
    editor.putBoolean("preferenceRealisticMoonBrightness",
        ois.readBoolean());
    editor.putBoolean("preferenceShowMilkyWay",
        ois.readBoolean());

    editor.putBoolean(
        "preferenceShowGalacticPlane", ois.readBoolean());
    editor.putBoolean(
        "ShowLabels", ois.readBoolean());
    editor.putFloat(PreferenceSlider.StarFieldDepth.getKey(),
        ois.readFloat());
    editor.putBoolean(
        "PREFERENCE_SHOW_LANDSCAPE", ois.readBoolean());
    editor.putBoolean(
        "PREFERENCE_SHOW_CLOUDS", ois.readBoolean());
    editor.putBoolean("preferenceShowSunMoonTrueSize",
        ois.readBoolean());
    editor.putBoolean("preferenceShowMoonFlare",
        ois.readBoolean());
    editor.putBoolean(
        "preferenceShowSunFlare", ois.readBoolean());

    editor.putFloat(PreferenceSlider.AbsoluteStarSize.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.RelativeStarSize.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.LightPollution.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.HazeBrightness.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.ExposureCompensation.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.ObserverElevation.getKey(),
        ois.readFloat());
    editor.putBoolean("PREFERENCE_SHOW_TELRAD",
        ois.readBoolean());
    String telradSize =
        ois.readUTF();
    editor.putString("preferenceTelradSize", telradSize);
    editor.putBoolean(
        "preferenceShowQuickPopupSkyMap", ois.readBoolean());
    editor.putFloat(PreferenceSlider.MilkyWayBrightness.getKey(),
        ois.readFloat());

    editor.putBoolean(
        "preferenceSoundScape", ois.readBoolean());
    editor.putBoolean(
        "PREFERENCE_ZOOMBUTTONS", ois.readBoolean());

    editor.putFloat(PreferenceSlider.LabelSizeConstellations.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.LabelSizeObjects.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.LabelSizeDirections.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.ConstellationLinesAlpha.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.ConstellationArtsBrightness.getKey(),
        ois.readFloat());
    editor.putFloat(PreferenceSlider.LabelsAlpha.getKey(),
        ois.readFloat());
    // Streams above format 2 carry these eight fields; older ones end before them.
    if (saveValue > 2) {
      editor.putBoolean("PREFERENCE_SHOW_STARS_DURING_DAY",
          ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowEcliptic.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowHorizon.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowLocalMeridian.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowCelestialEquator.getKey(), ois.readBoolean());
      editor.putFloat(PreferenceSlider.TelradCircle1.getKey(),
          ois.readFloat());
      editor.putFloat(PreferenceSlider.TelradCircle2.getKey(),
          ois.readFloat());
      editor.putFloat(PreferenceSlider.TelradCircle3.getKey(),
          ois.readFloat());

    }
    if (saveValue > 3) {
      editor.putBoolean(
          "preferenceShowVariableStars", ois.readBoolean());
      editor.putBoolean(
          "preferenceShowBinaryStars", ois.readBoolean());

    }

    if (saveValue > 5) {
      editor.putBoolean(
          "PREFERENCE_NATURALVIEW", ois.readBoolean());

    }

    if (saveValue > 7) {
      editor.putBoolean(
          "PREFERENCE_SET_ELEVATION_FROM_LOCATION",
          ois.readBoolean());

    }

    if (saveValue > 8) {
      editor.putBoolean(
          SettingKey.AlwaysShowFaintDeepSky.getKey(), ois.readBoolean());

    }
    if (saveValue > 9) {
      editor.putFloat(
          PreferenceSlider.DeepSkyMagnitudeLimit.getKey(), ois.readFloat());

      editor.putBoolean(
          SettingKey.ShowDeepSkyLabels.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowStars.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowStarsLabels.getKey(), ois.readBoolean());
      editor.putFloat(
          PreferenceSlider.StarsMagnitudeLimit.getKey(), ois.readFloat());
      editor.putBoolean(SettingKey.FlipX.getKey(), ois.readBoolean());
      editor.putBoolean(SettingKey.FlipY.getKey(), ois.readBoolean());
    }
    if (saveValue > 10) {
      editor.putBoolean(
          SettingKey.ShowArtificialSatellites.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesISS.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesHST.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesStarlink.getKey(), ois.readBoolean());
      editor.putBoolean(
          SettingKey.ShowArtificialSatellitesOthers.getKey(), ois.readBoolean());
    }
    if (saveValue > 12) {
      editor.putFloat(PreferenceSlider.MarkerLinesAlpha.getKey(), ois.readFloat());
    }

  }

  /**
   * Draws one deep-sky image through its draw object: the fourth value is passed as the image
   * angle, and the drawing radius times pixelScale serves as both width and height.
   */
  private void drawObject3(Canvas canvas, int index) {
    float visibility = dataSource.deepSkyImageArray.getXyr()[index * 4
        + 2];
    // Values of 99 and above mark objects that are not to be drawn
    if (visibility >= 99.0f) {
      return;
    }
    float angle = dataSource.deepSkyImageArray.getXyr()[index * 4
        + 3];
    float size = dataSource.deepSkyImageArray.getAngularRadiusDrawingRad()[index] * pixelScale;
    DeepSkyDrawObject deepSkyDrawer = dataSource.deepSkyImageArray.getDeepSkyDrawObjects()[index];
    if (deepSkyDrawer != null) {
      deepSkyDrawer.draw(context, canvas,
          dataSource.deepSkyImageArray.getXyr()[index * 4 + 0],
          dataSource.deepSkyImageArray.getXyr()[index * 4 + 1],
          size, size, angle, greenAccentPaint, false, 0);
    }
  }

  /**
   * Writes every view setting in a fixed order that is the stream format read by readPreferences.
   * A new setting belongs at the end here and at the end of readPreferences under a new saveValue
   * threshold, or older streams would be read out of step.
   */
  public static void writePreferences(final ObjectOutputStream oos,
                                      final SharedPreferences sharedPreferences) throws IOException {
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowHorizontalGrid", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowEquatorialGrid", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowEcliptic", true));
    oos
        .writeBoolean(sharedPreferences.getBoolean("preferenceShowStarLabels",
            true));
    oos.writeUTF(sharedPreferences.getString("bla", "16"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMeteorShowers", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMeteorShowerLabels", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowDeepSky", true));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceSetPlanetLabels", "2"));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceSetCometLabels", "2"));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceSetDeepSkyLabels", "2"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMinorPlanetLabels", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMinorPlanets", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowCometsNew", true));
    oos.writeUTF(sharedPreferences.getString(
        "preferenceShowConstellationLabels", "2"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowConstellationLines", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowConstellationArts", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceRealisticMoonBrightness", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMilkyWay", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowGalacticPlane", false));
    oos.writeBoolean(sharedPreferences.getBoolean("ShowLabels",
        true));
    oos.writeFloat(PreferenceSlider.StarFieldDepth.getValue(sharedPreferences));

    oos.writeBoolean(sharedPreferences.getBoolean(
        "PREFERENCE_SHOW_LANDSCAPE", true));
    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SHOW_CLOUDS",
        false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowSunMoonTrueSize", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowMoonFlare", true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowSunFlare", true));

    oos.writeFloat(PreferenceSlider.AbsoluteStarSize.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.RelativeStarSize.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.LightPollution.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.HazeBrightness.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.ExposureCompensation.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.ObserverElevation.getValue(sharedPreferences));

    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_SHOW_TELRAD",
        false));
    oos.writeUTF(sharedPreferences.getString("preferenceTelradSize", "0"));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowQuickPopupSkyMap", true));
    oos.writeFloat(PreferenceSlider.MilkyWayBrightness.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean("preferenceSoundScape",
        false));

    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_ZOOMBUTTONS",
        false));

    oos.writeFloat(PreferenceSlider.LabelSizeConstellations.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.LabelSizeObjects.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.LabelSizeDirections.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.ConstellationLinesAlpha.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.ConstellationArtsBrightness.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.LabelsAlpha.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "PREFERENCE_SHOW_STARS_DURING_DAY", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowEcliptic.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowHorizon.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowLocalMeridian.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowCelestialEquator.getKey(), false));
    oos.writeFloat(PreferenceSlider.TelradCircle1.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.TelradCircle2.getValue(sharedPreferences));
    oos.writeFloat(PreferenceSlider.TelradCircle3.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowVariableStars", false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "preferenceShowBinaryStars", false));
    oos.writeBoolean(sharedPreferences.getBoolean("PREFERENCE_NATURALVIEW",
        false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        "PREFERENCE_SET_ELEVATION_FROM_LOCATION", false));

    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.AlwaysShowFaintDeepSky.getKey(), false));

    oos.writeFloat(PreferenceSlider.DeepSkyMagnitudeLimit.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowDeepSkyLabels.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowStars.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowStarsLabels.getKey(), true));
    oos.writeFloat(PreferenceSlider.StarsMagnitudeLimit.getValue(sharedPreferences));
    oos.writeBoolean(sharedPreferences.getBoolean(SettingKey.FlipX.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(SettingKey.FlipY.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellites.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesISS.getKey(), true));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesHST.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesStarlink.getKey(), false));
    oos.writeBoolean(sharedPreferences.getBoolean(
        SettingKey.ShowArtificialSatellitesOthers.getKey(), false));
    oos.writeFloat(PreferenceSlider.MarkerLinesAlpha.getValue(sharedPreferences));
  }

  /**
   * Projects a compass direction at altitude slewOffset to the screen and draws its name rotated
   * by fovAngle, flipped back like the other labels.
   */
  private void drawDirectionLabel(final Canvas canvas, final float direction, final int stringId) {
    projection.convertFromScreen(direction, slewOffset, projectedPoints);
    canvas.save();
    canvas.scale(scaleX, scaleY, projectedPoints[0], projectedPoints[1]);
    final String bla = context.getResources().getString(stringId);
    BitmapDrawHelper.drawRotatedText(canvas, bla, projectedPoints[0],
        projectedPoints[1], fovAngle, boldTextPaint);
    canvas.restore();
  }

  /**
   * Builds the one-second timer. Each tick cancels the previous RefreshTask without interrupting
   * it, starts a new one, updates the view center and stores the nearest ranked object's name in
   * selectedName, then posts itself again after 1000 ms. finishGesture posts it; cancelTimer
   * removes it.
   */
  private void prepareAnimation() {
    refreshRunnable = new Runnable() {
      public void run() {
        frameHandler.removeCallbacks(refreshRunnable);
        mapReady = true;
        if (astroEngine != null && fovDegrees < 20.0d) {
          if (refreshTask != null) {
            refreshTask.cancel(false);
          }
          refreshTask = new RefreshTask();
          refreshTask.execute();
          skyState.computeCenterPosition(observerLocation, observer);
          dataSource.moonRankingFinder.update(observerLocation);
          selectedName = dataSource.moonRankingFinder.getNearest();
        }
        frameHandler.postDelayed(refreshRunnable, 1000);
      }
    };
  }

  /**
   * Draws the compass rose.
   */
  void drawCompass(final Canvas canvas) {
    // In cardboard mode with the model active the compass is left out.
    if (cardboard && skyState.isActive()) {
      return;
    }
    drawDirectionLabel(canvas, 0.0f, R.string.DirectionN);
    drawDirectionLabel(canvas, ANGLE_45, R.string.DirectionNE);
    drawDirectionLabel(canvas, ANGLE_90, R.string.DirectionE);
    drawDirectionLabel(canvas, ANGLE_135, R.string.DirectionSE);
    drawDirectionLabel(canvas, ANGLE_180, R.string.DirectionS);
    drawDirectionLabel(canvas, ANGLE_225, R.string.DirectionSW);
    drawDirectionLabel(canvas, ANGLE_270, R.string.DirectionW);
    drawDirectionLabel(canvas, ANGLE_315, R.string.DirectionNW);
    // Altitude π/2 is the zenith; its label is lowered by half a text height so it is centered on
    // that point.
    projection
        .convertFromScreen((float) Math.toRadians(0), (float) (Math.PI / 2), projectedPoints);
    final String bla = context.getResources().getString(R.string.DirectionZ);
    BitmapDrawHelper.drawRotatedText(
        canvas, bla, projectedPoints[0], projectedPoints[1] + boldTextPaint.getTextSize() / 2,
        fovAngle, boldTextPaint);
  }

    float zoomRate;
    float panRate;
    StarMarkerRenderer horizonRenderer;
    SoundManager clockControl;
    float baseRadius;
    protected float scaleFactor;
    float labelScale2;
    float panX;
    float panY;
    float touchX;
    final PointF center = new PointF();
    boolean showMinorPlanetLabels;
    final PointF touchPoint;
    int viewId;
    final StarMeshLayer cloudLayer;
    final CloudMeshLayer constellationArt;
    protected boolean minorPlanetsEnabled;
    protected boolean featureEnabled;
    float dragDistance;
    protected float minZoom;
    /**
     * Keeps the given object itself, not a copy, and returns this for chaining.
     */
    public SkyView setDatePosition(DatePosition observer){
        this.observer = observer;
        return this;
    }

    /**
     * Draws the horizontal grid with altitude and azimuth labels. The buffer holds the grid row by
     * row, gridWidth points per row; gridStep keeps every 1st to 10th row, from half the
     * horizontal FOV: 6° gives 3, 30° gives 10.
     */
    void drawGridLabels(Canvas canvas, SkyObjectBuffer objectList, int gridWidth, String observerName, boolean showLabels, Paint paint) {
        if (!showLabels)
            return;

        int count = objectList.getSize();
        float fontSize = paint.getTextSize();
        int nameLength = observerName.length();
        int gridStep = Math.min(10, Math.max(1, (int) (projection.getPosition()[0] / 2.0f)));

        ArrayList<Float> drawnAzimuths = new ArrayList<Float>();
        ArrayList<Float> drawnAltitudes = new ArrayList<Float>();

        for (int i = 0; i < count - 1; i++) {
            int j = i / gridWidth;
            int k = i % gridWidth;

            // Segments along a grid row, labelled with the altitude
            if (j % gridStep == 0) {
                // The last point of a row joins the row's first point, closing the ring around the
                // horizon.
                if (k % gridWidth == gridWidth - 1) {
                    if (objectList.isVisible(i) && objectList.isVisible(i + 1 - gridWidth)) {
                        canvas.drawLine(objectList.getXyrX(i), objectList.getXyrY(i), objectList.getXyrX(i + 1 - gridWidth), objectList.getXyrY(i + 1 - gridWidth), paint);
                    }
                }
                else if (objectList.isVisible(i) && objectList.isVisible(i + 1)) {
                    canvas.drawLine(objectList.getXyrX(i), objectList.getXyrY(i), objectList.getXyrX(i + 1), objectList.getXyrY(i + 1), paint);
                    // Each altitude is labelled once per call and only more than 100 px from both
                    // sides. The text angle is the segment's slope, acos(|dx| / length) in
                    // degrees, with its sign flipped by the directions of dx and dy.
                    if (!drawnAltitudes.contains(objectList.getAlt(i)) && (objectList.isLabelled(i))&& objectList.getXyrX(i) > 100 && objectList.getXyrX(i) < viewWidth - 100) {
                        canvas.save();
                        float angle1 = (float) (Math.acos(Math.abs(objectList.getXyrX(i + 1) - objectList.getXyrX(i)) / Math.sqrt(Math.pow(objectList.getXyrX(i + 1) - objectList.getXyrX(i), 2) + Math.pow(objectList.getXyrY(i + 1) - objectList.getXyrY(i), 2))) * 57.29577951308232);
                        if (objectList.getXyrX(i) < objectList.getXyrX(i + 1))
                            angle1 = -angle1;
                        if (objectList.getXyrY(i) < objectList.getXyrY(i + 1))
                            angle1 = -angle1;
                        canvas.scale(scaleX, scaleY, objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f);
                        canvas.rotate(angle1, objectList.getXyrX(i), objectList.getXyrY(i));
                        canvas.drawText(Formatter.formatDegrees(Math.round(57.295776f * objectList.getAlt(i))), objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f, paint);
                        canvas.restore();
                        drawnAltitudes.add(objectList.getAlt(i));
                    }
                }
            }

            // Segments between grid rows, labelled with the azimuth; thinned out near the zenith
            float fZoomedPolarFactor = Math.max(0, Math.min(10, (float) (objectList.getAlt(i) * 57.29577951308232) - 80.0f));

            // The column step grows by up to 10 between 80° and 90° altitude: at 85° it is
            // gridStep + 5. Azimuth labels go only in the lower half of the screen, once per
            // value.
            if (k % (gridStep + fZoomedPolarFactor) == 0 && i < count - gridWidth && objectList.isVisible(i) && objectList.isVisible(i + gridWidth)) {
                canvas.drawLine(objectList.getXyrX(i), objectList.getXyrY(i), objectList.getXyrX(i + gridWidth), objectList.getXyrY(i + gridWidth), paint);
                if (!drawnAzimuths.contains(objectList.getAz(i)) && (objectList.isLabelled(i)) && (objectList.getXyrY(i) > viewHeight / 2)) {
                    canvas.save();
                    float angle0 = (float) (Math.acos(Math.abs(objectList.getXyrX(i + 1) - objectList.getXyrX(i)) / Math.sqrt(Math.pow((objectList.getXyrX(i + 1) - objectList.getXyrX(i)), 2) + Math.pow((objectList.getXyrY(i + 1) - objectList.getXyrY(i)), 2))) * 57.29577951308232 - 90.0);
                    if (objectList.getXyrX(i) < objectList.getXyrX(i + 1))
                        angle0 = -angle0;
                    if (objectList.getXyrY(i) < objectList.getXyrY(i + 1))
                        angle0 = -angle0;
                    canvas.scale(scaleX, scaleY, objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f);
                    canvas.rotate(angle0, objectList.getXyrX(i), objectList.getXyrY(i));
                    canvas.drawText(Formatter.formatDegrees(Math.round(57.295776f * objectList.getAz(i))), objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f, paint);
                    canvas.restore();
                    drawnAzimuths.add(objectList.getAz(i));
                }
            }
        }
    }

    /**
     * Draws the selected satellite with its glow; its label follows showLabels.
     */
    void drawSatellites(Canvas canvas) {
        drawLabel(canvas, selectedIndex, true, showLabels, fovAngle, gridPaint, true);
    }

    /**
     * Draws the selected comet through the comet overload of drawLabel.
     */
    void drawComets(Canvas canvas) {
        drawLabel(canvas, selectedIndex, showLabels, fovAngle, labelPaint);
    }

    /**
     * Draws the selected minor planet, labelled only when minor-planet labels and labels in
     * general are on.
     */
    void drawMinorPlanets(Canvas canvas) {
        drawHighlightedMarker(canvas, selectedIndex, true, showMinorPlanetLabels && showLabels, fovAngle, gridPaint, true);
    }

    /**
     * While dirty, resume keeps the view's own observer and applyPreference leaves the sound
     * settings alone.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Draws the lines and name of the constellation shown in the popup in greenPaint; the natural
     * view (invertLabels) hides both. If the popup holds another object type, the cast throws and
     * is only logged.
     */
    void drawConstellationNames(Canvas canvas) {
        try {
            ConstellationObject o = (ConstellationObject) astroEngine.getObject();
            final String name = o.getShortName(context).toUpperCase();
            drawTrackLines(canvas, name, dataSource.constellationLinesArray, !invertLabels, greenPaint);
            drawConstellationText(canvas, name, dataSource.constellationNamesArray, !invertLabels, greenPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the view to the model and builds its helpers. The observer is a copy, so the view's
     * clock can run apart from the model until updateFrame publishes it. Must run before
     * onSizeChanged, registerAllListeners and resume, which use the projection, finder, marker and
     * path overlay created here.
     */
    public void attachState(DatePositionModel timeState, DatePosition position) {
        skyState = timeState;

        observer = position != null ? position : timeState.getDatePosition();
        observer = observer.copy();

        // With a device sensor the observer's elevation becomes the stored elevation preference.
        if(hasDeviceSensor && observer != null)
            PreferenceSlider.ObserverElevation.saveValue(preferences, observer.getPlaceElevation());

        dataSource = ObjectCoordinatesManager.getInstance(context, observer);

        minorPlanetsEnabled = MinorPlanetCatalog.isMinorPlanetsEnabled(context);
        drawEnabled = MinorPlanetCatalog.isDrawEnabled(context);
        featureEnabled = FeatureAccess.isEnabled(context);

        loadResources();
        projection = new DefaultStarRenderer(context, skyState);

        clockControl = SoundManager.getInstance();

        // Star label spacing used by drawStar: min(10, 8 − FOV^0.35); a 60° view gives about 3.8,
        // a 1° view gives 7.
        dragDistance = (float) Math.min(10, -Math.pow(skyState.getFieldOfView(), 0.35) + 8);
        // Tap radius baseStarSize × 5, 10.8 px at 2.16.
        skyRenderer = new ObjectFinder(context, baseStarSize * 5, skyState);
        skyRenderer.setSynchronous(true);

        StarMarkerRenderer stringLayer = new StarMarkerRenderer(context, 0.3f, 1, 45, redPaint, skyState);
        stringLayer.withLabelStyle(this);
        horizonRenderer = stringLayer;

        if(astroEngine != null) {
            astroEngine.setListeners(this, this).setLayoutInfo(layoutHost);
            astroEngine.setSuppressed(this.cardboard);

            if(sunBitmap != null)
                astroEngine.setObjectBitmap(sunBitmap);
        }

        controller = new ObjectPathOverlay(context, skyState);
        projection.setViewAngle(skyState.getFieldOfView());
        projection.setLimits(lastAngle, skyState.getAzimuth(), skyState.getAltitude(), skyState.getRotation());
        // baseRadius stays 0 until onSizeChanged sets it and projects again with the measured
        // size.
        projection.setViewPosition(skyState.getViewDirection(), center, baseRadius * scale * skyState.getFieldOfView());

        dataSource.getSatelliteLookupList().loadResourceBitmap(context, R.drawable.constellation_arts);
        // Sets up the constellation art mesh from its bitmap; updateAlphas sets its alpha each
        // frame afterwards.
        constellationArt.setupFromBitmap(dataSource.getSatelliteLookupList().getBitmap(), 64, 32, 1, 0.999f, 1.525f, dataSource.renderScript, dataSource.saturationScript);
        constellationArt.setAlpha(255);

        colorCalculator.setSampleCounts(16, 8);
        cloudTexture.resize(16, 8);

        planetRenderer.initialize(context, R.drawable.skydome16, 64, 68, 0, 0.5f, 0, colorCalculator, dataSource.renderScript, dataSource.saturationScript);

        dataSource.getAuxiliaryLookupList().loadResourceBitmap(context, R.drawable.cloud_layer3);
        cloudLayer.setupStar(dataSource.getAuxiliaryLookupList().getBitmap(), 64, 32, 0, 1, 0, cloudTexture, dataSource.renderScript, dataSource.saturationScript);

        minZoom = skyState.getFieldOfView();
    }

    void drawDeepSky(Canvas canvas) {
        drawObject2(canvas, selectedIndex);
    }

    /**
     * Recomputes the paint alphas from the projection's magnitude limit and view angle.
     * magnitudeRatio lies between 0 and 2. Line alpha falls as (10 / view angle)² above 10°, 0.25
     * at 20°; art alpha as (4 / view angle)², 0.04 at 20°. Each result is clamped to 0..255.
     */
    void updateAlphas() {
        if (projection != null) {
            // Alpha values depending on Magnitude limit
            float fStarAlpha = projection.computeStarAlpha(2.0);
            double lL = projection.getRangeFactor();
            double l = projection.getEffectiveRangeLimit();
            double magnitudeRatio = Math.min(1.0, Math.max(0.0, Math.min(1.0, 1e-07 / lL) * l / 10.0)) * 2.0;

            // Lines between Constellations
            double dConstellationsLinesAlpha = Math.pow(Math.min(1.0f, 10.0f / projection.getViewAngle()), 2.0);

            // Constellation Arts Images
            double dConstellationsArtsAlpha = Math.pow(Math.min(1.0f, 4.0f / projection.getViewAngle()), 2.0);

            int iConstellationsAlpha = (int) (PreferenceSlider.ConstellationArtsBrightness.getValue(preferences) * Math.pow(magnitudeRatio, 1.0) * dConstellationsArtsAlpha);
            constellationArt.setAlpha(clampInt(iConstellationsAlpha, 0, 255));

            int iLinesAlpha = (int) (PreferenceSlider.ConstellationLinesAlpha.getValue(preferences) * Math.pow(magnitudeRatio, 1.0) * dConstellationsLinesAlpha);
            this.frameRate = iLinesAlpha;

            // Labels Alpha
            int iLabelsAlpha = (int) (PreferenceSlider.LabelsAlpha.getValue(preferences) * Math.pow(magnitudeRatio, 1.0));
            this.hoverIndex = iLabelsAlpha;
            // Below a 1° view the labels fade further, down to 0.6 of their alpha at 0.6° or less:
            // alpha 100 becomes 60.
            iLabelsAlpha = (int) (this.hoverIndex * clampFloat(projection.getViewAngle(), 0.6f, 1));
            this.hoverIndex = iLabelsAlpha;

            bluePaint.setAlpha(clampInt(iLabelsAlpha, 0, 255));

            deepBluePaint.setAlpha(clampInt(iLinesAlpha, 0, 255));
            centerMarkerPaint.setAlpha(clampInt(iLinesAlpha, 0, 255));

            greenPaint.setAlpha(clampInt(iLinesAlpha, 0, 255));

            // Star label alpha follows the star alpha with power 0.3, so labels fade more slowly
            // than stars; drawStarLabels later sets labelPaint's alpha straight from the slider.
            labelPaint.setAlpha(clampInt((int) (2f * PreferenceSlider.LabelsAlpha.getValue(preferences) * Math.pow(fStarAlpha, 0.3)), 0, 255));

            outlinePaint.setAlpha(clampInt((int) (200.0f * fStarAlpha), 0, 255));
            fadedPaint.setAlpha(clampInt((int) (2f * PreferenceSlider.LabelsAlpha.getValue(preferences) * fStarAlpha), 0, 255));
            gridPaint.setAlpha(clampInt((int) (2f * PreferenceSlider.LabelsAlpha.getValue(preferences) * fStarAlpha), 0, 255));

            planetPaint.setAlpha(clampInt((int) (2f * PreferenceSlider.LabelsAlpha.getValue(preferences) * Math.pow(fStarAlpha, 0.3)), 0, 255));

            greenAccentPaint.setAlpha(clampInt((int) (400.0f * fStarAlpha), 0, 255));
            // drawObject2 passes this value to the deep-sky draw objects.
            this.constellationAlpha = clampInt((int) (400.0f * fStarAlpha), 0, 255);
            brightGreenPaint.setAlpha(clampInt((int) (1f * PreferenceSlider.LabelsAlpha.getValue(preferences) * fStarAlpha), 0, 255));
            gridPaint2.setAlpha(clampInt((int) (fStarAlpha * 120.0f), 0, 255));

            // Markers
            eclipticPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            textPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            ivoryPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            accentPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            accentFillPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            aquaGlowPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
        }
    }

    /**
     * Sets label text sizes from the dimension resources scaled by the three label-size sliders,
     * and copies the star and minor-planet sizes into labelScale2 and labelScale for the label
     * drawers. applyPreference calls it again when one of those sliders changes.
     */
    void updateTextSizes() {
        LabelSizes.init(context,
                PreferenceSlider.LabelSizeObjects, PreferenceSlider.LabelSizeConstellations,
                PreferenceSlider.LabelSizeDirections);

        planetPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelPlanet)));

        gridPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
        labelPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));

        fadedPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelComet)));
        redPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));

        gridPaint2.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));

        brightGreenPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
        labelScale2 = labelPaint.getTextSize();
        labelScale = gridPaint.getTextSize();
        // Misc
        fillPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelFPS));
        eclipticPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        textPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        ivoryPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        accentPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        accentFillPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        aquaPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        aquaGlowPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        coralGlowPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelTelrad));

        // Directions
        boldTextPaint.setTextSize(LabelSizes.scaleBold(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
        directionPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
    }

    /**
     * Draws the selected object when the popup isn't showing it; needs a model selection, a
     * resolved type and an index within the buffer's capacity. Solar-system bodies, stars and
     * meteor showers fall to default, since their own layers draw them.
     */
    void drawSelectedObjects(Canvas canvas) {
        if (skyState.getSelectedObject() == null)
            return;
        CelestialObjectFactory.ObjectType objType = this.selectedType;

        if (objType == null) return;

        if ((selectedIndex < 0) || (selectedIndex >= objectList.getCapacity()))
            return;
        switch (objType) {
            case DeepSky:
                drawDeepSky(canvas);
                break;
            case Constellation:
                drawConstellationNames(canvas);
                break;
            case MinorPlanet:
                drawMinorPlanets(canvas);
                break;
            case ArtificialSatellite:
                drawSatellites(canvas);
                break;
            case Comet:
                drawComets(canvas);
                break;
            default:
                break;
        }
    }

	float viewRotation;
	protected float pinchStartScale;
	CameraPreview cameraPreview;
	ViewProjection viewProjection;
	float startSpacing;
	protected float rotationStart;
	float previousScale;
	float pixelsPerRadian;
	private SatelliteUpdateTask updateTask;
	float horizonAltitude;
	final float[] angularDiameters;
	boolean showMilkyWay;
	boolean showHorizonLine;
	boolean hasOrbit;
	float flipX;
	float flipY;
	boolean shadeHalo;
	boolean animationEnabled;
	boolean showMoonPhase;
	final LensFlare moonHalo;
	boolean sensorModeActive;
	boolean cameraEnabled;
	final float[] objectVisibility;
	private double haloStrength;
	boolean cameraSuppressed;
	int sensorRate;
	final com.sollazo.mobileobservatoryfree.tools.NetworkUtil toolsHelper;
	/**
	 * Registers a fresh Throttle for every layer, intervals in seconds of observer time.
	 * onTouchEvent calls it again on each finger lift, which replaces all marks so every throttled
	 * layer updates on the next frame.
	 */
	protected void hideHint() {
		throttles.put("SkyColorOpenGL", new Throttle(10.0));
		throttles.put("SkyColor", new Throttle(10.0));
		throttles.put("SolarSystemObjects", new Throttle(10.0));
		throttles.put("InnerSolarSystem", new Throttle(5.0));
		throttles.put("MinorPlanets", new Throttle(60.0));
		throttles.put("Comets", new Throttle(60.0));
		throttles.put("StarsASUAzAlt", new Throttle(0.0));
		throttles.put("StarsAzAlt", new Throttle(0.0));
		throttles.put("DeepSkyAzAlt", new Throttle(0.0));
		throttles.put("DeepSkyImagesAzAlt", new Throttle(0.0));
		throttles.put("MinorPlanetsAzAlt", new Throttle(0.0));
		throttles.put("ArtificialSatellitesAzAlt", new Throttle(0.0));
		throttles.put("ConstellationLinesAzAlt", new Throttle(0.0));
		throttles.put("ConstellationNamesAzAlt", new Throttle(0.0));
		throttles.put("SolarSystemAzAlt", new Throttle(0.0));
		throttles.put("CelestialPlaneAzAlt", new Throttle(0.0));
		throttles.put("skyPathDrawer", new Throttle(60.0));
	}

	void drawHorizon(Canvas canvas) {
		horizonRenderer.draw(canvas, fovAngle);
	}

	/**
	 * Shows an object's path on the overlay, passed as a date with time and as a selection change.
	 */
	public void showObjectPath(
			com.sollazo.mobileobservatoryfree.celestial.CelestialObject object,
			com.sollazo.mobileobservatoryfree.DatePosition time,
			ObjectPathType mode,
			boolean flag) {
		this.controller.updateView(object, time, true, mode, true, flag);
	}

	/**
	 * With autoZoom set, the zoom is applied again and the body images re-rendered before the
	 * frame is recomputed and redrawn.
	 */
	void refreshZoomView() {
		if (autoZoom) {
			prepareFrame(skyState.getZoom());
		}
		updateFrame2();
		invalidate();
	}

	/**
	 * Draws the lines of every constellation row while showConstellations is set; an exception
	 * stops the remaining rows but not the frame.
	 */
	void drawAll(Canvas canvas) {
		if (!showConstellations) {
			return;
		}
		int i = 0;
		try {
			for (; i < dataSource.constellationNamesArray.getRowCount(); i++) {
				drawConstellation(canvas, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Distance between the first two pointers, or 0 when fewer are down.
	 */
	float getPinchSpacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0.0F;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Switches sensor mode. On: mirroring off, zoom 1.2, orientation updates start and, when
	 * enabled, the camera preview opens. If NetworkUtil.isAvailable says no, it stops after
	 * resetting the mirroring. Off: mirroring returns from preferences, camera and sensor stop and
	 * the view rotation goes back to 0.
	 */
	@Override
	public void onBothFlagsChanged(boolean enabled, boolean secondary) {
		float flip = 1.0F;
		if (enabled) {
			sensorModeActive = true;
			flipY = 1.0F;
			flipX = 1.0F;
			projection.adjustScale(1.0F, 1.0F);
			if (!com.sollazo.mobileobservatoryfree.tools.NetworkUtil.isAvailable(context)) {
				return;
			}
			skyState.setZoom(1.2F, true, false, true);
			skyState.getZoom();
			// From here on rotationListener steers the model's view direction.
			toolsHelper.start(context, observer, rotationListener, skyState.getOrientation(), sensorRate);
			if (astroEngine != null) {
				astroEngine.updateAnimationState(animationEnabled, false);
			}
			if (cameraEnabled && !cameraSuppressed) {
				CameraPreview preview = cameraPreview;
				Context ctx = context;
				preview.open(ctx, CameraSettings.create(ctx, skyState));
				if (astroEngine != null) {
					astroEngine.addCameraView(cameraPreview.getView());
				}
				cameraPreview.start();
				updateProjection();
			}
		} else {
			flipX = preferences.getBoolean(SettingKey.FlipX.getKey(), false) ? -1.0F : 1.0F;
			if (preferences.getBoolean(SettingKey.FlipY.getKey(), false)) {
				flip = -1.0F;
			}
			flipY = flip;
			projection.adjustScale(flipX, flip);
			cameraPreview.stop();
			toolsHelper.stop();
			skyState.resetRotation();
			skyState.setRotation(0.0F);
			skyState.updateDirection();
			skyState.updateCenter();
			fovAngle = 0.0F;
			if (astroEngine != null) {
				astroEngine.updateAnimationState(animationEnabled, false);
				astroEngine.removeCameraView(cameraPreview.getView());
			}
		}
		// Skipped by the early return above.
		if (astroEngine != null) {
			astroEngine.refresh();
		}
	}

	/**
	 * Restarts the one-second tap-search timer; cancelTimer runs first, so a second call doesn't
	 * leave two timers posted.
	 */
	void finishGesture() {
		if (!animationEnabled) {
			return;
		}
		cancelTimer();
		prepareAnimation();
		frameHandler.post(refreshRunnable);
	}

	/**
	 * Updates satellites when shown, loaded and available for the observer. Orbit positions follow
	 * their throttle, while screen positions are recomputed every frame, so satellites move with
	 * the view between position updates.
	 */
	void updateSatellites() {
		if (showSatellites && dataSource.artificialSatelliteArray.isReady()) {
			if (!FeatureAccess.isAvailable(context, observer)) {
				return;
			}
			dataSource.saturationScript.setLimitingMagnitude(20.0F);
			if (isLayerEnabled("ArtificialSatellitesAzAlt")) {
				dataSource.artificialSatelliteArray.updatePositions(observer);
			}
			dataSource.artificialSatelliteArray.computeXyrFromRaDec();
		}
	}

	/**
	 * Draws every minor planet while that layer is on and loaded; a null first entry means the
	 * data hasn't arrived yet.
	 */
	void drawMinorBodies(Canvas canvas) {
		if (fastRefresh && dataSource.minorPlanetArray.isReady()) {
			if (dataSource.minorPlanetArray.getMinorPlanets()[0] == null) {
				return;
			}
			int count = dataSource.minorPlanetArray.size();
			for (int i = 0; i < count; i++) {
				drawHighlightedMarker(canvas, i, true, showMinorPlanetLabels && showLabels, fovAngle, labelPaint, dataSource.minorPlanetArray.getDrawLabel()[i]);
			}
		}
	}

	/**
	 * Starts drawing: pauseRendering first removes old runnables so two calls don't run two loops,
	 * then a new frame runnable is posted and the tap-search timer follows the animation setting.
	 */
	public void resumeRendering() {
		if (dataSource.asuStar14Database != null) {
			dataSource.asuStar14Database.setRadius(1000.0F);
		}
		pauseRendering();
		prepareRefresh();
		frameHandler.post(pendingTask);
		if (!animationEnabled) {
			cancelTimer();
		} else {
			finishGesture();
		}
	}

	/**
	 * Transforms the buffer with star size 0.1 when enabled.
	 */
	void updateObjectArray(SkyObjectBuffer objects, boolean enabled) {
		if (!enabled) {
			return;
		}
		dataSource.saturationScript.setStarSize(0.1F);
		objects.transformOnGpu(fastMode);
	}

	/**
	 * Draws the moon image, tinted by the sky and lit from the sun, plus its halo and outline.
	 */
	void drawMoon(Canvas canvas) {
		// While the path overlay shows another object, the moon and its halo are hidden.
		if (controller.isActive() && !controller.getObject().equals(dataSource.solarSystemArray.getMoonObject())) {
			moonHalo.hide();
			return;
		}
		if (bitmapCache.get(1) == null) {
			return;
		}
		MoonCalculator moon = dataSource.solarSystemArray.getMoonObject();
		moon.getCatalogEntry().setHighlighted(false);
		// zoomFactor times parallax shifts the moon sideways; drawFrame sets zoomFactor to 0, so
		// in this view there is no shift.
		float x = viewProjection.verticalOffset > 0.0 ? dataSource.solarSystemArray.getXyrX(1) : dataSource.solarSystemArray.getXyrX(1) + zoomFactor * dataSource.solarSystemArray.getParallax()[1];
		float y = dataSource.solarSystemArray.getXyrY(1);
		moon.getCatalogEntry().setPosition(x, y);
		if (dataSource.solarSystemArray.isVisible(1)) {
			objectVisibility[1] = 1.0F;
			angularDiameters[1] = (float) Math.toRadians(moon.getDiameterAtAltitude(dataSource.solarSystemArray.getAltitude(1)) / 3600.0);
			pixelsPerRadian = pixelScale; // the projection's pixels per radian, as the planets and SkyViewAugmented.drawMoon size by
			// Pixel diameter, at least baseFactor × density unless true size is set.
			float objectDiameter = sunMoonTrueSize ? angularDiameters[1] * pixelsPerRadian : Math.max(baseFactor * density, angularDiameters[1] * pixelsPerRadian);
			float radius = objectDiameter / 2.0F;
			dataSource.solarSystemArray.setRadius(1, radius);
			float rotation = SphericalGeometry.computeScreenAngle(dataSource.solarSystemArray.getRa(1), dataSource.solarSystemArray.getDec(1), -1.5707964F, viewRotation, observer, projection, sunPosition, moonPosition, dataSource);
			dataSource.getEphemerisSource().evaluateInto(dataSource.solarSystemArray.getRa(1), dataSource.solarSystemArray.getDec(1), viewRotation, observer.getSinLatitude(), observer.getCosLatitude(), offsetPoint);
			float magnitude = moon.getMagnitude();
			Bitmap bitmap = null;
			if (dataSource.solarSystemArray.getAltitude(1) > horizonAltitude) {
				colorCalculator.computeSkyColorAt(dataSource.solarSystemArray.getAltitude(1), colorCalculator.getExtinction(1.0, magnitude)).sumComponents();
				float min;
				// Brightness grows with the illuminated fraction and is damped in twilight
				if (this.fastMode) {
					// illumination is −cos(phase angle). Between 0.6 and 0.98 the value is 0.01 ×
					// effective range divided by (illumination − 0.6)/2: 0.8 with range 50 gives
					// 0.5 / 0.1 = 5. Outside that band it lies between 1 and 2.
					double illumination = -Math.cos(moon.getPhaseAngle());
					float brightness;
					if (illumination > 0.6 && illumination < 0.98) {
						brightness = (float) Math.max(0.0,
								1.0F / (float) Math.max(0.0, (Math.pow(illumination, 1.0) - 0.6) / 2.0) * 0.01 * projection.getEffectiveRange());
					} else {
						brightness = (float) (illumination >= 0.98 && illumination < 0.99
								? com.sollazo.mobileobservatoryfree.celestial.Interpolation.linearClamp(illumination, 0.98,
								(float) Math.max(0.0,
								1.0F / (float) Math.max(0.0, (Math.pow(illumination, 1.0) - 0.6) / 2.0) * 0.01 * projection.getEffectiveRange()), 0.99,
								Math.max(1.0, Math.min(2.0, projection.getEffectiveRange() * 0.01)))
								: Math.max(1.0, Math.min(2.0, projection.getEffectiveRange() * 0.01)));
					}
					// Above a twilight factor of 0.8 the brightness is divided by a factor falling
					// to 0.003 at 1.0, so the moon is scaled up toward daylight; the result is
					// capped at 10 and becomes the RGB scale of the moon's color matrix.
					min = Math.min(10.0F,
							dataSource.getTwilightFactor() > 0.8
							? (float) (brightness / (dataSource.getTwilightFactor() > 0.8 && dataSource.getTwilightFactor() < 1.0
							? com.sollazo.mobileobservatoryfree.celestial.Interpolation.linearClamp(dataSource.getTwilightFactor(), 0.8, 1.0, 1.0, 0.003)
							: dataSource.getTwilightFactor() >= 1.0 ? 0.003 : 1.0)) : brightness);
				} else {
					double illumination = -Math.cos(moon.getPhaseAngle());
					float brightness;
					// Other mode: same band but at least 1, and exactly 1 outside it.
					if (illumination > 0.6 && illumination < 0.98) {
						brightness = (float) Math.max(1.0,
								1.0F / (float) Math.max(0.0, (Math.pow(illumination, 1.0) - 0.6) / 2.0) * 0.01 * projection.getEffectiveRange());
					} else {
						brightness = 1.0F;
					}
					min = Math.min(10.0F,
							dataSource.getTwilightFactor() > 0.8
							? (float) (brightness / (dataSource.getTwilightFactor() > 0.8 && dataSource.getTwilightFactor() < 1.0
							? com.sollazo.mobileobservatoryfree.celestial.Interpolation.linearClamp(dataSource.getTwilightFactor(), 0.8, 1.0, 1.0, 0.003)
							: dataSource.getTwilightFactor() >= 1.0 ? 0.003 : 1.0)) : brightness);
				}
				bitmap = bitmapCache.get(1);
				colorMatrix.setScale(min, min, min, 1.0F);
				bitmapPaint2.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			}
			try {
				int width = bitmapCache.get(1).getWidth();
				// With the moon in the earth's shadow, the glow drawer renders a shadowed image
				// using the position stored at index 10 and the shadow's two radii.
				if (dataSource.earthShadow.isShadowed()) {
					SolarSystemTable objects = dataSource.solarSystemArray;
					SolarSystemTable table = dataSource.solarSystemArray;
					float sunX = objects.getXyrX(10);
					SolarSystemTable objects2 = dataSource.solarSystemArray;
					SolarSystemTable table2 = dataSource.solarSystemArray;
					float sunY = objects2.getXyrY(10);
					float max;
					if (!sunMoonTrueSize) {
						// For an enlarged moon the scale is divided by its enlargement, baseFactor
						// × density over the true pixel diameter, at least 1.
						max = Math.max(1.0F, baseFactor * density / (angularDiameters[1] * pixelsPerRadian));
					} else {
						max = 1.0F;
					}
					com.sollazo.mobileobservatoryfree.draw.GlowDrawer drawer = glowDrawer;
					float bitmapWidth = width;
					float center = bitmapWidth / 2.0F;
					bitmap = drawer.render(bitmap, x, y, center, center, rotation, objectDiameter / (bitmapWidth * max), sunX, sunY, angularDiameters[1], dataSource.earthShadow.getInnerRadius(),
							dataSource.earthShadow.getOuterRadius(), projection.getEffectiveRange());
				}
				if (bitmap != null) {
					float parallacticAngle = SphericalGeometry.screenRotation(dataSource.solarSystemArray.getAzimuth(1), dataSource.solarSystemArray.getAltitude(1), projection, sunPosition, moonPosition);
					float bitmapWidth = width;
					float center = bitmapWidth / 2.0F;
					// Rotated by the position and parallactic angles, scaled to the diameter and
					// shifted by offsetPoint from the ephemeris source.
					com.sollazo.mobileobservatoryfree.draw.BitmapDrawer.drawRotated(canvas, bitmap, x, y, center, center, rotation, parallacticAngle, objectDiameter / bitmapWidth,
							offsetPoint.x * objectDiameter / bitmapWidth, offsetPoint.y * objectDiameter / bitmapWidth, bitmapPaint2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The halo is suppressed when the moon flare or daylight is off.
			moonHalo.setSuppressed(!showDaylight || !nightMode);
			// The halo needs a positive haloStrength and true size; otherwise it is hidden.
			if (haloStrength > 0.0 && sunMoonTrueSize) {
				double azimuth = dataSource.solarSystemArray.getAzimuth(1);
				double altitude = dataSource.solarSystemArray.getAltitude(1);
				LensFlare halo;
				float haloRadius;
				int color;
				double luminance;
				double scale;
				float brightness;
				if (nightMode) {
					Vector3 haloColor = colorCalculator.computeSkyColorAt(dataSource.solarSystemArray.getAltitude(1), Math.pow(colorCalculator.getSkyBrightness(), 0.35) * 0.1);
					halo = moonHalo;
					haloRadius = radius * baseSize;
					color = com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColorInt(haloColor, projection.getEffectiveRange() * baseSize);
					luminance = haloColor.sumComponents();
					scale = projection.getEffectiveRange() * baseSize;
					brightness = projector.getVisibility(azimuth, altitude);
				} else {
					double intensity = Math.pow(colorCalculator.getSkyBrightness(), 0.35) * 4.0;
					Vector3 haloColor = new Vector3(intensity, intensity, intensity);
					brightness = shadeHalo ? projector.getVisibility(azimuth, altitude) : 1.0F;
					halo = moonHalo;
					// Outside moon-flare mode the halo gets fixed coordinates of 1 and a grey
					// color from the sky brightness.
					azimuth = 1.0;
					altitude = 1.0;
					haloRadius = radius * baseSize;
					color = com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColorInt(haloColor, projection.getEffectiveRange() * baseSize);
					luminance = haloColor.sumComponents();
					// Scale clamped to 50..100: baseSize 1 gives 3000, clamped to 100.
					scale = clampFloat(baseSize * 3000.0F, 50.0F, 100.0F);
				}
				halo.setPosition(azimuth, altitude, x, y, haloRadius, color, luminance, scale, brightness);
			} else {
				moonHalo.hide();
			}
			if (showLabels && dataSource.solarSystemArray.getDrawLabel()[1]) {
				canvas.save();
				// Flipped by the sensor-mode mirroring flipX and flipY rather than scaleX and
				// scaleY.
				canvas.scale(flipX, flipY, x, y);
				com.sollazo.mobileobservatoryfree.draw.OutlineDrawer.draw(canvas, x, y, objectDiameter / 2.0F, moon.getName(context), fovAngle, outlinePaint);
				canvas.restore();
			}
		} else {
			objectVisibility[1] = 0.0F;
			moonHalo.hide();
		}
		// Parallax for the next frame: 0 when the vertical offset is positive, √5 otherwise.
		if (viewProjection.getVerticalOffset() > 0.0) {
			dataSource.solarSystemArray.getParallax()[1] = 0.0F;
		} else {
			dataSource.solarSystemArray.getParallax()[1] = (float) Math.sqrt(5.0);
		}
	}

	/**
	 * Starts loading faint stars for the current view center when the database does not cover it yet.
	 */
	protected void updateFaintStars() {
		// Only with stars shown, a star limit of at least 8 and a still view.
		if (fullReload && !(projection.getLimitSize() < 8.0) && !skyState.isMoving()) {
			skyState.computeCenterPosition(this.viewCenter, observer);
			// When the faint-star database doesn't cover the view center and both sources are
			// loaded, a new load starts and replaces any running one; lastCenter records the
			// center requested.
			if (dataSource.asuStar14Database != null && !dataSource.asuStar14Database.containsView(this.viewCenter, skyState.getViewSize()[0]) && dataSource.asuStar14Database.isAvailable() && dataSource.isLoaded()) {
				if (starLayer.size() > 0) {
					starLayer.transformOnGpu(fastMode);
				}
				com.sollazo.mobileobservatoryfree.celestial.Vector3 lastCenter = this.lastCenter;
				com.sollazo.mobileobservatoryfree.celestial.Vector3 viewCenter = this.viewCenter;
				lastCenter.x = viewCenter.x;
				lastCenter.y = viewCenter.y;
				AsyncTask task = this.updateTask;
				if (task != null) {
					task.cancel(true);
				}
				(this.updateTask = new SatelliteUpdateTask()).execute(new Void[0]);
				return;
			}
			if (starLayer.size() > 0) {
				starLayer.transformOnGpu(fastMode);
			}
		}
	}

	/**
	 * Comet positions follow the 60-second throttle, but the screen transform runs every frame.
	 */
	protected void updateComets() {
		if (autoLoad && showComets && dataSource.cometArray.isReady()) {
			if (dataSource.cometArray.getComets()[0] == null) {
				return;
			}
			dataSource.saturationScript.setLimitingMagnitude(projection.getLimitSize());
			if (isLayerEnabled("Comets")) {
				dataSource.cometArray.updatePositions(observer);
			}
			dataSource.cometArray.transformOnGpu(fastMode);
		}
	}

	/**
	 * Fills the canvas with opaque black, hides the marker and popup, sets this view's scales (15
	 * dp minimum sun and moon, baseSize 1, no stereo offset) and draws the scene. Once
	 * updateFrame2 has run, time is copied back from the model and the model's direction and
	 * center are updated.
	 */
	public void drawFrame(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		canvas.drawColor(-16777216);
		horizonRenderer.setVisible(false);
		if (astroEngine != null) {
			astroEngine.setVisible(false);
		}
		baseFactor = 15.0F;
		baseSize = 1.0F;
		zoomFactor = 0.0F;
		drawScene(canvas);
		if (drawTrails) {
			observer = skyState.getDatePosition().copy();
			skyState.synchronizeTime();
			skyState.updateDirection();
			skyState.updateCenter();
			skyState.getZoom();
		}
	}

	/**
	 * Draws the sky scene (lines, grids, constellations, stars, solar system, selection, landscape and horizon);
	 * the subclasses draw their own variants of it.
	 */
	void drawScene(Canvas canvas) {
		// Clears the label cells so each frame starts with a free label grid.
		drawnCells.clear();
		// With the path overlay inactive, the sky layers are drawn back to front; with it active
		// and the horizontal grid off, only that grid is drawn as a background.
		if (!controller.isActive()) {
			// projection.isObserverNear() or no atmosphere decides whether the catalogue layers
			// are drawn; updateFrame2 guards their updates with the same test.
			if (projection.isObserverNear() || !isLoaded) {
				gridRenderer.drawIfVisible(canvas, showCatalog, projection);
				constellationArt.drawIfVisible(canvas, isDragging, projection);
			}
			drawCurvedText(canvas, dataSource.eclipticArray, resources.getString(R.string.Ecliptic), showEcliptic, eclipticPaint, true);
			drawCurvedText(canvas, dataSource.celestialEquatorArray, resources.getString(R.string.CelestialEquator), showEquator, textPaint, true);
			drawGridLabels2(canvas, dataSource.equatorialGridArray, dataSource.majorGridStepX, resources.getString(R.string.EmptyString), showConstellations, aquaGlowPaint);
			// With hideDuringMotion set, constellations and the galactic plane show only under
			// that same test.
			if (!hideDuringMotion || projection.isObserverNear() || !isLoaded) {
				drawCurvedText(canvas, dataSource.galacticPlaneArray, resources.getString(R.string.GalacticPlane), horizonFlag, accentPaint, true);
				drawLabels(canvas, dataSource.constellationNamesArray, showLabels && constellationLabels != 0, bluePaint);
				drawLinePairs(canvas, dataSource.constellationLinesArray, drawStars, deepBluePaint);
				if (astroEngine != null && astroEngine.isActive() && astroEngine.getObject() instanceof ConstellationObject) {
					drawConstellationNames(canvas);
				}
			}
			drawFaintStars(canvas);
			drawStarLabels(canvas, dataSource.starArray);
			if (projection.isObserverNear() || !isLoaded) {
				drawObjects3(canvas);
				drawMeteorShowers(canvas);
				drawMinorBodies(canvas);
				drawDeepSky2(canvas);
				drawArtificialSatellites(canvas);
				drawAll(canvas);
			}
		} else if (!showGrid) {
			drawSunPathBackground(canvas);
		}
		drawGridLabels(canvas, dataSource.horizontalGridArray, dataSource.majorGridStepY, resources.getString(R.string.EmptyString), showGrid, accentFillPaint);
		controller.draw(canvas, projection);
		// Bodies in distance order, drawn after the stars so they cover them.
		drawLayers(canvas);
		if (!controller.isActive() && (projection.isObserverNear() || !isLoaded)) {
			drawLabels(canvas);
		}
		// When the popup holds the selection, drawSelectedObject draws it; otherwise
		// drawSelectedObjects checks the model's selection.
		boolean selectionShown = astroEngine != null && astroEngine.isActive() && objectList != null && selectedIndex < objectList.getCapacity();
		if (selectionShown) {
			drawSelectedObject(canvas);
		} else {
			drawSelectedObjects(canvas);
		}
		if (skyState.getTrackedObjects().size() > 0) {
			drawObjectList(canvas);
		}
		if (isReady) {
			cloudLayer.draw(canvas, isLoaded);
		}
		// Clouds, sky dome and landscape come after the objects, so they cover anything below the
		// horizon; compass, flares, markers and aiming circles go on top.
		planetRenderer.draw(canvas, isLoaded);
		if (showLandscape) {
			projector.applyColorFilter(projection, true);
		}
		projector.draw(canvas, showLandscape);
		drawCurvedText(canvas, dataSource.horizonArray, resources.getString(R.string.Horizon), true, ivoryPaint, true);
		drawCompass(canvas);
		glowRenderer.drawGlow(canvas);
		moonHalo.drawGlow(canvas);
		drawHorizon(canvas);
		drawSky(canvas);
		hudRenderer.draw(canvas, pixelScale);
	}

	/** While a path in the horizontal frame covers the sky, its altitude/azimuth grid is drawn as the background. */
	void drawSunPathBackground(Canvas canvas) {
		drawGridLabels(canvas, dataSource.horizontalGridArray, dataSource.majorGridStepY, resources.getString(R.string.EmptyString), true, accentFillPaint);
	}

	/** Local sidereal time of the observer, the angle the equatorial layers are turned by. */
	void prepareRender() {
		baseAngle = (float) AstroMath.getSiderealTime(observer);
	}

	/** Applies the zoom level to the projection, the field of view and the cached images. */
	protected void prepareFrame(float zoom) {
		projection.setViewPosition(skyState.getViewDirection(), center, baseRadius * scale * zoom);
		skyState.setFieldOfView(getFOV());
		// These renders are forced, so they ignore the 60-second cache.
		renderLayerBitmap(observer, 0.3F, true, false);
		renderBodyBitmaps(observer, true, false);
	}

	/** Time of the last frame-rate measurement. */
	long lastFrameRateTime;

	/** View centre of the faint-star catalogue: the current one and the one last loaded. */
	final com.sollazo.mobileobservatoryfree.celestial.Vector3 viewCenter = new Vector3();
	final com.sollazo.mobileobservatoryfree.celestial.Vector3 lastCenter = new Vector3();

	/** Per frame: frame rate, view direction, projection, text sizes and the layers' screen positions. */
	public void updateFrame2() {
		long now = System.currentTimeMillis();
		// Frames per second from the wall time since the last call: 25 ms gives 40; max(1) avoids
		// dividing by zero.
		frameRate = (int) (1000.0F / Math.max(1L, now - lastFrameRateTime));
		lastFrameRateTime = now;
		drawTrails = true;
		// horizonCutoff in radians: −5° gives −0.0873 with a landscape, −91° without.
		brightnessThreshold = (float) Math.toRadians(horizonCutoff);
		controller.onScale(brightnessThreshold);
		projection.setViewPosition(skyState.getViewDirection(), center, baseRadius * scale * skyState.getZoom());
		setConstantFactorsRenderScript(dataSource.saturationScript);
		eclipticY = projection.getProjectedDistance(dataSource.solarSystemArray.getAz(1), dataSource.solarSystemArray.getAlt(1));
		meridianX = projection.getProjectedDistance(dataSource.solarSystemArray.getAz(0), dataSource.solarSystemArray.getAlt(0));
		float constellationText = LabelSizes.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo));
		// Constellation label size between 0.2 and viewAngle times its base size: half the base at
		// a 0.5° view.
		float constellationTextSize = clampFloat(constellationText, constellationText * 0.2F, projection.getViewAngle() * constellationText);
		bluePaint.setTextSize(constellationTextSize);
		centerMarkerPaint.setTextSize(constellationTextSize);
		greenPaint.setTextSize(constellationTextSize);
		// The render script parameters are set before the layer transforms below.
		setStarArrayRenderParameters(dataSource.saturationScript);
		if (isLoaded) {
			planetRenderer.drawBackground();
		}
		if (showLandscape) {
			projector.renderLayer();
		}
		if (isLoaded) {
			planetRenderer.readBackBuffers();
		}
		if (showLandscape) {
			projector.copyVertexBuffers();
		}
		gridRenderer.renderProjected();
		if (isReady) {
			cloudLayer.updateVertices();
			cloudLayer.updateIndices();
		}
		updateProjection();
		updateAlphas();
		dataSource.starArray.recalculate(fadeEnabled);
		updateObjectsNearHorizon(dataSource.solarSystemArray, true);
		projectStars(dataSource.starArray);
		// Faint stars, deep sky, minor planets, comets, satellites and meteor showers are updated
		// under the same test drawScene uses to draw them.
		if (projection.isObserverNear() || !isLoaded) {
			updateFaintStars();
			updateDeepSky();
			updateMinorPlanets();
			updateComets();
			updateSatellites();
			updateMeteorShowers();
		}
		dimLabelLayer(dataSource.equatorialGridArray, showConstellations);
		dimGridLayer(dataSource.horizontalGridArray, showGrid);
		dimLabelLayer(dataSource.eclipticArray, showEcliptic);
		dimLabelLayer(dataSource.celestialEquatorArray, showEquator);
		dimLabelLayer(dataSource.horizonArray, true);
		if (projection.isObserverNear() || !isLoaded) {
			resetZoom();
		}
		if (!hideDuringMotion || projection.isObserverNear() || !isLoaded) {
			constellationArt.applyDimming(projection);
			dimLabelLayer(dataSource.galacticPlaneArray, horizonFlag);
			drawOverlayItem(dataSource.constellationLinesArray, drawStars);
			drawOverlay(dataSource.constellationNamesArray, constellationLabels != 0);
		}
		gridRenderer.applyBrightness(projection);
		controller.refreshTrack(fadeEnabled);
		planetRenderer.finish();
		// Moves the target marker onto the selected object.
		if (skyState.getSelectedObject() != null && objectList != null && selectedIndex < objectList.getCapacity()) {
			horizonRenderer.setTarget(objectList.getXyrX(selectedIndex), objectList.getXyrY(selectedIndex), objectList.getXyrRadius(selectedIndex));
		}
	}

	/** Brings the deep-sky objects to the current time and view. */
	void updateDeepSky() {
		if (showDeepSky) {
			dataSource.saturationScript.setLimitingMagnitude(projection.getLimitSize());
			dataSource.deepSkyArray.transformOnGpu(fastMode);
		}
	}

	/** Recomputes the view for the current frame and draws it again. */
	@Override
	public void onRefresh() {
		updateFrame2();
		invalidate();
	}

	void cancelTimer() {
		frameHandler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Transforms with the brightness threshold lowered by 0.3 and restores it afterwards, so later
	 * layers see the normal value.
	 */
	void updateObjectsNearHorizon(SkyObjectBuffer objects, boolean enabled) {
		dataSource.saturationScript.setStarSize(0.5F);
		dataSource.saturationScript.setBrightness(horizonAltitude - 0.3F);
		objects.transformOnGpu(fastMode);
		dataSource.saturationScript.setBrightness(horizonAltitude);
	}

	/** Draws the stars of a catalogue without labels (the faint stars loaded for the current view). */
	void drawStars(Canvas canvas, StarCatalog catalog) {
		for (int i = 0; i < catalog.getCapacity(); i++) {
			drawStar(canvas, catalog, i, false, fovAngle, labelPaint);
		}
	}

	/**
	 * Faint stars need a limit of at least 8, a loaded layer and a still view.
	 */
	protected void drawFaintStars(Canvas canvas) {
		if (!(projection.getLimitSize() < 8.0) && starLayer.size() != 0 && !skyState.isMoving()) {
			drawStars(canvas, starLayer);
		}
	}

	/**
	 * Stops the frame loop and the one-second timer.
	 */
	public void pauseRendering() {
		frameHandler.removeCallbacks(pendingTask);
		cancelTimer();
	}

    /**
     * Landscape layer; it also reports how visible a sky direction is above the landscape, which
     * dims the sun and moon light and their flares.
     */
    final BrightnessSumLayer projector;
    DisplayInformationOverlay overlay;
    /**
     * Called on every touch. When a refresh is pending, the flag is cleared and autoFocusTask is
     * rescheduled for 5 s later; later touches find the flag clear and don't reschedule it.
     */
    protected void cancelAnimation() {
        if (skyState.isRefreshPending()) {
            skyState.setRefreshPending(false);
            delayHandler.removeCallbacks(autoFocusTask);
            delayHandler.postDelayed(autoFocusTask, 5000L);
        }
    }

    private double timeSpeed;
    float bodyRadius;
    float lastZoom;
    float axisLength;
    int drawCount;
    boolean startSound;
    boolean timeUpdatePending;
    long lastNotifiedTime;
    /** Brings the constellation lines to the current view, dimmed near the horizon like the other layers. */
    void drawOverlayItem(IntPairStore lines, boolean enabled) {
        if (!enabled) {
            return;
        }
        dataSource.saturationScript.setStarSize(0.5f);
        dataSource.saturationScript.setBrightness(brightnessThreshold - 0.3f);
        lines.transformOnGpu(fadeEnabled);
        dataSource.saturationScript.setBrightness(brightnessThreshold);
    }

    /**
     * Same dimming step as drawOverlayItem, for the constellation names.
     */
    void drawOverlay(ConstellationTable layer, boolean enabled) {
        dataSource.saturationScript.setStarSize(0.5f);
        dataSource.saturationScript.setBrightness(brightnessThreshold - 0.3f);
        layer.transformOnGpu(fadeEnabled);
        dataSource.saturationScript.setBrightness(brightnessThreshold);
    }

    /**
     * Draws the glow around a solar-system body; skipped below the brightness threshold or without
     * a filter. screenRadius = effective radius / 20 × baseSize, capped at 1; alpha = alphaScale ×
     * (11 × screenRadius / radius)^alphaPower. Effective radius 10, radius 5 and alphaScale 50
     * give 0.5 and 55.
     */
    void drawGlowImage(Canvas canvas, BasisObject object, int index, float screenX, float screenY, float radius, ColorFilter colorFilter, double alphaScale, double alphaPower) {
        float effectiveRadius;
        if (!(object.getMagnitude() < brightnessThreshold) && colorFilter != null) {
            if (fadeEnabled) {
                effectiveRadius = projection.computeBrightness(MathUtil.interpolate(object.getMagnitude(), object.getDistance(), this.projection.getLabelOffset()));
            } else {
                effectiveRadius = this.projection.computeBrightness(object.getDistance());
            }
            float screenRadius = (effectiveRadius / 20.0f) * baseSize;
            if (screenRadius > 1.0f) {
                screenRadius = 1.0f;
            }
            int alpha = (int) (alphaScale * Math.pow((11.0f * screenRadius) / radius, alphaPower));
            // Below alpha 10 nothing is drawn and alphaValues keeps its old entry.
            if (alpha >= 10) {
                alphaValues[index] = screenRadius;
                bitmapPaint.setAlpha(Math.min(255, Math.max(0, alpha)));
                bitmapPaint.setColorFilter(colorFilter);
                destRect.set(screenX - effectiveRadius, screenY - effectiveRadius, screenX + effectiveRadius, effectiveRadius + screenY);
                Bitmap tex = object.getBitmap(dataSource);
                canvas.save();
                // Scaling around the body shrinks the glow rectangle by screenRadius.
                canvas.scale(screenRadius, screenRadius, screenX, screenY);
                canvas.drawBitmap(tex, sourceRect, destRect, bitmapPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Draws one planet's bitmap, glow and label, skipped while the path overlay is active. The
     * angular diameter in arcseconds becomes radians, and bodyRadius, the pixel diameter, is that
     * times pixelScale.
     */
    void drawObject(Canvas canvas, int index) {
        if (!controller.isActive()) {
            CelestialBody object = (CelestialBody) dataSource.solarSystemArray.getBodyObject(index);
            int objectIndex = object.getIndex();
            object.getCatalogEntry().setHighlighted(false);
            angles[objectIndex] = (float) Math.toRadians(object.getAngularDiameter() / 3600.0d);
            float screenX = dataSource.solarSystemArray.getXyrX(index) + (zoomFactor * dataSource.solarSystemArray.getParallax()[objectIndex]);
            float screenY = dataSource.solarSystemArray.getXyrY(index);
            object.getCatalogEntry().setPosition(screenX, screenY);
            if (dataSource.solarSystemArray.isVisible(index)) {
                bodyRadius = angles[objectIndex] * pixelScale;
                float sizeScaleFactor = (float) object.getSizeFactor();
                // labelRenderer is refilled as a star at the body's position so drawGlowImage can
                // size the glow.
                labelRenderer.reset("", object.getIndex(), dataSource.solarSystemArray.getRa(index), dataSource.solarSystemArray.getDec(index), dataSource.solarSystemArray.getAz(index), dataSource.solarSystemArray.getAlt(index), sizeScaleFactor, object.getCatalogEntry().getSpectralClass(), null);
                object.getCatalogEntry().setScale(sizeScaleFactor);
                dataSource.solarSystemArray.setRadius(index, bodyRadius);
                if (bodyRadius > 2.0f && bitmapCache.get(index) != null) {
                    float computeScreenAngle = SphericalGeometry.computeScreenAngle(dataSource.solarSystemArray.getRa(index), dataSource.solarSystemArray.getDec(index), (float) object.getPositionAngle() - 1.5707964f, baseAngle, observer, projection, sunPosition, moonPosition, dataSource);
                    // Color scale min(1, √(range / 30)): range 7.5 gives 0.5; applied only above
                    // the horizon.
                    float sat = Math.min(1.0f, (float) Math.sqrt(projection.getEffectiveRange() / 30.0));
                    colorMatrix.setScale(sat, sat, sat, 1.0f);
                    if (dataSource.solarSystemArray.getAlt(index) > 0) {
                        bitmapPaint2.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    } else {
                        bitmapPaint2.setColorFilter(null);
                    }
                    int bitmapWidth = bitmapCache.get(index).getWidth();
                    BitmapDrawHelper.drawRotatedScaled(canvas, bitmapCache.get(index), screenX, screenY, ((float) bitmapWidth) / 2.0f, ((float) bitmapWidth) / 2.0f, computeScreenAngle, this.bodyRadius / ((float) bitmapWidth), this.bodyRadius / ((float) bitmapWidth), bitmapPaint2);
                }
                // A glow only above the brightness threshold, where a filter is passed.
                ColorFilter colorFilter = dataSource.solarSystemArray.getAlt(index) > brightnessThreshold
                        ? new LightingColorFilter(Color.WHITE, 0)
                        : null;
                drawGlowImage(canvas, labelRenderer, objectIndex, screenX, screenY, this.bodyRadius / 2.0f, colorFilter, 50.0d, 1.0d);
                if (showLabels && !dataSource.solarSystemArray.getSelected()[objectIndex]) {
                    float bodyDiameter = this.bodyRadius + 25.0f;
                    canvas.save();
                    canvas.scale(scaleX, scaleY, screenX, screenY);
                    // gridStyle (the planet label setting) 1 draws the icon 6 px right and 24 px
                    // above, 2 a text label, other values nothing.
                    switch (gridStyle) {
                        case 1:
                            canvas.save();
                            canvas.rotate(fovAngle, 6.0f + screenX, screenY - 24.0f);
                            canvas.drawBitmap(planetIcons[objectIndex], screenX + 6.0f, screenY - 24.0f, planetPaint);
                            canvas.restore();
                            break;
                        case 2:
                            LabelDrawer.drawLabel(canvas, screenX, screenY, bodyDiameter / 1.5f, object.getName(context), fovAngle, planetPaint);
                            break;
                    }
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Registers only the refresh and body listeners.
     */
    public void registerRefreshListeners() {
        skyState.addRefreshListener(this);
        skyState.addBodyListener(this);
    }

    /**
     * Deep-sky images are transformed with the limiting magnitude raised to 30.
     */
    void resetZoom() {
        dataSource.saturationScript.setLimitingMagnitude(30.0f);
        dataSource.deepSkyImageArray.transformOnGpu(fadeEnabled);
    }

    /**
     * Draws the selected object by type while the popup is active; drawScene checks objectList
     * before calling.
     */
    void drawSelectedObject(Canvas canvas) {
        if (this.selectedType != null && this.selectedIndex >= 0 && this.selectedIndex < objectList.getCapacity()) {
            switch (this.selectedType) {
                case Comet:
                    drawComets(canvas);
                    return;
                case DeepSky:
                    drawDeepSky(canvas);
                    return;
                case MinorPlanet:
                    drawMinorPlanets(canvas);
                    return;
                case ArtificialSatellite:
                    drawSatellites(canvas);
                    return;
                case Constellation:
                    drawConstellationNames(canvas);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Registers the view and the path overlay with the model; unregisterAllListeners removes the
     * same set and must be kept in step with it.
     */
    public void registerAllListeners() {
        skyState.addRefreshListener(this);
        skyState.addViewUpdater(this);
        skyState.addBodyListener(this);
        skyState.addDualBooleanListener(this);
        skyState.addListener((ObjectToggleListener) this);
        skyState.addSelectionListener(this);
        skyState.addFlagListener(this);
        skyState.addValueListener(this);
        skyState.addMarker(this);
        skyState.addProjectionSettable(this);
        skyState.addObjectChooser(this);
        skyState.addListener((ObjectToggleListener) controller);
        skyState.addDualBooleanListener(controller);
        skyState.addBooleanListener(this);
        skyState.addObjectChooser(controller);
        skyState.addViewUpdater(controller);
        skyState.addBodyListener(controller);
    }

    // the page leaves: the listeners of registerAllListeners taken off, so the left view gets no more frames
    public void unregisterAllListeners() {
        skyState.removeRefreshListener(this);
        skyState.removeViewUpdater(this);
        skyState.removeBodyListener(this);
        skyState.removeDualBooleanListener(this);
        skyState.removeListener((ObjectToggleListener) this);
        skyState.removeSelectionListener(this);
        skyState.removeFlagListener(this);
        skyState.removeValueListener(this);
        skyState.removeMarker(this);
        skyState.removeProjectionSettable(this);
        skyState.removeObjectChooser(this);
        skyState.removeListener((ObjectToggleListener) controller);
        skyState.removeDualBooleanListener(controller);
        skyState.removeBooleanListener(this);
        skyState.removeObjectChooser(controller);
        skyState.removeViewUpdater(controller);
        skyState.removeBodyListener(controller);
    }

    boolean computeSkyBrightness;
    /**
     * Saturation: fixed mode uses saturationAmount; otherwise it is capped by the projection's
     * observer elevation. Deep-sky objects are then transformed again.
     */
    void updateSunState() {
        if (fixedSaturation) {
            dataSource.saturationScript.setMode(1);
            dataSource.saturationScript.setSaturation(saturationAmount);
        } else {
            dataSource.saturationScript.setMode(0);
            dataSource.saturationScript.setSaturation(Math.min(saturationAmount, projection.getObserverElevation()));
        }
        dataSource.deepSkyArray.transformOnGpu(fadeEnabled);
    }

    float saturationAmount;
    boolean instantMode;
    /**
     * Sets the exposure (effective range). With sky brightness computed, it comes from the
     * luminance of the sky dome and landscape; otherwise it is 5000.
     */
    void updateProjection() {
        double ratio;
        if (computeSkyBrightness) {
            Vector3 sunColor = getSunRawColor();
            Vector3 moonColor = getMoonRawColor();
            planetRenderer.setLightSources(sunColor, moonColor, dataSource.solarSystemArray.getAz(0), dataSource.solarSystemArray.getAlt(0), dataSource.solarSystemArray.getAz(1), dataSource.solarSystemArray.getAlt(1));
            planetRenderer.updateBrightness(projection);
            this.projector.accumulateBrightness(this.projection, (float) this.colorCalculator.getColorResult().sumComponents());
            double totalLuminance = planetRenderer.getLatitude() + this.projector.getLatitude();
            double totalAbsolute = planetRenderer.getLongitude() + this.projector.getLongitude();
            // No measured brightness, NaN included, falls back to 1 over 1.
            if (!(totalAbsolute > 0.0d)) {
                totalLuminance = 1.0d;
                totalAbsolute = 1.0d;
            }
            ratio = MeshLayer.reciprocalRatio(totalLuminance, totalAbsolute);
            // With the sun above the horizon and over 80% covered, the ratio is divided by 1 + 4 ×
            // ((f − 0.8) × 5)²: 2 at f = 0.9, 5 at full cover.
            if (this.projection.getFadeProgress() > 0.8d && dataSource.solarSystemArray.getAlt(0) > 0.0f) {
                ratio /= Math.pow((this.projection.getFadeProgress() - 0.8d) * 5.0d, 2.0d) * 4.0d + 1.0d;
            }
        } else {
            ratio = 5000.0d;
        }
        projection.setEffectiveRange(ratio);
        // The exposure and its reciprocal go to the projection, and the exposure drives the sky
        // colors and the cloud texture.
        projection.setObserverDistance(1.0 / ratio, computeSkyBrightness);
        colorCalculator.setAmbientLight(projection.getEffectiveRange());
        cloudTexture.setTimeOffset(projection.getEffectiveRange());
    }

    boolean fixedSaturation;
    // Draws the coordinate grid lines together with their declination and right ascension labels
    void drawGridLabels2(Canvas canvas, SkyObjectBuffer object, int boundsRectLeft, String boundsRectRight, boolean line, Paint textPaint) {
        if (!line) {
            return;
        }
        int count = object.getSize();
        textPaint.getTextSize();
        boundsRectRight.length();
        // Rows, one per declination, are thinned like in drawGridLabels; each declination is
        // labelled once per call, away from the sides.
        int skipFactor = Math.min(10, Math.max(1, (int) (this.projection.getPosition()[0] / 2.0f)));
        ArrayList<Float> labels = new ArrayList<>();
        ArrayList<Float> drawnLabels2 = new ArrayList<>();
        for (int i = 0; i < count - 1; i++) {
            if (i / boundsRectLeft % skipFactor == 0) {
                if (i % boundsRectLeft != boundsRectLeft - 1) {
                    if (object.isVisible(i) && object.isVisible(i + 1)) {
                        canvas.drawLine(object.getXyrX(i), object.getXyrY(i), object.getXyrX(i + 1), object.getXyrY(i + 1), textPaint);
                        if (!drawnLabels2.contains(Float.valueOf(object.getDec(i))) && object.isLabelled(i) && object.getXyrX(i) > 100.0f && object.getXyrX(i) < ((float) (this.viewWidth - 100))) {
                            canvas.save();
                            canvas.scale(scaleX, scaleY, object.getXyrX(i), object.getXyrY(i) - (0.2f * textPaint.getTextSize()));
                            float x_multiplier = 0.0f > object.getXyrX(i) - object.getXyrX(i + 1) ? -1.0f : 1.0f;
                            float y_multiplier = 0.0f > object.getXyrY(i) - object.getXyrY(i + 1) ? -1.0f : 1.0f;
                            canvas.rotate(((float) (Math.acos(Math.abs(object.getXyrX(i + 1) - object.getXyrX(i)) / Math.sqrt(Math.pow(object.getXyrX(i + 1) - object.getXyrX(i), 2.0d) + Math.pow(object.getXyrY(i + 1) - object.getXyrY(i), 2.0d))) * 57.29577951308232d)) * x_multiplier * y_multiplier, object.getXyrX(i), object.getXyrY(i));
                            canvas.drawText(Formatter.formatDegrees(Math.round(57.295776f * object.getDec(i))), object.getXyrX(i), object.getXyrY(i) - (textPaint.getTextSize() * 0.2f), textPaint);
                            canvas.restore();
                            drawnLabels2.add(Float.valueOf(object.getDec(i)));
                        }
                    }
                } else if (object.isVisible(i) && object.isVisible((i + 1) - boundsRectLeft)) {
                    // Wraps from the last point of a row back to its first.
                    canvas.drawLine(object.getXyrX(i), object.getXyrY(i), object.getXyrX(i - boundsRectLeft + 1), object.getXyrY(i - boundsRectLeft + 1), textPaint);
                }
            }
            // Near the poles the right-ascension columns thin out by up to 10 more steps, for
            // |declination| above 80°.
            float drawerFactor = Math.max(0.0f, Math.min(10.0f, ((float) (Math.abs(object.getDec(i)) * 57.29577951308232d)) - 80.0f));
            if (i % boundsRectLeft % (skipFactor + drawerFactor) == 0.0f && i < count - boundsRectLeft && object.isVisible(i)) {
                int j = i + boundsRectLeft;
                if (object.isVisible(j)) {
                    canvas.drawLine(object.getXyrX(i), object.getXyrY(i), object.getXyrX(j), object.getXyrY(j), textPaint);
                    if (!labels.contains(Float.valueOf(object.getRa(i))) && object.isLabelled(i) && object.getXyrY(i) > this.viewHeight / 2) {
                        canvas.save();
                        canvas.scale(scaleX, scaleY, object.getXyrX(i), object.getXyrY(i) - (0.2f * textPaint.getTextSize()));
                        float x_multiplier = 0.0f > object.getXyrX(i) - object.getXyrX(i + 1) ? -1.0f : 1.0f;
                        float y_multiplier = 0.0f > object.getXyrY(i) - object.getXyrY(i + 1) ? -1.0f : 1.0f;
                        double v = Math.acos(Math.abs(object.getXyrX(i + 1) - object.getXyrX(i)) / Math.sqrt(Math.pow(object.getXyrX(i + 1) - object.getXyrX(i), 2.0d) + Math.pow(object.getXyrY(i + 1) - object.getXyrY(i), 2.0d))) * 57.29577951308232d + -90.0d;
                        canvas.rotate(((float) v) * x_multiplier * y_multiplier, object.getXyrX(i), object.getXyrY(i));
                        // Degrees to hours: 90° gives 6.
                        canvas.drawText(Formatter.formatHours(((float) Math.round(57.295776f * object.getRa(i))) / 15.0f), object.getXyrX(i), object.getXyrY(i) - (textPaint.getTextSize() * 0.2f), textPaint);
                        canvas.restore();
                        labels.add(Float.valueOf(object.getRa(i)));
                    }
                }
            }
        }
    }

    /**
     * Screen positions are computed only for shown layers; hidden ones keep old positions but
     * aren't drawn.
     */
    void dimLabelLayer(SkyObjectBuffer object, boolean draw) {
        if (!draw) {
            return;
        }
        dataSource.saturationScript.setStarSize(0.1f);
        object.computeXyr();
    }

    /**
     * Same step for the horizontal grid.
     */
    void dimGridLayer(SkyObjectBuffer object, boolean draw) {
        if (!draw) {
            return;
        }
        dataSource.saturationScript.setStarSize(0.1f);
        object.computeXyr();
    }

    /**
     * Draws numbered markers for tracked objects, from 1 in list order; each is converted from
     * RA/Dec to horizontal for the observer on every call.
     */
    protected void drawObjectList(Canvas canvas) {
        ArrayList<CelestialObject> markedObjects = skyState.getTrackedObjects();
        Vector3 position = new Vector3();
        int number = 1;
        for (CelestialObject markedObject : markedObjects) {
            AstroMath.toHorizontal(observer, markedObject.getBaseCoordinates().getRightAscension(), markedObject.getBaseCoordinates().getDeclination(), position, dataSource.getEphemerisSource());
            projection.convertViewVector(position, projectedPoints);
            horizonRenderer.drawMarker(canvas, markedObject, projectedPoints, number, directionPaint, scaleX, scaleY);
            number++;
        }
    }

    /**
     * Driven every 16 ms by the frame runnable, but works only once per drawn frame. With the
     * clock running, elapsed wall time times timeSpeed is added: 16 ms at 100× adds 1.6 s.
     */
    void updateFrame() {
        if (!timeUpdatePending) {
            return;
        }
        timeUpdatePending = false;
        long elapsed = System.currentTimeMillis() - lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        if (skyState.isTimeRunning()) {
            observer.addToField(org.joda.time.DurationFieldType.millis(), (int) (elapsed * timeSpeed));
        }
        updateFrame3();
        // The model hears of the new time at most once per second of observer time, and gets a
        // copy.
        if (Math.abs(observer.getTimeMillis() - lastNotifiedTime) > 1000L) {
            lastNotifiedTime = observer.getTimeMillis();
            skyState.setDatePosition(observer.copy());
        }
        onRefresh();
    }

    boolean gridVisible;
    boolean trackingEnabled;
    /**
     * Lines of one named constellation: indices from getFirst up to getSecond, taken in pairs.
     */
    void drawTrackLines(Canvas canvas, String boundsRectRight, IntPairStore object, boolean line, Paint textPaint) {
        if (line) {
            int startIndex = object.getFirst(boundsRectRight);
            if (startIndex >= 0) {
                int stopIndex = object.getSecond(boundsRectRight);
                // values hold four floats per point; a segment is drawn only when both ends have a positive fourth value
                while (startIndex < stopIndex - 1) {
                    if (object.getValues()[(startIndex * 4) + 3] > 0.0f && object.getValues()[4 + (startIndex * 4) + 3] > 0.0f) {
                        float lastX = object.getX(startIndex) + (zoomFactor * object.getWeights()[startIndex]);
                        float newX = object.getX(startIndex + 1) + (zoomFactor * object.getWeights()[startIndex + 1]);
                        canvas.drawLine(lastX, object.getY(startIndex), newX, object.getY(startIndex + 1), textPaint);
                    }
                    startIndex += 2;
                }
            }
        }
    }

    /**
     * Stores the minor-planet (first) and comet (second) flags and reloads only when a flag
     * actually changes, so unrelated preference changes don't restart the loads.
     */
    protected void setBrightestFlags(boolean isFirst, boolean isSecond) {
        boolean cometsChanged = false;
        boolean minorPlanetsChanged = cometsChanged;
        if (fastRefresh != isFirst) {
            minorPlanetsChanged = true;
        }

        fastRefresh = isFirst;
        if (minorPlanetsChanged) {
            getBrightestMinorPlanets();
        }

        if (autoLoad != isSecond) {
            cometsChanged = true;
        }

        autoLoad = isSecond;
        if (cometsChanged) {
            getBrightestComets();
        }

    }

    /**
     * A failing meteor-shower transform turns the layer and its preference off, so it isn't tried
     * again each frame.
     */
    void updateMeteorShowers() {
        if (isRotating) {
            try {
                dataSource.meteorShowersArray.transformOnGpu(fadeEnabled);
            } catch (Exception e) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("preferenceShowMeteorShowers", false);
                isRotating = false;
                editor.apply();
            }
        }
    }

    ViewAnimator animator;
    float secondaryScale;
    private RadialGradient glowGradient;
    boolean showObjectInfo;
    boolean highlightSelection;
    float screenScale;
    boolean useSkyBrightness;
    boolean sunMoonTrueSize;
    boolean pendingRedraw;
    protected boolean dataInitialized;
    final LensFlare glowRenderer;
    protected HashSet<Integer> drawnCells;     // Tracks drawn cell indices to avoid duplicates
    protected boolean positionRequested;
    /**
     * Draws a constellation's name, chosen by the label mode, at its center when that point is
     * visible.
     */
    void drawConstellationText(Canvas canvas, String figure, com.sollazo.mobileobservatoryfree.celestial.ConstellationTable ct, boolean showLabels, Paint paint) {
        if (ct != null && showLabels) {
            int index = ct.getIdByName(figure);
            if (index >= 0 && ct.getField(index, constellationLabels) != null && ct.getXyr()[index * 4 + 3] > 0.0f) {
                canvas.save();
                canvas.scale(scaleX, scaleY, ct.getCenterX(index), ct.getCenterY(index));
                canvas.rotate(fovAngle, ct.getCenterX(index), ct.getCenterY(index));
                canvas.drawText(ct.getField(index, constellationLabels), ct.getCenterX(index), ct.getCenterY(index), paint);
                canvas.restore();
            }
        }
    }

    /**
     * Waits for data and names; positions follow the 60-second throttle, the screen transform runs
     * every frame.
     */
    void updateMinorPlanets() {
        if (!dataInitialized || !dataSource.minorPlanetArray.isReady() || dataSource.minorPlanetArray.getNames()[0] == null)
            return;
        dataSource.saturationScript.setSaturation(projection.getLimitSize());
        if (isLayerEnabled("MinorPlanets"))
            dataSource.minorPlanetArray.updatePositions(observer);
        dataSource.minorPlanetArray.transformOnGpu(drawStars);
    }

    /**
     * Kind 0 is the sun and 1 the moon; other event kinds are drawn as planets.
     */
    void drawLayers(Canvas canvas) {
        for (int layer : layerOrder) {
            switch (layer) {
                case 0:
                    drawSun(canvas);
                    break;
                // Draws one star's glow, variable and binary marks and label. Stars whose fourth
                // value is below 100 × baseSize², 100 here, are skipped; the same value becomes
                // the alpha of the three additive paints.
                case 1:
                    drawMoon(canvas);
                    break;
                default:
                    drawObject(canvas, layer);
                    break;
            }
        }
    }

    void drawStar(Canvas canvas, StarCatalog restructure, int index, boolean showLabels, float rotation, Paint labelPaint) {
        float[] accel = restructure.getXyr();

        if (accel[index * 4 + 3] < 100.0f * baseSize * baseSize)
            return;

        additiveFillPaint.setAlpha((int) accel[index * 4 + 3]);
        additiveStrokePaint.setAlpha((int) accel[index * 4 + 3]);
        additiveOutlinePaint.setAlpha((int) accel[index * 4 + 3]);

        float r = restructure.getXyr()[index * 4 + 2];
        float x = restructure.getXyr()[index * 4 + 0] + zoomFactor * restructure.getParallax()[index];
        float y = restructure.getXyr()[index * 4 + 1];
        boolean variabile = restructure.isVariable[index];
        boolean doubleStar = restructure.isBinary[index];
        destRect.set(x - r, y - r, x + r, y + r);

        // Glow bitmap picked by spectral type code.
        Bitmap glowBitmap = dataSource.getGlowBitmap(restructure.getSpecTypeCode()[index]);
        canvas.drawBitmap(glowBitmap, sourceRect, destRect, additiveFillPaint);

        displayState.drawFlare(variabile, canvas, x, y, r, additiveStrokePaint);
        backgroundTask.drawMarker(doubleStar, canvas, x, y, r, additiveOutlinePaint);

        // Labels are placed on a 50 px grid, at most one per cell
        int cell = (int) (x / 50.0f) + indexOffset * (int) (y / 50.0f);

        // With indexOffset 22 (1080 px wide), a star at (120, 260) takes cell 2 + 22 × 5 = 112.
        // The first labelled star in a cell wins; later ones in the same cell get their label
        // hidden, so catalogue order decides.
        if (showLabels && labelsEnabled && !restructure.getSelected()[index] && restructure.drawLabel[index]) {
            if (!drawnCells.contains(cell)) {
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                LabelDrawer.drawLabelText(canvas, x + r / 2,
                        y, r, restructure.getName()[index], dragDistance, labelPaint, labelScale2);
                canvas.restore();
                drawnCells.add(cell);
            } else {
                restructure.hideLabel(index);
            }
        }
    }

	/**
	 * Draws the main stars while the stars preference is on, labels following both label switches;
	 * labelPaint's alpha is reset from the slider, replacing the value from updateAlphas.
	 */
	void drawStarLabels(Canvas canvas, StarCatalog sinchron) {
        if (!fullReload)
            return;

        int alpha = (int) PreferenceSlider.LabelsAlpha.getValue(preferences);
        labelPaint.setAlpha(alpha);

        for (int i = 0; i < sinchron.getCapacity(); i++) {
            drawStar(canvas, sinchron, i, labelsEnabled && showLabels, fovAngle, labelPaint);
        }
    }

    /** Moves the sky view to {@code newpos}, animated when {@code smooth} is set. */
	@Override
	public void onSelected(final com.sollazo.mobileobservatoryfree.celestial.Vector3 newpos, boolean smooth) {
        // Set even when the move is refused below.
        positionRequested = true;

        // Ignored while an animation runs; otherwise the model stops first. The end and the cancel
        // of the animation both place the view exactly on the target.
        if (skyState.isAnimating()) {
            return;
        }

        skyState.stop(false, true);

        if (!smooth) {
            skyState.moveTo(newpos);
        } else {
            animator = new ViewAnimator(skyState) {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    isDirty = false;
                    skyState.moveTo(newpos);
                    skyState.finish();
                }

                @Override
                public void onAnimationCancel() {
                    isDirty = false;
                    skyState.moveTo(newpos);
                    skyState.finish();
                }

                @Override
                public void onAnimationRepeat() {
                    isDirty = true;
                }

            };
            animator.start(newpos);
        }

    }

    /**
     * Draws the sun, its corona when almost covered, its flare and its label.
     */
    void drawSun(Canvas canvas) {
        final com.sollazo.mobileobservatoryfree.celestial.SunCalculator mapToSky = dataSource.solarSystemArray.getSunObject();
        mapToSky.setCalculating(false);
        final int index = mapToSky.getEventKind();

        angles[index] = (float) (Math.toRadians(mapToSky.getAngularDiameter() / 3600.0));

        // Pixel diameter from the sun's angular diameter and its projected scale, at least
        // baseFactor × density unless true size.
        bodyRadius = sunMoonTrueSize ? angles[index] * meridianX :
                Math.max(baseFactor * density, angles[index] * meridianX);

        final float posXSun = dataSource.solarSystemArray.getXyrX(0);
        final float posYSun = dataSource.solarSystemArray.getXyrY(0);
        mapToSky.getCatalogEntry().setPosition(posXSun, posYSun);

        // Not visible: glow factor 0 and flare hidden.
        if (!dataSource.solarSystemArray.isVisible(0)) {
            alphaValues[0] = 0;
            glowRenderer.hide();
            return;
        }
        alphaValues[0] = 1;
        float radius = bodyRadius / 2;

        dataSource.solarSystemArray.setAngularRadius(0, radius);

        // Without a bitmap a white disc is drawn, darkening to 98% and 95% near the edge.
        if (sunBitmap == null) {
            // Use baseline whiteness for the fallback gradient.
            glowRed = (short) Color.red(Color.WHITE);
            glowGreen = (short) Color.green(Color.WHITE);
            glowBlue = (short) Color.blue(Color.WHITE);

            glowGradient = new RadialGradient(
                    posXSun, posYSun, radius,
                    new int[]{
                            Color.argb(255, glowRed, glowGreen, glowBlue),
                            Color.argb(255, glowRed, glowGreen, glowBlue),
                            Color.argb(255, (int) (glowRed * .98), (int) (glowGreen * .98), (int) (glowBlue * .98)),
                            Color.argb(255, (int) (glowRed * .95), (int) (glowGreen * .95), (int) (glowBlue * .95))
                    },
                    new float[]{
                            0,
                            0.7f,
                            0.9f,
                            1f
                    },
                    Shader.TileMode.CLAMP
            );
            gradientPaint.setShader(glowGradient);
            canvas.drawCircle(posXSun, posYSun, radius, gradientPaint);
        } else {
            // Above the threshold, realistic mode scales the brightness by √(range × 10): range 10
            // gives 10.
            if (dataSource.solarSystemArray.getAlt(0) > brightnessThreshold) {
                float flashScale = fastMode ? (float) Math.sqrt(projection.getEffectiveRange() * 10.0) : 1f;
                colorMatrix.setScale(flashScale, flashScale, flashScale, 1);
                gradientPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }

            float fullRotation = com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry.computeScreenAngle(
                    dataSource.solarSystemArray.getRa(0), dataSource.solarSystemArray.getDec(0),
                    (float) mapToSky.getPositionAngle() - (float) Math.PI / 2, baseAngle, observer, projection, sunPosition, moonPosition, dataSource
            );
            float screenRotation = com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry.screenRotation(
                    dataSource.solarSystemArray.getAz(0), dataSource.solarSystemArray.getAlt(0),
                    projection, sunPosition, moonPosition);
            dataSource.getEphemerisSource().evaluateInto(dataSource.solarSystemArray.getRa(0), dataSource.solarSystemArray.getDec(0), baseAngle, observer.getSinLatitude(), observer.getCosLatitude(), offsetPoint);

            com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper.drawMirroredBitmap(
                    canvas,
                    sunBitmap, posXSun, posYSun,
                    sunDiameter / 2,
                    sunDiameter / 2,
                    fullRotation,
                    screenRotation,
                    bodyRadius / sunDiameter,
                    offsetPoint.x * bodyRadius / sunDiameter,
                    offsetPoint.y * bodyRadius / sunDiameter,
                    gradientPaint);

            // The corona fades in between 0.99 and about 0.9999 fade progress: at 0.995 the amount
            // is 0.505.
            if (projection.getFadeProgress() > 0.99) {
                float rawSize = dataSource.coronaBitmap.getWidth();
                float fadeAmount = (float) Math.min(1, (projection.getFadeProgress() - 0.99) / 0.0099);
                float flashScale = fastMode ? (float) (fadeAmount * Math.sqrt(projection.getEffectiveRange() / 100.0)) : 1f;
                colorMatrix.setScale(flashScale, flashScale, flashScale, 1);
                gradientPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper.drawMirroredBitmap(
                        canvas,
                        dataSource.coronaBitmap, posXSun, posYSun,
                        rawSize / 2,
                        rawSize / 2,
                        fullRotation,
                        screenRotation,
                        bodyRadius / sunDiameter,
                        offsetPoint.x * bodyRadius / sunDiameter,
                        offsetPoint.y * bodyRadius / sunDiameter,
                        gradientPaint
                );
            }
        }

        glowRenderer.setSuppressed(!refractionFlag || !showAtmosphere);
        if (projection.isFadeComplete()) {
            glowRenderer.hide();
        } else {
            // fadeProgress rises from 0 at 0.945 to 1 at 0.995, and the flare factor is 1 − p²:
            // 0.97 gives p = 0.5 and factor 0.75.
            double fadeProgress = Math.max(0, Math.min(0.05, projection.getFadeProgress() - 0.945)) * 20;
            double glowFactor = 1 - fadeProgress * fadeProgress;
            double az = dataSource.solarSystemArray.getAz(0);
            double alt = dataSource.solarSystemArray.getAlt(0);
            if (showAtmosphere) {
                Vector3 sunRgb = colorCalculator.computeSkyColorAt(
                        dataSource.solarSystemArray.getAlt(0), colorCalculator.getExposure());
                glowRenderer.setPosition(az, alt, posXSun, posYSun, radius * baseSize,
                        com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColorInt(sunRgb, projection.getEffectiveRange()),
                        sunRgb.length() * glowFactor,
                        projection.getEffectiveRange(),
                        projector.getVisibility(az, alt));
            } else {
                double intensity = colorCalculator.getExposure();
                Vector3 intensityRgb = new Vector3(intensity, intensity, intensity);
                float brightness = useSkyBrightness ?
                        projector.getVisibility(az, alt) : 1F;
                glowRenderer.setPosition(1, 1, posXSun, posYSun, radius * baseSize,
                        com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColorInt(intensityRgb, 5000.0),
                        intensityRgb.length() * glowFactor,
                        clampFloat(4.0f / skyState.getZoom(), 1f, 200f),
                        brightness);
            }
        }

        // A sun label only without atmosphere and while the sun isn't selected.
        if (showLabels && !isLoaded
                && !dataSource.solarSystemArray.getSelected()[index]) {

            canvas.save();
            canvas.scale(scaleX, scaleY, posXSun, posYSun);
            LabelDrawer.drawNameLabel(canvas, posXSun, posYSun,
                    bodyRadius / 2, mapToSky.getName(context), fovAngle, planetPaint);
            canvas.restore();

        }
    }

    /**
     * On a selection: dismisses the finder dialog, shows a one-time tip, resolves the selection in
     * the buffers and stops the tap-search timer; when the selection is cleared the timer
     * restarts.
     */
    @Override
    public void onBodySelected(com.sollazo.mobileobservatoryfree.celestial.CelestialObject body) {
        isScrolling = false;
        if (skyState.getSelectedObject() != null) {
            skyRenderer.dismissDialog();
            TipOfTheDayDialogFragment f = TipOfTheDayDialogFragment.newInstance(com.sollazo.mobileobservatoryfree.R.string.NewMethodSelectingObject, com.sollazo.mobileobservatoryfree.R.string.NewMethodSelectingObjectHelp, "NEW_METHOD_OBJECT_SELECTED");
            f.showIfEnabled(((AppCompatActivity) context).getSupportFragmentManager(), "NEW_METHOD_OBJECT_SELECTED", context, "NEW_METHOD_OBJECT_SELECTED");
        }

        try {
            updateSelectedObject(skyState.getSelectedObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (skyState.getSelectedObject() != null) {
            cancelTimer();
        } else {
            finishGesture();
        }
    }

    protected void onReset() {
    }

    // Display
    final BrightnessLayer gridRenderer;

    // Image management
    private MilkyWayOption currentSkyBackground;

	protected LandscapeOption currentLandscape;
    float viewAngle;
    final float maxZoom;
    boolean flagI2;
    boolean flagH1;
    protected boolean flagJ2;
    protected boolean flagJ3;
	/**
	 * Loads the landscape texture for the chosen option, only when it differs from the current
	 * one. Each option sets its image with its own mesh parameters and horizon offset; file-based
	 * images use loadTextureBitmap, bundled ones resources.
	 */
	void setLandscape(LandscapeOption landscape) {
		if(projector == null || currentLandscape == null || !currentLandscape.equals(landscape)) {
			currentLandscape = landscape;

			projector.setRenderScript(dataSource.renderScript, dataSource.saturationScript);

			try {
				switch (landscape) {
				case LandscapeFreiburg:
					dataSource.getStarLookupList().loadTextureBitmap(context, "freiburg_schlossbergturm.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 468,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeCaussols:
					dataSource.getStarLookupList().loadTextureBitmap(context, "caussols_observatory_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 385,
							1f, (float) Math.PI, dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeDreiSchwestern:
					dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.dreischwestern_s);
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 476,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeBlack:
					dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.landscape_black);
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 32,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeAugumented:
					dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.landscape_horizon);
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 32,
							1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeLueneburg:
					dataSource.getStarLookupList().loadTextureBitmap(context, "lueneburg_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 324,
							1f, (float) -(Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeTuetsberg:
					dataSource.getStarLookupList().loadTextureBitmap(context, "tuetsberg_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 454,
							1f, 0f, dataSource.renderScript, dataSource.saturationScript);
					break;
				case LandscapeSeppensen:
					dataSource.getStarLookupList().loadTextureBitmap(context, "seppensen_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 397,
							1f, 0f, dataSource.renderScript, dataSource.saturationScript);
					break;
                case LandscapeAltenwalderHeide:
                    dataSource.getStarLookupList().loadTextureBitmap(context, "altenwalderheide_s.png");
                    projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 424,
                            1f, 0f, dataSource.renderScript, dataSource.saturationScript);
                    break;
				case LandscapeConcordia:
					dataSource.getStarLookupList().loadTextureBitmap(context, "concordia_s.png");
					projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 469,
							1f, 0f, dataSource.renderScript, dataSource.saturationScript);
					break;
				}
			} catch (Exception ex) {
				// Any failure while loading shows a tip and falls back to the bundled landscape.
				TipOfTheDayDialogFragment.newInstance(R.string.LandscapesUpdated, R.string.LandscapesUpdatedHelp,
						"LANDSCAPES_UPDATED")
						.showIfEnabled(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(),
								"LANDSCAPES_UPDATED", context, "LANDSCAPES_UPDATED");
				// fall back to the bundled landscape
				currentLandscape = LandscapeOption.LandscapeDreiSchwestern;
				dataSource.getStarLookupList().loadResourceBitmap(context, R.drawable.dreischwestern_s);
				projector.setTexture(dataSource.getStarLookupList().getBitmap(), 32, 16, 476,
						1f, (float) (Math.PI / 2.0), dataSource.renderScript, dataSource.saturationScript);
			}

			// The sky dome takes the new landscape's mask.
			planetRenderer.updateLandscapeMask(projector);
		}
	}

	/**
	 * Reloads planets only when the data source reports a date change, replacing any running load.
	 */
	void getBrightestComets() {
		if(dataSource != null && dataSource.updateDateIfChanged(context, observer)) {
			if(planetLoadTask != null) {
				planetLoadTask.cancel(true);
			}
			planetLoadTask = new PlanetLoadTask();
			planetLoadTask.execute();
		}
	}

	/**
	 * Reloads top objects when flagJ2 is set, replacing any running load.
	 */
	void getBrightestMinorPlanets() {
		if(dataSource != null && flagJ2) {
			if(topObjectLoadTask != null) {
				topObjectLoadTask.cancel(true);
			}
			topObjectLoadTask = new TopObjectLoadTask();
			topObjectLoadTask.execute();
		}
	}

    public float getCanvasHeight() {
        return viewHeight;
    }

    public CelestialObjectPopup getCelestialObjectPopupWindow() {
        return astroEngine;
    }

    public float getCurrentPixelScale() {
        return pixelScale;
    }

    // the pixel scale holds once the view has been measured (onSizeChanged)
    @Override
    public boolean isReady() {
        return viewWidth > 0 && viewHeight > 0;
    }

    public DatePosition getDatePosition() {
        return observer;
    }

    public float getDiameterPixelsMoonSunStandard() {
        return baseFactor;
    }

    public float getDisplayDensity() {
        return density;
    }

    public float getDrawAltitude() {
        return brightnessThreshold;
    }

	/**
	 * Measures the horizontal field of view through the screen center: the angles from the left
	 * edge to the center and from the center to the right edge are added, which also holds for
	 * curved projections. For 1080 × 2340 px, 60° horizontal gives 130° vertical.
	 */
	public float[] getFOV() {
        projection.convertToSky(0, viewHeight / 2, azimuthPoint);
        projection.convertToSky(viewWidth / 2, viewHeight / 2, altitudePoint);
        projection.convertToSky(viewWidth, viewHeight / 2, projectedPoint);
        final float angle2 = (float) (SphericalGeometry.greatCircleAngle(azimuthPoint[0],
                azimuthPoint[1], altitudePoint[0], altitudePoint[1])
                + SphericalGeometry.greatCircleAngle(projectedPoint[0],
                projectedPoint[1], altitudePoint[0], altitudePoint[1]));

        // Diagonal over width: √(2.167² + 1) ≈ 2.39 for 1080 × 2340; the text scale is the
        // horizontal angle times it.
        aspectFactor = (float) Math.sqrt(Math.pow(viewHeight / (float)viewWidth, 2) + 1);
        float scale = angle2 * aspectFactor;

        projection.setTextScale(scale);
		fovScale[0] = angle2 * 57.295776f;
		fovScale[1] = viewHeight * 57.295776f * angle2 / (float) viewWidth;
		projection.setPosition(fovScale);
        return fovScale;
    }

    public Paint getMoonPaint() {
        return bitmapPaint2;
    }

    public Vector3 getRADecCenterFOV() {
        return AstroMath.getRADecCenter(observer, baseAngle, skyState.getViewDirection());
    }

    public float getRotationAngleDeg() {
        return fovAngle;
    }

    public ObjectPathOverlay getSkyPathDrawer() {
        return controller;
    }

    public Paint getStarPaint() {
        return additiveFillPaint;
    }

    public Paint getSunPaint() {
        return gradientPaint;
    }

    /**
     * A new field of view from the model is stored as minZoom and given to the projection.
     */
    @Override
    public void onValueChanged(float fieldOfView, boolean score) {
        minZoom = fieldOfView;
        flagJ3 = true;
        projection.setViewAngle(fieldOfView);
    }

    /**
     * max is applied last, so when min exceeds max the result is max.
     */
    float clampFloat(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

	/**
	 * Loads the chosen Milky Way image into the background mesh, unless it is already loaded; each
	 * image has its own orientation values.
	 */
	void applySkyBackground(MilkyWayOption colorCalculator) {
		if(gridRenderer != null && currentSkyBackground != null && currentSkyBackground.equals(colorCalculator)) {
			return;
		}
        currentSkyBackground = colorCalculator;
        switch (colorCalculator) {
		case MilkyWayIRWise:
            dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "milky_way_wise.png");
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(0, 0, 0, 0);
			break;
		case MilkyWayNearIR:
            dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "allsky_2mass_s.png");
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(0, 0, 0, 0);
			break;
        case MilkyWayOptical:
            dataSource.getDeepSkyLookupList().loadResourceBitmap(context, R.drawable.map_eso_milkyway_6s);
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
            break;
        case MilkyWayOpticalExtremeHiRes:
            dataSource.getDeepSkyLookupList().loadResourceBitmap(context, R.drawable.milkyway_visible_huge3);
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
            break;
        case MilkyWayHAlpha:
            dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "milky_way_halpha_s.png");
            gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0,
                    1f, 0f, dataSource.renderScript, dataSource.saturationScript);
            gridRenderer.setOrientation(0.03490658503988659, 6.736970912698112, 0.3141592653589793, -0.03316125578789226);
            break;
		case CosmicBackground:
			dataSource.getDeepSkyLookupList().loadTextureBitmap(context, "microwave_background_planck_s.jpg");
			gridRenderer.setTexture(dataSource.getDeepSkyLookupList().getBitmap(), 32, 16, 0, 1f, 0f, dataSource.renderScript, dataSource.saturationScript);
			gridRenderer.setOrientation(0, 0, 0, 0);
			break;
		}
	}

	/**
	 * Moves time by a slider drag. hours = sensitivity × maxZoom, 2.5 per shorter screen side: 400
	 * px on a 1000 px side gives 1.0. Modes 1 to 4 round to whole steps (mode 1 gives 10, mode 2
	 * 70) and return null when that is 0, e.g. 30 px. Modes 0 and 5 scale smoothly with
	 * √timeScale.
	 */
	@Override
    public DatePosition onTimeSliderMove(float sensitivity, int sliderMode, float timeScale) {
        updateTimestamp();
		float hours = sensitivity * maxZoom;
		// modes not listed here move by the scaled slider value unchanged
		switch (sliderMode) {
		case 0:
			hours = (float) (hours * (Math.sqrt(timeScale) * 0.01f * 0.3f));
			break;
		case 1:
			hours = (int) (hours * 10F);
			if (hours == 0) return null;
			break;
		case 2:
			hours = (int) (hours * 70F);
			if (hours == 0) return null;
			break;
		case 3:
			hours = (int) (hours * 300F);
			if (hours == 0) return null;
			break;
		case 4:
			hours = (int) (hours * 10F);
			if (hours == 0) return null;
			hours *= 0.9972696f;
			break;
		case 5:
			hours = (float) (hours * (Math.sqrt(timeScale) * 0.0001f * 0.3f));
			break;
		}
		// After moving the observer, the sky is recomputed, published to the model and drawn; the
		// moved observer is returned.
		observer.addHours(hours);
        prepareRender();
		updateFrame3();

		skyState.setOriginFrom(dataSource.solarSystemArray);
		skyState.setDatePosition(context, observer);

        projection.refresh();

        if (overlay != null) {
            overlay.setObserver(context, observer, dataSource.solarSystemArray.getAzimuth(0), dataSource.solarSystemArray.getAltitude(0));
        }

        onRefresh();

        return observer;
    }

    int clampInt(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    void stepClock() {
        clockControl.resumeCurrent();
    }

    /**
     * A chosen date and place is handled like a date-position change.
     */
    @Override
    public void onObjectChosen(DatePosition target) {
        onObjectToggled(target, false);
    }

    @Override
    public void onFlagChanged(boolean isLocked) {

    }

    // the selected object is locked: the view follows it while the flag is set (read as isScrolling)
    @Override
    public void onFlagUpdated(boolean locked) {
        isScrolling = locked;
    }

	/**
	 * Turns off touch handling: onTouchEvent then returns false for every event.
	 */
	public void resetRedrawFlag() {
		touchEnabled = false;
	}

	@Override
	public void onOrientationChanged(float azimuth, float altitude, float focal,
			float rotation) {
	}

    public void clearRenderState()
    {
        skyRenderer.dismissDialog();
    }

	/**
	 * Showing the time bar shows a tip once, stops the frame loop and stops the clock.
	 */
	@Override
    public void onTimeChangeBarShown() {
		TipOfTheDayDialogFragment.newInstance(R.string.TimeChangeBar, R.string.TimeChangeBarHelp,
				"TimeChangeBarHelp2")
				.showIfEnabled(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(),
						"TimeChangeBarHelp2", context, "TimeChangeBarHelp2");

		pauseRendering();
		skyState.setTimeRunning(false);
	}

	/**
	 * Labels altitudes along the vertical center line: each pixel row's altitude is read and a
	 * label drawn where its tick value changes. The step, 40 / (2 + zoom^1.5) kept between 1 and
	 * 10, is snapped to 1, 2, 5 or 10: zoom 1 gives 10, zoom 4 gives 4, snapped to 2.
	 */
	void drawGridLabels(Canvas canvas2) {
        float labelStep;
        int tickValue;
        int previousTick = -999;
        for (int yCoord = 0; yCoord < viewHeight; yCoord++) {
            labelStep = Math.max(
                    1,
                    Math.min(10, (int) (float) (40 / (2d + Math.pow(
                            skyState.getZoomLevel(), 1.5)))));
            if (labelStep > 5 && labelStep < 10) {
                labelStep = 5;
            } else if (labelStep > 2 && labelStep < 5) {
                labelStep = 2;
            }
            float z = projection.getAltitudeAt(viewWidth / 2, yCoord) * 57.29578f;
            if (labelStep > 1) {
                tickValue = (int) (Math.floor(z / labelStep) % labelStep);
            } else {
                tickValue = (int) (z / labelStep);
            }
            if (previousTick > -999 && previousTick != tickValue) {
                // Altitude 0 is not labelled.
                if (Math.round(z) != 0) {
                    aquaPaint.setTextAlign(Paint.Align.CENTER);
					canvas2.save();
					canvas2.scale(scaleX, scaleY, (viewWidth / 2 + 10), yCoord + aquaPaint.getTextSize()/2);
                    canvas2.drawText(Formatter.formatNumber(Math.round(z), 0), (viewWidth / 2 + 10),
                            yCoord + aquaPaint.getTextSize() / 2, aquaPaint);
					canvas2.restore();
				}
			}
			previousTick = tickValue;
		}
	}

    private static final int INITIAL_STAR_FETCH_SIZE = 5;
    private static final int TARGET_STAR_FETCH_LIMIT = 20;
    private static final int FAST_STAR_FETCH_LIMIT = 1000;
    InfoBar infoBar;
    float labelTextScale;
    private Runnable updateRunnable;
    float lastTouchX;
    float lastTouchY;
    float pinchStartZoom;
    boolean redrawRequested;
    boolean layoutDone;
    boolean showFps;
    boolean showStars;
    float labelTextSize;
    float minSelectionAltitude;
    boolean applyVisibility;
    final PointF pinchCenter;
    int touchMode;
    protected boolean saveViewState;
    private boolean isLiveTime;
    boolean calculationRunning;
    protected boolean satellitesEnabled;
    boolean frameDrawn;
    boolean objectLocked;
    float savedZoom;
    float savedAzimuth;
    float savedAltitude;
    protected int edgeMargin;
    protected boolean autoScroll;
    protected boolean timeChanged;
    private double sunVisibility;
    private double moonVisibility;
    boolean selectionDisabled;
    /**
     * False after resetRedrawFlag; the view then ignores touches.
     */
    boolean touchEnabled;
    /**
     * Turn per dragged pixel at zoom 1, set in the constructor from the shorter screen side.
     */
    final float rotationScale;
    float zoomScale = 1.0F;
    boolean gestureMoved;
    protected final Rect visibleRect;
    /**
     * Midpoint of the first two pointers in unmirrored view coordinates; does nothing with fewer
     * than two.
     */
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

    /**
     * Draws the markers for the data source's objects.
     */
    void drawSky(Canvas canvas) {
        horizonRenderer.draw(canvas, projection, dataSource.getObjects(), observer);
    }

    /**
     * Resets the model, locks the object and applies the lock to the view.
     */
    public void resetView() {
        skyState.reset();
        skyState.setObjectLocked(true, false);
        onFlagUpdated(skyState.isObjectLocked());
    }

    /**
     * Draws one satellite: glow radius and label size come from its radius, at least 2 px; an
     * unselected one with a fourth value below 1 is skipped. The glow alpha is at least 100.
     */
    void drawLabel(Canvas canvas, int obsIdx, boolean drawSignOffset, boolean drawCoordinates, float labelScale, Paint paint, boolean drawGlow) {
        if (satellitesEnabled && dataSource.artificialSatelliteArray.isReady()) {
            if (!dataSource.artificialSatelliteArray.getSelected()[obsIdx] && dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 3] < 1.0F) {
                return;
            }

            labelScale = Math.max(2.0f, dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 2]);

            if (drawCoordinates && !dataSource.artificialSatelliteArray.getSelected()[obsIdx] && dataSource.artificialSatelliteArray.getName()[obsIdx] != null) {
                canvas.save();
                canvas.scale(scaleX, scaleY,
                        dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4], dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 1]);
                LabelDrawer.drawLabel(canvas, labelScale / 2.0F + dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4], dataSource.artificialSatelliteArray.getXyr()[obsIdx * 4 + 1], labelScale, dataSource.artificialSatelliteArray.getName()[obsIdx], 0.0F, paint, labelTextScale);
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

    /**
     * Recomputes everything that depends on time: sidereal angle, solar-system positions and
     * order, body images, and the sun and moon lighting of sky and clouds. Called by updateFrame,
     * the time slider and onObjectToggled.
     */
    void updateFrame3() {
        prepareRender();
        this.skyState.setOriginFrom(this.dataSource.solarSystemArray);
        this.projection.refresh();
        this.setUpdateCelestialObjectManager(true);
        this.dataSource.solarSystemArray.updatePositions(this.observer);
        sortByDistance();
        // timeChanged forces fixed-size renders once and is then cleared.
        this.renderLayerBitmap(this.observer, 0.3F, false, this.timeChanged);
        this.renderBodyBitmaps(this.observer, false, this.timeChanged);
        this.timeChanged = false;

        dataSource.solarSystemArray.updateAzAltMagWithNoRef(fadeEnabled, (float) observer.getSinLatitude(), (float) observer.getCosLatitude(), (float) AstroMath.getLocalSiderealTime(observer));
        double ra0 = dataSource.solarSystemArray.getRa(0);
        double dec0 = dataSource.solarSystemArray.getDec(0);
        double ra1 = dataSource.solarSystemArray.getRa(1);
        double dec1 = dataSource.solarSystemArray.getDec(1);

        double azi0 = dataSource.solarSystemArray.getAzimuth(0);
        double alt0 = dataSource.solarSystemArray.getAltitude(0);
        double azi1 = dataSource.solarSystemArray.getAzimuth(1);
        double alt1 = dataSource.solarSystemArray.getAltitude(1);

        // Sun intensity from the disc overlap, moon brightness from the shadow.
        double angle0 = computeSkyAngle();
        double angle1 = computeTimeScale();

        double altScale;
        // With a landscape, sun and moon are dimmed by its visibility at their positions; without
        // it the moon gets 1 and the sun keeps its last value.
        if (showLandscape) {
            this.sunVisibility = this.projector.getVisibility(azi0, alt0);
            altScale = projector.getVisibility(azi1, alt1);
        } else {
            altScale = 1.0;
        }

        this.moonVisibility = altScale;

        colorCalculator.setLightPosition(azi0, alt0, angle0, sunVisibility);
        colorCalculator.setMoonPosition(azi1, alt1, angle1, moonVisibility);

        // isReady here is the field holding the clouds preference.
        if (isReady) {
            cloudTexture.setLightPosition(azi0, alt0, angle0, sunVisibility);
            cloudTexture.setMoonPosition(azi1, alt1, angle1, moonVisibility);
            cloudLayer.updateColors();
        }

        // The sky gradient upload is throttled to every 10 s of observer time.
        if (isLayerEnabled("SkyColor")) {
            planetRenderer.uploadColorGradient();
        }

        SkyColors col = colorCalculator.getColors();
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
            overlay.drawOverlay(canvas);

        if (showFps) {
            canvas.drawText(Integer.toString(frameRate) + "fps", viewWidth / 2, 20.0F, fillPaint);
            double exposure = projection.getEffectiveRange() / 400.0D;
            String exposureText = exposure > 0.5D
                    ? Formatter.formatValue(exposure, 1, "s")
                    : "1/" + Integer.toString((int) (1.0D / exposure)) + "s";
            canvas.drawText(exposureText, viewWidth / 2, fillPaint.getTextSize() + 20.0F, fillPaint);
        }
        // Lets the next updateFrame advance time.
        timeUpdatePending = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && skyState.isAnimating()) {
            skyState.stopAnimation();
            return true;
        } else
            return false;
    }

    /**
     * Reads the bundle made by onSaveInstanceState, where "default" carries the parent's state.
     * The saved zoom and center are applied later in resume.
     */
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

    /**
     * Saves the parent's state, popup state, live-time and lock flags and, with saveViewState, the
     * zoom, center and observer.
     */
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

    /**
     * Sets sizes and projection for the new view size. Cardboard draws each eye at 49% of the
     * width. indexOffset is width / 50 + 1: 22 for 1080 px. baseRadius is 0.45 × the longer side:
     * 1053 for 2340.
     */
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        float longSide;
        super.onSizeChanged(w, h, oldW, oldH);

        viewWidth = w;
        if (cardboard)
            viewWidth = (int) (w * 0.49F);
        viewHeight = h;
        edgeMargin = (int) (viewWidth / 50.0F);
        indexOffset = viewWidth / 50 + 1;
        Math.min(h, viewWidth);
        longSide = Math.max(viewHeight, viewWidth);

        aspectFactor = (float) Math.sqrt(Math.pow((float) h / viewWidth, 2.0D) + 1.0D);
        centerY = viewHeight / 2.0F;
        centerX = viewWidth / 2.0F;

        horizonRenderer.setSize(viewWidth, viewHeight);

        projection.setScreenSize(viewWidth, viewHeight);
        hudRenderer.setCenter(centerX, centerY);
        baseRadius = longSide * 0.45F;

        skyRenderer.setCenter(viewWidth, viewHeight);

        center.set(centerX, centerY);

        glowRenderer.setSize(context, viewWidth, viewHeight, centerX, centerY);
        moonHalo.setSize(context, viewWidth, viewHeight, centerX, centerY);
        getLocalVisibleRect(visibleRect);
        projection.setProjection(skyState.getCenter(), center, baseRadius * zoomScale * skyState.getZoom());
        skyState.setFieldOfView(getFOV());
        this.pixelScale = this.projection.getProjectedScale();
        this.eclipticY = this.projection.getScreenDistance(this.dataSource.solarSystemArray.getAzimuth(1), this.dataSource.solarSystemArray.getAltitude(1));
        this.meridianX = this.projection.getScreenDistance(this.dataSource.solarSystemArray.getAzimuth(0), this.dataSource.solarSystemArray.getAltitude(0));
        // the frame is projected again for the measured size
        onRefresh();
    }

    /**
     * Handles touches in unmirrored coordinates: a drag turns the view, two fingers zoom, a short
     * tap selects an object. Returns false only while touch is disabled.
     */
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
            // A tap that moved less than the tracker threshold and isn't a double tap: with an
            // object selected, a message asks to deselect first; with none selected and the view
            // unlocked, the finder is filled and searched at the touch point when its altitude is
            // at least minSelectionAltitude.
            case MotionEvent.ACTION_UP:
                float altitude = projection.getAltitudeAt(touchX, touchY);
                if (!locationHolder.isDoubleTap() && locationHolder.isBelowThreshold() && (!selectionDisabled) && (skyState.getSelectedObject() != null)) {
                    Snackbar snackBarView = Snackbar.make(this, context.getString(R.string.UnselectObjectFirst), Snackbar.LENGTH_LONG);
                    snackBarView.setBackgroundTint(getResources().getColor(R.color.colorPrimary));
                    TextView textView = snackBarView.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(10);
                    snackBarView.show();
                }

                // Attempt to select a celestial object
                if (!locationHolder.isDoubleTap()
                        && locationHolder.isBelowThreshold()
                        && !objectLocked
                        && !selectionDisabled
                        && skyState.getSelectedObject() == null) {
                    if (altitude >= minSelectionAltitude) {
                        cancelTimer();
                        updateCalculations();
                        skyRenderer.search(touchX, touchY, pixelScale, false, false);
                        finishGesture();
                    } else if (skyState.getSelectedObject() != null)
                        skyState.selectObject(null, null);
                    touchMode = 0;
                }
                locationHolder.reset();
                if ((!skyState.isAnimating()) && gestureMoved) {
                    gestureMoved = false;
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    touchMode = 0;
                }
                // A finger lift also replaces the throttles, so every layer updates on the next
                // frame.
                hideHint();
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch start records span, zoom and center; the center only when the fingers are
                // over 10 px apart.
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

            // Hides the bars and starts the tap tracker.
            case MotionEvent.ACTION_DOWN:
                if (infoBar != null)
                    infoBar.hide();
                if (infoPanel != null)
                    infoPanel.collapse();

                locationHolder.start(eventX, eventY);
                touchX = eventX;
                touchY = eventY;
                touchMode = 1;

                float[] point = new float[2];
                projection.convertFromScreen(0.0F, 1.5707964F, point);
                // Sign and strength of horizontal turning: the sign flips when the zenith is drawn
                // below the touch, and the strength is 1 / (π/2 − |altitude|), about 1.91 at 60°.
                // Within 0.001 rad of the zenith the altitude is replaced by 0.001, giving about
                // 0.64.
                int sign = 1;
                if (point[1] > touchY)
                    sign = -1;

                float absAltitude = Math.abs(projection.getAltitudeAt(touchX, touchY));
                if (1.5707964F - absAltitude < 0.001D)
                    absAltitude = 0.001F;
                dragSensitivity = sign / (1.5707964F - absAltitude);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!locationHolder.isTracking())
                    return true;
                if (touchMode == 0)
                    return true;
                if (touchMode == 1 && objectLocked)
                    return true;
                // Pinch zoom follows the span ratio: from 200 to 300 px at zoom 2 gives 3.
                if (touchMode == 2) {
                    float span = getPinchSpacing(event);
                    if (span > 10.0F) {
                        float zoom = (float) (pinchStartZoom * Math.pow(span / pinchStartSpan, 1.0D));
                        locationHolder.addMovement(eventX - lastTouchX, eventY - lastTouchY);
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
                    locationHolder.addMovement(dragDeltaX, dragDeltaY);
                    // Turning starts only past the tracker threshold, scaled by rotationScale and
                    // divided by the zoom.
                    if (touchMode == 1 && !locationHolder.isBelowThreshold()) {
                        gestureMoved = true;
                        autoScroll = false;
                        skyState.rotate(-dragSensitivity * dragDeltaX * rotationScale / skyState.getZoom(), dragDeltaY * rotationScale / skyState.getZoom(), 0.0D);
                    }
                }
                break;
            default:
                return true;
        }
        // DOWN and MOVE events end here and store the point for the next delta.
        lastTouchX = touchX;
        lastTouchY = touchY;
        return true;
    }

    /**
     * Draws every satellite when shown, enabled, loaded and available for the observer; glows only
     * for unselected ones.
     */
    void drawLabels(Canvas canvas) {
        if (!showSatellites) return;
        if (satellitesEnabled && dataSource.artificialSatelliteArray.isReady()) {
            if (!FeatureAccess.isAvailable(context, observer)) return;
            for (int i = 0; i < dataSource.artificialSatelliteArray.getCapacity(); i++)
                drawLabel(canvas, i, true, showLabels, fovAngle, labelPaint, !dataSource.artificialSatelliteArray.getSelected()[i]);
        }
    }

    /**
     * Undoes resume and resumeRendering: listeners, loops, tasks, sound, sensors, preference
     * listener and popup.
     */
    public void release() {
        skyState.isAnimating();
        unregisterAllListeners();
        pauseRendering();
        cancelTimer();
        clearPendingTasks();
        skyRenderer.cancelSearchTask();
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (clockControl != null) {
            clockControl.clearCurrent();
        }
        toolsHelper.stop();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (astroEngine != null) {
            astroEngine.dismissPopup();
            astroEngine.clearListeners();
            astroEngine.onStop();
        }
    }

    /**
     * Draws a line layer such as the ecliptic or horizon, with one label at the first visible
     * labelled segment that leaves room for the text, estimated as text size × character count.
     */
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

    float ephemerisFactor;
    protected Renderer onResumeAction;
    boolean showGalacticPlane;
    boolean showDeepSkyLabels;
    boolean showVariableStars;
    boolean elevationFromLocation;
    boolean alwaysShowFaintDeepSky;
    float observerElevation;
    /**
     * Horizon cutoff in degrees, −5 with a landscape and −91 without; updateFrame2 turns it into
     * brightnessThreshold.
     */
    float horizonCutoff;
    float horizonCutoffRadians;
    boolean showLandscape;
    boolean showAtmosphere;
    float deepSkyMagnitudeLimit;
    protected Bitmap[] bitmaps;
    protected boolean viewInitialized;
    boolean viewerActive;
    boolean soundScape;
    float[] rotationValues;
    protected boolean isResumed;

    // the view's time follows the clock ("now" mode, saved with the view's state); redraws when asked
    void updateTimeMode(boolean liveTime, boolean redraw) {
        isLiveTime = liveTime;
        if (redraw) {
            invalidate();
        }
    }

    /**
     * Brings the view back: preference listener, throttle reset, positions, catalogue loads, every
     * preference (key ""), the model's observer unless dirty, the saved view, a full recompute,
     * background preparation, selection, model start and a redraw. A one-shot resume action runs
     * last and is cleared.
     */
    public void resume() {
        preferences.registerOnSharedPreferenceChangeListener(this);
        refreshSky();
        isResumed = true;
        prepareRender();
        dataSource.solarSystemArray.updateAzAltMagWithNoRef(fadeEnabled, (float) observer.getSinLatitude(), (float) observer.getCosLatitude(), (float) AstroMath.getLocalSiderealTime(observer));
        if (satellitesEnabled && !dataSource.artificialSatelliteArray.isReady()) {
            dataSource.startBackgroundLoad(context);
        }
        if (minorPlanetsEnabled && !dataSource.minorPlanetArray.isReady()) {
            dataSource.refreshLookups(context, false);
        }
        applyPreference(preferences, "");
        updateTimeMode(skyState.isNowMode(), false);
        if (astroEngine != null) {
            astroEngine.setOnObjectChangedListener(object -> {
                try {
                    updateSelectedObject(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            astroEngine.refresh();
        }
        if (!dirty) {
            observer = skyState.getDatePosition().copy();
        }
        DatePositionModel state = skyState;
        if (state != null) {
            float zoom = savedZoom;
            // restore the saved view unless a resume action takes over
            if (zoom != -1.0F && isInitialized && viewInitialized && onResumeAction == null) {
                state.setZoom(zoom, true, true, true);
                skyState.setCenter(savedAzimuth, savedAltitude, 0.0, true);
            }
        }
        onObjectToggled(observer, false);
        // Preparation runs on a plain thread with the data source and observer current at that
        // moment.
        new Thread(this::preloadObjects).start();
        updateSelectedObject(skyState.getSelectedObject());
        skyState.start();
        onRefresh();
        Renderer action = onResumeAction;
        if (action != null) {
            action.render(skyState);
            onResumeAction = null;
        }
    }

    /**
     * Applies preferences; an empty key applies them all, while images, sound and label sizes are
     * reloaded only for an empty key or their own key. A null key or a missing model does nothing.
     */
    void applyPreference(SharedPreferences preferences, String key) {
        if (null == key || null == skyState)
            return;
        // Time factor setting to speed: 0 → 1, 1 → 10, 2 → 100, 3 → 1000, 5 → 0.01; other values
        // keep the previous speed.
        switch (preferences.getInt(TimeSliderView.TIME_FACTOR_KEY, 0)) {
            case 0:
                animationScale = 1.0F;
                break;
            case 1:
                animationScale = 10.0F;
                break;
            case 2:
                animationScale = 100.0F;
                break;
            case 3:
                animationScale = 1000.0F;
                break;
            case 5:
                animationScale = 0.01F;
                break;
        }
        timeSpeed = animationScale;
        minorPlanetsEnabled = MinorPlanetCatalog.isMinorPlanetsEnabled(context);
        drawEnabled = MinorPlanetCatalog.isCometsEnabled(context);
        satellitesEnabled = FeatureAccess.isSatellitesEnabled(context);
        showGrid = preferences.getBoolean("preferenceShowHorizontalGrid", false);
        showConstellations = preferences.getBoolean("preferenceShowEquatorialGrid", false);
        showEcliptic = preferences.getBoolean("preferenceShowEcliptic", true);
        showPlanets = preferences.getBoolean("PREFERENCE_SHOW_HORIZON", false);
        showMeridian = preferences.getBoolean("PREFERENCE_SHOW_LOCAL_MERIDIAN", false);
        showEquator = preferences.getBoolean("preferenceShowCelestialEquator", false);
        showCatalog = preferences.getBoolean("preferenceShowMilkyWay", true);
        showGalacticPlane = preferences.getBoolean("preferenceShowGalacticPlane", false);
        labelsEnabled = preferences.getBoolean("preferenceShowStarLabels", true);
        showDeepSkyLabels = preferences.getBoolean(SettingKey.ShowDeepSkyLabels.getKey(), true);
        isRotating = preferences.getBoolean("preferenceShowMeteorShowers", true);
        isScaled = preferences.getBoolean("preferenceShowMeteorShowerLabels", false);
        showDeepSky = preferences.getBoolean("preferenceShowDeepSky", true);
        alwaysShowFaintDeepSky = preferences.getBoolean(SettingKey.AlwaysShowFaintDeepSky.getKey(), false);
        fullReload = preferences.getBoolean(SettingKey.ShowStars.getKey(), true);
        labelsEnabled = preferences.getBoolean(SettingKey.ShowStarsLabels.getKey(), true);
        lastAngle = PreferenceSlider.StarsMagnitudeLimit.getValue(preferences);
        Integer.parseInt(preferences.getString("preferenceSetDeepSkyLabels", "2"));
        showVariableStars = preferences.getBoolean("preferenceShowVariableStars", false);
        autoZoom = preferences.getBoolean("preferenceShowBinaryStars", false);
        displayState = FlareDrawerFactory.createDrawer(showVariableStars);
        backgroundTask = MarkerDrawerFactory.create(autoZoom);
        showMinorPlanetLabels = preferences.getBoolean("preferenceShowMinorPlanetLabels", true);
        // Reloads minor planets or comets only if their switches changed.
        setBrightestFlags(
                preferences.getBoolean("preferenceShowMinorPlanets", false),
                preferences.getBoolean("preferenceShowCometsNew", true)
        );
        labelMode = Integer.parseInt(preferences.getString("preferenceSetCometLabels", "2"));
        gridStyle = Integer.parseInt(preferences.getString("preferenceSetPlanetLabels", "2"));
        setConstellationLabels(Integer.parseInt(preferences.getString("preferenceShowConstellationLabels", "2")));
        drawStars = preferences.getBoolean("preferenceShowConstellationLines", true);
        isDragging = preferences.getBoolean("preferenceShowConstellationArts", false);
        setShowLandscape(preferences.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
        setShowAtmosphere(preferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));

        // Realistic moon brightness needs the atmosphere.
        fastMode = !showAtmosphere ? false : preferences.getBoolean("preferenceRealisticMoonBrightness", false);
        isReady = preferences.getBoolean("PREFERENCE_SHOW_CLOUDS", false);
        fadeEnabled = isLoaded;
        sunMoonTrueSize = preferences.getBoolean("preferenceShowSunMoonTrueSize", true);
        nightMode = preferences.getBoolean("preferenceShowMoonFlare", true);
        refractionFlag = preferences.getBoolean("preferenceShowSunFlare", true);
        deepSkyMagnitudeLimit = PreferenceSlider.DeepSkyMagnitudeLimit.getValue(preferences);
        PreferenceSlider.MarkerLinesAlpha.getValue(preferences);
        showLabels = preferences.getBoolean("ShowLabels", true);
        hideDuringMotion = !showAtmosphere ? false : !preferences.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);

        final float starSizeBonus = PreferenceSlider.AbsoluteStarSize.getValue(preferences);
        TypedValue typedValue = new TypedValue();
        getResources().getValue(com.sollazo.mobileobservatoryfree.R.dimen.AbsoluteStarSizeFactor, typedValue, true);
        // Absolute star size is the slider value times a dimension factor.
        float starSize = (starSizeBonus * typedValue.getFloat());
        float brightnessBonus = PreferenceSlider.RelativeStarSize.getValue(preferences);
        float lightPolutionSliderSetting = PreferenceSlider.LightPollution.getValue(preferences);
        float extinction = PreferenceSlider.HazeBrightness.getValue(preferences);
        float lOD = PreferenceSlider.StarFieldDepth.getValue(preferences);
        float lOD2 = PreferenceSlider.ExposureCompensation.getValue(preferences);

        // Elevation from the location when that setting is on, otherwise from the slider.
        observerElevation = (elevationFromLocation = preferences.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false))
                ? observer.getPlaceElevation()
                : PreferenceSlider.ObserverElevation.getValue(preferences);
        colorCalculator.setElevation(observerElevation);
        cloudTexture.setElevation(observerElevation);
        hudRenderer.setCircleSizes(
                PreferenceSlider.TelradCircle1.getValue(preferences),
                PreferenceSlider.TelradCircle2.getValue(preferences),
                PreferenceSlider.TelradCircle3.getValue(preferences)
        );
        hudRenderer.setVisible(preferences.getBoolean("PREFERENCE_SHOW_TELRAD", false));

        hasOrbit = preferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
        // The quick-popup setting starts or stops the tap-search timer.
        if (! hasOrbit)
            cancelTimer();
        else finishGesture();
        // The light-pollution slider divided by 10: 50 becomes 5.
        float multiplyILPBy10 = lightPolutionSliderSetting / 10.0F;
        colorCalculator.setLightPollution(multiplyILPBy10);
        colorCalculator.setHaze(extinction);
        cloudTexture.setLightPollution(multiplyILPBy10);
        cloudTexture.setHaze((double) extinction);
        scaleX = (preferences.getBoolean(SettingKey.FlipX.getKey(), false) ? -1f : 1f);
        scaleY = (!preferences.getBoolean(SettingKey.FlipY.getKey(), false) ? 1f : -1f);
        showSatellites = preferences.getBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
        drawPlanets = preferences.getBoolean("preferenceShowDisplayInformation", true);

        invertLabels = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
        showGalaxies = false;
        currentZoom = 0 != 0 ? animationScale * 50.0F : 1.0;

        if (!showLandscape || !showAtmosphere)
            invertLabels = false;
        // the natural view overrides the individual display settings
        if (invertLabels) {
            drawStars = false;
            autoZoom = false;
            showVariableStars = false;
            displayState = FlareDrawerFactory.createDrawer(false);
            backgroundTask = MarkerDrawerFactory.create(autoZoom);
            showEquator = false;
            showEcliptic = false;
            showDeepSky = false;
            fullReload = true;
            lastAngle = 15.0F;
            isDragging = false;
            showGrid = false;
            showConstellations = false;
            showEquator = false;
            isRotating = false;
            showSatellites = true;
            showCatalog = true;
            showPlanets = false;
            showMeridian = false;
            showLabels = false;
            hideDuringMotion = true;
            sunMoonTrueSize = true;
            fastMode = true;
            hudRenderer.setVisible(false);
            scaleX = 1.0F;
            scaleY = 1.0F;
        }
        // Projection settings apply only after attachState has created the projection.
        if (null != projection) {
            projection.setMagnitudeMode(alwaysShowFaintDeepSky);
            projection.setStarSizeFactor(context, starSize);
            projection.setBrightnessScale(brightnessBonus);
            projection.setLabelSpacing(multiplyILPBy10);
            projection.setUseFixedRange(hideDuringMotion);
            projection.applyLabelDensity(lOD);
            projection.setLogZoomOffset(lOD2);
            projection.refresh();
            projection.adjustScale(scaleX, scaleY);
            projection.setLimits(lastAngle, skyState.getZoomLevel(), skyState.getMinZoom(), skyState.getMaxZoom());

            if (0 == key.length() || key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey()))
                applySkyBackground((MilkyWayOption) ImageSelectorSetting.selectMilkyWayImage(context).getSelectedOption(preferences));
            if (null != gridRenderer)
                gridRenderer.setBrightness(PreferenceSlider.MilkyWayBrightness.getValue(preferences));
            if (0 == key.length() || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey()))
                setLandscape((LandscapeOption) ImageSelectorSetting.selectLandscapeImage(context).getSelectedOption(preferences));
        }
        // Sound changes are skipped while the view is dirty.
        if (!dirty) {
            soundScape = preferences.getBoolean("preferenceSoundScape", false);
            if (soundScape && (0 == key.length() || key.equals("preferenceSoundScape"))) {
                clockControl.setCurrent(context, AmbientSoundFactory.create(context, skyState));
                if (astroEngine != null) {
                    astroEngine.startSound(clockControl.getCurrent());
                }
                clockControl.pauseCurrent();
                stepClock();
            } else if (key.equals("preferenceSoundScape")) {
                if (astroEngine != null) {
                    astroEngine.stopSound(clockControl.getCurrent());
                }
                clockControl.clearCurrent();
            }
        }
        // reload the artificial satellites when one of their groups is switched
        if (key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesISS.getKey())
                || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesHST.getKey())
                || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesStarlink.getKey())
                || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesOthers.getKey())) {
            dataSource.startBackgroundLoad(context);
        }
        if (0 == key.length()
                || key.equalsIgnoreCase(PreferenceSlider.LabelSizeDirections.getKey())
                || key.equalsIgnoreCase(PreferenceSlider.LabelSizeObjects.getKey())
                || key.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellations.getKey())) {
            updateTextSizes();
        }
        // Throttles reset so the new settings show on the next frame; settings that change the
        // sky's light also recompute the time-dependent state below.
        refreshSky();
        if (0 == key.length() || key.equals(PreferenceSlider.LightPollution.getKey()) || key.equals(PreferenceSlider.ObserverElevation.getKey())
                || key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey())
                || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey())
                || key.equals(PreferenceSlider.HazeBrightness.getKey())) {
            onObjectToggled(this.observer, false);
        }
    }

    /**
     * Draws every comet's symbol and label when the comet layer is on, comets are enabled and
     * loaded; a null first entry means no data yet.
     */
    void drawArtificialSatellites(Canvas canvas) {
        if (autoLoad && drawEnabled && dataSource.cometArray.isReady()) {
            Comet2[] transOn = dataSource.cometArray.getComets();
            if (transOn[0] == null)
                return;
            final int plotted = dataSource.cometArray.getCapacity();
            for (int comet = 0; comet < plotted; ++comet)
                drawLabel(canvas, comet, showLabels, fovAngle, labelPaint);
        }
    }

    void setCardboard(boolean cardboard) {
        this.cardboard = cardboard;
    }

    public void setCelestialObjectPopupWindow(CelestialObjectPopup popUp) {
        this.astroEngine = popUp;
    }

    /**
     * Copies the projection's constant factors to the render script: sidereal time, center, zoom,
     * view direction, latitude, text scale, brightness, label offset (only with atmosphere),
     * extinction, brightness scale and screen size.
     */
    void setConstantFactorsRenderScript(SkyRenderer skyRenderer) {
        skyRenderer.setSiderealTime((float) AstroMath.getLocalSiderealTime(skyState.getSkyTime()));
        skyRenderer.setCenterX(projection.getCenterPoint().x);
        skyRenderer.setCenterY(projection.getCenterPoint().y);
        skyRenderer.setZoom(projection.getZoomFactor());
        skyRenderer.setAzimuth((float) projection.getViewVector().getAzimuth());
        // the renderer is shared with the zenith chart, which sets a horizon radius, a turn and a horizon limit
        skyRenderer.setRadius(0f);
        skyRenderer.setCosRotation(1f);
        skyRenderer.setSinRotation(0f);
        skyRenderer.setHorizonLimit((float) Math.PI);
        skyRenderer.setSinLatitude((float) Math.sin(Math.toRadians(skyState.getSkyTime().getLatitude())));
        skyRenderer.setCosLatitude((float) Math.cos(Math.toRadians(skyState.getSkyTime().getLatitude())));
        skyRenderer.setCosViewAltitude((float) Math.cos(projection.getViewVector().getAltitude()));
        skyRenderer.setSinViewAltitude((float) Math.sin(projection.getViewVector().getAltitude()));
        skyRenderer.setHalfTextScale(projection.getTextScale() / 2.0F);
        skyRenderer.setBrightness(brightnessThreshold);
        skyRenderer.setLabelOffset(isLoaded ? projection.getLabelOffset() : 0.0F);
        skyRenderer.setExtinction((float) projection.getExtinctionValue());
        skyRenderer.setBright(projection.getIntensityScale() * baseSize);
        skyRenderer.setWidth(viewWidth);
        skyRenderer.setHeight(viewHeight);
    }

    void setConstellationLabels(int constellationLabels) {
        this.constellationLabels = constellationLabels;
    }

    /**
     * The tool is stored in a static field shared by every deep-sky draw object.
     */
    public void setDeepSkyImageOrientationTool(ImageOrientationTool ior) {
        DeepSkyDrawObject.orientationTool = ior;
        ior.setOrientation(0, 1000, 0, 0);
        ior.setOrientation(0, 1000, 0, 0);
        onOrientationChanged(0.0F, 1000.0F, 0.0F, 0.0F);
    }

    /**
     * Zoom from degrees: width × 3282.806 / (degrees × 832); 1080 px and 60° give about 71.
     */
    public void setFOV(float degrees) {
        skyState.setZoom(viewWidth * 3282.806F / (degrees * 832.0F), true, true, true);
    }

    public void setMyFragmentManager(LayoutHost host) {
        this.layoutHost = host;
    }

    public void setOnResumeAction(Renderer action) {
        onResumeAction = action;
    }

    @Override
    public void setProjectionMode(int mode) {
        isDirty = false;
        center.set(viewWidth / 2, viewHeight / 2);
        getFOV();
        if (projection.getPosition()[0] == 0.0F) {
            skyState.setPosition(fovScale);
        } else {
            skyState.setPosition(projection.getPosition());
        }
        skyState.setZoom(projection.getViewAngle(), false, true, true);
        pixelScale = projection.getProjectedScale();
        eclipticY = projection.projectCoordinate(dataSource.solarSystemArray.getAzimuth(1), dataSource.solarSystemArray.getAltitude(1));
        meridianX = projection.projectCoordinate(dataSource.solarSystemArray.getAzimuth(0), dataSource.solarSystemArray.getAltitude(0));
    }

    /**
     * Atmosphere needs the landscape. The flag also sets isLoaded, hideDuringMotion, fadeEnabled,
     * the fixed projection range and scale, the ephemeris source and both color models; without
     * atmosphere realistic mode goes off.
     */
    public void setShowAtmosphere(boolean flag) {
        if (!showLandscape) {
            flag = false;
        }
        showAtmosphere = flag;
        isLoaded = flag;
        hideDuringMotion = flag;
        projection.setUseFixedRange(flag);
        fadeEnabled = flag;
        if (!isLoaded) {
            fastMode = false;
        }
        projection.setFixedScale(flag);
        dataSource.setEphemerisSource(fadeEnabled ? SkyDataSource.ephemerisWithAtmosphere : SkyDataSource.ephemerisWithoutAtmosphere);
        colorCalculator.setEnabled(flag);
        cloudTexture.setEnabled(flag);
    }

    public void setShowConstellationArts(boolean value) {
        isDragging = value;
    }

    /**
     * With a landscape the horizon cutoff is −5°, without it −91° (−1.588 rad), below any
     * altitude. The atmosphere follows the landscape.
     */
    public void setShowLandscape(boolean selection) {
        this.showLandscape = selection;
        projection.setAutoScale(selection);
        if (!selection) {
            horizonCutoff = -91.0F;
            horizonCutoffRadians = -1.5882496F;
        } else {
            horizonCutoff = -5.0F;
            horizonCutoffRadians = 0.0F;
        }
        setShowAtmosphere(selection);
    }

    public void setShowMeteorShowers(boolean value) {
        isRotating = value;
    }

    public void setSkyViewInformationText(DisplayInformationOverlay text) {
        this.overlay = text;
    }

   boolean limitDetail;
   boolean isTracking;
   private final StarCatalog starLayer = new StarCatalog();
   private final StarCatalog backgroundLayer = new StarCatalog();
   /**
    * Rotation, latitude and limiting magnitude (8 in simple mode), then the constant factors;
    * called from updateFrame2 and on the UI thread before a faint-star load.
    */
   void setStarArrayRenderParameters(SkyRenderer script) {
      final float limitSize;
      script.setRotation(baseAngle);
      script.setSinLatitude((float) observer.getSinLatitude());
      script.setCosLatitude((float) observer.getCosLatitude());
      limitSize = skyState.isSimpleMode() ? 8.0F : projection.getStarSizeLimit();
      script.setLimitingMagnitude(limitSize);
      setConstantFactorsRenderScript(script);
   }

   void drawLinePairs(Canvas canvas, IntPairStore array, boolean visible,
         Paint paint) {
      if (!visible)
         return;
      int n6 = array.getCount();
      // consecutive points form one line; both ends must be visible
      for (int j = 0; j <= n6 - 2; j += 2) {
         // Values 4j+3 and 4j+7 are the fourth values of points j and j+1.
         if (array.getValues()[4 * j + 3] > 0 && array.getValues()[4 * j + 7] > 0) {
            float x1 = array.getX(j)
                  + zoomFactor
               * array.getOffsets()[j];
            float x2 = array.getX(j + 1)
                  + zoomFactor
               * array.getOffsets()[j + 1];
            canvas.drawLine(x1, array.getY(j), x2, array.getY(j + 1), paint);
         }
      }
   }

   /**
    * After registering, every listener is brought to the present state and animation is marked
    * off.
    */
   public void registerListenersAndUpdate() {
      // the same listeners as registerAllListeners, then every listener learns the present state
      registerAllListeners();

      skyState.notifyListeners();
      skyState.setAnimating(false);

   }

   @Override
   public void onObjectToggled(DatePosition datePosition,
         boolean changed) {
      Log.d("SkyView", "onDatePositionChanged");
      if (null == projection) {
         return;
      }

      if (hasDeviceSensor && !(datePosition.samePlace(observer))) {
         PreferenceSlider.ObserverElevation.saveValue(preferences,
               datePosition.getPlaceElevation());
         applyPreference(preferences, "");
      }

      observer = datePosition.copy();
      setUpdateCelestialObjectManager(true);
      updateFrame3();
      if (overlay != null) {
         overlay.setObserver(context, datePosition,
               dataSource.solarSystemArray.getAzimuth(0), dataSource.solarSystemArray.getAltitude(0));
      }

      getBrightestComets();
   }

   /**
    * Draws each visible constellation name, the field chosen by constellationLabels, rotated by
    * fovAngle and flipped back like the other labels.
    */
   void drawLabels(Canvas canvas, ConstellationTable array,
         boolean visible, Paint paint) {
      if (!visible)
         return;
      int n = array.getCount();
      for (int i = 0; i < n; i++) {
         float pointX, pointY;
         if (array.getValues()[4 * i + 3] > 0) {
            pointX = array.getX(i);
            pointY = array.getY(i);
            canvas.save();
            canvas.scale(scaleX, scaleY, pointX, pointY);
            canvas.rotate(fovAngle, pointX, pointY);
            canvas.drawText(array.getField(i, constellationLabels),
                  pointX, pointY, paint);
            canvas.restore();
         }
      }
   }

   /**
    * Draws every deep-sky object while showEquator2 is set.
    */
   void drawDeepSky2(Canvas graphics) {
      if (!showEquator2)
         return;
      int iZ = dataSource.deepSkyArray.getSize();
      for (int i = 0; i < iZ; i++)
         drawObject2(graphics, i);
   }

   /**
    * Zeroes every throttle mark, so each layer's next check passes.
    */
   void refreshSky() {
      for (Throttle control : throttles.values()) {
         control.reset();
      }
   }

   /** The radiants of the meteor showers active on the shown night, while the meteor-shower layer is on. */
   void drawMeteorShowers(Canvas graphics) {
      for (int i = 0; isRotating && i < dataSource.meteorShowersArray.getSize(); i++)
         drawBodyLabel(graphics, i);
   }

   /**
    * Draws every deep-sky image.
    */
   void drawObjects3(Canvas graphics) {
      int n8 = dataSource.deepSkyImageArray.getSize();
      for (int i = 0; i < n8; ++i) {
         drawObject3(graphics, i);
      }
   }

   public void requestResume() {
      resume();
   }

   /**
    * Recomputes the projected object positions; called from RefreshTask on a background thread.
    */
   void updateCalculations() {
      try {
         // The finder is emptied first and then filled layer by layer; an exception leaves
         // whatever was added before it.
         skyRenderer.reset();
         projectStars(dataSource.starArray);
         projectPlanets();
         if (projection.isObserverNear() || !isLoaded) {
            // Faint stars join the search only at a limit of at least 8, with stars loaded and
            // outside simple mode.
            if (projection.getLimitSize() >= 8.0 && starLayer.getCount() > 0 && !skyState.isSimpleMode()) {
               projectStars(starLayer);
            }
            projectDeepSky();
            projectMeteorShowers();
            projectObjectList();
            projectComets();
            projectAsteroids();
            projectSatellites();
         }
      } catch (Exception exception) {
      }
   }

   /**
    * Loads the faint stars for the current view from two star databases. onPreExecute sets the
    * script parameters on the UI thread; doInBackground gives both databases the view, refreshes
    * them and collects stars and keys; onPostExecute merges them into backgroundLayer and copies
    * it to starLayer, so drawing sees a finished set.
    */
   private class SatelliteUpdateTask extends
         AsyncTask<Void, Void, StarCatalog> {
      private Map<String, StarCatalog> starMap;
      private ArrayList<String> starIds;

      @Override
      protected StarCatalog doInBackground(Void... params) {
         final StarCatalogDatabase asuStarDatabase = dataSource.asuStarDatabase;
         asuStarDatabase.setRenderParams(baseAngle,
           (float) observer.getSinLatitude(),
            (float) observer.getCosLatitude(), (float) Math.sin(skyState.getViewDirection().getAzimuth()), (float) Math.cos(skyState.getViewDirection().getAzimuth()),
            (float) skyState.getViewDirection().getAltitude(), projection.getTextScale() / 2.0F,
               brightnessThreshold, projection.getCenterPoint().x, projection.getCenterPoint().y,
            projection.getZoomFactor(), (float) Math.cos(projection.getRotation().getAngle()), (float) Math.sin(projection.getRotation().getAngle()));

         final StarCatalog14Helper asuStar14Database = dataSource.asuStar14Database;
         asuStar14Database.setRenderParams(baseAngle,
                 (float) observer.getSinLatitude(),
                 (float) observer.getCosLatitude(), (float) Math.sin(skyState.getViewDirection().getAzimuth()), (float) Math.cos(skyState.getViewDirection().getAzimuth()),
                 (float) skyState.getViewDirection().getAltitude(), projection.getTextScale() / 2.0F,
                 brightnessThreshold, projection.getCenterPoint().x, projection.getCenterPoint().y,
                 projection.getZoomFactor(), (float) Math.cos(projection.getRotation().getAngle()), (float) Math.sin(projection.getRotation().getAngle()));
         // Buckets follow the observer; spheres also follow the current limit.
         dataSource.asuStarDatabase.refreshBuckets(observer);
         dataSource.asuStar14Database.refreshSpheres(projection.getLimitSize(), observer);
         if (dataSource.asuStarDatabase.getLoadedKeys().size() > 0) {
            starMap = dataSource.asuStarDatabase.getStarBuckets();
            starMap.putAll(dataSource.asuStar14Database.getSphereStars());
            starIds = dataSource.asuStarDatabase.getLoadedKeys();
            starIds.addAll(dataSource.asuStar14Database.getLoadedKeys());
         }
         return null;
      }

      @Override
      protected void onPostExecute(StarCatalog catalog) {
         // A cancelled load leaves both layers as they were.
         if (!isCancelled()) {
            if (dataSource.asuStarDatabase.getLoadedKeys().size()
               > 0) {
               backgroundLayer.mergeStars(starMap, starIds);
               backgroundLayer.recalculate(fadeEnabled);
            }
            if (backgroundLayer != null) {
               if (dataSource.asuStarDatabase.getLoadedKeys().size() > 0) {
                  starLayer.copyFrom(backgroundLayer);
               }
            }
         }
      }

      @Override
      protected void onCancelled() {

      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         setStarArrayRenderParameters(dataSource.saturationScript);

      }
   }


    /**
     * Same as attachState.
     */
    public void attachModel(DatePositionModel timeState, DatePosition position) {
        attachState(timeState, position);
    }

    /**
     * Same as resumeRendering.
     */
    public void startUpdates() {
        resumeRendering();
    }

    /** Gives the model back the object lock read from the saved instance state. */
    public void restoreState() {
        if (skyState == null || !isInitialized) {
            return;
        }
        skyState.setObjectLocked(objectLocked, false);
    }

    /** Drops the selected object and its marker. */
    public void clearSelection() {
        if (skyState == null) {
            return;
        }
        skyState.setSelectedObject(null, observer);
        horizonRenderer.setVisible(false);
        updateSelectedObject(null);
        invalidate();
    }

    /** Lines of the constellation at the given row of the constellation table. */
    void drawConstellation(Canvas canvas, int index) {
        // Field 1 of the row holds the name used to look up the lines.
        String name = dataSource.constellationNamesArray.getField(index, 1);
        if (name == null) {
            return;
        }
        drawTrackLines(canvas, name, dataSource.constellationLinesArray, true, deepBluePaint);
    }

    /** Brings every object of the catalogue to the observer's date off the UI thread, so the first frame is quick. */
    void preloadObjects() {
        com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager source = dataSource;
        DatePosition position = observer;
        // Returns when the data source, observer or object list is missing.
        if (source == null || position == null || source.getObjects() == null) {
            return;
        }
        for (com.sollazo.mobileobservatoryfree.celestial.CelestialObject object
                : new com.sollazo.mobileobservatoryfree.celestial.ObjectList(source.getObjects())) {
            object.prepare(position);
        }
    }

    /** Takes over the model's selected object (changed from outside the view) and draws the view again. */
    public void updateView() {
        if (skyState == null || dataSource == null) {
            return;
        }
        updateSelectedObject(skyState.getSelectedObject());
        onRefresh();
    }

    // --- added for shell ---
    // takes the new place and time; with update the view follows them at once
    public SkyView setDatePosition(DatePosition observer, boolean update) {
        setDatePosition(observer);
        // Without update the view waits for its next refresh.
        if (update) {
            updateView();
        }
        return this;
    }
    // --- end shell ---
}
