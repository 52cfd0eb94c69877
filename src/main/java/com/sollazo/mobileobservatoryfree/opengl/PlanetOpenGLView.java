/*
 * Shows one solar-system body in an OpenGL ES 1.x surface and lets touch gestures orbit the camera
 * around it or change the field of view. Touch handlers on the UI thread only record positions, a
 * gesture type and request flags. The inner PlanetRenderer reads these in onDrawFrame on the GL
 * thread: it rotates the camera for a pan, rebuilds the frustum from the shared fieldOfView, and
 * draws the sun model, the body and, in display mode 0, a third model built from Earth. setup must
 * run before any touch or frame, because it creates the renderer that the touch handlers call.
 * Date changes arrive through onObjectToggled, which stores the date, moves the camera and asks
 * for a redraw.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.Earth;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Most fields below are shared between the touch handlers on the UI thread and PlanetRenderer on
 * the GL thread.
 */
public class PlanetOpenGLView extends GLSurfaceView implements ObjectToggleListener {
    private static final int PAN = 1;
    private static final int ZOOM = 2;
    private final Context context;
    private DatePositionModel controller;
    private DatePosition datePosition;
    private float displayDensity;
    private double fieldOfView;
    private int glareTexture;
    private PlanetModel planet;
    private PlanetRenderer renderer;
    private double scaleUnit;
    private PlanetModel sun;
    private PlanetModel moon;
    private final ArrayList<ScaleListener> scaleListeners = new ArrayList<>();

    /**
     * These are static, so every instance of this view shares them; handlePan and setFieldOfView
     * set them to 1, and onDrawFrame clears them once it has handled the request.
     */
    private static int zoomRequested = 0;
    private static int panRequested = 0;
    /**
     * Holds PAN or ZOOM for the latest move, and selects which request flag onDrawFrame handles.
     */
    private int gestureType = 0;

    private float touchStartY;
    /**
     * Field of view captured when a zoom gesture starts; each zoom step scales this value, not the
     * previous step's result.
     */
    private double baseFov = 0.0;
    private double zoomedFov = 0.0;
    private float pinchStartDistance = 0.0F;
    private final PointF touchPosition = new PointF();
    private final PointF pinchCenter = new PointF();
    private float zoomScale;
    private float previousZoomScale = 0.0F;
    private PointF previousPosition = new PointF();

    /**
     * touchMode is 0 when idle, otherwise PAN or ZOOM. zoomMode 1 zooms by vertical drag, and
     * zoomMode 0 enables two-finger pinch. In displayMode 1 the view renders only on request, with
     * the camera at the origin and the body centred; displayMode 0 renders continuously and adds
     * the third model.
     */
    private int touchMode = 0;
    private int zoomMode = 0;
    private int displayMode = 0;
    private float aspectRatio = 1.0F;
    private final SpriteRenderer textureLoader = new SpriteRenderer();

