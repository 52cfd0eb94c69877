/*
 * Shows the sky as an OpenGL ES 2.0 surface whose inner SkyRenderer draws stars and the Milky Way
 * for the model's date and observer position, turned by touch drags, pinch zoom, or, in live mode,
 * the device orientation sensor. UI-thread callbacks and touch handling only write shared fields
 * and raise flags (dateChanged, lockChanged, dataChanged, locationChanged, timeSliderActive and
 * the static request ints); onDrawFrame on the GL thread consumes them in a fixed order before
 * building its matrices. setModel must run before onResume or any listener callback, because it
 * creates the label renderer, the renderer's object list and the GL renderer itself. A
 * Handler-posted runnable advances the date from elapsed wall time, and the time slider steps it
 * by scaled finger travel.
 */
package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.callbacks.ActionListener;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.ObjectIds;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.Vector32;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.opengl.Quaternion;
import com.sollazo.mobileobservatoryfree.opengl2.ConfigChooser;
import com.sollazo.mobileobservatoryfree.tools.BasicListLoader;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.OrientationSensor;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;
import com.sollazo.skyview.AmbientSoundFactory;
import com.sollazo.skyview.PreferenceSlider;
import com.sollazo.skyview.SoundManager;
import com.sollazo.skyview.TraceRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Listener interfaces let the popup, time slider and flag sources drive this view; each callback
 * records state for the render thread instead of touching GL objects directly.
 */
