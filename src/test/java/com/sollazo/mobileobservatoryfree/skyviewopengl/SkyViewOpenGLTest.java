package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;

/**
 * The OpenGL sky view prototype. Nothing in the app creates it, so the test hosts it in a plain activity
 * with the app's date/place model at Munich on 21 June 2024, 23:00. The host has no GL: the renderer's own
 * surface and frame calls are made on a GL10 that draws nothing, and the asserts read what the view computes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SkyViewOpenGLTest {

    /**
     * A one-finger drag turns the sky: 100 px to the right at the opening 45 deg field of view turn the view by
     * 45 / 300 deg per px, divided by half the screen density. Then Mars is selected and centred (the popup's
     * centre button): the view's centre is Mars's place in the sky.
     */
    @Test
    public void dragTurnsTheSkyAndSelectedMarsIsCentred() throws Exception {
        FirstRunData.prepare();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DatePositionModel model = new DatePositionModel(activity, null, true);
        model.getDatePosition().replaceDateTime(new MutableDateTime(2024, 6, 21, 23, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")));
        SkyViewOpenGL view = new SkyViewOpenGL(activity, null);
        activity.setContentView(view);
        view.setModel(model);

        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1 : null);
        SkyViewOpenGL.SkyRenderer renderer = (SkyViewOpenGL.SkyRenderer) field(view, "renderer");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 800, 600);
        renderer.onDrawFrame(gl);
        // The opening orientation: no horizontal turn and 90 deg vertical.
        assertEquals(0.0f, renderer.getRotateX(), 0.0f);
        assertEquals(90.0f, renderer.getRotateY(), 0.0f);

        long down = SystemClock.uptimeMillis();
        // Finger down at the centre of the 800 × 600 view.
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 300, 0));
        // moves count once the finger has rested longer than the tracker's idle time
        Thread.sleep(200);
        // The same down time keeps the move in the same gesture, 100 px to the right.
        view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 300, 0));
        renderer.onDrawFrame(gl);

        float density = activity.getResources().getDisplayMetrics().density;
        // With density 1: −45 / 300 × 100 / 0.5 = −30 deg. A drag to the right gives a negative
        // turn.
        assertEquals(-45.0f / 300.0f * 100.0f / (density * 0.5f), renderer.getRotateX(), 1e-3f);
        assertEquals(90.0f, renderer.getRotateY(), 0.0f);

        CelestialObject mars = CelestialObjectFactory.create(activity, "ID10SolarSystem4", null);
        view.onBodySelected(mars);
        view.onAction();
        // A frame after the centre action so coordCenter holds the new centre before it is read.
        renderer.onDrawFrame(gl);
        Vector3 center = (Vector3) field(view, "coordCenter");
        // Right ascension is atan2(y, x) in degrees / 15, giving hours. Declination is asin(z /
        // |v|), so the vector need not be unit length.
        double ra = Math.toDegrees(Math.atan2(center.y, center.x)) / 15.0;
        double dec = Math.toDegrees(Math.asin(center.z / Math.sqrt(center.x * center.x + center.y * center.y + center.z * center.z)));
        // Mars that evening (21:00 UT), astropy 8.0.1 apparent place of date: RA 2.486 h, Dec +13.63 deg
        assertEquals(2.48, ra, 0.03);
        assertEquals(13.6, dec, 0.3);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
