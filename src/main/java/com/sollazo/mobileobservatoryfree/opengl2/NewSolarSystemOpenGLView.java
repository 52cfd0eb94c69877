/*
 * Shows the solar system as an OpenGL ES 2.0 scene, with the camera circling a view center on a
 * sphere set by two angles and a distance. Touch, preference, time-slider and model callbacks
 * mostly just store values and raise flags; the inner SolarRenderer reads and clears these on the
 * GLSurfaceView render thread in onDrawFrame. It then rebuilds the view matrices and draws sky,
 * stars, orbits, bodies and a solar flare. Two Handler loops animate the camera toward a focused
 * body, and view state is kept in Bundles and in preference keys. setModelController must run
 * before the view resumes, because it installs the renderer and creates the list, tap and sound
 * helpers that the other methods use.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.ActionListener;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.NearestEclipseList;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.ObjectIds;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.ObservationListLoader;
import com.sollazo.mobileobservatoryfree.tools.OrientationSensor;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;
import com.sollazo.skyview.AmbientSoundFactory;
import com.sollazo.skyview.SoundManager;
import com.sollazo.skyview.TraceRecorder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NewSolarSystemOpenGLView extends GLSurfaceView implements
		SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, BodyListener,
		ScaleProvider, ObjectToggleListener, TimeSliderView.TimeSliderListener,
		ActionListener, DualBooleanListener, RefreshListener {

	/**
	 * Static request flags. handlePinch, handleDrag and setFieldOfView set them to 1; onDrawFrame
	 * applies the pending gesture and sets them back to 0.
	 */
	static int zoomRequested;
	static int dragRequested;
	/**
	 * Static, so every instance shares it. onDrawFrame fills it each frame with the vector from
	 * the eye to viewCenter, and getViewVector hands out this same array.
	 */
	static final double[] viewVector = {0.0, 0.0, 0.0};
	private ObservationListLoader solarSystemModel;
	boolean showOrbits;
	private double initialDistance; // 初始距离，用于后段减速判断
	boolean showMilkyWay;
	boolean showStars;
	boolean showMinorPlanets;
	boolean showComets;
	boolean realisticView;
	boolean showSolarFlare;
	boolean showConstellationArts;
	private float startRadius;       // 动画起始半径
	boolean showLabels;
	private float currentRadius;    // 当前动画半径
	boolean lockTopDownView;
	private float targetRadius;      // 目标半径
	private float radiusDelta;       // 总变化量
	int surfaceWidth;
	/**
	 * Holds -1 or +1, the negative sign of radiusDelta. Multiplying both radii by it lets
	 * rotateRunnable use one set of comparisons whether the distance is shrinking or growing.
	 */
	private float radiusDirection;
	int surfaceHeight;
	/**
	 * Roll from the orientation sensor, converted to degrees and negated.
	 */
	protected float rollAngle;
	SolarRenderer renderer;
	/**
	 * One-shot action. onResume runs it with the model controller and then clears it.
	 */
	private com.sollazo.mobileobservatoryfree.callbacks.Renderer resumeAction;
	private Runnable renderRunnable;
	private SoundManager soundScapePlayer;
	MilkyWayRenderer milkyWayRenderer;
	/**
	 * Copy of the object last chosen for focus by selectObject or applySelectedObject.
	 */
	private CelestialObject pendingSelection;
	GlSolarObjectRenderer glObjectRenderer;
	/**
	 * Renderer of the body the camera centers on. It may come from planetRenderers or be built on
	 * its own, and resetView sets it to null.
	 */
	PlanetRenderer2 focusedObject;
	private StarFieldRenderer starFieldRenderer;
	private boolean objectInList;
	DatePositionModel modelController;
	DatePosition datePosition;
	float pixelDensity;
	private LayoutHost fragmentManager;
	volatile CelestialObjectPopup celestialObjectPopup;
	ObjectFinder celestialViewController;
	TouchTracker tapDetector;
	float aspectRatio = 1.0f;
	float currentPinch = 0.0f;
	float previousPinch = 0.0f;
	/**
	 * Finger state in onTouchEvent: 0 means no gesture, 1 means one finger is down, 2 means a
	 * pinch.
	 */
	int touchState = 0;
	/**
	 * Field of view in degrees, which also sets the frustum in onSurfaceChanged.
	 * setModelController leaves it at 45 through resetRenderMode.
	 */
	double fieldOfView = 30.0;
	ArrayList<PlanetRenderer2> planetRenderers = null;
	/**
	 * Renderer that showBody last marked as selected; updateSelection clears its mark.
	 */
	private PlanetRenderer2 pinnedRenderer = null;
	final PointF touchPoint = new PointF();
	final PointF pinchCenter = new PointF();
	final PointF previousPinchCenter = new PointF();
	final PointF previousTouch = new PointF();
	/**
	 * Kind of the last gesture step, set by handleDrag (1) or handlePinch (2) and read by
	 * onDrawFrame together with the request flags.
	 */
	int touchMode = 0;
	private Bitmap sdoBitmap = null;
	/**
	 * Point the camera looks at, in scene coordinates. zoomRunnable replaces the object instead of
	 * changing it, so code holding the old reference keeps a stale value.
	 */
	Vector3 viewCenter = new Vector3(0.0, 0.0, 0.0);
	/**
	 * Eye position with w = 1. The array is passed by reference to every sub-renderer through
	 * setMatrices, so writes in onDrawFrame reach them without further calls.
	 */
	final float[] eyePosition = {0.0f, 0.0f, 0.0f, 1.0f};
	/**
	 * Lock angles in radians: the camera angle plus the focused body's orientation longitude (and
	 * the camera pitch minus its latitude). applyDateChange and applyFocusedObject invert these to
	 * keep the same view of the body as it turns.
	 */
	double lockLongitude = 0.0;
	double lockLatitude = 0.0;
	/**
	 * These final arrays are shared with the sub-renderers and filled in place by onDrawFrame and
	 * onSurfaceChanged. skyViewMatrix only rotates, with the eye at the origin, so the sky
	 * background never moves with the camera's position.
	 */
	final float[] viewMatrix = new float[16];
	final float[] skyViewMatrix = new float[16];
	final float[] projectionMatrix = new float[16];
	private final float[] modelMatrix = new float[16];
	/**
	 * Scene origin mapped into eye space, recomputed in drawFrame before the bodies are drawn.
	 */
	private final float[] cameraOrigin = new float[4];
	boolean highQuality = false;
	/**
	 * Uses the Looper of the thread that builds the view, so renderRunnable runs on that thread.
	 */
	private final Handler renderHandler = new Handler();
	/**
	 * Time of the last updateFrame call. The constructor sets it, so the first call advances the
	 * date by the whole gap since construction.
	 */
	long lastFrameTime = 0L;
	boolean soundScapeEnabled = false;
	CelestialObject selectedObject = null;
	CelestialBody focusBody = null;
	/**
	 * Request flags written by callbacks and cleared by SolarRenderer during onDrawFrame.
	 */
	boolean objectLocked = false;
	boolean lockPending = false;
	boolean selectionChanged = false;
	boolean objectUpdatePending = false;
	boolean tapPending = false;
	/**
	 * Size in ms of the last jump between dates passed to onObjectToggled. applyDateChange
	 * re-centers a locked body only when this is over 1000.
	 */
	private long dateDelta = 0L;
	private long lastDateMillis = 0L;
	boolean needsViewReset = false;
	boolean minorPlanetsChanged = false;
	boolean timeSliderMoved = false;
	boolean dateChanged = false;
	private long lastZoomTime = 0L;
	/**
	 * Zoom speed in scene units per ms of elapsed time. zoomRunnable drops it to a fifth once the
	 * remaining distance falls under 20% of initialDistance.
	 */
	private double speedFactor = 1.0;
	private final Vector3 targetPosition = new Vector3();
	private Vector3 cameraPosition = new Vector3();  // 摄像机当前位置
	private final Vector3 moveDirection = new Vector3();   // 移动方向
	private boolean slowedDown = false;
	private double bestDistance = 999.0;  // 记录最短距离

	final Handler zoomHandler = new Handler();

	/**
	 * Flight loop that runs about every 30 ms. It moves cameraPosition toward targetPosition by
	 * speedFactor × elapsed ms along the unit direction; for example, with speedFactor 1 and a 30
	 * ms tick the step is 30 units. viewCenter follows the camera. Once a measured distance
	 * exceeds the best so far, the loop stops and hands over to the radius animation.
	 */
	final Runnable zoomRunnable = new Runnable() {
		@Override
		public void run() {
			// Drops any copy still queued, so only the post at the end of this run stays pending.
			zoomHandler.removeCallbacks(zoomRunnable); // 移除当前循环
			// Measures real elapsed time, so each step's length grows with the actual delay
			// between ticks.
			long elapsed = System.currentTimeMillis() - lastZoomTime;
			lastZoomTime = System.currentTimeMillis();
			// Distance before this tick's move; it also refreshes moveDirection.
			double currentDistance = distanceAndDirection(cameraPosition, targetPosition, moveDirection); // 计算剩余距离

			// 更新摄像机位置
			cameraPosition.x += moveDirection.x * speedFactor * elapsed;
			cameraPosition.y += moveDirection.y * speedFactor * elapsed;
			cameraPosition.z += moveDirection.z * speedFactor * elapsed;
			viewCenter = cameraPosition.copy();
			requestRender();   // 请求刷新
			// One-time slowdown. For example, with initialDistance 1000 the speed drops to 0.2×
			// once the measured distance is under 200.
			if (!slowedDown && currentDistance < initialDistance * 0.2) {
				slowedDown = true;
				speedFactor *= 0.2;
			}
			// 终止条件
			if (currentDistance <= bestDistance) {
				bestDistance = currentDistance;
				zoomHandler.postDelayed(zoomRunnable, 30L);  // 继续循环
			} else {
				zoomHandler.removeCallbacks(zoomRunnable);
				startRotateAnimation(); // 触发二次动画
			}
		}
	};

	private long lastRotateTime = 0L;
	private double animSpeed = 1.0;
	final Handler rotateHandler = new Handler();
	/**
	 * Radius loop that moves the renderer distance from startRadius toward targetRadius by
	 * animSpeed × elapsed ms each tick of about 30 ms, and stops within one unit. For example, a
	 * start of 2000 and a target of 100 give animSpeed -1.9, so a 30 ms tick moves 2000 to 1943.
	 * If the radius lands on the far side of the target, the loop restarts through
	 * startRotateAnimation from the renderer's current distance.
	 */
	final Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			rotateHandler.removeCallbacks(rotateRunnable); // 移除当前循环
			long elapsed = System.currentTimeMillis() - lastRotateTime;
			lastRotateTime = System.currentTimeMillis();
			// True while the radius has not yet reached the target from the starting side.
			if (radiusDirection * currentRadius > radiusDirection * targetRadius) {
				currentRadius += animSpeed * elapsed;
				// clampDistance keeps the radius at least twice the focused body's radius.
				currentRadius = renderer.clampDistance(currentRadius);
			}
			if (!(radiusDirection * currentRadius < radiusDirection * targetRadius)) {
				Math.abs(targetRadius - currentRadius);
				Log.d("currentR", "" + startRadius + " " + currentRadius + " " + targetRadius + " " + radiusDelta + " " + (animSpeed * elapsed) + " " + (radiusDirection * currentRadius - radiusDirection * targetRadius));
				// Commits the radius to the renderer, clamped again, and uses the returned value.
				currentRadius = renderer.setMaxDistance(currentRadius);
				requestRender();
				if (Math.abs(radiusDirection * currentRadius - radiusDirection * targetRadius) > 1.0f) {
					rotateHandler.postDelayed(rotateRunnable, 30L); // 正常继续循环
					return;
				}
				// This check runs only within one unit of the target. When it fails, control falls
				// through to startRotateAnimation and the animation restarts.
				if (!(radiusDirection * currentRadius > radiusDirection * targetRadius * 1.1)) {
					rotateHandler.removeCallbacks(rotateRunnable);
					return;
				}
			}
			startRotateAnimation(); // 触发二次动画
		}
	};

	/**
	 * Sensor mode: azimuth drives rotateX and pitch drives rotateY, which setRotateY clamps to
	 * ±89.99°.
	 */
	private final OrientationSensor.OrientationListener orientationListener = new OrientationSensor.OrientationListener() {
		@Override
		public void onOrientationChanged(float azimuth, float pitch, float roll, float[] rotation) {
			// radians to degrees
			renderer.setRotateX(azimuth * 57.295776f);
			renderer.setRotateY(pitch * 57.295776f);
			rollAngle = -roll * 57.295776f;
			requestRender();
		}
	};
	/**
	 * Display rotation read at construction and passed to orientationSensor.start.
	 */
	private int displayRotation;
	// set by the Cardboard subclass, whose renderer draws each frame twice, once for each eye
	boolean cardboardMode = false;
	final Context context;
	final SharedPreferences sharedPreferences;
	/**
	 * Screen scale from DisplayUtils; 50 times this sizes the NearestEclipseList.
	 */
	private final float referenceScale;
	/**
	 * Hours per pixel for the time slider, before the speed multiplier.
	 */
	private final float sliderScale;
	private final OrientationSensor orientationSensor;

	public NewSolarSystemOpenGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// GLSurfaceView needs the client version before setRenderer, which is called later in
		// setModelController.
		setEGLContextClientVersion(2);

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		displayRotation = display.getRotation();

		lastFrameTime = System.currentTimeMillis();
		// Makes the first frame reload textures and redo any active lock.
		needsViewReset = true;

		this.context = context;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		referenceScale = DisplayUtils.getReferenceScale(context);

		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		float width = metrics.widthPixels;
		float height = metrics.heightPixels;
		float density = metrics.density;
		float minDimension = Math.min(width, height);
		// Example: on a 1080-pixel short side this is 2.5 / 1080, about 0.0023 hours per pixel.
		sliderScale = 2.5f / minDimension;

		orientationSensor = new OrientationSensor(true);

		initRenderRunnable();
		// The renderer exists from here on, but it is not installed or initialized until
		// setModelController.
		createRenderer();

		// sdoBitmap is still null during construction, so the load always starts here.
		if (sdoBitmap == null) {
			TextureLoader loader = new TextureLoader(context);
			loader.setMaxAge(6.0f);
			loader.setImageSource(ImageSource.SDOVisible);
			loader.setResolution(256);
			// Asynchronous load. A null path means no image and is ignored. Otherwise the Sun
			// image is cropped to a circle and color-adjusted, then handed to a popup that is
			// already attached; setModelController hands it to a popup attached later.
			loader.load(true, new TextureLoader.ImageCallback() {
				@Override
				public void onImageLoaded(final String path) {
					if (path == null) {
						return;
					}

					sdoBitmap = BitmapDrawHelper.cropCircle(BitmapFactory.decodeFile(path), 120);
					sdoBitmap = BitmapDrawHelper.applyColorTransform(sdoBitmap, 0.6f, 30f);
					if (celestialObjectPopup != null) {
						celestialObjectPopup.setObjectBitmap(sdoBitmap);
					}
				}
			});
		}
	}

	/**
	 * Writes the unit vector from current to target into direction and returns the distance,
	 * taking one square root. When the points coincide the length is 0 and the components come out
	 * NaN.
	 */
	private double distanceAndDirection(Vector3 current, Vector3 target, Vector3 direction) {
		double dx = target.x - current.x;
		double dy = target.y - current.y;
		double dz = target.z - current.z;
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);  // 只做一次开根号
		direction.set(dx / length, dy / length, dz / length);
		return length;
	}

	/**
	 * Writes the default for each key; the same defaults are used by writePreferences and
	 * onSharedPreferenceChanged. The caller applies or commits the editor.
	 */
	public static void setDefaultPreferences(SharedPreferences.Editor editor) {
		editor.putBoolean("ShowLabelsNewSolarSystemOpenGLView", true);
		editor.putBoolean("ShowOrbitsNewSolarSystemOpenGLView", true);
		editor.putBoolean("ShowMilkyWayNewSolarSystemOpenGLView", true);
		editor.putBoolean("ShowStarsNewSolarSystemOpenGLView", true);
		editor.putBoolean("RealisticViewNewSolarSystemOpenGLView", false);
		editor.putBoolean("ShowConstellationArtsNewSolarSystemOpenGLView",
				false);
		editor.putBoolean("ShowSolarFlareNewSolarSystemOpenGLView", true);
		editor.putBoolean("preferenceSoundScapeNewSolarSystemOpenGLView", false);
		editor.putBoolean("ShowMinorPlanetsNewSolarSystemOpenGLView", true);
		editor.putBoolean("ShowCometsNewSolarSystemOpenGLView", true);
		editor.putBoolean("LockTopDownViewNewSolarSystemOpenGLView", false);
	}

	private void updateSoundScape() {
		soundScapePlayer.resumeCurrent();
	}

	private void cancelRenderRunnable() {
		renderHandler.removeCallbacks(renderRunnable);
	}

	public static double[] getViewVector() {
		return viewVector;
	}

	private void scheduleRender() {
		renderHandler.removeCallbacks(renderRunnable);
		renderHandler.post(renderRunnable);
	}

	/**
	 * Reads the booleans in the order writePreferences writes them. When version is 4 or lower, it
	 * reads only the first eight and leaves the minor-planet, comet and top-down keys as they are.
	 */
	public static void readPreferences(ObjectInputStream input, SharedPreferences.Editor editor, int version, int subVersion) throws IOException {
		editor.putBoolean("ShowLabelsNewSolarSystemOpenGLView", input.readBoolean());
		editor.putBoolean("ShowOrbitsNewSolarSystemOpenGLView", input.readBoolean());
		editor.putBoolean("ShowMilkyWayNewSolarSystemOpenGLView", input.readBoolean());
		editor.putBoolean("ShowStarsNewSolarSystemOpenGLView", input.readBoolean());
		editor.putBoolean("RealisticViewNewSolarSystemOpenGLView", input.readBoolean());
		editor.putBoolean("ShowConstellationArtsNewSolarSystemOpenGLView", input.readBoolean());
		editor.putBoolean("ShowSolarFlareNewSolarSystemOpenGLView", input.readBoolean());
		editor.putBoolean("preferenceSoundScapeNewSolarSystemOpenGLView", input.readBoolean());
		if (version > 4) {
			editor.putBoolean("ShowMinorPlanetsNewSolarSystemOpenGLView", input.readBoolean());
			editor.putBoolean("ShowCometsNewSolarSystemOpenGLView", input.readBoolean());
			editor.putBoolean("LockTopDownViewNewSolarSystemOpenGLView", input.readBoolean());
		}
	}

	/**
	 * Writes all eleven flags, in the order readPreferences expects when version is above 4.
	 */
	public static void writePreferences(ObjectOutputStream output, SharedPreferences preferences) throws IOException {
		output.writeBoolean(preferences.getBoolean("ShowLabelsNewSolarSystemOpenGLView", true));
		output.writeBoolean(preferences.getBoolean("ShowOrbitsNewSolarSystemOpenGLView", true));
		output.writeBoolean(preferences.getBoolean("ShowMilkyWayNewSolarSystemOpenGLView", true));
		output.writeBoolean(preferences.getBoolean("ShowStarsNewSolarSystemOpenGLView", true));
		output.writeBoolean(preferences.getBoolean("RealisticViewNewSolarSystemOpenGLView", false));
		output.writeBoolean(preferences.getBoolean("ShowConstellationArtsNewSolarSystemOpenGLView", false));
		output.writeBoolean(preferences.getBoolean("ShowSolarFlareNewSolarSystemOpenGLView", true));
		output.writeBoolean(preferences.getBoolean("preferenceSoundScapeNewSolarSystemOpenGLView", false));
		output.writeBoolean(preferences.getBoolean(
				"ShowMinorPlanetsNewSolarSystemOpenGLView", true));
		output.writeBoolean(preferences.getBoolean("ShowCometsNewSolarSystemOpenGLView", true));
		output.writeBoolean(preferences.getBoolean(
				"LockTopDownViewNewSolarSystemOpenGLView", false));
	}

	/**
	 * Runs once per post and does not post itself again. Each scheduleRender or onResume advances
	 * the model date by one step.
	 */
	private void initRenderRunnable() {
		renderRunnable = () -> {
			renderHandler.removeCallbacks(renderRunnable);

			updateFrame();
		};
	}

	/**
	 * Sets up rotateRunnable to move the distance from the current value to ten times the focused
	 * body's radius, so focusedObject must be non-null. animSpeed is radiusDelta / 1000 per ms, so
	 * the whole change takes about one second of elapsed time; for example, radius 10 from
	 * distance 2000 gives target 100, delta -1900 and speed -1.9.
	 */
	private void startRotateAnimation() {
		rotateHandler.removeCallbacks(rotateRunnable);
		startRadius = renderer.getDistance();
		targetRadius = focusedObject.getRadius() * 10.0f;
		radiusDelta = targetRadius - startRadius;
		radiusDirection = -Math.signum(radiusDelta);  // -1或+1
		currentRadius = startRadius;
		animSpeed = radiusDelta * 0.001;
		lastRotateTime = System.currentTimeMillis();
		rotateHandler.post(rotateRunnable);
	}

	@Override
	public void onBothFlagsChanged(boolean sensorMode, boolean touch) {
		if (sensorMode) {
			if (!OrientationSensor.isAvailable(context)) {
				return;
			}
			if (soundScapeEnabled) {
				soundScapePlayer.setCurrent(context, AmbientSoundFactory.createNightSoundGroup(context, modelController));
				if (celestialObjectPopup != null) {
					celestialObjectPopup.onSoundScapeStarted(soundScapePlayer.getCurrent());
				}
				soundScapePlayer.pauseCurrent();

				updateSoundScape();
			}
			orientationSensor.start(context, datePosition, orientationListener,
					OrientationSensor.MODE_SENSOR_FUSION, displayRotation);
		} else {
			soundScapePlayer.clearCurrent();

			if (celestialObjectPopup != null) {
				celestialObjectPopup.onSoundScapeStopped(soundScapePlayer.getCurrent());
			}
			orientationSensor.stop();
			requestRender();
		}
		if (celestialObjectPopup != null) {
			celestialObjectPopup.updateButtons();
		}
	}

	/**
	 * Unlocks both here and in the model, puts the view center back at the origin, cancels both
	 * camera animations and drops the focus, so the next drag orbits the origin again.
	 */
	public void resetView() {
		onFlagUpdated(false);
		modelController.setObjectLocked(false, true);
		viewCenter.set(0, 0, 0);
		rotateHandler.removeCallbacks(rotateRunnable);
		zoomHandler.removeCallbacks(zoomRunnable);
		pendingSelection = null;
		focusedObject = null;
		requestRender();
	}

	public void dismissDialog() {
		celestialViewController.dismissDialog();
	}

	/**
	 * Shifts the last point into previousTouch, so onDrawFrame rotates by the movement since the
	 * previous event.
	 */
	boolean handleDrag(MotionEvent event) {
		previousTouch.x = touchPoint.x;
		previousTouch.y = touchPoint.y;

		touchPoint.x = event.getX();
		touchPoint.y = event.getY();

		this.touchMode = 1;
		dragRequested = 1;

		return true;
	}

	@Override
	public void onAction() {
		objectUpdatePending = true;
		requestRender();
	}

	/**
	 * Keeps the previous and current finger spacing for onDrawFrame, which scales the distance by
	 * (previous - current) × 0.005. For example, at distance 2000, fingers spreading by 10 px give
	 * 2000 - 100 = 1900.
	 */
	boolean handlePinch(MotionEvent event) {
		final float distance = pinchDistance(event);
		previousPinch = currentPinch;
		currentPinch = distance;
		previousPinchCenter.x = pinchCenter.x;
		previousPinchCenter.y = pinchCenter.y;
		midpointOf(pinchCenter, event);

		touchMode = 2;
		Log.d("handlePinchGesture", currentPinch + " " + previousPinch + " " + (previousPinch - currentPinch));
		zoomRequested = 1;

		return true;
	}

	@Override
	public void onBodySelected(CelestialObject obj) {
		if (modelController.getSelectedObject() != null)
			celestialViewController.dismissDialog();
		this.selectedObject = obj == null ? null : obj.copy();
		this.selectionChanged = true;
		requestRender();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void onRefresh() {
		minorPlanetsChanged = true;
	}

	/**
	 * Requires an event with at least two pointers.
	 */
	void midpointOf(PointF out, MotionEvent motion) {
		out.set((motion.getX(0) + motion.getX(1)) / 2.0f,
				(motion.getY(0) + motion.getY(1)) / 2.0f);
	}

	@Override
	public void onFlagUpdated(boolean locked) {
		objectLocked = locked;
		lockPending = true;
		requestRender();
	}

	/**
	 * Writes the same keys as onSaveInstanceState, but into the caller's Bundle.
	 */
	public void saveState(Bundle save) {
		final Parcelable p = super.onSaveInstanceState();
		save.putParcelable("default", p);
		if (celestialObjectPopup != null) {
			celestialObjectPopup.saveState(save);
		}
		save.putFloat("rotateX", renderer.getRotateX());
		save.putFloat("rotateY", renderer.getRotateY());
		save.putFloat("r", renderer.getDistance());
		save.putDoubleArray("coordCenter", new double[] { viewCenter.x, viewCenter.y, viewCenter.z });
		save.putBoolean("objectLocked", objectLocked);
	}

	@Override
	public void onSlidingStopped(Context context) {
		modelController.setDatePosition(context, datePosition, false, false);
		scheduleRender();
	}

	/**
	 * Registers this view for all six model callback kinds, then syncs with the model's current
	 * date at once. detachModelListeners removes the same six.
	 */
	public void attachModelListeners() {
		modelController.addBodyListener(this);
		modelController.addFlagListener(this);
		modelController.addListener(this);
		modelController.addDualBooleanListener(this);
		modelController.addRefreshListener(this);
		modelController.addActionListener(this);

		onObjectToggled(modelController.getDatePosition(), false);
	}

	public CelestialObjectPopup getCelestialObjectPopupWindow() {
		return celestialObjectPopup;
	}

	/**
	 * This view reports 0 for all three ScaleProvider values.
	 */
	@Override
	public float getCurrentPixelScale() {
		return 0;
	}

	@Override
	public float getDiameterPixelsMoonSunStandard() {
		return 0;
	}

	@Override
	public float getDisplayDensity() {
		return 0;
	}

	@Override
	public DatePosition onTimeSliderMove(float moveX, int touchState,
										 float touchStartY) {
		Log.d("onTimeSliderMove", "start");
		moveX = moveX * sliderScale;

		if (touchState == 0) {
			moveX *= 1.0f;
		} else if (touchState == 1) {
			moveX *= 50.0f;
		} else if (touchState == 2) {
			moveX *= 300.0f;
		} else if (touchState == 3) {
			moveX *= 5000.0f;
		} else if (touchState == 5) {
			moveX *= 0.01f;
		}
		datePosition.addHours(moveX);
		modelController.setDate(context, datePosition);
		timeSliderMoved = true;
		requestRender();

		Log.d("onTimeSliderMove", "end");
		return datePosition;
	}

	/**
	 * setRenderMode works only after setRenderer. When-dirty mode draws only on requestRender, and
	 * the field of view goes back to 45°.
	 */
	void resetRenderMode() {
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		renderer.resetFieldOfView();
	}

	@Override
	public void onSlidingStarted() {
		cancelRenderRunnable();
		modelController.pauseTime();
	}

	void createRenderer() {
		renderer = new SolarRenderer(context);
	}

	/**
	 * Euclidean distance between pointers 0 and 1.
	 */
	float pinchDistance(MotionEvent event) {
		final float deltaX = event.getX(0) - event.getX(1);
		final float deltaY = event.getY(0) - event.getY(1);
		return (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && modelController.isLiveMode()) {
			modelController.stopLiveMode();
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		celestialViewController.pause();
		if (celestialObjectPopup != null) {
			celestialObjectPopup.dismissPopup();
			celestialObjectPopup.pause();
			celestialObjectPopup.stopUpdates();
		}
		renderHandler.removeCallbacks(renderRunnable);
		soundScapePlayer.clearCurrent();

		orientationSensor.stop();
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		zoomHandler.removeCallbacks(zoomRunnable);
		rotateHandler.removeCallbacks(rotateRunnable);
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		Bundle restore = (Bundle) state;
		Parcelable p = restore.getParcelable("default");
		super.onRestoreInstanceState(p);

		if (celestialObjectPopup != null) {
			celestialObjectPopup.restoreState(restore);
		}
		renderer.setRotateX(restore.getFloat("rotateX"));
		renderer.setRotateY(restore.getFloat("rotateY"));
		renderer.setMaxDistance(restore.getFloat("r"));

		viewCenter = new Vector3(restore.getDoubleArray("coordCenter")[0], restore.getDoubleArray("coordCenter")[1], restore.getDoubleArray("coordCenter")[2]);
		objectLocked = restore.getBoolean("objectLocked");
	}

	@Override
	public void onResume() {
		super.onResume();
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		datePosition = modelController.getDatePosition();

		onObjectToggled(datePosition, false);

		if (celestialObjectPopup != null) {
			celestialObjectPopup.resume();
		}
		onFlagUpdated(this.modelController.isObjectLocked());
		onSharedPreferenceChanged(sharedPreferences, "");
		onBothFlagsChanged(
				modelController
						.isLiveMode(), false
		);

		modelController.notifyRefreshListeners();

		if (resumeAction != null) {
			resumeAction.render(modelController);
			resumeAction = null;
		}

		renderHandler.removeCallbacks(renderRunnable);
		renderHandler.post(renderRunnable);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle save = new Bundle();
		final Parcelable p = super.onSaveInstanceState();
		save.putParcelable("default", p);
		if (celestialObjectPopup != null) {
			celestialObjectPopup.saveState(save);
		}
		save.putFloat("rotateX", renderer.getRotateX());
		save.putFloat("rotateY", renderer.getRotateY());
		save.putFloat("r", renderer.getDistance());
		save.putDoubleArray("coordCenter", new double[] { viewCenter.x, viewCenter.y, viewCenter.z });
		save.putBoolean("objectLocked", objectLocked);
		return save;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		lockTopDownView = sharedPreferences.getBoolean(
				"LockTopDownViewNewSolarSystemOpenGLView", false);
		showLabels = sharedPreferences.getBoolean(
				"ShowLabelsNewSolarSystemOpenGLView", true);

		showMilkyWay = sharedPreferences.getBoolean(
				"ShowMilkyWayNewSolarSystemOpenGLView", true);
		showStars = sharedPreferences.getBoolean(
				"ShowStarsNewSolarSystemOpenGLView", true);
		showMinorPlanets = sharedPreferences.getBoolean(
				"ShowMinorPlanetsNewSolarSystemOpenGLView", true);
		showComets = sharedPreferences.getBoolean(
				"ShowCometsNewSolarSystemOpenGLView", true);
		realisticView = sharedPreferences.getBoolean(
				"RealisticViewNewSolarSystemOpenGLView", false);
		showConstellationArts = sharedPreferences.getBoolean(
				"ShowConstellationArtsNewSolarSystemOpenGLView", false);
		showSolarFlare = sharedPreferences.getBoolean(
				"ShowSolarFlareNewSolarSystemOpenGLView", true);

		showOrbits = sharedPreferences.getBoolean(
				"ShowOrbitsNewSolarSystemOpenGLView", true);

		if (key.equals("RealisticViewNewSolarSystemOpenGLView")) {
			needsViewReset = true;
		}

		if (key.equals("ShowMinorPlanetsNewSolarSystemOpenGLView") || key.equals("ShowCometsNewSolarSystemOpenGLView")) {
			minorPlanetsChanged = true;
		}

		this.soundScapeEnabled = sharedPreferences.getBoolean(
				"preferenceSoundScapeNewSolarSystemOpenGLView", false);
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventConsumed = true;

		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {

			case MotionEvent.ACTION_DOWN: {
				zoomHandler.removeCallbacks(zoomRunnable);
				rotateHandler.removeCallbacks(rotateRunnable);
				tapDetector.onTouch(event.getX(), event.getY());
				event.getY();

				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				touchState = 1;
				previousTouch.x = touchPoint.x;
				previousTouch.y = touchPoint.y;
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (!tapDetector.isDoubleTap()
						&& tapDetector.isBelowThreshold()
						&& modelController.getSelectedObject() != null) {
					Toast.makeText(context, (context.getString(R.string.UnselectObjectFirst) + "\n"), Toast.LENGTH_SHORT).show();
				}
				if (!tapDetector.isDoubleTap()
						&& tapDetector.isBelowThreshold()
						&& modelController.getSelectedObject() == null) {
					tapPending = true;
					touchState = 0;
				}

				tapDetector.cancel();

				previousTouch.x = touchPoint.x;
				previousTouch.y = touchPoint.y;

				touchState = 0;

				// Records the lock angles for the view left by the gesture, so later frames keep
				// that view of the body as it turns.
				if (objectLocked && focusedObject != null) {
					lockLongitude = renderer.getRotateX() * 0.017453292519943295 + focusedObject
							.getOrientation().getLongitude();
					lockLatitude = renderer.getRotateY() * 0.017453292519943295 - focusedObject
							.getOrientation().getLatitude();
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {
				// Sets the pinch baseline, so the first move compares against the spacing at the
				// moment the second finger went down.
				currentPinch = pinchDistance(event);
				midpointOf(pinchCenter, event);
				touchState = 2;
				renderer.getDefaultDistance();
				previousPinchCenter.x = pinchCenter.x;
				previousPinchCenter.y = pinchCenter.y;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// After one of two fingers lifts, state 0 stops the remaining finger from dragging
				// until a new down event.
				touchState = 0;
				previousTouch.x = event.getX();
				previousTouch.y = event.getY();
				midpointOf(previousPinchCenter, event);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Ignore move actions unless in a valid touch state
				if (!tapDetector.isIdle()) {
					return true;
				}
				if (touchState == 0) {
					return true;
				}

				// In live mode the sensor steers, so one-finger moves end at the else and are not
				// handled.
				if (touchState == 1 && !modelController.isLiveMode())
					eventConsumed = handleDrag(event);
				else if (touchState == 2)
					eventConsumed = handlePinch(event);
				else return eventConsumed;

				final float dXTouch = event.getX() - previousTouch.x;
				final float dYTouch = event.getY() - previousTouch.y;

				// Feeds the movement into the tap tracker, which decides whether the touch still
				// counts as a tap.
				tapDetector.addMovement(dXTouch, dYTouch);
				break;
			}
			default:
				return eventConsumed;
		}

		requestRender();

		return eventConsumed;
	}

	public void detachModelListeners() {
		modelController.removeBodyListener(this);
		modelController.removeFlagListener(this);
		modelController.removeListener(this);
		modelController.removeDualBooleanListener(this);
		modelController.removeRefreshListener(this);
		modelController.removeActionListener(this);
	}

	/**
	 * Skipped while the GL thread is inside onDrawFrame. Simulated time runs at 100 times real
	 * time; for example, 50 ms of real time adds 5000 ms to the date.
	 */
	void updateFrame() {
		if (renderer.drawing) {
			return;
		}

		final long elapsed = System.currentTimeMillis() - lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		datePosition.addToField(org.joda.time.DurationFieldType.millis(), (int) (elapsed * 100L));

		modelController.setDate(context, datePosition);
		requestRender();
	}

	public void setCelestialObjectPopupWindow(
			CelestialObjectPopup celestialObjectPopupWindow) {
		this.celestialObjectPopup = celestialObjectPopupWindow;
	}

	public void setDatePosition(DatePosition datePosition) {
		this.datePosition = datePosition;
	}

	/**
	 * setRenderer is accepted only once per GLSurfaceView, so a second call throws
	 * IllegalStateException. initialize must come before setRenderer so planetRenderers exists
	 * when onSurfaceCreated loads the bodies.
	 */
	public void setModelController(DatePositionModel modelController) {
		selectionChanged = true;
		this.modelController = modelController;
		datePosition = modelController.getDatePosition();
		fieldOfView = 0.1f;
		pixelDensity = context.getResources().getDisplayMetrics().density;
		renderer.initialize();
		setRenderer(renderer);
		resetRenderMode();

		soundScapePlayer = SoundManager.getInstance();

		celestialViewController = new NearestEclipseList(getContext(),
				referenceScale * 50, modelController);
		celestialViewController.setActive(true);
		tapDetector = new TouchTracker(800L, 100L, 40f);

		// A popup center click re-runs selectObject with the stored selection on the next frame.
		if (celestialObjectPopup != null) {
			celestialObjectPopup.setListeners(this, this);
			celestialObjectPopup.setLayoutInfo(fragmentManager);
			celestialObjectPopup
					.setCenterListener(new CelestialObjectPopup.CenterClickListener() {
						@Override
						public void onCenterClicked(final CelestialObject object) {
							objectUpdatePending = true;
							requestRender();
						}
					});
			if (sdoBitmap != null) {
				celestialObjectPopup.setObjectBitmap(sdoBitmap);
			}
		}
	}

	public void setMyFragmentManager(LayoutHost fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void setOnResumeAction(com.sollazo.mobileobservatoryfree.callbacks.Renderer action) {
		this.resumeAction = action;
	}

	@Override
	public void onObjectToggled(DatePosition dateAfter, boolean updateConstellations) {
		if (dateAfter == null)
			return;
		datePosition = dateAfter.copy();
		dateDelta = Math.abs(dateAfter.getMillis() - lastDateMillis);
		lastDateMillis = dateAfter.getMillis();
		dateChanged = true;
		requestRender();
	}

	/**
	 * Runs on the GL thread. rotateX and rotateY are degrees and distance is in scene units;
	 * together they place the eye on a sphere around viewCenter. It shares the matrices, eye array
	 * and request flags of the enclosing view.
	 */
	public class SolarRenderer implements GLSurfaceView.Renderer {
		float nearPlane;
		float farPlane;
		SolarObjectRenderer sunRenderer;
		final Vector3 sphericalView = new Vector3();
		private final float[] originPoint = {0f, 0f, 0f, 1.0f};
		float upX = 0.0f;
		float upY = 1.0f;
		float upZ = 0.0f;
		int frameCount = 0;
		float rotateX = 0.0f;
		float rotateY = 90.0f;
		float distance = 2000.0f;
		private final float[] transformedOrigin = new float[4];
		/**
		 * True while onDrawFrame runs; read by updateFrame.
		 */
		boolean drawing = false;
		final float[] tempMatrix = new float[16];
		/**
		 * Set by updateSelection; the next onDrawFrame calls showBody with focusBody.
		 */
		boolean focusPending;
		private final Context viewcontext;

		public SolarRenderer(Context context) {
			new TraceRecorder();
			this.focusPending = false;
			this.viewcontext = context;

			viewCenter.set(0, 0, 0);
		}

		// Sort the planets according to the distance to the camera
		private void sortObjectsByDistance() {
			// Eye distances are refreshed first, so DepthComparator compares this frame's values.
			for (PlanetRenderer2 planet : planetRenderers) {
				planet.updateEyeDistance(eyePosition);
			}

			Collections.sort(planetRenderers, new DepthComparator());
		}

		private void drawGlObjects() {
			glObjectRenderer.draw(true, eyePosition,
					fieldOfView, celestialViewController, showLabels);
		}

		private void drawSkyObjects() {
			milkyWayRenderer.draw(true, eyePosition, fieldOfView, celestialViewController, showLabels);
		}

		private void drawOrbits() {
			for (PlanetRenderer2 b : planetRenderers) {
				b.drawOrbit();
			}
		}

		private void drawObjects() {
			celestialViewController.reset();

			for (PlanetRenderer2 b : planetRenderers) {
				b.draw(true, eyePosition, fieldOfView, celestialViewController, showLabels);
			}
		}

		private void drawStars() {
			starFieldRenderer.draw();
		}

		/**
		 * Adds the occlusion reported by every renderer that comes after the Sun (event kind 0) in
		 * the depth-sorted list, then passes the total to the Sun renderer.
		 */
		private void updateSunOcclusion() {
			double occlusion = 0;
			boolean pastSun = false;
			for (PlanetRenderer2 b : planetRenderers) {
				if (pastSun)
					occlusion += b.getSunOcclusion(sunRenderer);
				if (b.getObject().getEventKind() == 0)
					pastSun = true;
			}
			sunRenderer.setOcclusion(occlusion);
		}

		/**
		 * Runs from onSurfaceCreated, so every renderer is built inside the current GL context.
		 * The sky and star renderers get skyViewMatrix instead of viewMatrix.
		 */
		private void initObjects() {
			touchPoint.x = 0;
			touchPoint.y = 0;
			previousTouch.x = 0;
			previousTouch.y = 0;

			loadObjects();

			milkyWayRenderer = new MilkyWayRenderer(viewcontext, false, 100f,
					highQuality);

			milkyWayRenderer
					.setMatrices(skyViewMatrix, projectionMatrix, cameraOrigin, eyePosition);

			glObjectRenderer = new GlSolarObjectRenderer(viewcontext, false,
					100f,
					highQuality);
			glObjectRenderer
					.setMatrices(skyViewMatrix, projectionMatrix, cameraOrigin, eyePosition);

			starFieldRenderer = new StarFieldRenderer(viewcontext, datePosition,
					100f,
					highQuality);
			starFieldRenderer.setMatrices(skyViewMatrix, projectionMatrix);
		}

		/**
		 * Returns early when the list is null or empty, or its second entry is null. Spherical (x,
		 * y, z) maps to eye (y, z, x) here.
		 */
		void updateViewAngles(boolean updateCameraPosition) {
			if (planetRenderers == null || planetRenderers.size() == 0
					|| planetRenderers.get(1) == null)
				return;

			for (PlanetRenderer2 descriptor : planetRenderers) {
				descriptor.updatePosition(datePosition, 1.0D);
			}

			if (updateCameraPosition) {
				sphericalView.setSphericalDegrees(rotateX, rotateY, distance);

				Vector3 vec = sphericalView.toCartesian();

				eyePosition[0] = (float) vec.getY();
				eyePosition[1] = (float) vec.getZ();
				eyePosition[2] = (float) vec.getX();
			}
		}

		/**
		 * Sets distance to the clamped value and returns what was stored.
		 */
		public float setMaxDistance(float newDistance) {
			distance = clampDistance(newDistance);
			return distance;
		}

		void setRotateX(float rotateX) {
			this.rotateX = rotateX;
		}

		/**
		 * The ±89.99° limit keeps the eye off the poles, where the fixed +Y up vector would line
		 * up with the view direction in setLookAtM.
		 */
		void setRotateY(float newAngle) {
			this.rotateY = Math.min(89.99f,
					Math.max(
							-89.99f,
							newAngle
					)
			);
		}

		/**
		 * Registers only renderers whose screen-position element 2 is positive, passing elements
		 * 0, 1 and 3 with their id.
		 */
		void updateLabelPositions() {
			for (PlanetRenderer2 object : planetRenderers) {
				if (celestialViewController != null && object.getScreenPosition()[2] > 0) {
					celestialViewController.addObject(
							object.getObject().getId(),
							object.getScreenPosition()[0],
							object.getScreenPosition()[1],
							object.getScreenPosition()[3],
							0
					);
				}
			}
		}

		/**
		 * Synchronized with handleTap. It reuses the matching renderer from planetRenderers, or
		 * builds a stand-alone one that is not added to the list. Minor planets (300) and comets
		 * (400) are viewed from 4000 units top-down; other bodies from 20 times their radius.
		 */
		synchronized void selectObject(final CelestialObject selectedObject) {
			objectUpdatePending = false;

			if (selectedObject == null) {
				pendingSelection = null;
				return;
			}

			pendingSelection = selectedObject.copy();

			focusedObject = null;
			for (PlanetRenderer2 object : planetRenderers) {
				if (pendingSelection.getId().equals(
						object.getObject().getId())) {
					focusedObject = object;
					break;
				}
			}
			if (focusedObject == null) {
				focusedObject = BodyRendererFactory.create(pendingSelection, viewcontext, false, (float) fieldOfView, realisticView, highQuality);
			}
			if (focusedObject == null) {
				return;
			}

			focusedObject.setView(
					NewSolarSystemOpenGLView.this);

			focusedObject.setMode(0);
			focusedObject
					.setMatrices(viewMatrix, projectionMatrix,
							cameraOrigin, eyePosition);

			focusedObject.setSurfaceSize(surfaceWidth, surfaceHeight);

			focusedObject.updatePosition(datePosition, 1.0D);

			if (pendingSelection.getEventKind() == 300
					|| pendingSelection.getEventKind() == 400) {
				setMaxDistance(4000f);
				setRotateY(90f);
			} else {
				setMaxDistance(focusedObject.getRadius() * 20);
			}

			viewCenter.set(focusedObject
					.getPosition()[0], focusedObject
					.getPosition()[1], focusedObject
					.getPosition()[2]);
		}

		/**
		 * The lock angles are turned back into camera angles. Example: rotateX 30° and body
		 * longitude 0.2 rad give lockLongitude 0.7236; at longitude 0.3 the new rotateX is 0.4236
		 * rad, about 24.3°, so the camera turns with the body.
		 */
		void applyDateChange() {
			updateViewAngles(false);
			if (objectLocked && focusedObject != null && dateDelta > 1000) {
				focusedObject.updatePosition(datePosition, 1.0D);

				viewCenter.set(
						focusedObject
								.getPosition()[0], focusedObject
								.getPosition()[1], focusedObject
								.getPosition()[2]
				);
				double longitude = (lockLongitude - focusedObject
						.getOrientation()
						.getLongitude())
						* 57.29577951308232;
				double latitude = (lockLatitude + focusedObject
						.getOrientation()
						.getLatitude())
						* 57.29577951308232;

				setRotateX((float) longitude);
				setRotateY((float) latitude);
			}
			dateChanged = false;
		}

		/**
		 * Same re-centering as applyDateChange, but with no minimum date jump, and it clears
		 * timeSliderMoved.
		 */
		void applyFocusedObject() {
			updateViewAngles(false);

			if (objectLocked && focusedObject != null) {
				focusedObject.updatePosition(datePosition, 1.0D);

				viewCenter.set(focusedObject
						.getPosition()[0], focusedObject
						.getPosition()[1], focusedObject
						.getPosition()[2]);

				double longitude = (lockLongitude - focusedObject
						.getOrientation().getLongitude())
						* 57.29577951308232;
				double latitude = (lockLatitude + focusedObject
						.getOrientation().getLatitude())
						* 57.29577951308232;

				setRotateX((float) longitude);
				setRotateY((float) latitude);
			}
			timeSliderMoved = false;
		}

		// Not less than twice the radius of the focused object
		float clampDistance(float distance) {
			return Math.max(focusedObject == null ? 0.1f : focusedObject.getRadius() * 2,
					distance);
		}

		/**
		 * The sky, star and orbit layers come before the bodies. With an identity model matrix,
		 * cameraOrigin is the scene origin in eye space.
		 */
		public void drawFrame() {
			sortObjectsByDistance();

			if (showMilkyWay) {
				drawSkyObjects();
			}
			if (showConstellationArts) {
				drawGlObjects();
			}
			if (showStars) {
				drawStars();
			}
			if (showOrbits) {
				drawOrbits();
			}

			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.multiplyMV(transformedOrigin, 0, modelMatrix, 0, originPoint,
					0);
			Matrix.multiplyMV(cameraOrigin, 0, viewMatrix, 0, transformedOrigin,
					0);

			drawObjects();
			if (showSolarFlare) {
				updateSunOcclusion();
				// the Sun's magnitude seen from the eye: -26.74 at 1 AU (1495.978707 scene units)
				sunRenderer.drawFlare(-26.74 + 5.0 * Math.log10(Math.max(1.0e-3, Matrix.length(eyePosition[0], eyePosition[1], eyePosition[2]) / 1495.978707)));
			}
		}

		float getDefaultDistance() {
			return 100.0f;
		}

		float getDistance() {
			return distance;
		}

		float getRotateX() {
			return rotateX;
		}

		float getRotateY() {
			return rotateY;
		}

		@Override
		public void onDrawFrame(GL10 gl10) {
			drawing = true;

			if (minorPlanetsChanged) {
				minorPlanetsChanged = false;
				renderer.loadObjects();
			}
			if (needsViewReset) {
				needsViewReset = false;
				renderer.reloadObjects();
				if (objectLocked) {
					applySelectedObject();
				}
			}

			if (dateChanged) {
				applyDateChange();
			}
			if (timeSliderMoved) {
				applyFocusedObject();
			}
			try {
				if (lockPending) {
					applySelectedObject();
				}
				if (selectionChanged) {
					updateSelection();
				}
				if (objectUpdatePending) {
					selectObject(selectedObject);
				}
				if (tapPending) {
					handleTap();
				}
			} catch (Exception ignored) {
			}

			// Top-down lock fixes the angles every frame, so drags pan instead.
			if (lockTopDownView) {
				rotateX = 0f;
				rotateY = 89.9f;
			}
			if (touchMode == 2 && zoomRequested == 1) {
				setMaxDistance((float) (distance + distance * (-currentPinch + previousPinch)
						* 0.005));
				float centerX = pinchCenter.x;
				float previousCenterX = previousPinchCenter.x;
				float density = pixelDensity;
				float centerY = pinchCenter.y;
				float previousCenterY = previousPinchCenter.y;
				zoomRequested = 0;
			} else if (touchMode == 1 && dragRequested == 1) {
				// One degree per density-independent pixel; for example, 20 px at density 2 turns
				// 10°.
				double xRotation = 1.0f * (touchPoint.x - previousTouch.x) / pixelDensity;
				double yRotation = 1.0f * (touchPoint.y - previousTouch.y) / pixelDensity;
				if (lockTopDownView) {
					// pan the view center instead of rotating
					viewCenter.x -= xRotation * distance * 0.005f;
					viewCenter.z -= yRotation * distance * 0.005f;
				} else {
					rotateX += xRotation;
					rotateY += yRotation;
				}
				dragRequested = 0;
			}
			rotateY = Math.min(89.9f,
					Math.max(
							-89.9f,
							rotateY
					)
			);

			sphericalView.setSpherical(rotateX * 0.017453292519943295, 0.017453292519943295 * rotateY, distance);
			Vector3 eye = sphericalView.toCartesian();
			Vector3 lookVector = eye.copy();
			// Shifts the spherical offset by viewCenter in the spherical frame. After the axis
			// swap the eye is viewCenter plus (-y, z, x) of the offset.
			eye.add(viewCenter.z, -viewCenter.x, viewCenter.y);
			float eyeX = (float) -eye.getY();
			float eyeY = (float) eye.getZ();
			float eyeZ = (float) eye.getX();

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			if (focusPending) {
				showBody(focusBody);
				focusPending = false;
			}

			eyePosition[0] = eyeX;
			eyePosition[1] = eyeY;
			eyePosition[2] = eyeZ;
			Matrix.setLookAtM(viewMatrix, 0, eyePosition[0],
					eyePosition[1], eyePosition[2], (float) viewCenter.x,
					(float) viewCenter.y, (float) viewCenter.z, upX, upY, upZ);
			// Same direction as the main camera, but with the eye at the origin, so the sky only
			// rotates.
			Matrix.setLookAtM(skyViewMatrix, 0,
					0, 0, 0, (float) lookVector.y, (float) -lookVector.z,
					(float) -lookVector.x, upX, upY, upZ);

			viewVector[0] = viewCenter.x - eyePosition[0];
			viewVector[1] = viewCenter.y - eyePosition[1];
			viewVector[2] = viewCenter.z - eyePosition[2];

			drawFrame();
			frameCount++;
			drawing = false;
		}

		@Override
		public void onSurfaceChanged(GL10 gl10, int width, int height) {
			surfaceWidth = width;
			surfaceHeight = height;
			GLES20.glViewport(0, 0, width, height);

			for (PlanetRenderer2 b : planetRenderers) {
				b.setSurfaceSize(surfaceWidth,
						height);
			}
			milkyWayRenderer.setSurfaceSize(surfaceWidth,
					height);

			glObjectRenderer.setSurfaceSize(surfaceWidth,
					height);

			aspectRatio = ((float) surfaceWidth)
					/ ((float) height);

			nearPlane = 0.014959787070F;
			farPlane = 1495978.7070F;

			float ratio = (float) (nearPlane * Math
					.tan(fieldOfView * 0.5 * 0.017453292519943295));
			float right = surfaceWidth > height ? ratio * aspectRatio : ratio;
			float left = -right;
			float bottom = left / aspectRatio;
			float top = right / aspectRatio;

			Matrix.frustumM(projectionMatrix, 0, left, right, bottom,
					top, nearPlane, farPlane);
		}

		@Override
		public void onSurfaceCreated(GL10 gl10, EGLConfig squareConfig) {
			GLES20.glClearColor(0, 0, 0, 0);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK);
			// Enable depth (Z) test
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);

			// Accept fragment if it closer to the camera than the former
			// one
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);

			initObjects();
		}

		/**
		 * Runs on the calling thread from setModelController. It loads the observation list and
		 * leaves an empty renderer list for loadObjects.
		 */
		void initialize() {
			datePosition = modelController.getDatePosition();
			solarSystemModel = new ObservationListLoader(viewcontext, modelController);
			solarSystemModel.updateIfChanged(datePosition, true);
			planetRenderers = new ArrayList<>();
			resetFieldOfView();
		}

		/**
		 * Clears and rebuilds every body renderer. Minor planets (300) and comets (400) are
		 * included only when their toggles are on; all other kinds always are. The Sun (kind 0) is
		 * cast to SolarObjectRenderer for the flare and occlusion.
		 */
		protected void loadObjects() {
			planetRenderers.clear();
			solarSystemModel.updateIfChanged(datePosition, true);
			for (CelestialObject obj : solarSystemModel.getObjects()) {
				if (obj.getEventKind() != 400
						&& obj.getEventKind() != 300
						|| (obj.getEventKind() == 400 && showComets)
						|| (obj.getEventKind() == 300 && showMinorPlanets)) {
					PlanetRenderer2 planetRenderer = BodyRendererFactory.create(obj, viewcontext, false, (float) fieldOfView, realisticView, highQuality);
					planetRenderer.setView(NewSolarSystemOpenGLView.this);
					planetRenderer.setMode(0);
					planetRenderer
							.setMatrices(viewMatrix, projectionMatrix,
									cameraOrigin, eyePosition);
					planetRenderers.add(planetRenderer);
					if (obj.getEventKind() == 0) {
						sunRenderer = (SolarObjectRenderer) planetRenderer;
					}
				}
			}
			updateViewAngles(true);

			for (PlanetRenderer2 b : planetRenderers) {
				b.setSurfaceSize(surfaceWidth, surfaceHeight);
			}
			reloadObjects();
		}

		/**
		 * Picks realistic or plain textures, then marks the date as changed so the next frame
		 * re-centers.
		 */
		public void reloadObjects() {
			for (PlanetRenderer2 renderer : planetRenderers) {
				renderer.setTexture(BodyRendererFactory.getTexture(renderer.getObject(), realisticView));
				renderer.setRealistic(realisticView);
			}

			onObjectToggled(datePosition, false);
		}

		/**
		 * Works only when locked, and then requires a selected object in the model. The renderer
		 * is looked up or built only when the selection id differs from the focused one. The lock
		 * angles come from the current camera angles.
		 */
		public void applySelectedObject() {
			lockPending = false;
			if (!objectLocked) {
				return;
			}
			pendingSelection = modelController
					.getSelectedObject()
					.copy();
			if (focusedObject == null
					|| !focusedObject.getObject().getId().equals(pendingSelection
					.getId())) {
				focusedObject = null;
				for (PlanetRenderer2 object : planetRenderers) {
					if (pendingSelection.getId().equals(
							object.getObject().getId())) {
						focusedObject = object;
						break;
					}
				}
				if (focusedObject == null) {
					focusedObject = BodyRendererFactory.create(pendingSelection, viewcontext, false, (float) fieldOfView, realisticView, highQuality);
				}
				if (focusedObject == null) {
					return;
				}
				focusedObject.setMode(0);

				focusedObject.setView(
						NewSolarSystemOpenGLView.this);

				focusedObject
						.setMatrices(viewMatrix,
								projectionMatrix, cameraOrigin,
								eyePosition);

				focusedObject.setSurfaceSize(surfaceWidth,
						surfaceHeight);
			}

			if (objectLocked) {
				if (focusedObject != null) {
					focusedObject.updatePosition(datePosition, 1.0D);

					viewCenter.set(
							focusedObject
									.getPosition()[0], focusedObject
									.getPosition()[1], focusedObject
									.getPosition()[2]
					);

					lockLongitude = getRotateX() * 0.017453292519943295
							+ focusedObject.getOrientation().getLongitude();
					lockLatitude = getRotateY() * 0.017453292519943295
							- focusedObject.getOrientation().getLatitude();
				}
			}
		}

		/**
		 * Clears every selection mark and unlocks. Only celestial-body and satellite ids get
		 * focused, through showBody on the next frame.
		 */
		public void updateSelection() {
			if (planetRenderers.contains(pinnedRenderer)) {
				pinnedRenderer.setSelected(false);
			}

			selectionChanged = false;
			objectInList = false;

			focusBody = null;
			objectLocked = false;

			for (PlanetRenderer2 rendererx : planetRenderers) {
				if (rendererx != null)
					rendererx.setSelected(false);
			}

			if (selectedObject != null) {
				if (selectedObject != null
						&& (ObjectIds.isCelestialBodyId(selectedObject
						.getId()) || ObjectIds.isSatelliteId(selectedObject
						.getId()))) {
					focusBody = (CelestialBody) selectedObject;
					focusPending = true;
				} else {
					focusBody = null;

					for (PlanetRenderer2 rendererx : planetRenderers) {
						if (rendererx != null)
							rendererx.setSelected(false);
					}
				}
			}
		}

		/**
		 * Rebuilds the label index from this frame's screen positions before searching around the
		 * tap point.
		 */
		synchronized void handleTap() {
			tapPending = false;
			celestialViewController.reset();
			renderer.updateLabelPositions();
			celestialViewController.search(
					touchPoint.x,
					touchPoint.y,
					1.0f, false, false);
		}

		public void resetFieldOfView() {
			setFieldOfView(45.0);
		}

		/**
		 * Also sets zoomRequested, which onDrawFrame reads only together with touchMode 2.
		 */
		public void setFieldOfView(double fieldOfView) {
			NewSolarSystemOpenGLView.this.fieldOfView = fieldOfView;
			zoomRequested = 1;
		}

		/**
		 * Reuses the listed renderer for the body, or builds one and appends it to
		 * planetRenderers. It positions the renderer for the current date, marks it selected and
		 * records whether the body is in the observation list.
		 */
		public void showBody(CelestialBody body) {
			objectInList = false;
			pinnedRenderer = null;
			for (PlanetRenderer2 object : planetRenderers) {
				if (body.getId().equals(object.getObject().getId())) {
					pinnedRenderer = object;
					break;
				}
			}
			if (pinnedRenderer == null) {
				pinnedRenderer = BodyRendererFactory.create(body, viewcontext, false, (float) fieldOfView, realisticView, highQuality);
				if (pinnedRenderer != null) {
					planetRenderers.add(pinnedRenderer);
				}
			}
			if (pinnedRenderer == null) {
				return;
			}
			pinnedRenderer.setView(NewSolarSystemOpenGLView.this);
			pinnedRenderer.setMatrices(viewMatrix, projectionMatrix, cameraOrigin, eyePosition);
			pinnedRenderer.setMode(0);
			pinnedRenderer.setSurfaceSize(surfaceWidth, surfaceHeight);
			pinnedRenderer.updatePosition(datePosition, 1.0D);
			pinnedRenderer.setSelected(true);

			// true only when the list has entries and none of them is the body
			boolean listed = false;
			boolean passedOthers = false;
			Iterator<CelestialObject> iterator = solarSystemModel.getObjects().iterator();
			while (true) {
				if (!iterator.hasNext()) {
					listed = passedOthers;
					break;
				}
				CelestialObject object = iterator.next();
				if (body != null && object.getId().equals(body.getId())) {
					break;
				}
				passedOthers = true;
			}
			objectInList = listed;

			ArrayList<PlanetRenderer2> renderers = planetRenderers;
			if (renderers != null) {
				for (PlanetRenderer2 object : renderers) {
					if (body.getId().equals(object.getObject().getId())) {
						object.setSelected(true);
						return;
					}
				}
			}
		}
	}
}
