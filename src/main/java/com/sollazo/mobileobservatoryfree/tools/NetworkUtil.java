package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;

/**
 * The orientation sensor as the sky views and the live mode name it (despite its name it has nothing to do with the
 * network): the live sky view follows the device's direction, so live mode needs the sensors. The work is done by
 * OrientationSensor; the sky views take each reading as azimuth, altitude, roll (radians) and the rotation quaternion.
 */
public class NetworkUtil extends OrientationSensor {

    /** A reading of the device's direction, as the sky view takes it. */
    public interface RotationListener {
        /**
         * The altitude is OrientationSensor's pitch, and all three angles are in radians.
         */
        void onRotation(float azimuth, float altitude, float roll, float[] rotation);
    }

    public NetworkUtil(boolean smoothing) {
        super(smoothing);
    }

    /** Whether live mode can start: the device can tell its orientation. */
    public static boolean isConnected(Context context) {
        // True with a rotation-vector sensor, or with both an accelerometer and a magnetometer. It
        // says nothing about network access.
        return isAvailable(context);
    }

    /** Starts the sensors in the given mode (MODE_SENSOR_FUSION, MODE_COMPASS) for the display's rotation. */
    public void start(Context context, DatePosition observer, final RotationListener listener, int mode, int displayRotation) {
        // The pitch is passed on as the altitude. Since OrientationSensor.start stops the sensors
        // first, each call replaces the previous listener.
        start(context, observer, new OrientationListener() {
            @Override
            public void onOrientationChanged(float azimuth, float pitch, float roll, float[] rotation) {
                listener.onRotation(azimuth, pitch, roll, rotation);
            }
        }, mode, displayRotation);
    }
}