public class SkyViewOpenGL extends GLSurfaceView implements SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, BodyListener, ScaleProvider, ObjectToggleListener, TimeSliderView.TimeSliderListener, ActionListener, DualBooleanListener {
    /**
     * Static, so every instance shares it, and getViewVector hands out this very array, so a
     * caller that writes into it changes what all later callers read.
     */
    private static final double[] viewVector = {0.0, 0.0, 0.0};
    /**
     * Set by onObjectToggled on any date change and cleared by updateFocusAnimation on the next
     * frame.
     */
    private boolean dateChanged = false;
    /**
     * Set by onFlagUpdated; the next frame calls applyFocusChange, which clears it.
     */
    private boolean lockChanged = false;
    private com.sollazo.mobileobservatoryfree.callbacks.Renderer onResumeAction;
    private SkyRenderer renderer;
    private DatePositionModel model;
    private DatePosition currentDate;
    /**
     * Static pinch request: set to 1 by handlePinchGesture and setFieldOfView, and consumed (reset
     * to 0) by onDrawFrame only in a frame where touchState is 2.
     */
    private static int sideStepRequest;
    /**
     * Static drag request: set to 1 by handleDragGesture and consumed by onDrawFrame only in a
     * frame where touchState is 1.
     */
    private static int touchRequest;
    private final float screenDensity;
    /**
     * Gesture in progress as seen by onTouchEvent: 0 none, 1 one-finger drag, 2 two-finger pinch.
     */
    private int touchMode = 0;
    private final SharedPreferences preferences;
    /**
     * Degrees; updateProjection clamps it to 0.1..120 and applies it to the shorter screen side.
     */
    private float fieldOfView = 30.0f;
    private boolean realisticView;
    private GridSphere gridRenderer;
    private MilkyWaySphere milkyWayRenderer;
    private AtmosphereMesh solarRenderer;
    private AtmosphereSphere starRenderer;
    private ConstellationArtSphere constellationRenderer;
    private SoundManager soundScape;
    private LabelRenderer labelRenderer;
    /**
     * Created by initState and used as the lock object whenever the list is sorted, filled or read
     * across threads, so it must exist before the surface or any touch uses it.
     */
    private ArrayList<SkyRenderable> visibleObjects = null;
    private SkyRenderable popupObject = null;
    private final PointF touchPoint = new PointF();
    private final PointF pinchCenter = new PointF();
    private final PointF pinchPrevCenter = new PointF();
    private final PointF touchDownPoint = new PointF();
    /**
     * Kind of the last gesture step handed to the renderer, 1 for drag and 2 for pinch;
     * onDrawFrame uses it to choose which request to consume.
     */
    private int touchState = 0;
    private final Context context;
    /**
     * Copy of the body last passed to onBodySelected; read on the GL thread by updateSelection and
     * setLabelObject.
     */
    private CelestialObject selectedLocation = null;
    private CelestialObject selectedObject;
    private boolean objectLocked = false;
    private boolean selectedOutsideList;
    private CelestialObjectPopup popupWindow;
    private Bitmap background = null;
    private boolean locationChanged = false;
    private ObjectFinder skyOverlay;
    private TouchTracker gestureTracker;
    /**
     * Cartesian position of the focused object, refreshed whenever the focus is recomputed, and
     * saved and restored with the instance state.
     */
    private Vector3 coordCenter = new Vector3(0, 0, 0);
    /**
     * Homogeneous view direction with w fixed at 1; the same array is handed to every renderable,
     * so setLabels(true) filling elements 0..2 is seen by all of them.
     */
    private final float[] lookVector = {0.0F, 0.0F, 0.0F, 1.0F};
    private boolean dataChanged = false;
    private SkyRenderable focusedObject;
    /**
     * Radians that tie the view to a locked object: rotateX in radians plus the object's
     * longitude. Example: rotateX 30 gives 0.5236, plus longitude 0.5 is 1.0236; if the object
     * later moves to 0.6, the re-centring code sets rotateX to (1.0236 - 0.6) * 57.2958, about
     * 24.27 degrees, keeping the same offset.
     */
    private double focusRightAscension = 0;
    /**
     * Same idea for latitude, but with the object latitude subtracted here and added back when
     * rotateY is rebuilt.
     */
    private double focusDeclination = 0;
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] identityMatrix = new float[16];
    /**
     * Only four floats: drawScene stores the origin transformed by viewMatrix here, and the array
     * is shared with all renderables.
     */
    private final float[] modelViewMatrix = new float[4];
    /**
     * Bound to the looper of the thread that builds the view, so refreshRunnable always runs there
     * rather than on the GL thread.
     */
    private final Handler handler = new Handler();
    private Runnable refreshRunnable;
    /**
     * Wall-clock time of the last refreshFrame; the next call advances the sky by the gap since
     * then.
     */
    private long lastFrameTime = 0;
    private final OrientationSensor orientationSensor;
    private BasicListLoader objectList;
    private boolean soundEnabled = false;
    private float aspectRatio = 1.0f;
    private float pinchStartDistance = 0;
    private float pinchLastDistance = 0;
    private int viewWidth;
    private int viewHeight;
    private CelestialBody selectedSkyObject = null;
    /**
     * 2.5 divided by the shorter screen side in pixels; on a 1080-pixel-wide phone that is about
     * 0.002315, which turns slider travel in pixels into roughly screen-widths.
     */
    private final float baseScale;
    private LayoutHost fragmentManager;
    /**
     * Millisecond gap between the last two dates given to onObjectToggled; updateFocusAnimation
     * re-centres a locked object only when it exceeds 1000.
     */
    private long timeSinceFocus = 0;
    /**
     * Holds the millisecond time of the previous onObjectToggled date, used only to compute
     * timeSinceFocus.
     */
    private long lastJulianDate = 0;
    /**
     * When true, the next onDrawFrame rebuilds every renderable's texture through refreshObjects
     * and then clears it.
     */
    private boolean firstFrame = false;
    /**
     * Display density times 0.5; drag distances in pixels are divided by it so a drag covers
     * similar sky on any density.
     */
    private float pixelScale;
    private boolean timeSliderActive = false;
    /**
     * Screen rotation read at construction and handed to the orientation sensor so its readings
     * match the display.
     */
    private int displayRotation = 0;

    /**
     * Sensor callback that feeds the device orientation to the renderer, whose rotation replaces
     * the touch-driven orientation only in live mode.
     */
    private final OrientationSensor.OrientationListener sensorListener = new OrientationSensor.OrientationListener() {
        @Override
        public void onOrientationChanged(float azimuth, float pitch, float tilt, float[] rotation) {
            // Moves array element 0 to the last constructor argument of Quaternion, with elements
            // 1 to 3 first.
            renderer.setRotation(new Quaternion(rotation[1], rotation[2], rotation[3], rotation[0]));
        }
    };

    public SkyViewOpenGL(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Requests an ES 2.0 context; GLSurfaceView needs this before setRenderer, which happens
        // later in setModel.
        setEGLContextClientVersion(2);
        DisplayUtils.getDensity(ctx);
        float width = ctx.getResources().getDisplayMetrics().widthPixels;
        float height = ctx.getResources().getDisplayMetrics().heightPixels;
        float density = ctx.getResources().getDisplayMetrics().density;
        baseScale = 2.5f / (height < width ? height : width);
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displayRotation = 0;
        displayRotation = display.getRotation();
        // Starts the refresh clock so the first refreshFrame adds only the time since
        // construction.
        lastFrameTime = System.currentTimeMillis();
        firstFrame = true;
        this.context = ctx;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        screenDensity = DisplayUtils.getDensity(ctx);

        float d = ctx.getResources().getDisplayMetrics().density;
        orientationSensor = new OrientationSensor(true);

        // Both the runnable and the SkyRenderer must exist before setModel, which installs the
        // renderer and posts the runnable through onResume.
        initRefreshRunnable();
        initRenderer();

        // Loads a solar image in the background to use as the popup's object picture; the callback
        // runs whenever loading ends, possibly after setModel.
        if (background == null) {
            TextureLoader loader = new TextureLoader(ctx);
            loader.setMaxAge(6.0f);
            loader.setImageSource(ImageSource.SDOVisible);
            loader.setResolution(256);
            loader.load(true, new TextureLoader.ImageCallback() {
                @Override
                public void onImageLoaded(String filePath) {
                    // A null path leaves background null, so neither the popup nor setModel gets a
                    // bitmap.
                    if (filePath != null) {
                        background = BitmapFactory.decodeFile(filePath);
                        // Crops to a circle and re-tints before the bitmap is shown; if the popup
                        // is not attached yet, setModel hands it over later.
                        background = BitmapDrawHelper.cropCircle(background, 120.0f);
                        background = BitmapDrawHelper.applyColorTransform(background, 0.6f, 0.0f);
                        if (popupWindow != null) {
                            popupWindow.setObjectBitmap(background);
                        }
                    }
                }
            });
        }

    }

    /**
     * Shifts the previous touch point into touchDownPoint so the renderer applies only the step
     * between the last two move events. Example: at a 45 degree field of view dragScale is 0.15; a
     * 20 pixel move with pixelScale 1.5 subtracts 0.15 * 20 / 1.5 = 2 degrees from rotateX.
     */
    private boolean handleDragGesture(MotionEvent event) {
        touchDownPoint.x = touchPoint.x;
        touchDownPoint.y = touchPoint.y;
        touchPoint.x = event.getX();
        touchPoint.y = event.getY();
        touchState = 1;
        touchRequest = 1;
        return true;
    }

    /**
     * Keeps the previous and current finger distances so the next frame can zoom by their
     * difference. Example: fingers spreading from 200 to 220 pixels at a 45 degree field give 45 +
     * 45 * (200 - 220) * 0.005 = 40.5 degrees, which zooms in.
     */
    private boolean handlePinchGesture(MotionEvent event) {
        float distance = pinchDistance(event);
        pinchLastDistance = pinchStartDistance;
        pinchStartDistance = distance;
        pinchPrevCenter.x = pinchCenter.x;
        pinchPrevCenter.y = pinchCenter.y;
        midpointOfPinch(pinchCenter, event);
        touchState = 2;
        Log.d("handlePinchGesture", pinchStartDistance + " " + pinchLastDistance + " " + (pinchLastDistance - pinchStartDistance));
        sideStepRequest = 1;
        return true;
    }

    /**
     * Resumes the current ambient sound; onBothFlagsChanged calls it right after pausing the new
     * sound.
     */
    private void stopSpin() {
        soundScape.resumeCurrent();
    }

    /**
     * Writes the centre between the first two pointers into the given point; the event must hold
     * at least two pointers.
     */
    private void midpointOfPinch(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public static double[] getViewVector() {
        return viewVector;
    }

    /**
     * Turning the first flag on starts the orientation sensor, and when sound is enabled it first
     * installs a new ambient sound built from the model and notifies the popup; turning it off
     * stops the sound and the sensor.
     */
    @Override
    public void onBothFlagsChanged(boolean flag1, boolean flag2) {
        if (flag1) {
            // Returns before any sound or popup refresh when the device has no orientation sensor,
            // so nothing changes.
            if (!OrientationSensor.isAvailable(context)) {
                return;
            }
            if (soundEnabled) {
                soundScape.setCurrent(context, AmbientSoundFactory.create(context, model));
                if (popupWindow != null) {
                    popupWindow.onSoundScapeStarted(soundScape.getCurrent());
                }
                soundScape.pauseCurrent();
                stopSpin();
            }
            orientationSensor.start(context, currentDate, sensorListener, model.getOrientation(), displayRotation);
        } else {
            soundScape.clearCurrent();
            if (popupWindow != null) {
                popupWindow.onSoundScapeStopped(soundScape.getCurrent());
            }
            orientationSensor.stop();
        }
        if (popupWindow != null) {
            popupWindow.refresh();
        }
    }

    /**
     * Drops a pending refresh so the date no longer advances while the slider is being dragged.
     */
    public void pauseRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Removing first keeps at most one refresh queued however often this is called.
     */
    public void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public void onAction() {
        // Makes the next frame re-run setLabelObject with the last selected body.
        locationChanged = true;
    }

    @Override
    public void onBodySelected(CelestialObject body) {
        // Stores a copy, or null, and lets the next frame rebuild the selection through
        // updateSelection on the GL thread.
        selectedLocation = body == null ? null : body.copy();
        dataChanged = true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onFlagUpdated(boolean flag) {
        // Takes effect on the next frame, where applyFocusChange records the locked object's
        // offset from the current view.
        objectLocked = flag;
        lockChanged = true;
    }

    @Override
    public void onSlidingStopped(Context ctx) {
        // Stops running time and writes the slider's final date back to the model before one
        // refresh is queued.
        model.setTimeRunning(false);
        model.setDatePosition(ctx, currentDate, false, false);
        scheduleRefresh();
    }

    public CelestialObjectPopup getCelestialObjectPopupWindow() {
        return popupWindow;
    }

    private void setupRenderer() {
        // Makes GLSurfaceView call onDrawFrame repeatedly; GLSurfaceView accepts setRenderMode
        // only after setRenderer, so setModel calls this after installing the renderer.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        renderer.resetZoom();
    }

    /**
     * Each post yields one refreshFrame call; the runnable does not post itself again, so the date
     * advances once per scheduleRefresh or onResume.
     */
    private void initRefreshRunnable() {
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(refreshRunnable);
                refreshFrame();
            }
        };
    }

    private void initRenderer() {
        renderer = new SkyRenderer(context);
    }

    /**
     * Euclidean distance in pixels between the first two pointers.
     */
    private float pinchDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Skips while the GL thread is inside onDrawFrame, so the date is not changed in the middle of
     * a frame.
     */
    private void refreshFrame() {
        if (renderer.rendering) {
            return;
        }
        // Time runs 100 times faster than real time: a 50 ms gap adds 5000 ms. The date is changed
        // in place and then pushed to the model.
        long delta = System.currentTimeMillis() - lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        DatePosition date = currentDate;
        date.addToField(org.joda.time.DurationFieldType.millis(), (int) (delta * 100));
        model.setDate(context, currentDate);
    }

    @Override
    public float getCurrentPixelScale() {
        return 0.0f;
    }

    @Override
    public float getDisplayDensity() {
        return 0.0f;
    }

    @Override
    public float getDiameterPixelsMoonSunStandard() {
        return 0.0f;
    }

    /**
     * Turns slider travel into a date step whose size depends on the zoom level, applies it to the
     * current date and returns it, or returns null with the date unchanged when a whole-step level
     * rounds to zero. Level 0 gives fractional days scaled by the square root of the acceleration
     * magnitude, levels 1 to 3 give whole days and level 4 gives whole sidereal days.
     */
    @Override
    public DatePosition onTimeSliderMove(float progress, int zoomLevel, float accelMagnitude) {
        Log.d("onTimeSliderMove", "start");
        // Example: 500 pixels on a 1080-pixel screen becomes about 1.157 before the level factor.
        progress *= baseScale;
        switch (zoomLevel) {
            case 0:
                // With accelMagnitude 4 and the 1.157 above: 1.157 * 2 * 0.003 = 0.00694 days,
                // about ten minutes.
                progress = (float) (progress * (Math.sqrt(accelMagnitude) * 0.01f * 0.3f));
                break;
            case 1:
                progress = (int) (progress * 10);
                if (progress == 0) {
                    return null;
                }
                break;
            case 2:
                // The 1.157 above becomes 81 whole days; any travel below 1/70 truncates to 0 and
                // returns null.
                progress = (int) (progress * 70);
                if (progress == 0) {
                    return null;
                }
                break;
            case 3:
                progress = (int) (progress * 300);
                if (progress == 0) {
                    return null;
                }
                break;
            case 4:
                // The 1.157 above becomes 11 steps, that is 11 * 0.99727 = 10.97 solar days.
                int val = (int) (progress * 10);
                if (val == 0) {
                    return null;
                }
                // steps of one sidereal day, expressed in solar days
                progress = val * 0.9972696f;
                break;
            default:
                break;
        }

        currentDate.addDays(progress);
        model.setDate(context, currentDate);
        // Tells the next frame to call finishFocusUpdate, which keeps a locked object in place
        // after the jump.
        timeSliderActive = true;
        Log.d("onTimeSliderMove", "end");
        return currentDate;
    }

    @Override
    public void onSlidingStarted() {
        pauseRefresh();
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Only the back key is handled; it leaves live mode and consumes the event, and in every
        // other case false is returned without calling the superclass.
        if (i != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (model.isLiveMode()) {
            model.stopLiveMode();
            return true;
        }
        return false;
    }

    /**
     * Stops every producer of updates (refresh posts, sound, sensor, preference callbacks) before
     * the superclass pauses the GL thread.
     */
    @Override
    public void onPause() {
        if (popupWindow != null) {
            popupWindow.pause();
        }
        handler.removeCallbacks(refreshRunnable);
        soundScape.clearCurrent();
        orientationSensor.stop();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Expects the Bundle built by onSaveInstanceState; the keys here must match those written
     * there.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("default"));
        if (popupWindow != null) {
            popupWindow.restoreState(bundle);
        }
        // Restored angles go through the setters, so rotateY is clamped again.
        renderer.setRotateX(bundle.getFloat("rotateX"));
        renderer.setRotateY(bundle.getFloat("rotateY"));
        coordCenter = new Vector3(bundle.getDoubleArray("coordCenter")[0], bundle.getDoubleArray("coordCenter")[1], bundle.getDoubleArray("coordCenter")[2]);
        objectLocked = bundle.getBoolean("objectLocked");
    }

    @Override
    public void onResume() {
        // The superclass resumes the GL thread first; every call after it depends on setModel
        // having run, since model is dereferenced.
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
        currentDate = model.getDatePosition();
        // Re-syncs the date from the model, which also sets dateChanged for the next frame.
        onObjectToggled(currentDate, false);
        if (popupWindow != null) {
            popupWindow.resume();
        }
        // Replays the model's selection and lock state so both are rebuilt on the next frame,
        // selection after lock.
        onBodySelected(model.getSelectedObject());
        onFlagUpdated(model.isObjectLocked());
        // An empty key loads every setting but does not match the realistic-view key, so textures
        // are not rebuilt here.
        onSharedPreferenceChanged(preferences, "");

        // The action runs at most once, on the first resume after it is set.
        if (onResumeAction != null) {
            onResumeAction.render(model);
            onResumeAction = null;
        }
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    /**
     * Saves the superclass state under "default" and the view orientation, lock and focus centre
     * under the keys read back in onRestoreInstanceState.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("default", super.onSaveInstanceState());
        if (popupWindow != null) {
            popupWindow.saveState(bundle);
        }
        bundle.putFloat("rotateX", renderer.getRotateX());
        bundle.putFloat("rotateY", renderer.getRotateY());
        bundle.putFloat("r", renderer.getZoomMin());
        bundle.putDoubleArray("coordCenter", new double[]{coordCenter.x, coordCenter.y, coordCenter.z});
        bundle.putBoolean("objectLocked", objectLocked);
        return bundle;
    }

    /**
     * Reads from this view's own preferences object rather than the parameter; only realisticView,
     * the three star sliders and the sound switch are kept.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        this.preferences.getBoolean("ShowLabelsNewSolarSystemOpenGLView", true);
        this.preferences.getBoolean("ShowMilkyWayNewSolarSystemOpenGLView", true);
        this.preferences.getBoolean("ShowStarsNewSolarSystemOpenGLView", true);
        realisticView = this.preferences.getBoolean("RealisticViewNewSolarSystemOpenGLView", false);
        this.preferences.getBoolean("ShowConstellationArtsNewSolarSystemOpenGLView", false);
        this.preferences.getBoolean("ShowSolarFlareNewSolarSystemOpenGLView", true);
        this.preferences.getBoolean("ShowOrbitsNewSolarSystemOpenGLView", true);
        // A realistic-view change sets firstFrame so the next frame swaps every renderable's
        // texture.
        if (key.equals("RealisticViewNewSolarSystemOpenGLView")) {
            firstFrame = true;
        }

        float starSize = PreferenceSlider.AbsoluteStarSize.getValue(this.preferences);
        float magnification = PreferenceSlider.RelativeStarSize.getValue(this.preferences);
        float magnitude = PreferenceSlider.ExposureCompensation.getValue(this.preferences);
        // labelRenderer is created by setModel, so slider values are applied only once a model is
        // set.
        if (labelRenderer != null) {
            labelRenderer.setAbsoluteStarSize(context, starSize);
            labelRenderer.setRelativeStarSize(magnification);
            labelRenderer.setExposureCompensation(magnitude);
        }

        soundEnabled = this.preferences.getBoolean("preferenceSoundScapeNewSolarSystemOpenGLView", false);
    }

    /**
     * Records finger positions for the renderer to consume on the GL thread and turns a short,
     * nearly still tap into an object search; returns true for every action handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean requestRender = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Both points are set to the down position so the first drag step starts from
                // zero.
                gestureTracker.onDown(event.getX(), event.getY());
                float downY = event.getY();
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                touchMode = 1;
                touchDownPoint.x = touchPoint.x;
                touchDownPoint.y = touchPoint.y;
                return requestRender;
            case MotionEvent.ACTION_UP:
                // A tap that was neither long nor moved past the tracker's threshold searches for
                // objects under the finger: the overlay is refilled with on-screen renderables
                // before the search runs.
                if (!gestureTracker.isLongPress() && gestureTracker.isBelowThreshold()) {
                    skyOverlay.reset();
                    renderer.addLabels();
                    skyOverlay.search(touchPoint.x, touchPoint.y, 1.0f, false, false);
                    touchMode = 0;
                }
                gestureTracker.onUp();
                touchDownPoint.x = touchPoint.x;
                touchDownPoint.y = touchPoint.y;
                touchMode = 0;
                // After a drag on a locked object, the offset between view and object is
                // re-recorded, so the drag sets the new framing that later re-centring keeps.
                if (objectLocked && focusedObject != null) {
                    focusRightAscension = renderer.getRotateX() * 0.017453292519943295 + focusedObject.getCoordinates().getLongitude();
                    focusDeclination = renderer.getRotateY() * 0.017453292519943295 - focusedObject.getCoordinates().getLatitude();
                }
                return requestRender;
            case MotionEvent.ACTION_MOVE:
                // Moves are dropped while the tracker is not idle or no gesture is in progress.
                if (!gestureTracker.isIdle()) {
                    return true;
                }
                if (touchMode == 0) {
                    return true;
                }
                // One-finger drags change the view only outside live mode, where the sensor
                // controls it.
                if (touchMode == 1 && !model.isLiveMode()) {
                    requestRender = handleDragGesture(event);
                    float dx = event.getX() - touchDownPoint.x;
                    float dy = event.getY() - touchDownPoint.y;
                    gestureTracker.onMove(dx, dy);
                    return requestRender;
                }
                if (touchMode == 2) {
                    requestRender = handlePinchGesture(event);
                    float dx = event.getX() - touchDownPoint.x;
                    float dy = event.getY() - touchDownPoint.y;
                    gestureTracker.onMove(dx, dy);
                }
                return requestRender;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch from the current distance and midpoint.
                pinchStartDistance = pinchDistance(event);
                midpointOfPinch(pinchCenter, event);
                touchMode = 2;
                renderer.getZoomMax();
                pinchPrevCenter.x = pinchCenter.x;
                pinchPrevCenter.y = pinchCenter.y;
                return requestRender;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the pinch and sets mode 0, so the remaining finger does not drag until a
                // new down event.
                touchMode = 0;
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
                midpointOfPinch(pinchPrevCenter, event);
                return requestRender;
            default:
                return requestRender;
        }
    }

    /**
     * GL-thread renderer: onSurfaceCreated builds the sphere renderers and one renderable per
     * listed object, onSurfaceChanged sets the viewport and projection, and onDrawFrame applies
     * pending UI flags and gestures before drawing. rotateX and rotateY are degrees; the drag code
     * writes them directly, while the setters clamp rotateY.
     */
    public class SkyRenderer implements GLSurfaceView.Renderer {
        private final Context rendererContext;
        private final Vector3 cameraPosition = new Vector3();
        private final float[] originVector = {0.0F, 0.0F, 0.0F, 1.0F};
        /**
         * Sensor-driven orientation, used as the view rotation only in live mode.
         */
        private Quaternion rotation = new Quaternion();
        /**
         * fieldOfView / 300, recomputed in updateProjection, so drags turn the view less when
         * zoomed in.
         */
        private float dragScale = 1.0f;
        float lookX = 0.0f;
        float lookY = 1.0f;
        float lookZ = 0.0f;
        int frameCount = 0;
        float rotateX = 0;
        float rotateY = 90.0f;
        private final float[] transformedOrigin = new float[4];
        /**
         * True while onDrawFrame runs; refreshFrame on the UI thread checks it to avoid changing
         * the date mid-frame.
         */
        boolean rendering = false;
        private final Quaternion flipRotation = new Quaternion();
        private final Quaternion combinedRotation = new Quaternion();
        /**
         * Near plane distance, set to 0.1 in onSurfaceChanged.
         */
        float sizeX;
        /**
         * Far plane distance, set to 3.0 in onSurfaceChanged.
         */
        float sizeY;
        private Quaternion viewRotation = new Quaternion();
        private Quaternion skyRotation = new Quaternion();
        /**
         * Set by updateSelection so selectObject runs inside the next onDrawFrame, after the
         * screen is cleared.
         */
        boolean pendingSelection;
        private final int[] viewportBounds = {0, 0, 0, 0};
        final float[] unprojectedPoint = new float[4];
        final float[] tempMatrix = new float[16];
        final float[] skyMatrix = new float[16];
        final float[] cameraMatrix = new float[16];

        SkyRenderer(Context context) {
            new TraceRecorder();
            pendingSelection = false;
            this.rendererContext = context;
            // Runs in the outer constructor, before setModel.
            coordCenter.set(0.0, 0.0, 0.0);
        }

        /**
         * Composes rotateY in the third Euler slot with rotateX plus 180 degrees in the second,
         * multiplying in that order; callers pass degrees.
         */
        private Quaternion buildOrientation(float rotateX, float rotateY) {
            Quaternion result = new Quaternion();
            Quaternion temp = new Quaternion();
            result.setEulerAngles(0.0f, 0.0f, rotateY);
            temp.setEulerAngles(0.0f, rotateX + 180.0f, 0.0f);
            result.multiplyBy(temp);
            return result;
        }

        /**
         * Gives each renderable its distance to the current look vector and sorts with
         * ChangeFilter, holding the list lock because addLabels reads the list from the UI thread.
         */
        private void sortObjectsByDistance() {
            synchronized (visibleObjects) {
                Iterator iterator = visibleObjects.iterator();
                while (iterator.hasNext()) {
                    SkyRenderable renderable = (SkyRenderable) iterator.next();
                    renderable.computeDistance(lookVector);
                }
                Collections.sort(visibleObjects, new ChangeFilter());
            }
        }

        /**
         * Camera matrix: pulled back one unit, then turned by the view rotation; live mode uses
         * the other axis ordering plus a fixed 270 and 180 degree correction.
         */
        private void buildViewMatrix(float[] matrix) {
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, 0.0f, 0.0f, -1.0f);
            if (model.isLiveMode()) {
                applyInverseRotation(viewRotation, matrix);
            } else {
                applyRotation(viewRotation, matrix);
            }
            if (model.isLiveMode()) {
                flipRotation.setEulerAngles(180.0f, 0.0f, 0.0f);
                combinedRotation.setEulerAngles(0.0f, 0.0f, 270.0f);
                combinedRotation.multiplyBy(flipRotation);
                applyRotation(combinedRotation, matrix);
            }
        }

        /**
         * Same as the camera matrix plus the sky rotation from the negative sidereal time (scaled
         * by 180/π into degrees) and the observer latitude, so the sky turns with the date and
         * place.
         */
        private void buildSkyMatrix(float[] matrix) {
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, 0.0f, 0.0f, -1.0f);
            if (model.isLiveMode()) {
                applyInverseRotation(viewRotation, matrix);
            } else {
                applyRotation(viewRotation, matrix);
            }
            skyRotation = buildOrientation((float) ((-AstroMath.getSiderealTime(currentDate)) * 57.29577951308232), currentDate.getLatitude());
            applyRotation(skyRotation, matrix);
            if (model.isLiveMode()) {
                flipRotation.setEulerAngles(0.0f, 180.0f, 0.0f);
                combinedRotation.setEulerAngles(0.0f, 0.0f, 0.0f);
                combinedRotation.multiplyBy(flipRotation);
                applyRotation(combinedRotation, matrix);
            }
        }

        /**
         * Unprojects a screen point at depth 0 and logs its right ascension in degrees and hours
         * and its declination; the result is only written to the log.
         */
        private void logScreenLocation(float x, float y, float[] matrix) {
            viewportBounds[2] = viewWidth;
            viewportBounds[3] = viewHeight;
            Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, matrix, 0);
            GLU.gluUnProject(x, y, 0, tempMatrix, 0, projectionMatrix, 0, viewportBounds, 0, unprojectedPoint, 0);
            float clipX = unprojectedPoint[2] / unprojectedPoint[3];
            float clipY = unprojectedPoint[0] / unprojectedPoint[3];
            float clipZ = unprojectedPoint[1] / unprojectedPoint[3];
            Vector32 spherical = SphericalGeometry.toSpherical(clipX, clipY, clipZ);
            // Wraps a negative angle into 0..2π. Example: -π/2 becomes 3π/2, that is 270 degrees,
            // 90 after the 180 shift, 6 hours.
            if (spherical.x < 0.0f) spherical.x = (float) (spherical.x + 2.0 * Math.PI);
            double raDegrees = spherical.x * 57.29577951308232 - 180.0;
            double decDegrees = -spherical.y * 57.29577951308232;
            Log.d("screenLoc", raDegrees + " " + (raDegrees / 15.0) + " " + decDegrees);
        }

        private void drawStars(float[] matrix) {
            starRenderer.setDatePosition(currentDate);
            starRenderer.draw(true, matrix);
        }

        private void drawMilkyWay(float[] matrix) {
            milkyWayRenderer.draw(true, matrix);
        }

        /**
         * Needs a current GL context, so it runs from onSurfaceCreated and rebuilds everything
         * whenever the surface is recreated. Every renderer gets the view's shared matrix and
         * look-vector arrays, so later writes to them reach each renderer without further calls.
         */
        private void createRenderers() {
            touchPoint.x = 0.0f;
            touchPoint.y = 0.0f;
            touchDownPoint.x = 0.0f;
            touchDownPoint.y = 0.0f;
            // Holds the list lock while refilling, since addLabels may iterate it from the UI
            // thread.
            synchronized (visibleObjects) {
            visibleObjects.clear();
            for (CelestialObject object : objectList.getObjects()) {
                SkyRenderable renderable = RenderableFactory.create(object, rendererContext, false, fieldOfView, realisticView, false);
                renderable.setView(SkyViewOpenGL.this);
                renderable.setDrawMode(0);
                renderable.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
                renderable.setLabelRenderer(labelRenderer);
                visibleObjects.add(renderable);
                if (object.getEventKind() == 0) {
                    SkyLabelRenderable planet = (SkyLabelRenderable) renderable;
                }
            }
            }
            milkyWayRenderer = new MilkyWaySphere(rendererContext, false, 1.0f, false);
            milkyWayRenderer.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
            milkyWayRenderer.setLabelRenderer(labelRenderer);
            starRenderer = new AtmosphereSphere(rendererContext, false, 1.0f, false);
            starRenderer.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
            starRenderer.setLabelRenderer(labelRenderer);
            gridRenderer = new GridSphere(rendererContext, false, 1.0f, false);
            gridRenderer.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
            gridRenderer.setLabelRenderer(labelRenderer);
            constellationRenderer = new ConstellationArtSphere(rendererContext, false, 1.0f, false);
            constellationRenderer.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
            constellationRenderer.setLabelRenderer(labelRenderer);
            solarRenderer = new AtmosphereMesh(rendererContext, currentDate, 1.0f, false);
            solarRenderer.setViewMatrices(viewMatrix, projectionMatrix);
            solarRenderer.setLabelRenderer(labelRenderer);
            // Positions everything for the current date and points lookVector along rotateX and
            // rotateY before the first frame.
            setLabels(true);
        }

        /**
         * Applies fieldOfView to the shorter screen side. Example: at 45 degrees and near 0.1, top
         * = 0.1 * tan(22.5) = 0.0414; on a 1920x1080 landscape screen the x extent grows to 0.0414
         * * 1.778 = 0.0736 and y stays 0.0414, while in portrait both x limits stay 0.0414 and y
         * widens instead.
         */
        private void updateProjection() {
            SkyViewOpenGL.this.fieldOfView = Math.min(120.0F, Math.max(0.1F, SkyViewOpenGL.this.fieldOfView));
            float top = (float) (sizeX * Math.tan(fieldOfView * 0.5f * 0.017453292519943295));
            float bottom;
            if (viewWidth > viewHeight) {
                bottom = top * aspectRatio;
            } else {
                bottom = top;
            }
            dragScale = fieldOfView / 300.0f;
            Matrix.frustumM(projectionMatrix, 0, -bottom, bottom, -bottom / aspectRatio, bottom / aspectRatio, sizeX, sizeY);
            labelRenderer.updateFieldOfView(fieldOfView);
        }

        /**
         * Turns a quaternion into rotateM's angle and axis: angle is 2 * acos(w) in degrees, and
         * the axis takes the y, z, x components in that order.
         */
        private void applyRotation(Quaternion rotation, float[] matrix) {
            float f = (float) rotation.y;
            float g = (float) rotation.z;
            float e = (float) rotation.x;
            Matrix.rotateM(matrix, 0, (float) (Math.acos(rotation.w) * 2.0f * 57.2957763671875f), f, g, e);
        }

        /**
         * Same angle as applyRotation, but the axis takes the x, y, z components in that order.
         */
        private void applyInverseRotation(Quaternion rotation, float[] matrix) {
            float e = (float) rotation.x;
            float f = (float) rotation.y;
            float g = (float) rotation.z;
            Matrix.rotateM(matrix, 0, (float) (Math.acos(rotation.w) * 2.0f * 57.2957763671875f), e, f, g);
        }

        void setRotation(Quaternion rotation) {
            this.rotation = rotation;
        }

        void setRotateX(float rotateX) {
            this.rotateX = rotateX;
        }

        void setRotateY(float rotateY) {
            // Keeps the value strictly between -90 and 90 degrees.
            this.rotateY = Math.min(89.99F, Math.max(-89.99F, rotateY));
        }

        /**
         * Called from the UI thread on a tap: hands the overlay the stored screen position of
         * every renderable whose third screen value is positive, under the list lock.
         */
        void addLabels() {
            synchronized (visibleObjects) {
                for (SkyRenderable skyRenderable : visibleObjects) {
                    if (skyOverlay != null && skyRenderable.getScreenPosition()[2] > 0.0f) {
                        skyOverlay.addObject(skyRenderable.getObject().getId(), skyRenderable.getScreenPosition()[0], skyRenderable.getScreenPosition()[1], skyRenderable.getScreenPosition()[3], 0.0f);
                    }
                }
            }
        }

        /**
         * Clears locationChanged, then focuses the object with the same id from the list, or a
         * standalone renderable that is not added to the list; a null object clears only
         * selectedObject, and a failed create stops before coordCenter changes.
         */
        void setLabelObject(CelestialObject object) {
            locationChanged = false;
            if (object == null) {
                selectedObject = null;
                return;
            }
            selectedObject = object.copy();
            focusedObject = null;
            Iterator<SkyRenderable> it = visibleObjects.iterator();
            while (it.hasNext()) {
                SkyRenderable skyRenderable = it.next();
                if (selectedObject.getId().equals(skyRenderable.getObject().getId())) {
                    focusedObject = skyRenderable;
                    break;
                }
            }
            if (focusedObject == null) {
                focusedObject = RenderableFactory.create(selectedObject, rendererContext, false, fieldOfView, realisticView, false);
            }
            if (focusedObject == null) {
                return;
            }
            focusedObject.setView(SkyViewOpenGL.this);
            focusedObject.setDrawMode(0);
            focusedObject.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
            focusedObject.setViewportSize(viewWidth, viewHeight);
            focusedObject.updatePosition(currentDate, 1.0d);
            coordCenter.set(focusedObject.getPosition()[0], focusedObject.getPosition()[1], focusedObject.getPosition()[2]);
        }

        /**
         * Runs after a time-slider step: recomputes every position and, when locked, turns the
         * view so the object keeps its recorded offset (see focusRightAscension).
         */
        void finishFocusUpdate() {
            setLabels(false);
            if (objectLocked && focusedObject != null) {
                focusedObject.updatePosition(currentDate, 1.0d);
                coordCenter.set(focusedObject.getPosition()[0], focusedObject.getPosition()[1], focusedObject.getPosition()[2]);
                double d = (focusRightAscension - focusedObject.getCoordinates().getLongitude()) * 57.29577951308232;
                double d2 = (focusDeclination + focusedObject.getCoordinates().getLatitude()) * 57.29577951308232;
                setRotateX((float) d);
                setRotateY((float) d2);
            }
            timeSliderActive = false;
        }

        /**
         * Sorts by distance, starts a label frame, then draws stars and the Milky Way with the
         * camera matrix; the last step fills the shared modelViewMatrix array.
         */
        void drawScene(float[] skyTransform, float[] viewTransform) {
            sortObjectsByDistance();
            labelRenderer.setMaxDistance(3000.0);
            labelRenderer.beginFrame();
            drawStars(viewTransform);
            drawMilkyWay(viewTransform);
            Matrix.setIdentityM(identityMatrix, 0);
            // Transform the origin point into view space
            Matrix.multiplyMV(transformedOrigin, 0, identityMatrix, 0, originVector, 0);
            // Store the result in modelViewMatrix
            Matrix.multiplyMV(SkyViewOpenGL.this.modelViewMatrix, 0, SkyViewOpenGL.this.viewMatrix, 0, transformedOrigin, 0);
        }

        float getZoomMax() {
            return 100.0f;
        }

        float getZoomMin() {
            return 1.0f;
        }

        float getRotateX() {
            return rotateX;
        }

        float getRotateY() {
            return rotateY;
        }

        /**
         * Like finishFocusUpdate, but re-centres a locked object only when the date moved more
         * than 1000 ms since the previous toggle, so small steps leave the view alone.
         */
        void updateFocusAnimation() {
            setLabels(false);
            if (objectLocked && focusedObject != null && timeSinceFocus > 1000) {
                focusedObject.updatePosition(currentDate, 1.0d);
                coordCenter.set(focusedObject.getPosition()[0], focusedObject.getPosition()[1], focusedObject.getPosition()[2]);
                double d = (focusRightAscension - focusedObject.getCoordinates().getLongitude()) * 57.29577951308232;
                double d2 = (focusDeclination + focusedObject.getCoordinates().getLatitude()) * 57.29577951308232;
                setRotateX((float) d);
                setRotateY((float) d2);
            }
            dateChanged = false;
        }

        /**
         * Called from setModel on the UI thread before setRenderer, so the object list and
         * visibleObjects exist before any GL callback; resetZoom sets the field of view to 45
         * degrees.
         */
        void initState() {
            currentDate = model.getDatePosition();
            objectList = new BasicListLoader(rendererContext, model);
            objectList.updateIfChanged(currentDate, true);
            visibleObjects = new ArrayList<>();
            resetZoom();
        }

        /**
         * Handles pending work in a fixed order: texture rebuild, date step, slider step, lock
         * change, selection change, location re-focus; then one pinch or drag request, any pending
         * selection, and finally the matrices and drawing.
         */
        @Override
        public void onDrawFrame(GL10 gl10) {
            rendering = true;
            if (firstFrame) {
                SkyViewOpenGL.this.renderer.refreshObjects();
                firstFrame = false;
            }
            if (dateChanged) {
                updateFocusAnimation();
            }
            if (timeSliderActive) {
                finishFocusUpdate();
            }
            if (lockChanged) {
                applyFocusChange();
            }
            if (dataChanged) {
                updateSelection();
            }
            if (locationChanged) {
                setLabelObject(selectedLocation);
            }
            // Pinch takes precedence; a drag request waits while touchState stays 2.
            if (touchState == 2 && sideStepRequest == 1) {
                // pinch zoom: scale the field of view by the change in finger distance
                fieldOfView = (float) (fieldOfView + fieldOfView * (-pinchStartDistance + pinchLastDistance) * 0.005);
                updateProjection();
                sideStepRequest = 0;
            } else if (touchState == 1 && touchRequest == 1) {
                double strafeX = dragScale * (touchPoint.x - touchDownPoint.x) / pixelScale;
                double strafeY = dragScale * (touchPoint.y - touchDownPoint.y) / pixelScale;
                rotateX = (float) (rotateX - strafeX);
                rotateY = (float) (rotateY - strafeY);
                touchRequest = 0;
            }
            int i = GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT;
            GLES20.glClear(i);
            if (pendingSelection) {
                selectObject(selectedSkyObject);
                pendingSelection = false;
            }
            lookX = 0;
            lookY = 1.0f;
            lookZ = 0;
            // Camera at the origin looking down -z with +y up; the sky and camera matrices built
            // next supply the actual turn.
            Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, lookX, lookY, lookZ);
            // Touch angles build the view rotation outside live mode; in live mode the sensor
            // quaternion is used as is.
            if (!model.isLiveMode()) {
                viewRotation = buildOrientation(rotateX, rotateY);
            } else {
                viewRotation = rotation;
            }
            buildSkyMatrix(skyMatrix);
            buildViewMatrix(cameraMatrix);
            Log.d("rotate", rotateX + " " + rotateY);
            drawScene(skyMatrix, cameraMatrix);
            logScreenLocation(viewWidth / 2, viewHeight / 2, skyMatrix);
            frameCount++;
            rendering = false;
        }

        /**
         * Every renderable and sphere gets the new size, then the aspect ratio and the fixed near
         * and far planes feed a new projection.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            int screenHeight = height;
            viewWidth = width;
            viewHeight = height;
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            Iterator itr = visibleObjects.iterator();
            while (itr.hasNext()) {
                SkyRenderable skyRenderable = (SkyRenderable) itr.next();
                skyRenderable.setViewportSize(viewWidth, screenHeight);
            }
            gridRenderer.setViewportSize(viewWidth, screenHeight);
            milkyWayRenderer.setViewportSize(viewWidth, screenHeight);
            starRenderer.setViewportSize(viewWidth, screenHeight);
            constellationRenderer.setViewportSize(viewWidth, screenHeight);
            aspectRatio = ((float) viewWidth) / ((float) screenHeight);
            sizeX = 0.1f;
            sizeY = 3.0f;
            updateProjection();
        }

        /**
         * Black, fully transparent clear colour, back faces culled and depth test with LEQUAL, set
         * before the renderers are built.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);
            createRenderers();
        }

        /**
         * Swaps every renderable's texture for the current realistic setting, then re-toggles the
         * same date; its time gap is 0, so the next frame re-positions without re-centring.
         */
        void refreshObjects() {
            Iterator<SkyRenderable> it = visibleObjects.iterator();
            while (it.hasNext()) {
                SkyRenderable skyRenderable = it.next();
                SkyRenderable renderable = skyRenderable;
                renderable.setTexture(RenderableFactory.createTexture(renderable.getObject(), realisticView));
                renderable.setRealistic(realisticView);
            }
            onObjectToggled(currentDate, false);
        }

        /**
         * Clears the flag; when locked, copies the model's selected object, keeps the current
         * focused renderable if its id already matches, otherwise finds or creates one, and
         * records the view-to-object offsets. Because onDrawFrame runs this before
         * updateSelection, which sets objectLocked to false, a lock and a selection change
         * arriving in the same frame end unlocked.
         */
        void applyFocusChange() {
            lockChanged = false;
            if (!objectLocked) {
                return;
            }
            selectedObject = SkyViewOpenGL.this.model.getSelectedObject().copy();
            if (focusedObject == null || !focusedObject.getObject().getId().equals(selectedObject.getId())) {
                focusedObject = null;
                for (SkyRenderable renderable : visibleObjects) {
                    if (selectedObject.getId().equals(renderable.getObject().getId())) {
                        focusedObject = renderable;
                        break;
                    }
                }
                if (focusedObject == null) {
                    focusedObject = RenderableFactory.create(selectedObject, rendererContext, false, fieldOfView, realisticView, false);
                }
                if (focusedObject == null) {
                    return;
                }
                focusedObject.setDrawMode(0);
                focusedObject.setView(SkyViewOpenGL.this);
                focusedObject.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
                focusedObject.setViewportSize(viewWidth, viewHeight);
            }
            if (objectLocked && focusedObject != null) {
                focusedObject.updatePosition(currentDate, 1.0d);
                coordCenter.set(focusedObject.getPosition()[0], focusedObject.getPosition()[1], focusedObject.getPosition()[2]);
                focusRightAscension = (getRotateX() * 0.017453292519943295d) + focusedObject.getCoordinates().getLongitude();
                focusDeclination = (getRotateY() * 0.017453292519943295d) - focusedObject.getCoordinates().getLatitude();
            }
        }

        /**
         * Clears every selection mark and the lock, then, if the chosen body has a celestial-body
         * id, defers selectObject to the draw loop; any other id only leaves everything
         * deselected.
         */
        void updateSelection() {
            if (visibleObjects.contains(popupObject)) {
                popupObject.setSelected(false);
            }
            dataChanged = false;
            selectedOutsideList = false;
            selectedSkyObject = null;
            objectLocked = false;
            Iterator<SkyRenderable> it = visibleObjects.iterator();
            while (it.hasNext()) {
                SkyRenderable skyRenderable = it.next();
                SkyRenderable skyRenderable2 = skyRenderable;
                if (skyRenderable2 != null) {
                    skyRenderable2.setSelected(false);
                }
            }
            if (selectedLocation != null) {
                if (selectedLocation != null && ObjectIds.isCelestialBodyId(selectedLocation.getId()) == true) {
                    selectedSkyObject = (CelestialBody) selectedLocation;
                    pendingSelection = true;
                    return;
                } else {
                    selectedSkyObject = null;
                    Iterator<SkyRenderable> itr = visibleObjects.iterator();
                    while (itr.hasNext()) {
                        SkyRenderable skyRenderable = itr.next();
                        SkyRenderable skyRenderable2 = skyRenderable;
                        if (skyRenderable2 != null) {
                            skyRenderable2.setSelected(false);
                        }
                    }
                    return;
                }
            }
        }

        /**
         * Only records the value and raises the pinch request; onDrawFrame consumes that request
         * while touchState is 2, otherwise the value reaches the projection at the next
         * onSurfaceChanged.
         */
        void setFieldOfView(float fieldOfView) {
            SkyViewOpenGL.this.fieldOfView = fieldOfView;
            sideStepRequest = 1;
        }

        void resetZoom() {
            setFieldOfView(45);
        }

        /**
         * Finds or creates the renderable for the body, positions it, marks it selected and adds
         * it to visibleObjects if missing, under the list lock.
         */
        void selectObject(CelestialBody object) {
            selectedOutsideList = false;
            popupObject = null;
            for (SkyRenderable skyRenderable : visibleObjects) {
                if (object.getId().equals(skyRenderable.getObject().getId())) {
                    popupObject = skyRenderable;
                    break;
                }
            }
            if (popupObject == null) {
                popupObject = RenderableFactory.create(object, rendererContext, false, fieldOfView, realisticView, false);
            }
            if (popupObject == null) {
                return;
            }
            popupObject.setView(SkyViewOpenGL.this);
            popupObject.setMatrices(viewMatrix, projectionMatrix, modelViewMatrix, lookVector);
            popupObject.setDrawMode(0);
            popupObject.setViewportSize(viewWidth, viewHeight);
            popupObject.updatePosition(currentDate, 1.0d);
            popupObject.setSelected(true);
            synchronized (visibleObjects) {
                if (!visibleObjects.contains(popupObject)) {
                    visibleObjects.add(popupObject);
                }
            }
            // selectedOutsideList ends true only for a non-empty list without the body: an empty
            // list gives false, and a match at any position gives false.
            Iterator<CelestialObject> it = objectList.getObjects().iterator();
            boolean notListed = false;
            boolean passedOthers = false;
            while (true) {
                if (!it.hasNext()) {
                    notListed = passedOthers;
                    break;
                }
                CelestialObject listed = it.next();
                if (object != null && listed.getId().equals(object.getId())) {
                    break;
                }
                passedOthers = true;
            }
            selectedOutsideList = notListed;
            if (visibleObjects != null) {
                Iterator<SkyRenderable> it2 = visibleObjects.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        SkyRenderable next = it2.next();
                        if (object.getId().equals(next.getObject().getId())) {
                            next.setSelected(true);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        /**
         * Skips when the list is null, empty or starts with null; otherwise re-positions every
         * renderable for currentDate. Only createRenderers passes true, which also turns rotateX
         * and rotateY into a unit vector in lookVector.
         */
        void setLabels(boolean updateLookVector) {
            if (visibleObjects == null || visibleObjects.size() == 0 || visibleObjects.get(0) == null) {
                return;
            }
            for (SkyRenderable skyRenderable : visibleObjects) {
                skyRenderable.updatePosition(currentDate, 1.0d);
            }
            if (updateLookVector) {
                cameraPosition.setSpherical(rotateX, rotateY, 1.0d);
                Vector3 coord = SphericalGeometry.cartesianOf(cameraPosition);
                lookVector[0] = (float) coord.getX();
                lookVector[1] = (float) coord.getY();
                lookVector[2] = (float) coord.getZ();
            }
        }
    }

    /**
     * Must be set before setModel, which wires the popup's listeners, layout info, centre action
     * and bitmap only if a popup is present then.
     */
    public void setCelestialObjectPopupWindow(CelestialObjectPopup popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * Replaces the date reference without raising dateChanged, unlike onObjectToggled, which
     * copies the date and flags it.
     */
    public void setDatePosition(DatePosition datePosition) {
        this.currentDate = datePosition;
    }

    /**
     * Call once: GLSurfaceView rejects a second setRenderer. labelRenderer is created before
     * initState and before the GL thread starts, the config chooser must precede setRenderer, and
     * the 0.1 field of view is replaced by 45 inside initState.
     */
    public void setModel(DatePositionModel model) {
        dataChanged = true;
        this.model = model;
        currentDate = model.getDatePosition();
        ObjectCoordinatesManager.getInstance(getContext(), currentDate).updateDateIfChanged(getContext(), currentDate);
        labelRenderer = new LabelRenderer(context, model);
        fieldOfView = 0.1f;
        pixelScale = context.getResources().getDisplayMetrics().density * 0.5f;
        renderer.initState();
        setEGLConfigChooser(new ConfigChooser());
        setRenderer(renderer);
        setupRenderer();
        soundScape = SoundManager.getInstance();
        ObjectFinder finder = new ObjectFinder(getContext(), screenDensity * 50.0f, model);
        finder.setActive(true);
        skyOverlay = finder;
        gestureTracker = new TouchTracker(800L, 100L, 40.0f);
        CelestialObjectPopup popup = this.popupWindow;
        if (popup != null) {
            popup.setListeners(this, this).setLayoutInfo(fragmentManager);
            // A centre click makes the next frame re-focus on the last selected body through
            // setLabelObject.
            popupWindow.setCenterListener(new CelestialObjectPopup.CenterClickListener() {
                @Override
                public void onCenterClicked(CelestialObject object) {
                    locationChanged = true;
                }
            });
            Bitmap obj = background;
            if (obj != null) {
                this.popupWindow.setObjectBitmap(obj);
            }
        }
    }

    /**
     * Used only when setModel wires the popup, so it must be set before setModel.
     */
    public void setMyFragmentManager(LayoutHost fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setOnResumeAction(com.sollazo.mobileobservatoryfree.callbacks.Renderer onResumeAction) {
        this.onResumeAction = onResumeAction;
    }

    /**
     * Ignores null; otherwise stores a copy and measures the jump from the previous date. Example:
     * a one-day step gives 86,400,000 ms, above 1000, so a locked object is re-centred on the next
     * frame.
     */
    @Override
    public void onObjectToggled(DatePosition datePosition, boolean objectLocked) {
        if (datePosition == null) {
            return;
        }
        currentDate = datePosition.copy();
        timeSinceFocus = Math.abs(datePosition.getTimeMillis() - lastJulianDate);
        lastJulianDate = datePosition.getTimeMillis();
        dateChanged = true;
        labelRenderer.refresh(0.0001, true);
    }
}