    public PlanetOpenGLView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        scaleUnit = 1.0;
        fieldOfView = 30.0;
        this.context = context;
    }

    /**
     * Shifts the last point into previousPosition and stores the new one; the rotation itself
     * happens in the next onDrawFrame through rotateCamera.
     */
    private boolean handlePan(MotionEvent event) {
        previousPosition.x = touchPosition.x;
        previousPosition.y = touchPosition.y;
        touchPosition.x = event.getX();
        touchPosition.y = event.getY();
        gestureType = 1;
        panRequested = PAN;
        if (displayMode == 1) {
            requestRender();
        }
        return true;
    }

    /**
     * The scale is the start Y divided by the current Y. For example, a drag from y=400 down to
     * y=800 gives 0.5, so a base of 30° becomes 15° and the view zooms in, while dragging up to
     * y=200 gives 60°.
     */
    private boolean handleVerticalZoom(MotionEvent event) {
        float currentY = event.getY();
        zoomScale = touchStartY / currentY;
        if (zoomScale > previousZoomScale || zoomScale <= previousZoomScale) {
            previousZoomScale = zoomScale;
        }

        zoomedFov = baseFov * zoomScale;
        gestureType = 2;
        // Results outside about 1e-5 to 80 degrees are rejected: the renderer keeps its old field
        // of view and the event is reported as unhandled.
        if (!(zoomedFov >= 9.999999747378752E-6D && zoomedFov <= 80.0D)) {
            return false;
        }

        renderer.setFieldOfView(zoomedFov);
        if (displayMode == 1) {
            requestRender();
        }

        return true;
    }

    /**
     * The scale is the starting finger gap divided by the current gap. Spreading the fingers from
     * 100 px to 200 px halves the field of view, for example 30° to 15°.
     */
    private boolean handlePinchZoom(MotionEvent event) {
        float distance = pointerDistance(event);
        zoomScale = pinchStartDistance / distance;
        if (zoomScale > previousZoomScale || zoomScale <= previousZoomScale) {
            previousZoomScale = zoomScale;
        }

        zoomedFov = baseFov * zoomScale;
        previousPosition = pinchCenter;
        gestureType = 2;
        if (!(zoomedFov >= 9.999999747378752E-6D && zoomedFov <= 80.0D)) {
            return false;
        }

        renderer.setFieldOfView(zoomedFov);
        if (displayMode == 1) {
            requestRender();
        }

        return true;
    }

    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers.
     */
    private void computeMidpoint(PointF outPoint, MotionEvent motionEvent) {
        outPoint.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0F, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0F);
    }

    /**
     * Each listener gets the same pair. With fieldOfView 30, scaleUnit 1 and aspectRatio 0.5, the
     * width is 30 and the height is 60.
     */
    private void notifyListeners() {
        for (ScaleListener scaleListener : scaleListeners) {
            double width = fieldOfView * scaleUnit;
            double height = fieldOfView * scaleUnit / aspectRatio;
            scaleListener.onScaleChanged(width, height);
        }
    }

    /**
     * Straight-line distance between the first two pointers; for example, (0,0) and (30,40) give
     * 50.
     */
    private float pointerDistance(MotionEvent motionEvent) {
        float dx = motionEvent.getX(0) - motionEvent.getX(1);
        float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Mode 1 redraws only when requestRender is called, and any other mode redraws continuously.
     * applyDisplayMode then resets the field of view for the new mode, so renderer must already
     * exist.
     */
    private void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        int renderMode= displayMode == 1 ? RENDERMODE_WHEN_DIRTY : RENDERMODE_CONTINUOUSLY;
        setRenderMode(renderMode);
        renderer.applyDisplayMode(displayMode);
    }

    /**
     * The order matters. controller and displayMode must be set before PlanetRenderer is built,
     * because its constructor reads both. setRenderer must precede setDisplayMode, because
     * GLSurfaceView needs a renderer before its render mode can be set.
     */
    public void setup(CelestialBody planet, int displayMode, int zoomMode, double scale, DatePositionModel datePositionController) {
        this.displayMode = displayMode;
        fieldOfView = scale;
        controller = datePositionController;
        this.zoomMode = zoomMode;
        displayDensity = context.getResources().getDisplayMetrics().density;
        renderer = new PlanetRenderer(context, planet);
        setRenderer(renderer);
        setDisplayMode(displayMode);
        datePositionController.addListener(this);
    }

    public void addListener(ScaleListener scaleListener) {
        scaleListeners.add(scaleListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Masking with 0xFF strips the pointer index, so a second or later finger still matches
        // the POINTER cases.
        switch (motionEvent.getAction() & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = motionEvent.getY();
                touchPosition.x = motionEvent.getX();
                touchPosition.y = motionEvent.getY();
                // zoom mode 1 zooms by vertical drag, otherwise a single finger pans
                if (zoomMode != 1) {
                    touchMode = PAN;
                    return true;
                } else {
                    touchMode = ZOOM;
                    // Captures the current field of view so that the vertical zoom scales from the
                    // gesture's start.
                    baseFov = renderer.getFieldOfView();
                }
                previousPosition.x = motionEvent.getX();
                previousPosition.y = motionEvent.getY();
                break;

            // Lifting any finger ends the gesture; the finger still down does not pan until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                previousPosition.x = motionEvent.getX();
                previousPosition.y = motionEvent.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only in zoom mode 0. The start gap, the centre
                // and the base field of view are recorded, and both stored positions are set to
                // the centre so that no pan jump follows.
                if (zoomMode == 0) {
                    pinchStartDistance = pointerDistance(motionEvent);
                    computeMidpoint(pinchCenter, motionEvent);
                    touchMode = ZOOM;
                    baseFov = renderer.getFieldOfView();
                    previousPosition.x = pinchCenter.x;
                    previousPosition.y = pinchCenter.y;
                    touchPosition.x = pinchCenter.x;
                    touchPosition.y = pinchCenter.y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == PAN) {
                    // In display mode 1 the camera stays fixed at the origin, so single-finger
                    // drags are ignored.
                    if (displayMode != 1) {
                        return handlePan(motionEvent);
                    }
                } else if (touchMode == ZOOM) {
                    return zoomMode == 1 ? handleVerticalZoom(motionEvent) : handlePinchZoom(motionEvent);
                }
        }
        return true;
    }

    /**
     * Stores the date without moving the camera or redrawing.
     */
    public void setDatePosition(DatePosition datePosition) {
        this.datePosition = datePosition;
    }

    public void setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
    }

    @Override
    public void onObjectToggled(DatePosition datePosition, boolean enabled) {
        if (datePosition == null) {
            return;
        }

        this.datePosition = datePosition.copy();
        renderer.updateCamera(false);
        requestRender();
    }


    /**
     * Receives the horizontal and vertical extent computed by notifyListeners, which is
     * fieldOfView times scaleUnit, and that value divided by the aspect ratio.
     */
    public interface ScaleListener {
        void onScaleChanged(double widthKm, double heightKm);
    }

    /**
     * An inner class, so it reads and writes the outer view's fieldOfView, scaleUnit,
     * datePosition, aspectRatio and models directly.
     */
    protected class PlanetRenderer implements GLSurfaceView.Renderer {
        final Context context;
        /**
         * Camera x, y and z in scene units. Mode 1 keeps it at the origin; mode 0 places it
         * through updateCamera and rotateCamera.
         */
        final double[] cameraPosition = new double[]{0, 0, 0};
        float farPlane;
        float nearPlane;
        int viewHeight;
        int viewWidth;
        private final CelestialBody planetSource;
        private final CelestialBody ringSource;
        private final CelestialBody moonSource;

        /**
         * Reads the controller's date, so setup must assign controller first. applyDisplayMode
         * then computes the body for that date and sets the initial field of view.
         */
        PlanetRenderer(Context context, CelestialBody planetSource) {
            this.context = context;
            this.planetSource = planetSource;
            this.ringSource = new SunCalculator();
            this.moonSource = new Earth();
            datePosition = controller.getDatePosition();
            applyDisplayMode(displayMode);
        }

        /**
         * Runs on the GL thread from onSurfaceCreated, because the models are created with the GL
         * context. The touch points are zeroed so that a stale pan does not rotate the new scene.
         */
        private void loadModels(GL10 gl) {
            touchPosition.x = 0.0F;
            touchPosition.y = 0.0F;
            previousPosition.x = 0.0F;
            previousPosition.y = 0.0F;
            planet = ModelFactory.create(planetSource, context, gl, false, (float) fieldOfView, 1.0F, false);
            sun = ModelFactory.create(ringSource, context, gl, false, (float) fieldOfView, 1.0F, false);
            // The third model exists only in mode 0; every later use of moon is guarded by the
            // same displayMode check.
            if (displayMode == 0) {
                moon = ModelFactory.create(moonSource, context, gl, false, (float) fieldOfView, 1.0F, false);
                moon.setDisplayMode(displayMode);
            }
            // Must follow the creation of sun, because updateCamera returns early while sun is
            // null.
            updateCamera(true);
            sun.setDisplayMode(displayMode);
            planet.setDisplayMode(displayMode);
        }

        /**
         * GL reads from direct buffers in native byte order. Each float takes 4 bytes, so 4 floats
         * need 16 bytes. The position is rewound to 0 so that GL reads from the first value.
         */
        FloatBuffer toFloatBuffer(float[] data) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(data);
            floatBuffer.position(0);
            return floatBuffer;
        }

        /**
         * Configured once at surface creation, with the light position taken from the sun model,
         * which must therefore be loaded first. The final glLoadIdentity leaves the current matrix
         * reset.
         */
        private void setupLighting(GL10 gl) {
            float[] ambient = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
            float[] diffuse = new float[]{1.0F, 1.0F, 1.0F, 0.5F};
            float[] specular = new float[]{0.0F, 1.0F, 1.0F, 1.0F};
            gl.glLightfv(16384, 4611, sun.getLightPosition());
            gl.glLightfv(16384, 4609, toFloatBuffer(diffuse));
            gl.glLightfv(16384, 4608, toFloatBuffer(ambient));
            gl.glMaterialfv(1032, 4609, toFloatBuffer(specular));
            gl.glMaterialfv(1032, 4608, toFloatBuffer(ambient));
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glLightModelf(2898, 0.0F);
            gl.glLightModelf(2899, 0.0F);
            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(16384);
            gl.glLoadIdentity();
        }

        /**
         * Builds a symmetric frustum. The half-width is nearPlane × tan(fov/2), and the
         * half-height is that value divided by the aspect ratio. For example, near 0.1 and 30°
         * give 0.1 × tan 15° ≈ 0.0268 wide, and with an aspect of 0.5 they give 0.0536 high.
         * aspectRatio is stored here for notifyListeners.
         */
        private void setupProjection(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(5889);
            gl.glLoadIdentity();
            gl.glEnable(2977);
            aspectRatio = (float) width / height;
            // half the field of view in radians: degrees / (2 * 180 / PI)
            float fov = (float) (nearPlane * Math.tan(fieldOfView / 114.59155902616465));
            float left = -fov;
            float right = fov;
            float bottom = fov / aspectRatio;
            float top = -bottom;
            gl.glFrustumf(left, right, top, fov / aspectRatio, nearPlane, farPlane);
            gl.glMatrixMode(5888);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }

        /**
         * In mode 1 the planes bracket the body's distance by a factor of 1.2. A distance of 5.2
         * gives 4.333 and 6.24, or about 6483 and 9335 scene units. Distances below 1 use the
         * fixed range 0.002 to 2. Mode 0 uses 0.00005 to 33, which is about 0.0748 to 49367 scene
         * units.
         */
        void updateClipPlanes() {
            double near;
            double far;
            if (displayMode == 1) {
                double distance = planetSource.getDistance() * scaleUnit;
                if (distance < scaleUnit) {
                    near = 0.002 * scaleUnit;
                    far = 2.0 * scaleUnit;
                } else {
                    near = distance / 1.2;
                    far = distance * 1.2;
                }
            } else {
                near = 0.00005;
                far = 33.0;
            }
            // astronomical units converted to km, scaled down by 1e-5 for the scene
            nearPlane = (float) (near * 1.495978707E8 * 0.00001);
            farPlane = (float) (far * 1.495978707E8 * 0.00001);
        }

        /**
         * Projects the body with the look-at matrix inside a push/pop, so that this matrix does
         * not remain on the stack. The pixel offset from the centre is converted to scene units as
         * 2·sin(fov/2)·distance/width. With 1°, distance 1 and width 1000, that is about 0.0261
         * per pixel, so a body 100 px right of centre is shifted by -2.61.
         */
        void centerOnPlanet(GL10 gl) {
            double[] screenCoords = new double[4];
            gl.glPushMatrix();
            applyCameraLookAt(gl, planet);
            ScreenProjection.projectToScreen(gl,
                    planet.position[0], planet.position[1], planet.position[2], 0.0,
                    true, screenCoords);
            double centerX = viewWidth / 2.0;
            double centerY = viewHeight / 2.0;
            double deltaX = screenCoords[0] - centerX;
            double deltaY = centerY - screenCoords[1];
            double angularSize = Math.sin(fieldOfView * 0.017453292519943295 / 2.0) * 2.0;
            double scaleInKm = angularSize * planet.getDistance() / viewWidth * 1.495978707E8 * 0.00001;
            double translateX = -deltaX * scaleInKm;
            double translateY = -deltaY * scaleInKm;
            gl.glPopMatrix();
            gl.glTranslatef((float) translateX, (float) translateY, 0.0f);
        }

        /**
         * Model positions are updated for the current date before centerOnPlanet reads
         * planet.position. The sun model is drawn first, then the body, then the third model in
         * mode 0.
         */
        void drawScene(GL10 gl) {
            gl.glMatrixMode(5888);
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glEnable(2896);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            sun.updatePosition(datePosition, cameraPosition, scaleUnit);
            planet.updatePosition(datePosition, cameraPosition, scaleUnit);

            if (displayMode == 1) {
                centerOnPlanet(gl);
            }

            // Turns the body's rotation angle from radians to degrees, negated, about the Z axis.
            gl.glRotatef((float) (-57.29577951308232 * planetSource.getRotationAngle()), 0.0F, 0.0F, 1.0F);
            applyCameraLookAt(gl, planet);

            sun.draw(gl, true, cameraPosition, fieldOfView);
            planet.draw(gl, true, cameraPosition, fieldOfView);
            if (displayMode == 0) {
                moon.updatePosition(datePosition, cameraPosition, scaleUnit);
                moon.draw(gl, true, cameraPosition, fieldOfView);
            }
        }

        double getFieldOfView() {
            return fieldOfView;
        }

        /**
         * Aims the model-view at the target, with +Y as the up direction.
         */
        void applyCameraLookAt(GL10 gl, PlanetModel target) {
            ScreenProjection.rotateTowards(gl,
                    cameraPosition[0], cameraPosition[1], cameraPosition[2],
                    target.position[0], target.position[1], target.position[2],
                    0.0F, 1.0F, 0.0F);
        }

        /**
         * The body is computed for the current date first, so that its apparent diameter is
         * current. Mode 1 frames it at 1.5 × diameter / 3000, so a diameter of 30 gives 0.015;
         * other modes use a fixed 40.
         */
        void applyDisplayMode(int displayMode) {
            planetSource.compute(datePosition);
            double d = displayMode == 1 ? planetSource.getApparentDiameter() * 1.5 / (3000.0 * scaleUnit) : 40.0;
            setFieldOfView(d);
        }

        /**
         * Raises the zoom request and notifies the listeners at once, on whichever thread calls
         * this.
         */
        void setFieldOfView(double fov) {
            fieldOfView = fov;
            zoomRequested = 1;
            notifyListeners();
        }

        /**
         * Turns a drag into an orbit around the target at a constant distance. The deltas are
         * divided by density, scaled by viewWidth/300, and converted to pitch and yaw half-angles,
         * which become quaternions combined with the current rotation. The camera then sits at the
         * target plus the offset (0,0,distance) rotated by the result. For example, a width of 600
         * gives a scale of 4, and a 150-unit horizontal drag gives a yaw half-angle of 1 rad.
         */
        void rotateCamera(GL10 gl, int touchEvent, PointF previous, PointF current, PlanetModel target) {
            final Vector3 targetPosition = new Vector3(0.0, 0.0, 0.0);
            final Vector3 upDirection = new Vector3(0.0, 0.0, 0.0);
            final Vector3 cameraVector = new Vector3(0.0, 0.0, 0.0);
            final Vector3 relativeCamera = new Vector3(0.0, 0.0, 0.0);
            final Vector3 workVector = new Vector3(0.0, 0.0, 0.0);
            final double[][] workMatrix = new double[3][3];

            gl.glMatrixMode(5888);
            gl.glLoadIdentity();

            Quaternion currentRotation = ScreenProjection.getCurrentRotation();
            cameraVector.x = cameraPosition[0];
            cameraVector.y = cameraPosition[1];
            cameraVector.z = cameraPosition[2];
            targetPosition.x = target.position[0];
            targetPosition.y = target.position[1];
            targetPosition.z = target.position[2];

            relativeCamera.x = targetPosition.x - cameraVector.x;
            relativeCamera.y = targetPosition.y - cameraVector.y;
            relativeCamera.z = targetPosition.z - cameraVector.z;

            // camera offset along the viewing axis, rotated below around the target
            workVector.z = targetPosition.distance(cameraVector);
            double deltaX = (previous.x - current.x) / displayDensity;
            double deltaY = (previous.y - current.y) / displayDensity;
            double rotationScale = 2.0f * (viewWidth / 300.0f);
            gl.glMatrixMode(5888);

            // Pitch uses half the factor that yaw uses, so a vertical drag turns half as far as an
            // equal horizontal one.
            double pitchAngle = 0.5 * (deltaY * rotationScale / 300.0 / 2.0);
            double pitchSin = Math.sin(pitchAngle);
            double pitchCos = Math.cos(pitchAngle);
            upDirection.x = pitchSin;
            upDirection.y = 0.0;
            upDirection.z = 0.0;
            Quaternion pitchRotation = new Quaternion(pitchSin, 0.0, 0.0, pitchCos);
            pitchRotation.multiplyBy(currentRotation);

            double yawAngle = 0.5 * (rotationScale * deltaX / 300.0);
            double yawSin = Math.sin(yawAngle);
            double yawCos = Math.cos(yawAngle);
            upDirection.x = 0.0;
            upDirection.y = yawSin;
            upDirection.z = 0.0;
            Quaternion yawRotation = new Quaternion(0.0, yawSin, 0.0, yawCos);
            yawRotation.multiplyBy(pitchRotation);

            Quaternion inverse = yawRotation.inverse();
            Quaternion unit = yawRotation.product(inverse);
            Vector3 rotated = yawRotation.rotate(unit, workVector);

            cameraPosition[0] = targetPosition.x + rotated.x;
            cameraPosition[1] = targetPosition.y + rotated.y;
            cameraPosition[2] = targetPosition.z + rotated.z;
        }

        /**
         * Does nothing until the models exist. In mode 0 the old camera-to-body offset (d1..d3) is
         * taken before the positions move to the new date. A reset places the camera on the line
         * to the body, 10 radii short of it. Otherwise the old offset is subtracted from the
         * body's new position, keeping the same relative view. Scene x, y and z map to rectangular
         * y, z and x, which is why the components are reordered.
         */
        void updateCamera(boolean reset) {
            if (sun == null) {
                return;
            }
            if (displayMode == 1) {
                scaleUnit = 1.0;
                cameraPosition[0] = 0;
                cameraPosition[1] = 0;
                cameraPosition[2] = 0;
            } else {
                scaleUnit = 1.0;
                double d1 = planet.position[0] - cameraPosition[0];
                double d2 = planet.position[1] - cameraPosition[1];
                double d3 = planet.position[2] - cameraPosition[2];
                sun.updatePosition(datePosition, cameraPosition, scaleUnit);
                moon.updatePosition(datePosition, cameraPosition, scaleUnit);
                planet.updatePosition(datePosition, cameraPosition, scaleUnit);
                SkyCoordinate eclipticPosition = planet.getEclipticPosition();
                if (reset) {
                    eclipticPosition.setDistance(planet.getEclipticPosition().getDistance() - planet.getRadius() * 10.0f);
                    SkyCoordinate rect = DistanceMath.cartesianOf(eclipticPosition);
                    cameraPosition[0] = rect.getY();
                    cameraPosition[1] = rect.getZ();
                    cameraPosition[2] = rect.getX();
                } else {
                    SkyCoordinate rect = DistanceMath.cartesianOf(eclipticPosition);
                    rect.add(-d3, -d1, -d2);
                    cameraPosition[0] = rect.getY();
                    cameraPosition[1] = rect.getZ();
                    cameraPosition[2] = rect.getX();
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The clip planes and projection are rebuilt every frame, because the field of view
            // and the body's distance may have changed. A zoom only clears its flag, since
            // setupProjection has already applied the new field of view; a pan rotates the camera
            // before drawing.
            gl.glClear(16640);
            gl.glLoadIdentity();
            gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

            updateClipPlanes();
            setupProjection(gl, viewWidth, viewHeight);

            if (gestureType == ZOOM && zoomRequested == 1) {
                zoomRequested = 0;
            } else if (gestureType == PAN && panRequested == 1) {
                rotateCamera(gl, 0, touchPosition, previousPosition, planet);
                panRequested = 0;
            }

            drawScene(gl);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
            viewWidth = width;
            viewHeight = height;
            planet.setViewportSize(width, height);

            if (displayMode == 0) {
                moon.setViewportSize(width, height);
            }

            sun.setViewportSize(width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            setupProjection(gl, width, height);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glDisable(3024);

            gl.glHint(3152, 4354);

            gl.glEnable(2884);
            gl.glCullFace(1029);
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(515);
            loadModels(gl);
            setupLighting(gl);
            glareTexture = textureLoader.loadTexture(gl, context, R.drawable.glare1);
        }
    }
}
