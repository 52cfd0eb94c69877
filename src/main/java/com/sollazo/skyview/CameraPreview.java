package com.sollazo.skyview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

/**
 * The camera picture behind the sensor-driven sky view: opens the chosen camera and shows its preview on a
 * surface (activities.CameraPreview) that the popup host lays under the sky.
 */
@SuppressWarnings("deprecation")
public class CameraPreview {
    private static final String TAG = "SkyViewCameraPreview";

    private com.sollazo.mobileobservatoryfree.activities.CameraPreview surface;
    private Camera camera;

    /** Opens the camera of the settings and makes the surface for its picture. */
    public void open(Context context, CameraSettings settings) {
        // The surface exists after any open, even when no camera opens, so getView then has a
        // view.
        if (surface == null) {
            surface = new com.sollazo.mobileobservatoryfree.activities.CameraPreview(context);
        }
        // Opening again while open does nothing, and id -1 means the device has no camera.
        if (camera != null || settings == null || settings.getCameraId() < 0) {
            return;
        }
        try {
            camera = Camera.open(settings.getCameraId());
        } catch (RuntimeException e) {
            Log.e(TAG, "camera not available", e);
            camera = null;
        }
    }

    /** The surface showing the picture; null before the first open. */
    public View getView() {
        return surface;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /** Starts the preview on the surface (it begins as soon as the surface exists). */
    public void start() {
        // Does nothing until a camera is open.
        if (surface != null && camera != null) {
            surface.startPreview(camera);
        }
    }

    /** Stops the preview and gives the camera back to the system. */
    public void stop() {
        if (camera == null) {
            return;
        }
        // A failing stopPreview must not keep the camera from being released.
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // the preview was not running
        }
        camera.release();
        camera = null;
        if (surface != null) {
            // The surface is kept for the next open but lets go of the released camera.
            surface.setCamera(null);
        }
    }
}
