package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.opengl.Quaternion;
import com.sollazo.mobileobservatoryfree.opengl2.ConfigChooser;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/// Surface view that draws the atmosphere sky dome
public class AtmosphereDrawer extends GLSurfaceView implements ObjectToggleListener {
    // Store the view matrix. This can be thought of as our camera. This matrix transforms world space to eye space;
    // it positions things relative to our eye.
    private final float[] viewMatrix = new float[16];

    // Store the projection matrix. This is used to project the scene onto a 2D viewport.
    private final float[] projectionMatrix = new float[16];

    // Store the light position.
    private final float[] lightPosition = {0f, 0f, 0f, 1f};

    /**
     * Handed to the backdrop as the third array in setMatrices.
     */
    private final float[] scratchVector = new float[4];

    /// The renderer that draws the atmosphere
    private SkyRenderer renderer;

    /**
     * Created on the GL thread in onSurfaceCreated and null until then; onSurfaceChanged and
     * onDrawFrame rely on it already existing.
     */
    private AtmosphereSphere backdrop;

    /**
     * Read on the render thread each frame by drawBackdrop; the backdrop needs it to compute sun
     * and moon positions.
     */
    private DatePosition datePosition;

    private int surfaceWidth;
    private int surfaceHeight;

    // Set in onSurfaceChanged; 1 until the surface size is known
    private float aspectRatio = 1;
    private final Context context;

    /**
     * Sets up an OpenGL ES 2.0 view whose renderer is created here but attached only in
     * setModelController, so nothing draws before that call.
     */
    public AtmosphereDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        float dmWidth = context.getResources().getDisplayMetrics().widthPixels;
        float dmHeight = context.getResources().getDisplayMetrics().heightPixels;
        int orientation = dmHeight < dmWidth ? -1 : dmHeight == dmWidth ? 0 : 1;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        System.currentTimeMillis();

