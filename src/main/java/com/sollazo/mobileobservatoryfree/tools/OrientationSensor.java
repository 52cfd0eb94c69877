/*
 * start reads the smoothing and true-north preferences and works out the magnetic declination for
 * the observer. It then registers this object either for the rotation-vector sensor or for the
 * accelerometer and magnetometer pair. Each sensor event fills the shared rotationMatrix, and
 * update remaps it for the display rotation, converts it to angles, adds the declination, smooths
 * the result and passes it with a quaternion to the listener. start calls stop first, so starting
 * again replaces the earlier registration.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.sollazo.mobileobservatoryfree.DatePosition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The device's orientation for the live, augmented and cardboard views: the direction the back of the device
 * points to (azimuth from true north, pitch, roll, in radians, for the display's rotation) and the rotation as
 * a quaternion (w, x, y, z). Uses the rotation-vector sensor (sensor fusion) when the device has one and the
 * mode asks for it, otherwise accelerometer and magnetometer.
 */
public class OrientationSensor implements SensorEventListener {

    /**
     * Azimuth arrives in 0..2π and pitch and roll in radians as smoothed in update; the quaternion
     * array is newly allocated on every call, so a listener may keep it.
     */
    public interface OrientationListener {
        void onOrientationChanged(float azimuth, float pitch, float roll, float[] rotation);
    }

    /**
     * Any mode other than MODE_SENSOR_FUSION takes the compass pair, and so does fusion on a
     * device without a rotation-vector sensor.
     */
    public static final int MODE_SENSOR_FUSION = 0;
    public static final int MODE_COMPASS = 1;

    private static final String PREFERENCE_SMOOTHING = "SensorSmoothingFactor";
    private static final String PREFERENCE_TRUE_NORTH = "SensorTrueNorth";
    /**
     * The weight of each new reading in the exponential smoothing: 0.2 moves the smoothed value a
     * fifth of the way toward the new reading.
     */
    private static final float DEFAULT_SMOOTHING = 0.2f;

    /**
     * When false, update uses a factor of 1, so each reading replaces the previous one outright.
     */
    private final boolean smoothing;
    private SensorManager sensorManager;
    private OrientationListener listener;
    private int displayRotation = Surface.ROTATION_0;
    /**
     * Radians added to every azimuth in update; it is zero when true north is turned off or no
     * observer is given.
     */
    private float declination = 0.0f;
    private float smoothingFactor = DEFAULT_SMOOTHING;

    /**
     * The latest accelerometer and magnetometer readings. A matrix is built only after both have
     * arrived, and the flags below record whether each has.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;
    /**
     * Buffers reused by every event, so the only allocation per reading is the quaternion.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] remapped = new float[9];
    private final float[] angles = new float[3];
    // smoothed direction as sine and cosine, so that the azimuth does not jump at north
    private double sinAzimuth, cosAzimuth, pitch, roll;
    /**
     * Set by start, so the first reading after a start is taken unsmoothed.
     */
    private boolean first = true;

    public OrientationSensor(boolean smoothing) {
        this.smoothing = smoothing;
    }

    private static boolean hasSensor(SensorManager manager, int type) {
        return manager != null && manager.getDefaultSensor(type) != null;
    }

    // whether the device can tell its orientation at all
    public static boolean isAvailable(Context context) {
        final SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A rotation-vector sensor alone is enough; otherwise the accelerometer and the
        // magnetometer are both needed.
        return hasSensor(manager, Sensor.TYPE_ROTATION_VECTOR)
                || (hasSensor(manager, Sensor.TYPE_ACCELEROMETER) && hasSensor(manager, Sensor.TYPE_MAGNETIC_FIELD));
    }

