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
import com.sollazo.mobileobservatoryfree.newlayout.LayoutAnimator;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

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
	
	
	private class PlanetLoadTask extends AsyncTask<Void, Void, Void> 
	{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
        	if(SkyView.this.isTimeSynced)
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
        	SkyView.this.skyRenderer.reset();	
        }
    }

	
	class Throttle
	{
		long elapsedMillis=0L;
		// minimum interval in seconds, never below 0.03
		final double minInterval;
		
		Throttle(double intervalSeconds)
		{
			this.minInterval=Math.max(0.03d,intervalSeconds);
		}
		void reset()
		{
			this.elapsedMillis=0L;
		}
	}

	public static float baseStarSize;
	int alpha;
	float scale;
	float slewOffset;
	com.sollazo.mobileobservatoryfree.celestial.ObjectFinder skyRenderer;
	float dragDeltaX;
	private volatile boolean isRunning;
	DatePositionModel skyState;
	private Runnable refreshRunnable;
	private RefreshTask refreshTask;
	StarMarkerRenderer starMarkerRenderer;
	protected float zoomLevel;
	float dragDeltaY;
	ObjectPathOverlay pathOverlay;
	protected int viewWidth;
	boolean isReady;
	TraceRecorder traceRecorder;
	volatile com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup astroEngine;
	LayoutAnimator animator;
	protected Renderer overlayRenderer;
	protected com.sollazo.mobileobservatoryfree.newlayout.InfoPanel infoPanel;
	com.sollazo.mobileobservatoryfree.celestial.Ephemeris ephemeris;
	com.sollazo.mobileobservatoryfree.celestial.orbits.OrbitCalculator orbitCalculator;
	protected LayoutHost layoutHost;
	int labelMode;
	TouchTracker touchTracker;
	MarkerDrawer markerDrawer;
	private SkyRenderLayer skyLayer;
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
	float pixelScale;
	float eclipticX;
	float eclipticY;
	private StarCatalogTask starCatalogTask;
	com.sollazo.mobileobservatoryfree.DatePosition observer;
	private RadialGradient horizonGradient;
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
	final float[] fovScale;
	private float[] projectedPoint;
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
	boolean fullReload;
	int constellationLabels;
	int indexOffset;
	boolean invertLabels;
	int labelDistance;
	boolean showHorizon;
	boolean showOrbits;
	boolean hideDuringMotion;
	boolean fastRefresh;
	boolean labelsEnabled;
	boolean showFavorites;
	boolean isTimeSynced;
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
	int selectedIndex;
	protected Bitmap[] planetIcons;
	final Star labelRenderer;
	protected final float[] rotationMatrix;
	int frameRate;
	final GridRenderer gridRenderer;
	final ConstellationRenderer constellationRenderer;
	int frameCounter;
	final EclipticRenderer eclipticRenderer;
	final HorizonRenderer horizonRenderer;
	final MilkyWayRenderer milkyWayRenderer;
	boolean isDirty;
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
	protected DisplayController displayController;
	protected SkyLabelDrawer labelDrawer;
	private final Bitmap placeholderBitmap;
	private final Bitmap pendingBitmap;
	private final IntBuffer pixelBuffer;
	private final IntBuffer maskBuffer;
	private final StarCatalog starCatalog;
	protected final com.sollazo.mobileobservatoryfree.celestial.Vector3 sourceVector;
	protected final com.sollazo.mobileobservatoryfree.celestial.Vector3 targetVector;
	final MeshLayer deepSkyLayer;
	final MeshLayer equatorLayer;
	long lastFrameTime;
	float pixelSpeed;
	private final Handler frameHandler;
	boolean isInLoop;
	com.sollazo.mobileobservatoryfree.celestial.Vector3 lastPosition;
	boolean soundEnabled;
	private double currentZoom;
	long lastSyncTime;
	final com.sollazo.mobileobservatoryfree.tools.GestureTracker.Settings gestureSettings;
	float fovAngle;
	boolean selected;
	float sunRadius;
	final HashMap<String, Throttle> throttles;
	protected boolean fastRender;
	float combineFactor;
	float baseScale;
	float baseSize;
	TransitionAnimator transitionAnimator;
	float[] azimuthPoint;
	float[] altitudePoint;
	float[] lightGradient;
	float elapsedTime;
	int touchCount;
	final com.sollazo.mobileobservatoryfree.celestial.Vector3 cameraPosition;
	private final com.sollazo.mobileobservatoryfree.celestial.Vector3 targetCamera;
	private com.sollazo.mobileobservatoryfree.celestial.Vector3 observerLocation;
	private final StarCatalog backgroundCatalog;
	private final ColorMatrix colorMatrix;
	protected final Rect sourceRect;
	protected final RectF destRect;
	protected HashSet<Integer> visibleIds;
	protected int viewHeight;
	private final Rect textBounds;
	private final RectF textBoundsF;
	private final ArrayList<Integer> pendingIds;
	final float[] starLayerColors;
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
	private final HashMap<Integer, Long> lastUpdateTimes;
	private PlanetLoadTask planetLoadTask;
	private TopObjectLoadTask topObjectLoadTask;
	boolean isFirstRun;
	boolean showTraceImages;
	final Context context;
	final Resources resources;
	final com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer skyBackground;
	final AtmosphereRenderer atmosphereRenderer;
	final float density;
	final float scaledDensity;
	float textSize;
	int selectedId;
	final com.sollazo.mobileobservatoryfree.tools.DisplayMetricsHelper metricsHelper;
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
	private final Paint bitmapFilterPaint;
	final Paint directionPaint;
	final Paint outlinePaint;
	final Paint eclipticPaint;
	final Paint bitmapPaint;
	final Paint planetPaint;
	final Paint boldTextPaint;
	final Paint ivoryPaint;
	final Paint centerPaint;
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
	private final Paint whitePaint;
	final Paint glowPaint;
	private final Paint alphaStrokePaint;
	private final Paint shadowPaint;
	com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager dataSource;
	protected final Rect clipRect;
	final AngleScaleDrawer angleScaleDrawer;
	final com.sollazo.mobileobservatoryfree.tools.GestureTracker gestureTracker;
	private float lastFovScale;
	final SharedPreferences preferences;

	static {
		Color.argb(200, 255, 100, 50);
	}
}
