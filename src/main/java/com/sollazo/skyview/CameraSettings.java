package com.sollazo.skyview;

import android.content.Context;
import android.hardware.Camera;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

/** Which camera the sky view's live background uses: the first back-facing one, or the first camera at all. */
public class CameraSettings {
    private final int cameraId;
    private final DatePositionModel model;

    CameraSettings(int cameraId, DatePositionModel model) {
        this.cameraId = cameraId;
        this.model = model;
    }

    @SuppressWarnings("deprecation")
    public static CameraSettings create(Context context, DatePositionModel model) {
        int count = Camera.getNumberOfCameras();
        // Camera 0 is the fallback when no camera faces back; -1 when the device has no camera.
        int chosen = count > 0 ? 0 : -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            // One CameraInfo is refilled for each camera.
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                chosen = id;
                // The first back-facing camera wins; later ones are not looked at.
                break;
            }
        }
        return new CameraSettings(chosen, model);
    }

    /** The camera's id, -1 when the device has none. */
    public int getCameraId() {
        return cameraId;
    }

    public DatePositionModel getModel() {
        return model;
    }
}