        this.context = context;
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // Create our renderer for the sky background
        createRenderer();
    }

    // Renders only when requested
    private void setRenderWhenDirty() {
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private void createRenderer() {
        renderer = new SkyRenderer(context);
    }

    public void setDatePosition(DatePosition datePosition) {
        this.datePosition = datePosition;
    }

    /**
     * The model controller can't be set when the view is created, so it is set later
     */
    public void setModelController(DatePositionModel datePositionModel) {
        // The config chooser has to be set before setRenderer, and setRenderMode only works after
        // it, so this order must stay. setRenderer may be called only once per view, so this
        // method must not run twice.
        datePosition = datePositionModel.getDatePosition();

        this.setEGLConfigChooser(new ConfigChooser());
        setRenderer(renderer);
        setRenderWhenDirty();
    }

    public void setMyFragmentManager(LayoutHost layoutHost) {
    }

    /**
     * Takes over a copy of the new date position and redraws
     */
    @Override
    public void onObjectToggled(DatePosition datePosition, boolean isOn) {
        // A null position is ignored and the last one stays in use.
        if (datePosition == null)
            return;

        this.datePosition = datePosition.copy();

        // Needed because the view renders only when dirty; without it the new position would not
        // show until something else triggers a frame.
        requestRender();
    }

    /**
     * The SkyRenderer is called by the GLSurfaceView.
     */
    protected class SkyRenderer implements GLSurfaceView.Renderer {
        // Clipping planes
        float nearPlane, farPlane;

        private final Vector3 observerPosition = new Vector3();

        // Up direction for setLookAtM
        float upX = 0, upY = 1, upZ = 0;

        int renderCount = 0;

        // Azimuth angle in degrees
        float azimuthAngle = 0;

        // Altitude angle in degrees
        float altitudeAngle = 90;

        private Quaternion rotObjSphere = new Quaternion();

        final float[] modelMatrix = new float[16];
        private final Context context;

        SkyRenderer(Context context) {
            this.context = context;
        }

        /**
         * Runs on the GL thread whenever the EGL context is created or recreated, so the backdrop
         * and its GL objects are rebuilt with it.
         */
        @Override
        public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
            // Set background to black and alpha zero
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

            // Enable cull mapping
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);

            // Enable depth testing
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            // LEQUAL also lets fragments at exactly the stored depth pass.
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);

            initBackdrop();
        }

        @Override
        public void onDrawFrame(GL10 glUnused) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // These values are reset on every frame, so the camera and the sphere orientation are
            // fixed: eye at the origin looking along -z, azimuth 90 and altitude 0.
            upX = 0;
            upY = 1;
            upZ = 0;

            // Look from the origin into the -z direction
            Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0, 0, 0, -1, upX, upY, upZ);

            azimuthAngle = 90.0f;
            altitudeAngle = 0.0f;

            rotObjSphere = createRotation(azimuthAngle, altitudeAngle);
            // Despite its name, this fills the model matrix: identity, moved one unit along -z,
            // then rotated by rotObjSphere.
            buildViewMatrix(modelMatrix);

            renderSky(modelMatrix);
            renderCount += 1;
        }

        private void buildViewMatrix(float[] modelMatrix) {
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 0, 0, -1.0f);
            applyRotation(rotObjSphere, modelMatrix);
        }

        private void drawBackdrop(float[] modelMatrix) {
            backdrop.setDatePosition(datePosition);
            backdrop.draw(true, modelMatrix);
        }

        /**
         * Creates the backdrop and hands it the shared matrices
         */
        private void initBackdrop() {
            backdrop = new AtmosphereSphere(context, false, 1f, false);

            backdrop.setMatrices(viewMatrix, projectionMatrix, scratchVector, lightPosition);
            // Set first light position
            updateLightPosition(true);
        }

        /**
         * Only force == true updates anything. It writes into the same array given to setMatrices,
         * and the w component stays 1.
         */
        private void updateLightPosition(boolean force) {
            if (force) {
                observerPosition.setSpherical(azimuthAngle, altitudeAngle, 1.0);

                Vector3 cart = SphericalGeometry.cartesianOf(observerPosition);
                lightPosition[0] = (float) cart.getX();
                lightPosition[1] = (float) cart.getY();
                lightPosition[2] = (float) cart.getZ();
            }
        }

        private void updateProjection() {
            // The half-width is 1.3 and the half-height is 1.3 / aspect. For example, 1080x1920
            // gives an aspect of 0.5625 and a half-height of about 2.311. nearPlane and farPlane
            // must be set before this call.
            Matrix.orthoM(projectionMatrix, 0, -1.3f, 1.3f, -(1.3f / aspectRatio), 1.3f / aspectRatio, nearPlane, farPlane);
        }

        /// Rotates modelMatrix with quaternion
        private void applyRotation(Quaternion quaternion, final float[] modelMatrix) {
            float qx, qy, qz; // vector of quaternion
            float angle; // angle to rotate

            // The axis is taken as the quaternion's (y, z, x); changing this order changes the
            // rotation. rotateM normalizes the axis itself, so the sin(angle/2) scale of the
            // vector part does not matter.
            qx = (float) quaternion.y;
            qy = (float) quaternion.z;
            qz = (float) quaternion.x;

            // Rotation angle in degrees
            angle = (float) (Math.acos(quaternion.w) * 2.0 * 57.2957763671875);

            Matrix.rotateM(modelMatrix, 0, angle, qx, qy, qz);
        }

        private Quaternion createRotation(float currentAzimuth, float currentAltitude) {
            Quaternion qyaw = new Quaternion();
            Quaternion qpitch = new Quaternion();

            // Altitude goes into the third Euler slot and azimuth + 180 into the second; an
            // azimuth of 90 therefore becomes 270. The multiplication order sets the total
            // rotation.
            qyaw.setEulerAngles(0.0f, 0.0f, currentAltitude);

            // Setup azimuth rotation
            qpitch.setEulerAngles(0.0f, currentAzimuth + 180.0f, 0.0f);
            qyaw.multiplyBy(qpitch); // this is now the total rotation

            return qyaw;
        }

        // Main sky rendering function
        void renderSky(final float[] modelMatrix) {
            drawBackdrop(modelMatrix);
        }

        @Override
        public void onSurfaceChanged(GL10 glUnused, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

            // Requires the backdrop from onSurfaceCreated, which GLSurfaceView always calls first.
            backdrop.setViewportSize(surfaceWidth, height);
            aspectRatio = (float) surfaceWidth / (float) height;

            // The clip planes must be set before updateProjection; until then both are 0.
            nearPlane = 0.01f;
            farPlane = 30.0f;

            updateProjection();
        }
    }
}