    public void start(Context context, DatePosition observer, OrientationListener listener, int mode, int displayRotation) {
        stop();
        this.listener = listener;
        this.displayRotation = displayRotation;
        // Resetting this makes smoothing restart from the new session's first reading instead of
        // the values left over from an earlier one.
        this.first = true;
        final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        this.smoothingFactor = preferences.getFloat(PREFERENCE_SMOOTHING, DEFAULT_SMOOTHING);
        // the compass points to magnetic north; the sky needs true north
        if (observer != null && preferences.getBoolean(PREFERENCE_TRUE_NORTH, true)) {
            // GeomagneticField returns the declination in degrees, east positive, for this place
            // and time; for example, 10° east becomes about 0.1745 rad added to the compass
            // azimuth.
            final GeomagneticField field = new GeomagneticField(observer.getPlaceLatitude(), observer.getPlaceLongitude(),
                    observer.getPlaceElevation(), observer.getMillis());
            this.declination = (float) Math.toRadians(field.getDeclination());
        } else {
            this.declination = 0.0f;
        }
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor manager the listener is stored but nothing is registered, so no
        // readings arrive.
        if (this.sensorManager == null)
            return;
        if (mode == MODE_SENSOR_FUSION && hasSensor(this.sensorManager, Sensor.TYPE_ROTATION_VECTOR)) {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Both flags are cleared so that a matrix is built only once this session has
            // delivered fresh values from both sensors.
            this.hasGravity = false;
            this.hasGeomagnetic = false;
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * stop can be called more than once: after the first call sensorManager is null and nothing
     * further happens.
     */
    public void stop() {
        if (this.sensorManager != null)
            this.sensorManager.unregisterListener(this);
        this.sensorManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // The rotation vector yields a full matrix on its own, so every such event goes on
                // to update.
                SensorManager.getRotationMatrixFromVector(this.rotationMatrix, event.values);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, this.gravity, 0, 3);
                this.hasGravity = true;
                // The pair cannot form a matrix until the magnetometer has reported, and
                // getRotationMatrix returns false when the gravity reading is unusable, for
                // instance in free fall; in either case the event is dropped.
                if (!this.hasGeomagnetic || !SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravity, this.geomagnetic))
                    return;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, this.geomagnetic, 0, 3);
                this.hasGeomagnetic = true;
                // This mirrors the accelerometer case: it waits for gravity and drops the event
                // when no matrix can be formed.
                if (!this.hasGravity || !SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravity, this.geomagnetic))
                    return;
                break;
            default:
                // Events from any other sensor type are ignored.
                return;
        }
        update();
    }

    private void update() {
        // the direction of view is the back of the device: remap for the display's rotation
        int axisX = SensorManager.AXIS_X, axisY = SensorManager.AXIS_Z;
        // ROTATION_0 and any unlisted value keep the (X, Z) pair. Each further quarter turn of the
        // display turns the pair a quarter turn in the device's X-Z plane (X→Z, Z→−X), so the
        // screen's horizontal stays the x axis of the result.
        switch (this.displayRotation) {
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Z;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisX = SensorManager.AXIS_MINUS_X;
                axisY = SensorManager.AXIS_MINUS_Z;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Z;
                axisY = SensorManager.AXIS_X;
                break;
        }
        SensorManager.remapCoordinateSystem(this.rotationMatrix, axisX, axisY, this.remapped);
        // getOrientation fills angles with azimuth (−π..π), pitch and roll, all in radians.
        SensorManager.getOrientation(this.remapped, this.angles);
        final double azimuth = this.angles[0] + this.declination;
        final double factor = this.smoothing && !this.first ? this.smoothingFactor : 1.0;
        // Smoothing sine and cosine handles the wrap at north. For example, a smoothed 359° (sin ≈
        // −0.0175) and a new 1° reading with factor 0.2 give sin ≈ −0.0105 and about 359.4°, where
        // averaging the raw angles would pass through 180°. Pitch and roll are smoothed directly.
        this.sinAzimuth += factor * (Math.sin(azimuth) - this.sinAzimuth);
        this.cosAzimuth += factor * (Math.cos(azimuth) - this.cosAzimuth);
        this.pitch += factor * (this.angles[1] - this.pitch);
        this.roll += factor * (this.angles[2] - this.roll);
        // On the first reading the smoothed values are set straight to the reading, so smoothing
        // starts from the current direction.
        if (this.first) {
            this.sinAzimuth = Math.sin(azimuth);
            this.cosAzimuth = Math.cos(azimuth);
            this.pitch = this.angles[1];
            this.roll = this.angles[2];
            this.first = false;
        }
        // atan2 does not need the smoothed sine and cosine to be of unit length; its −π..π result
        // is shifted into 0..2π, so −0.01 becomes about 6.273.
        double smoothedAzimuth = Math.atan2(this.sinAzimuth, this.cosAzimuth);
        if (smoothedAzimuth < 0)
            smoothedAzimuth += 2.0 * Math.PI;
        // The quaternion is built from this reading's remapped matrix, so neither smoothing nor
        // the declination is applied to it.
        if (this.listener != null)
            this.listener.onOrientationChanged((float) smoothedAzimuth, (float) this.pitch, (float) this.roll, toQuaternion(this.remapped));
    }

    // Unit quaternion (w, x, y, z) of a 3x3 rotation matrix
    private static float[] toQuaternion(float[] m) {
        // The branch is chosen by the largest of the trace and the three diagonal entries, which
        // keeps s well away from zero. For example, the identity matrix has trace 3, so s = 4 and
        // q = (1, 0, 0, 0).
        final float[] q = new float[4];
        final double trace = m[0] + m[4] + m[8];
        if (trace > 0) {
            final double s = Math.sqrt(trace + 1.0) * 2.0;
            q[0] = (float) (0.25 * s);
            q[1] = (float) ((m[7] - m[5]) / s);
            q[2] = (float) ((m[2] - m[6]) / s);
            q[3] = (float) ((m[3] - m[1]) / s);
        } else if (m[0] > m[4] && m[0] > m[8]) {
            final double s = Math.sqrt(1.0 + m[0] - m[4] - m[8]) * 2.0;
            q[0] = (float) ((m[7] - m[5]) / s);
            q[1] = (float) (0.25 * s);
            q[2] = (float) ((m[1] + m[3]) / s);
            q[3] = (float) ((m[2] + m[6]) / s);
        } else if (m[4] > m[8]) {
            final double s = Math.sqrt(1.0 + m[4] - m[0] - m[8]) * 2.0;
            q[0] = (float) ((m[2] - m[6]) / s);
            q[1] = (float) ((m[1] + m[3]) / s);
            q[2] = (float) (0.25 * s);
            q[3] = (float) ((m[5] + m[7]) / s);
        } else {
            final double s = Math.sqrt(1.0 + m[8] - m[0] - m[4]) * 2.0;
            q[0] = (float) ((m[3] - m[1]) / s);
            q[1] = (float) ((m[2] + m[6]) / s);
            q[2] = (float) ((m[5] + m[7]) / s);
            q[3] = (float) (0.25 * s);
        }
        return q;
    }

    /**
     * Accuracy changes are ignored; every reading is used as it comes.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * These are the same defaults start falls back on when the keys are absent.
     */
    public static void setDefaultPreferences(SharedPreferences.Editor editor) {
        editor.putFloat(PREFERENCE_SMOOTHING, DEFAULT_SMOOTHING);
        editor.putBoolean(PREFERENCE_TRUE_NORTH, true);
    }

    /**
     * Reads the smoothing factor and then the true-north flag, in the order writePreferences
     * writes them; the two methods must change together.
     */
    public static void readPreferences(ObjectInputStream stream, SharedPreferences.Editor editor, int version, int subVersion) throws IOException {
        editor.putFloat(PREFERENCE_SMOOTHING, stream.readFloat());
        editor.putBoolean(PREFERENCE_TRUE_NORTH, stream.readBoolean());
    }

    public static void writePreferences(ObjectOutputStream stream, SharedPreferences preferences) throws IOException {
        // This order must stay in step with readPreferences.
        stream.writeFloat(preferences.getFloat(PREFERENCE_SMOOTHING, DEFAULT_SMOOTHING));
        stream.writeBoolean(preferences.getBoolean(PREFERENCE_TRUE_NORTH, true));
    }
}
