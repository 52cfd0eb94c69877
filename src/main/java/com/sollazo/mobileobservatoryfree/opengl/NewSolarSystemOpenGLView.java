/*
 * Renders a 3D solar-system scene through fixed-function OpenGL ES 1.0 calls, with planet models,
 * orbit lines and optional star, Milky Way and constellation backdrops, and lets touch gestures
 * orbit and zoom the camera around a target point. The outer view runs on the UI thread: it
 * handles touch events, date changes and selection callbacks, and writes shared fields (drag and
 * pinch requests, camera target, screen offsets, selection state). The inner SceneRenderer reads
 * those fields on the GL thread each time a frame is drawn. setModelController must run before
 * anything else, and after setCelestialObjectPopupWindow if a popup is used, because it builds the
 * object list, installs the renderer and creates the touch helpers that later callbacks use.
 * Selecting an object glides the camera target toward it; for body keys a background task also
 * builds an orbit trail, which the next frame turns into a GL model.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.OrbitLoader;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.ObservationListLoader;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NewSolarSystemOpenGLView extends GLSurfaceView implements SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, BodyListener, ScaleProvider, ObjectToggleListener, TimeSliderView.TimeSliderListener
{
    /**
     * Factor from DisplayUtils; here it only sizes the hit radius of the label finder (50 times
     * this value).
     */
    private final float scale;
    /**
     * Hours of time shift per unit of slider speed, set as 2.5 divided by the shorter screen side
     * in pixels, so the same gesture covers the same time span on any screen size.
     */
    private final float pixelScale;
    private final SharedPreferences prefs;
    private final SceneRenderer renderer;
    private final Context context;
    private boolean showLabels;
    private boolean showOrbits;
    private boolean showMilkyWay;
    private boolean showStars;
    private boolean showConstellationArts;
    /**
     * Pixel density used to turn drag distances into degrees of yaw and pitch; setModelController
     * assigns it, because the constructor only fills a local of the same name.
     */
    private float density;
    /**
     * Width over height of the GL surface, rewritten by setupProjection whenever the projection is
     * rebuilt.
     */
    private float aspectRatio = 1.0f;
    private int surfaceWidth;
    private int surfaceHeight;
    private LayoutHost fragmentHost;
    private CelestialObjectPopup popupWindow;
    private ObjectFinder labelRenderer;
    private TouchTracker flingTracker;
    private DatePositionModel modelController;
    private ObservationListLoader objectList;
    private CelestialObject currentObject;
    private DatePosition timeState;
    private double fieldOfView = 30.0;
    private MilkyWayBackground milkyWayRenderer;
    private ConstellationLayer constellationRenderer;
    /**
     * Finger spacing from the latest pinch step; together with previousPinchDistance it gives the
     * zoom change applied on the next frame.
     */
    private float pinchDistance = 0;
    private float previousPinchDistance = 0;
    /**
     * Static flag that asks the next frame to apply one pinch-zoom step. Because it is static, it
     * is shared by every instance of this view.
     */
    private static int pendingZoom;
    /**
     * Gesture phase from onTouchEvent: 0 for none, 1 for a one-finger drag, 2 for a two-finger
     * pinch.
     */
    private int touchMode = 0;
    /**
     * Static flag that asks the next frame to apply one drag rotation; it is shared across
     * instances like pendingZoom.
     */
    private static int pendingDrag;
    /**
     * One model per item of objectList, in list order. initScene sizes the array and loadObjects
     * fills it on the GL thread; several loops dereference every slot without a null check.
     */
    private PlanetModel[] renderers = null;
    private final PointF touchStart = new PointF();
    private final PointF pinchMidpoint = new PointF();    
    private PointF lastTouch = new PointF();
    /**
     * Which gesture the GL thread should apply (1 drag, 2 pinch). It is set by beginDrag and
     * beginPinch and is not cleared when the gesture ends; only the pending flags are cleared.
     */
    private int touchState = 0;
    private Bitmap selectionTexture = null;
    private StarRenderer starRenderer;
    private PlanetModel currentRenderer;    
    private PlanetModel selectedRenderer = null;
    /**
     * Orbit trail of the selected body. A finished LoadOrbitTask replaces it, and it is drawn only
     * for bodies whose event kind is above 10.
     */
    private OrbitLine pointCloud = new OrbitLine();
    /**
     * World point that the camera orbits and looks at. applyCamera translates the scene by its
     * negation, and the glide animation moves it toward the selected object.
     */
    private Vector3 cameraTarget = new Vector3(0, 0, 0);
    /**
     * Light position shared with every model. onDrawFrame rewrites it each frame from the camera
     * position, so the light follows the viewer.
     */
    private final double[] lightPosition = new double[] { 0, 0, 0 };
    /**
     * Camera yaw in radians plus the followed body's orientation longitude, captured when
     * following starts or a touch ends. Later time steps subtract the body's new longitude, so the
     * view turns with the body.
     */
    private double baseYaw = 0;
    private double basePitch = 0;
    /**
     * Screen-space shift applied first in applyCamera. It is taken from the followed model's
     * screen offset, restored from saved state, or reset to zero when the selection is cleared.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * True while an orbit trail is loading; drawOrbits skips the point cloud until onPostExecute
     * clears it.
     */
    private boolean selectionLoading = false;
    private CelestialBody selectedObject = null;
    /**
     * True only when the selected body is not in objectList and its own model has been built, so
     * drawPlanets and updateScene handle selectedRenderer only in that case.
     */
    private boolean showSelectedOrbit = false;
    /**
     * Follow mode: when true, each date change re-centres the camera on currentRenderer and
     * re-derives yaw and pitch from baseYaw and basePitch.
     */
    private boolean animating = false;
    private long lastFrameTime = 0;
    private long animationStartTime = 0;
    /**
     * Counts down by 0.001 each glide frame, from 0.1 to about 0 after the 100 frames.
     */
    private float animationZoom  = 1.0f;
    private int frameCount = 0;
    private final Vector3 targetVector = new Vector3();
    private final Vector3 cameraPosition = new Vector3();
    private final Vector3 cameraVelocity = new Vector3();
    private final Handler handler = new Handler();
    /**
     * One step of the glide started by startInertia. Each run moves cameraPosition by
     * cameraVelocity, copies it into cameraTarget and reschedules itself every 30 ms until 100
     * frames have run, so the target arrives in about three seconds. Example: from (0,0,0) toward
     * (500,0,0) the velocity is (5,0,0), and after 100 steps the target is at 500.
     */
    private final Runnable frameRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Drops any queued copy first, so a glide restarted by handler.post never runs two
            // chains of frames at once.
            handler.removeCallbacks(frameRunnable);
            long now = System.currentTimeMillis();
            long elapsed = now - animationStartTime;
            float dt = (now - lastFrameTime) / 1000f;
            lastFrameTime = now;

            float back = renderer.getYaw();
            float up = animationZoom;

            // Moves the camera target one step towards the selected object.
            cameraPosition.set(cameraPosition.x + cameraVelocity.x, cameraPosition.y + cameraVelocity.y, cameraPosition.z + cameraVelocity.z);
            // A copy is stored so that later in-place changes to cameraTarget (its set calls) do
            // not alter the glide state in cameraPosition.
            cameraTarget = cameraPosition.copy();

            requestRender();
            animationZoom -= 0.001f;
            frameCount++;
            if (frameCount < 100)
            {
                handler.postDelayed(frameRunnable, 30);
            }
        }
    };

    public NewSolarSystemOpenGLView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        scale = DisplayUtils.getScaleFactor(context);
        float w = context.getResources().getDisplayMetrics().widthPixels;
        float h = context.getResources().getDisplayMetrics().heightPixels;
        float density = context.getResources().getDisplayMetrics().density;

        // Example: on a 1080 by 1920 screen this gives 2.5 / 1080, about 0.002315 hours per unit
        // of speed.
        pixelScale = 2.5f / (h < w ? h : w);
        renderer = new SceneRenderer(context);

        // Loads a small image, crops it to a circle and tints it for the popup. If the popup is
        // already attached when loading finishes it gets the bitmap here; otherwise
        // setModelController passes it on later, so both orders are covered.
        if (selectionTexture == null)
        {
            TextureLoader loader = new TextureLoader(context);
            loader.setScale(6.0f);
            loader.setImageSource(ImageSource.SDOVisible);
            loader.setMaxSize(256);
            loader.load(true, new TextureLoader.ImageCallback()
            {
                @Override
                public void onImageLoaded(String imagePath)
                {

                    if (imagePath != null)
                    {
                        selectionTexture = BitmapFactory.decodeFile(imagePath);
                        selectionTexture = BitmapDrawHelper.cropCircle(selectionTexture, 120f);
                        selectionTexture = BitmapDrawHelper.applyColorTransform(selectionTexture, 0.6f, 30f);

                        if (popupWindow != null)
                        {
                            popupWindow.setObjectBitmap(selectionTexture);
                        }
                    }
                }
            });
        }
    }

    /**
     * Distance in pixels between the first two pointers; the event must hold at least two
     * pointers.
     */
    private float pointerDistance(MotionEvent event)
    {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Sets up the glide of the camera target from its current spot to currentRenderer's position
     * in 100 equal steps, then starts frameRunnable. currentRenderer must already be set and
     * transformed, as applyObject does just before calling this.
     */
    private void startInertia()
    {
        animationZoom = 0.1f;
        animationStartTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();

        Vector3 start = cameraTarget.copy();
        cameraPosition.set(start.x, start.y, start.z);
        targetVector.set(currentRenderer.getPosition()[0], currentRenderer.getPosition()[1], currentRenderer.getPosition()[2]);
        cameraVelocity.set((targetVector.x - start.x) / 100, (targetVector.y - start.y) / 100, (targetVector.z - start.z) / 100);

        frameCount = 0;
        handler.post(frameRunnable);
    }

    /**
     * Builds a model for the object, places it at the current date, sets the zoom distance to 20
     * times its radius and starts the glide toward it. The radius multiplier rule (1 for event
     * kind 0, 50 for kinds 5 and 6, 100 otherwise) is repeated in loadObjects and
     * loadSelectedObject, and the three copies must stay in step.
     */
    private void applyObject(CelestialObject object)
    {
        // A copy is kept so later changes to the caller's object do not reach the model built
        // here.
        currentObject = object.copy();
        float planetRadiusMultiplier = 100;

        if (currentObject.getEventKind() == 0)
        {
            planetRadiusMultiplier = 1;
        }

        else if (currentObject.getEventKind() != 5 && currentObject.getEventKind() != 6)
        {
            planetRadiusMultiplier = 100;
        }

        else
        {
            planetRadiusMultiplier = 50;
        }

        currentRenderer = PlanetModelFactory.create(currentObject, context, null, false, (float) fieldOfView, planetRadiusMultiplier, false);
        currentRenderer.setMode(0);
        currentRenderer.setViewport(surfaceWidth, surfaceHeight);
        currentRenderer.updateTransform(timeState, lightPosition, (float) 0.10000000149011612);
        // Example: a model radius of 50 puts the camera 1000 units from the target.
        renderer.setDistance(currentRenderer.getRadius() * 20);

        startInertia();
        requestRender();
    }

    /**
     * Turns the move into a pending drag. The previous touch point becomes lastTouch and the
     * current one becomes touchStart, so onDrawFrame rotates by the gap between the last two move
     * events and not from the first touch.
     */
    private boolean beginDrag(MotionEvent m)
    {
        lastTouch.x = touchStart.x;
        lastTouch.y = touchStart.y;
        touchStart.x = m.getX();
        touchStart.y = m.getY();

        touchState = 1;
        pendingDrag = 1;
        return true;
    }

    /**
     * Records the new finger spacing and keeps the old one, so onDrawFrame can zoom by their
     * difference. After the assignment, lastTouch and pinchMidpoint are the same object, so later
     * writes to lastTouch also move pinchMidpoint.
     */
    private boolean beginPinch(MotionEvent event)
    {
        float distance = pointerDistance(event);
        previousPinchDistance = pinchDistance;
        pinchDistance = distance;
        lastTouch = pinchMidpoint;

        touchState = 2;
        pendingZoom = 1;

        return true;
    }

    private void computeMidpoint(PointF point, MotionEvent event)
    {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Switches to drawing only on requestRender and resets the field of view to 40 degrees.
     * setRenderMode needs a renderer to be set first, so this runs after setRenderer.
     */
    private void setIdleRender()
    {
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        renderer.resetFieldOfView();
    }

    @Override
    public void onBodySelected(CelestialObject object)
    {
        // Any selection change leaves follow mode; onFlagUpdated has to turn it on again.
        animating = false;

        selectedObject = null;
        showSelectedOrbit = false;

        for (PlanetModel r : renderers)
        {
            if (r != null)
            {
                r.setSelected(false);
            }
        }

        if (object == null)
        {
            offsetX = 0;
            offsetY = 0;
        }

        else
        {
            selectionLoading = true;

            if (object != null && CelestialObjectFactory.isBody(object.getKey()))
            {
                selectedObject = (CelestialBody) object;
                renderer.loadOrbitFor(object);
            }

            else
            {
                selectedObject = null;

                for (PlanetModel r : renderers)
                {
                    if (r != null)
                    {
                        r.setSelected(false);
                    }
                }
            }
        }

        if (object != null)
        {
            applyObject(object);
        }

        else
        {
            requestRender();
        }
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public void onFlagUpdated(boolean enabled)
    {
        animating = enabled;
        requestRender();

        if (!animating)
        {
            return;
        }

        currentObject = modelController.getSelection().copy();

        if (currentRenderer == null || !currentRenderer.getCelestialObject().getKey().equals(currentObject.getKey()))
        {
            currentRenderer = PlanetModelFactory.create(currentObject, context, null, false, (float) fieldOfView, 100, false);
            currentRenderer.setMode(0);
            currentRenderer.setViewport(surfaceWidth, surfaceHeight);
        }

        if (animating && currentRenderer != null)
        {
            currentRenderer.updateTransform(timeState, lightPosition, (float) 0.10000000149011612);
            cameraTarget.set(currentRenderer.getPosition()[0], currentRenderer.getPosition()[1], currentRenderer.getPosition()[2]);
            // Example: yaw 30 degrees (0.5236 rad) and longitude 0.2 rad give baseYaw 0.7236. If
            // the longitude later becomes 0.3, applyZoom sets yaw to (0.7236 - 0.3) * 57.2958,
            // about 24.27 degrees.
            baseYaw = (renderer.getYaw() * (Math.PI / 180.0)) + currentRenderer.getOrientation().getLongitude();
            basePitch = (renderer.getPitch() * (Math.PI / 180.0)) - currentRenderer.getOrientation().getLatitude();
            offsetX = (float) currentRenderer.getScreenOffset()[0];
            offsetY = (float) currentRenderer.getScreenOffset()[1];
        }

        requestRender();
    }

    @Override
    public void openDetails(Context context)
    {
        modelController.showDetails(context, timeState, false, false);
    }

    public CelestialObjectPopup getCelestialObjectPopupWindow()
    {
        return popupWindow;
    }

    @Override
    public float getCurrentPixelScale()
    {
        return 0;
    }

    @Override
    public float getDiameterPixelsMoonSunStandard()
    {
        return 0;
    }

    @Override
    public float getDisplayDensity()
    {
        return 0;
    }

    @Override
    public DatePosition applyZoom(float speed, int type, float direction)
    {
        float hours = speed * pixelScale;

        switch (type)
        {
            case 0:
                hours *= 10;
                break;

            case 1:
                hours *= 100;
                break;

            case 2:
                hours *= 500;
                break;

            case 3:
                hours *= 5000;
                break;
        }

        timeState.addHours(hours);
        modelController.updateFromDate(context, timeState);
        renderer.updateScene(false);

        if (animating && currentRenderer != null)
        {
            currentRenderer.updateTransform(timeState, lightPosition, (float) 0.10000000149011612);
            cameraTarget.set(currentRenderer.getPosition()[0], currentRenderer.getPosition()[1], currentRenderer.getPosition()[2]);

            float back = (float) ((baseYaw - currentRenderer.getOrientation().getLongitude()) * (180.0 / Math.PI));
            float up = (float) ((basePitch + currentRenderer.getOrientation().getLatitude()) * (180.0 / Math.PI));
            renderer.setYaw(back);
            renderer.setPitch(up);
        }

        requestRender();
        // The same timeState instance that was changed in place is returned, not a copy.
        return timeState;
    }

    @Override
    public void onDateTick()
    {
    }

    @Override
    public void onPause()
    {
        if (popupWindow != null)
        {
            popupWindow.dismissPopup();
            popupWindow.onStop();
        }

        prefs.unregisterOnSharedPreferenceChangeListener(this);
        handler.removeCallbacks(frameRunnable);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("default"));

        if (popupWindow != null)
        {
            popupWindow.restoreState(bundle);
        }

        renderer.setYaw(bundle.getFloat("rotateX"));
        renderer.setPitch(bundle.getFloat("rotateY"));
        renderer.setDistance(bundle.getFloat("r"));
        offsetX = bundle.getFloat("offsetX");
        offsetY = bundle.getFloat("offsetY");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(this);
        timeState = modelController.getDatePosition();

        if (popupWindow != null)
        {
            popupWindow.onResume();
        }

        onBodySelected(modelController.getSelection());
        onFlagUpdated(modelController.isFlagEnabled());
        onSharedPreferenceChanged(prefs, "");
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("default", super.onSaveInstanceState());

        if (popupWindow != null)
        {
            popupWindow.saveState(bundle);
        }

        bundle.putFloat("rotateX", renderer.getYaw());
        bundle.putFloat("rotateY", renderer.getPitch());
        bundle.putFloat("r", renderer.getDistance());
        bundle.putFloat("offsetX", offsetX);
        bundle.putFloat("offsetY", offsetY);

        return bundle;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        showLabels = prefs.getBoolean("ShowLabelsNewSolarSystemOpenGLView", true);
        showMilkyWay = prefs.getBoolean("ShowMilkyWayNewSolarSystemOpenGLView", true);
        showStars = prefs.getBoolean("ShowStarsNewSolarSystemOpenGLView", true);
        showConstellationArts = prefs.getBoolean("ShowConstellationArtsNewSolarSystemOpenGLView", false);
        showOrbits = prefs.getBoolean("ShowOrbitsNewSolarSystemOpenGLView", true);
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent m)
    {
        boolean centered = true;

        switch (m.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(frameRunnable);
                flingTracker.onTouch(m.getX(), m.getY());
                m.getY();
                touchStart.x = m.getX();
                touchStart.y = m.getY();
                touchMode = 1;
                lastTouch.x = touchStart.x;
                lastTouch.y = touchStart.y;
                break;

            case MotionEvent.ACTION_UP:
                // A tap: the finder is refilled with the label positions of the current frame
                // before searching, so hits match what is on screen.
                if (!flingTracker.isDoubleTap())
                {
                    if (flingTracker.isBelowThreshold())
                    {
                        labelRenderer.reset();
                        renderer.updateLabels();
                        labelRenderer.search(touchStart.x, touchStart.y, 1, false, false);
                        touchMode = 0;
                    }
                }

                flingTracker.cancel();
                lastTouch.x = touchStart.x;
                lastTouch.y = touchStart.y;
                touchMode = 0;

                // In follow mode the yaw and pitch changed by the drag are folded back into the
                // base angles, so the next date step keeps the user's new view and does not snap
                // back.
                if (animating && currentRenderer != null)
                {
                    baseYaw = (renderer.getYaw() * (Math.PI / 180.0)) + currentRenderer.getOrientation().getLongitude();
                    basePitch = (renderer.getPitch() * (Math.PI / 180.0)) - currentRenderer.getOrientation().getLatitude();
                    offsetX = (float) currentRenderer.getScreenOffset()[0];
                    offsetY = (float) currentRenderer.getScreenOffset()[1];
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                lastTouch.x = m.getX();
                lastTouch.y = m.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch from the current spacing, so the first pinch move
                // zooms by the change since this moment and not since some older gesture.
                pinchDistance = pointerDistance(m);
                computeMidpoint(pinchMidpoint, m);
                touchMode = 2;
                float scale = renderer.getScale();
                requestRender();
                lastTouch.x = touchStart.x;
                lastTouch.y = touchStart.y;
                // Returns early and skips the shared requestRender below, as one was already
                // requested above.
                return centered;

            case MotionEvent.ACTION_MOVE:
                // While the tracker reports it is not idle, the move is taken but no rotation or
                // zoom is queued.
                centered = flingTracker.isIdle();
                if (!centered)
                {
                    return true;
                }

                if (touchMode == 0)
                {
                    return true;
                }

                else if (touchMode == 1)
                {
                    centered = beginDrag(m);
                    float x = m.getX() - lastTouch.x;
                    float y = m.getY() - lastTouch.y;
                    flingTracker.addMovement(x, y);
                }

                else if (touchMode == 2)
                {
                    centered = beginPinch(m);
                    float x = m.getX() - lastTouch.x;
                    float y = m.getY() - lastTouch.y;
                    flingTracker.addMovement(x, y);
                }

                else
                {
                    return centered;
                }
                break;
        }

        requestRender();
        return centered;
    }

    public void setCelestialObjectPopupWindow(CelestialObjectPopup popupWindow)
    {
        this.popupWindow = popupWindow;
    }

    public void setDatePosition(DatePosition position)
    {
        timeState = position;
    }

    public void setModelController(DatePositionModel model)
    {
        modelController = model;
        timeState = modelController.getDatePosition();
        ObjectCoordinatesManager.getInstance(getContext(), timeState);
        // initScene and setIdleRender below both reset this to 40, so the value here does not
        // last.
        fieldOfView = 0.10000000149011612;
        density = context.getResources().getDisplayMetrics().density;
        renderer.initScene();
        setRenderer(renderer);
        setIdleRender();
        labelRenderer = new ObjectFinder(getContext(), 50f * scale, model);
        flingTracker = new TouchTracker(800, 100, 40f);

        if (popupWindow != null)
        {
            popupWindow.initPopup(this, this).setLayoutInfo(fragmentHost);
            popupWindow.setCenterListener(new CelestialObjectPopup.CenterClickListener()
            {
                @Override
                public void onCenterClicked(CelestialObject object)
                {
                    applyObject(object);
                }
            });

            if (selectionTexture != null)
            {
                popupWindow.setObjectBitmap(selectionTexture);
            }
        }
    }

    public void setMyFragmentManager(LayoutHost host)
    {
        fragmentHost = host;
    }

    @Override
    public void onObjectToggled(DatePosition dp, boolean playing)
    {
        if (dp == null)
        {
            return;
        }

        timeState = dp.copy();
        renderer.updateScene(false);

        if (animating && currentRenderer != null)
        {
            currentRenderer.updateTransform(dp, lightPosition, (float) 0.10000000149011612);
            cameraTarget.set(currentRenderer.getPosition()[0], currentRenderer.getPosition()[1], currentRenderer.getPosition()[2]);

            float back = (float) ((baseYaw - currentRenderer.getOrientation().getLongitude()) * (180.0 / Math.PI));
            float up = (float) ((basePitch + currentRenderer.getOrientation().getLatitude()) * (180.0 / Math.PI));
            renderer.setYaw(back);
            renderer.setPitch(up);
        }

        requestRender();
    }

    /**
     * GL-thread side of the view. It keeps the camera in yaw and pitch (degrees) and distance
     * around cameraTarget, builds all models when the surface is created, applies the pending
     * touch steps and draws the layers each frame. It reads the outer view's fields directly, so
     * the GL thread sees values written on the UI thread.
     */
    public class SceneRenderer implements GLSurfaceView.Renderer
    {
        final Context context;
        Vector3 cameraVector = new Vector3();
        float nearPlane;
        float farPlane;
        private LoadOrbitTask loadTask;
        private float zoomScale = 10.0f;
        /**
         * Used as the ambient light colour in setupLighting, not for clearing; onDrawFrame clears
         * to black. setLightColor(true) in initScene makes it 0.6 grey before the surface exists.
         */
        private final float[] clearColor = new float[] { 0.1f, 0.1f, 0.1f, 1f };
        int frameCounter = 0;
        private float yaw = 0;
        /**
         * Pitch in degrees, kept within -90 to 90 by drag handling; it starts at 90.
         */
        private float pitch = 90;
        private float distance = 2000.0f;
        private boolean needsReload = false;

        SceneRenderer(Context context)
        {
            this.context = context;
            cameraTarget.setCoordinates(0.0, 0.0, 0.0);
        }

        /**
         * GL applies these in reverse to each vertex: the scene is shifted so cameraTarget is at
         * the origin, turned by yaw about Y and pitch about X, pushed back by distance, and
         * finally moved by the screen offsets.
         */
        private void applyCamera(GL10 gl)
        {
            gl.glTranslatef(offsetX, 0, 0);
            gl.glTranslatef(0, offsetY, 0);
            gl.glTranslatef(0f, 0f, -distance);
            gl.glRotatef(pitch, 1.0f, 0.0f, 0.0f);
            gl.glRotatef(yaw, 0.0f, 1.0f, 0.0f);
            gl.glTranslatef((float) -cameraTarget.x, (float) -cameraTarget.y, (float) -cameraTarget.z);
        }

        /**
         * Backdrop layers only turn with yaw and pitch and skip the translations in applyCamera,
         * so they do not move with distance, target or offsets.
         */
        private void drawConstellationArts(GL10 gl)
        {
            gl.glPushMatrix();
            gl.glRotatef(pitch, 1f, 0f, 0f);
            gl.glRotatef(yaw, 0f, 1f, 0f);
            constellationRenderer.draw(gl, true, lightPosition, fieldOfView, labelRenderer, showLabels);
            gl.glPopMatrix();
        }

        private void drawMilkyWay(GL10 gl)
        {
            gl.glPushMatrix();
            gl.glRotatef(pitch, 1f, 0f, 0f);
            gl.glRotatef(yaw, 0f, 1f, 0f);
            milkyWayRenderer.draw(gl, true, lightPosition, fieldOfView, labelRenderer, showLabels);
            gl.glPopMatrix();
        }

        /**
         * Draws every model's orbit, plus the loaded trail of a selected body with event kind
         * above 10 once its loading has finished.
         */
        private void drawOrbits(GL10 gl)
        {
            gl.glPushMatrix();
            applyCamera(gl);

            for (PlanetModel r : renderers)
            {
                r.drawOrbit(gl);
            }

            if (selectedObject != null && !selectionLoading && selectedObject.getEventKind() > 10)
            {
                pointCloud.draw(gl, false, 4);
            }

            gl.glPopMatrix();
        }

        private void drawPlanets(GL10 gl)
        {
            gl.glPushMatrix();
            applyCamera(gl);

            for (PlanetModel r : renderers)
            {
                r.draw(gl, true, lightPosition, fieldOfView, labelRenderer, showLabels);
            }

            // The selected body gets its own model only when it is not one of the listed objects;
            // see loadSelectedObject.
            if (selectedObject != null && showSelectedOrbit)
            {
                selectedRenderer.draw(gl, true, lightPosition, fieldOfView, labelRenderer, showLabels);
            }

            gl.glPopMatrix();
        }

        private void drawStars(GL10 gl)
        {
            gl.glPushMatrix();
            gl.glRotatef(pitch, 1f, 0f, 0f);
            gl.glRotatef(yaw, 0f, 1f, 0f);
            starRenderer.draw(gl);
            gl.glPopMatrix();
        }

        /**
         * Runs on the GL thread each time the surface is created and rebuilds every model with the
         * new GL context, then the three backdrop layers. It places them all at the current date
         * and rebuilds the selected body's orbit, since models from an older context cannot be
         * reused. Touch points are zeroed so no stale drag is applied.
         */
        private void loadObjects(GL10 gl)
        {
            touchStart.x = 0f;
            touchStart.y = 0f;
            lastTouch.x = 0f;
            lastTouch.y = 0f;
            int i = 0;

            for (CelestialObject object : objectList.getItems())
            {
                float planetRadiusMultiplier = 100;

                if (object.getEventKind() == 0)
                {
                    planetRadiusMultiplier = 1;
                }

                else if (object.getEventKind() != 5 && object.getEventKind() != 6)
                {
                    planetRadiusMultiplier = 100;
                }

                else
                {
                    planetRadiusMultiplier = 50;
                }

                renderers[i] = PlanetModelFactory.create(object, context, gl, false, (float) fieldOfView, planetRadiusMultiplier, false);
                renderers[i].setMode(0);
                i++;
            }

            milkyWayRenderer = new MilkyWayBackground(context, gl, false, (float) fieldOfView, 150);
            constellationRenderer = new ConstellationLayer(context, gl, false, (float) fieldOfView, 150);
            starRenderer = new StarRenderer(context, gl, timeState, 140);
            updateScene(true);

            if (selectedObject != null)
            {
                loadOrbitFor(selectedObject);
            }
        }

        /**
         * Light 0 takes its position from the first model, so objectList must hold at least one
         * item. The ambient colour comes from clearColor as it is at this moment; later
         * setLightColor calls have no effect until the surface is created again.
         */
        private void setupLighting(GL10 gl)
        {
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, renderers[0].getLightPosition());
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, toFloatBuffer(new float[] { 1f, 1f, 1f, 0.5f }));
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, toFloatBuffer(clearColor));
            gl.glMaterialfv(1032, 4609, toFloatBuffer(new float[] { 0f, 1f, 1f, 1f }));
            gl.glShadeModel(7425);
            gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 0f);
            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(GL10.GL_LIGHT0);
            gl.glLoadIdentity();
        }

        /**
         * Builds the frustum for the current fieldOfView. The half-height is nearPlane times the
         * tangent of fieldOfView / 114.59155902616465. The swap below passes the larger half-width
         * as the horizontal bounds and divides by aspectRatio for the vertical ones, so the angle
         * spans the shorter screen side.
         */
        private void setupProjection(GL10 gl, int w, int h)
        {
            gl.glViewport(0, 0, w, h);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glEnable(GL10.GL_NORMALIZE);
            aspectRatio = (float) w / (float) h;
            // Example: fieldOfView 40 gives tan(0.3491) = 0.364, and with nearPlane about 1.496
            // the result is 0.5445.
            float top = (float) (nearPlane * Math.tan(fieldOfView / 114.59155902616465));
            float bottom = -top;
            float left;
            float right;

            if (w > h)
            {
                left = -top * aspectRatio;
                right = top * aspectRatio;
            }

            else
            {
                left = -top;
                right = top;
            }

            // Example, landscape 1920 by 1080 (aspect 1.778): horizontal bounds ±0.968, vertical
            // ±0.5445. Portrait 1080 by 1920 (aspect 0.5625): horizontal ±0.5445, vertical ±0.968.
            top = right;
            bottom = left;
            left = left / aspectRatio;
            right = right / aspectRatio;

            gl.glFrustumf(bottom, top, left, right, nearPlane, farPlane);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
        }

        void setPitch(float pitch)
        {
            this.pitch = pitch;
        }

        /**
         * Cancels any earlier load so only the latest selection's trail is installed, then starts
         * a new background build.
         */
        void loadOrbitFor(CelestialObject body)
        {
            if (loadTask != null)
            {
                loadTask.cancel(true);
            }

            loadTask = new LoadOrbitTask(body);
            loadTask.execute();
        }

        /**
         * Adds each model that is in front of the camera (third screen-offset value above zero) to
         * the label finder, by its key, screen x and y and the fourth value as size.
         */
        void updateLabels()
        {
            for (PlanetModel renderer : renderers)
            {
                if (labelRenderer != null && renderer.getScreenOffset()[2] > 0)
                {
                    labelRenderer.addObject(renderer.getCelestialObject().getKey(), (float) renderer.getScreenOffset()[0], (float) renderer.getScreenOffset()[1],
                            (float) renderer.getScreenOffset()[3], 0f);
                }
            }
        }

        /**
         * Resets the planes every frame before setupProjection; the far plane is one million times
         * the near plane.
         */
        void resetClipPlanes()
        {
            nearPlane = (float) 1.4959787070000001;
            farPlane = (float) 1.4959787070000002E06;
        }

        /**
         * Draws the enabled layers in a fixed order (orbits, Milky Way, constellation art, stars),
         * then always the planets last, with alpha blending on.
         */
        void drawScene(GL10 gl)
        {
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glShadeModel(7425);
            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(GL10.GL_BLEND);

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPushMatrix();

            if (showOrbits)
            {
                drawOrbits(gl);
            }

            if (showMilkyWay)
            {
                drawMilkyWay(gl);
            }

            if (showConstellationArts)
            {
                drawConstellationArts(gl);
            }

            if (showStars)
            {
                drawStars(gl);
            }

            drawPlanets(gl);

            gl.glPopMatrix();
        }

        float getScale()
        {
            return zoomScale;
        }

        float getDistance()
        {
            return distance;
        }

        float getYaw()
        {
            return yaw;
        }

        float getPitch()
        {
            return pitch;
        }

        /**
         * Runs on the UI thread from setModelController, before the GL thread starts. It loads the
         * object list for the current date and sizes the models array to match, while loadObjects
         * fills it later.
         */
        void initScene()
        {
            timeState = modelController.getDatePosition();
            objectList = new ObservationListLoader(context, modelController);
            objectList.updateIfChanged(timeState, true);
            renderers = new PlanetModel[objectList.size()];
            resetFieldOfView();
            setLightColor(true);
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            if (touchState == 2 && pendingZoom == 1)
            {
                // Zoom is relative to the current distance. Example: distance 2000 with the
                // fingers spread from 300 to 320 pixels gives 2000 + 2000 * (-20) * 0.005 = 1800,
                // so spreading moves closer. The result is kept at 1 or more.
                distance = (float) (distance + (distance * (-1 * pinchDistance + previousPinchDistance) * 0.005));

                if (distance < 1f)
                {
                    distance = 1f;
                }

                pendingZoom = 0;
            }

            else if (touchState == 1 && pendingDrag == 1)
            {
                // Drag pixels are divided by density, so one density-independent pixel turns the
                // view by one degree.
                double xmov = (touchStart.x - lastTouch.x) * 1f / density;
                double ymov = (touchStart.y - lastTouch.y) * 1f / density;
                yaw = (float) (yaw + xmov);
                pitch = (float) (pitch + ymov);
                pitch = Math.min(90, Math.max(-90, pitch));
                pendingDrag = 0;
            }

            cameraVector.setSpherical(yaw * (Math.PI / 180), pitch * (Math.PI / 180), distance);
            Vector3 res = DistanceMath.cartesianOf(cameraVector);

            // The target is added with its axes reordered and one negated, matching the axis order
            // of the cartesian result here, so the light sits where the camera is.
            res.add(cameraTarget.z, -cameraTarget.x, cameraTarget.y);

            lightPosition[0] = -res.getX();
            lightPosition[1] = res.getY();
            lightPosition[2] = res.getZ();

            gl.glClear(16640);

            gl.glLoadIdentity();
            gl.glClearColor(0f, 0f, 0f, 1f);
            resetClipPlanes();

            setupProjection(gl, surfaceWidth, surfaceHeight);

            // The selected body's model is built here, not in onPostExecute, because creating it
            // needs the GL context, which is only usable on this thread.
            if (needsReload)
            {
                loadSelectedObject(gl, selectedObject);
                needsReload = false;
            }

            drawScene(gl);
            frameCounter++;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            gl.glViewport(0, 0, width, height);
            surfaceWidth = width;
            surfaceHeight = height;

            for (PlanetModel r : renderers)
            {
                r.setViewport(width, height);
            }

            milkyWayRenderer.setViewport(width, height);
            constellationRenderer.setViewport(width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            setupProjection(gl, width, height);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            gl.glDisable(3024);
            gl.glHint(3152, 4354);
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glCullFace(1029);
            gl.glShadeModel(7425);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(515);

            loadObjects(gl);
            setupLighting(gl);
        }

        /**
         * GL reads from direct buffers in native byte order; 4 bytes per float, and the position
         * is reset to 0 so GL reads from the first value.
         */
        FloatBuffer toFloatBuffer(float[] array)
        {
            ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bb.asFloatBuffer();
            fb.put(array);
            ((Buffer) fb).position(0);
            return fb;
        }

        void setLightColor(boolean color)
        {
            if (color)
            {
                clearColor[0] = 0.6f;
                clearColor[1] = 0.6f;
                clearColor[2] = 0.6f;
            }

            else
            {
                clearColor[0] = 0f;
                clearColor[1] = 0f;
                clearColor[2] = 0f;
            }
        }

        void resetFieldOfView()
        {
            setFieldOfView(40);
        }

        /**
         * Writes the outer view's field, which setupProjection reads each frame and new models
         * receive at creation. It also flags a zoom step for the next frame.
         */
        void setFieldOfView(double fieldOfView)
        {
            NewSolarSystemOpenGLView.this.fieldOfView = fieldOfView;
            pendingZoom = 1;
        }

        /**
         * Builds a highlighted model for the selected body on the GL thread. showSelectedOrbit
         * ends true only when objectList is non-empty and holds no item with the body's key. If
         * the key is listed, that listed model is marked selected instead of drawing a second
         * model.
         */
        void loadSelectedObject(GL10 gl, CelestialBody object)
        {
            showSelectedOrbit = false;
            float planetRadiusMultiplier = 100;

            if (object.getEventKind() == 0)
            {
                planetRadiusMultiplier = 1;
            }

            else if ((object.getEventKind() != 5) && (object.getEventKind() != 6))
            {
                planetRadiusMultiplier = 100;
            }

            else
            {
                planetRadiusMultiplier = 50;
            }

            selectedRenderer = PlanetModelFactory.create(object, context, gl, false, (float) fieldOfView, planetRadiusMultiplier, false);
            selectedRenderer.setMode(0);
            selectedRenderer.setViewport(surfaceWidth, surfaceHeight);
            selectedRenderer.updateTransform(timeState, lightPosition, (float) 0.10000000149011612);
            selectedRenderer.setSelected(true);
            boolean showOrbit = false;

            for (CelestialObject r : objectList.getItems())
            {
                if (object != null && r.getKey().equals(object.getKey()))
                {
                    showOrbit = false;
                    break;
                }

                else
                {
                    showOrbit = true;
                }
            }

            showSelectedOrbit = showOrbit;

            if (renderers != null)
            {
                for (PlanetModel r : renderers)
                {
                    if (object.getKey().equals(r.getCelestialObject().getKey()))
                    {
                        r.setSelected(true);
                        break;
                    }
                }
            }
        }

        /**
         * Moves every model, and the selected body's own model if shown, to timeState. The check
         * on the second slot returns early until loadObjects has filled the array. With
         * updateLight the light is placed at the camera's spherical position without the target
         * offset; onDrawFrame overwrites it on the next frame anyway.
         */
        void updateScene(boolean updateLight)
        {
            if (renderers == null || renderers[1] == null)
            {
                return;
            }
            for (PlanetModel r : renderers)
            {
                r.updateTransform(timeState, lightPosition, (float) 0.10000000149011612);
            }

            if (selectedObject != null && showSelectedOrbit)
            {
                selectedRenderer.updateTransform(timeState, lightPosition, (float) 0.10000000149011612);
            }

            if (updateLight)
            {
                cameraVector.setSphericalDegrees(yaw, pitch, distance);
                Vector3 cam = DistanceMath.cartesianOf(cameraVector);
                lightPosition[0] = cam.getX();
                lightPosition[1] = cam.getY();
                lightPosition[2] = cam.getZ();
            }
        }

        void setDistance(float value)
        {
            distance = value;
        }

        void setYaw(float yaw)
        {
            this.yaw = yaw;
        }

        /**
         * Builds the selected body's orbit trail off the UI thread and hands it to the renderer.
         * Per AsyncTask rules, pre- and post-execute run on the UI thread; after cancel,
         * onCancelled replaces onPostExecute.
         */
        private class LoadOrbitTask extends AsyncTask<Void, Void, Integer>
        {
            final OrbitLoader loader = new OrbitLoader();
            final CelestialObject object;
            private final OrbitLine line = new OrbitLine();

            private LoadOrbitTask(CelestialObject object)
            {
                this.object = object;
            }

            @Override
            protected Integer doInBackground(Void... params)
            {
                // Points are generated for the date held when the task runs, so a date change
                // during loading is not reflected until a new load.
                loader.buildTrail(object, timeState);
                List<Vector3> points = loader.getPoints();
                int i = 0;
                int j = 0;
                int d = 1;
                // With the step d at 1 every point is kept and the array holds exactly three
                // floats per point; a larger d keeps every d-th point.
                float[] data = new float[(points.size() * 3) / d];

                for (Vector3 v : points)
                {
                    if (i % d == 0)
                    {
                        // The constant factors multiply out to about 149.6, so each point's
                        // getDistance value is multiplied by about 149.6 before the cartesian
                        // conversion.
                        double distance = v.getDistance() * 149597870.7 * 0.00001 * 0.10000000149011612;
                        v.scale((float) distance);
                        Vector3 res = DistanceMath.cartesianOf(v);
                        int idx = j * 3;
                        // Stored in y, z, x order to match the axis order the models use in GL
                        // space.
                        data[idx] = (float) res.y;
                        data[idx + 1] = (float) res.z;
                        data[idx + 2] = (float) res.x;
                        j++;
                    }

                    i++;
                }

                line.setPoints(data);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                // If the selection was cleared while loading, the result is dropped and the
                // loading flag stays as it was.
                if (selectedObject == null)
                {
                    return;
                }

                requestRender();
                selectionLoading = false;

                if (!isCancelled())
                {
                    pointCloud = line.copy();
                    pointCloud.setHighlighted(true);
                }

                // Asks the next frame to build the selected body's model on the GL thread; see
                // onDrawFrame.
                needsReload = true;
                requestRender();
            }

            @Override
            protected void onCancelled()
            {
                requestRender();
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                selectionLoading = true;
                showSelectedOrbit = false;
            }
        }
    }
}
