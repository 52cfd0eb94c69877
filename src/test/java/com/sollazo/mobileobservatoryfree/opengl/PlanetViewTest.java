package com.sollazo.mobileobservatoryfree.opengl;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-planet 3-D viewer, started as its extras ask (Jupiter, the heliocentric scene) at Munich on
 * 21 June 2024, 12:00. The host has no GL: the renderer's own surface and frame calls are made on a GL10 that
 * draws nothing, and the asserts read what the app computes (the body, its rotation) and the time bar's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlanetViewTest {

    /**
     * The viewer shows the planet of the extra on a globe of its radius; the +1 h button moves the time bar one
     * hour on and turns Jupiter by 870.536 deg/day / 24 = 36.272 deg.
     */
    @Test
    public void planetViewFollowsTheTimeButtons() throws Exception {
        PlanetOpenGLViewActivity activity = openJupiter();
        PlanetOpenGLView view = activity.findViewById(R.id.planetOpenGLView);
        // The wrapper runs surface created, surface changed and one frame, so the planet and
        // camera hold computed values before anything is read.
        GLSurfaceRenderer renderer = new GLSurfaceRenderer(view);
        PlanetModel planet = (PlanetModel) field(view, "planet");
        assertTrue(planet.body instanceof Jupiter);
        FloatBuffer globe = planet.sphere.getVertexBuffer();
        // Only the vertices the strip draws are checked: 2 × slices × (stacks − 1) + 2. For
        // example, 24 slices and 12 stacks give 2 × 24 × 11 + 2 = 530.
        int drawn = 2 * planet.sphere.getSlices() * (planet.sphere.getStacks() - 1) + 2;
        // Each vertex is three floats, so i steps by 3 up to 3 × drawn. Every vertex must lie at
        // the planet's radius within 1e-5.
        for (int i = 0; i < 3 * drawn; i += 3)
            assertEquals(planet.getRadius(), Math.sqrt(globe.get(i) * globe.get(i) + globe.get(i + 1) * globe.get(i + 1)
                    + globe.get(i + 2) * globe.get(i + 2)), 1e-5);
        assertEquals("2024-06-21 12:00", shown(activity)[0]);
        // Read before the button is pressed so the turn is measured as a difference.
        float before = planet.angle;

        activity.setP1hListener(null);
        // A frame is drawn after the press so the angle is recomputed for the new time before it
        // is read.
        renderer.frame();
        assertEquals("2024-06-21 13:00", shown(activity)[0]);
        // Adding 360 before % keeps the difference positive when the angle wraps. For example, 350
        // to 26.272 gives (26.272 − 350 + 360) % 360 = 36.272.
        assertEquals(36.272, (planet.angle - before + 360.0) % 360.0, 0.01);
    }

    /**
     * The camera starts ten radii from the planet, on its Sun side, and keeps that place beside it while the +1 h
     * button moves the planet along its orbit.
     */
    @Test
    public void cameraStaysBesideThePlanet() throws Exception {
        PlanetOpenGLViewActivity activity = openJupiter();
        PlanetOpenGLView view = activity.findViewById(R.id.planetOpenGLView);
        GLSurfaceRenderer renderer = new GLSurfaceRenderer(view);
        PlanetModel planet = (PlanetModel) field(view, "planet");
        assertEquals(10 * planet.getRadius(), distance(planet.position, renderer.renderer.cameraPosition), 1e-3);

        activity.setP1hListener(null);
        renderer.frame();
        // The same distance after the move means the camera followed the planet's new position
        // rather than keeping its old one.
        assertEquals(10 * planet.getRadius(), distance(planet.position, renderer.renderer.cameraPosition), 1e-3);
    }

    /** The viewer as its extras open it for Jupiter (heliocentric scene), the app's time 21 June 2024, 12:00 at Munich. */
    private static PlanetOpenGLViewActivity openJupiter() throws Exception {
        FirstRunData.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built so the viewer opens at this time.
        CurrentDate.getInstance(app).setDateTime(new MutableDateTime(2024, 6, 21, 12, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")));
        Intent intent = new Intent(app, PlanetOpenGLViewActivity.class)
                .putExtra("SolarSystemObjectName", "ID10SolarSystem5").putExtra("DisplayMode", 0);
        return Robolectric.buildActivity(PlanetOpenGLViewActivity.class, intent).setup().get();
    }

    private static double distance(double[] a, double[] b) {
        return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    /** The renderer's own calls, made on a GL10 that draws nothing. */
    private static final class GLSurfaceRenderer {
        /**
         * Every GL10 call goes to this handler. Methods returning int get 1 and all others get
         * null, so the renderer may only rely on void or int results; any other primitive return
         * would throw on unboxing.
         */
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1 : null);
        final PlanetOpenGLView.PlanetRenderer renderer;

        GLSurfaceRenderer(PlanetOpenGLView view) throws Exception {
            renderer = (PlanetOpenGLView.PlanetRenderer) field(view, "renderer");
            renderer.onSurfaceCreated(gl, null);
            // An 800 × 600 surface, which sets the aspect the renderer projects with.
            renderer.onSurfaceChanged(gl, 800, 600);
            frame();
        }

        void frame() {
            renderer.onDrawFrame(gl);
        }
    }

    /** The lines the time bar draws: the date and time, the field of view. */
    private static String[] shown(PlanetOpenGLViewActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TimeBarView) {
                // A fresh canvas on each call keeps the text history to this one draw. The bitmap
                // only needs room for the bar.
                Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
                child.draw(canvas);
                // Drawn text is recorded only in the legacy graphics mode that the class
                // annotation selects.
                ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
                String[] lines = new String[shadow.getTextHistoryCount()];
                for (int t = 0; t < lines.length; t++) lines[t] = shadow.getDrawnTextEvent(t).text;
                return lines;
            }
        }
        // Empty when no time bar is a direct child of the content view; a caller reading [0] then
        // throws.
        return new String[0];
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
