/*
 * Creates Mars for a fixed time at Munich, wraps it in the render object the factory picks, and
 * checks both its 3-D placement and its projection onto the screen. The render object needs
 * updatePosition before its coordinates are read, and setMatrices and setViewportSize before
 * computeDistance fills its screen position. GL is never called; the camera and projection
 * matrices come from android.opengl.Matrix.
 */
package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.opengl.Matrix;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The render objects of the OpenGL sky view, at Munich on 21 June 2024, 23:00 (the host has no GL; the asserts
 * read what the objects compute).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SkyRenderablesTest {

	/**
	 * Mars in the realistic view is placed at its equatorial position (distance in 1e5 km); a camera looking at it
	 * sees it in the middle of an 800 x 600 view, its disc as large as its radius over its distance.
	 */
	@Test
	public void marsIsPlacedAndProjected() throws Exception {
		AppCompatActivity activity = host();
		DatePosition date = munich(activity);
		CelestialObject mars = CelestialObjectFactory.create(activity, "ID10SolarSystem4", date);

		SkyRenderable renderable = RenderableFactory.create(mars, activity, false, 45.0f, true, false);
		assertTrue(renderable instanceof SkyLabelRenderable);
		// Must run before getCoordinates and getPosition are read.
		renderable.updatePosition(date, 1.0);

		SkyCoordinate expected = mars.getEquatorialPosition(date);
		assertEquals(expected.getLongitude(), renderable.getCoordinates().getLongitude(), 1e-9);
		assertEquals(expected.getLatitude(), renderable.getCoordinates().getLatitude(), 1e-9);
		double[] p = renderable.getPosition();
		double distance = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
		// Multiplying the distance in AU by 1495.978707 gives units of 1e5 km, since one AU is
		// 149,597,870.7 km; the match must hold to a relative 1e-6.
		assertEquals(expected.getRadius() * 1495.978707, distance, 1e-6 * distance);

		// A unit vector toward Mars, passed on as the look direction.
		float[] look = {(float) (p[0] / distance), (float) (p[1] / distance), (float) (p[2] / distance), 1.0f};
		float[] view = new float[16];
		float[] projection = new float[16];
		// The camera sits at the origin looking straight at Mars with z as up, so Mars should
		// project to the viewport centre (400, 300).
		Matrix.setLookAtM(view, 0, 0, 0, 0, (float) p[0], (float) p[1], (float) p[2], 0, 0, 1);
		Matrix.perspectiveM(projection, 0, 45.0f, 800.0f / 600.0f, 0.1f, 1e6f);
		renderable.setMatrices(view, projection, new float[4], look);
		renderable.setViewportSize(800, 600);
		renderable.computeDistance(look);

		float[] screen = renderable.getScreenPosition();
		assertEquals(400.0f, screen[0], 0.5f);
		assertEquals(300.0f, screen[1], 0.5f);
		assertTrue(screen[2] > 0.0f);
		double radius = ((CelestialBody) mars).getRadiusKm() * 1e-5;
		// projection[5] is 1/tan(fov/2), about 2.414 for 45 degrees. Multiplied by half the 600 px
		// height, it turns the disc's angular size (radius over distance) into pixels.
		double pixels = radius / distance * projection[5] * 300.0;
		assertEquals(pixels, screen[3], 1e-3 * pixels);
	}

	private static AppCompatActivity host() throws Exception {
		FirstRunData.prepare();
		return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private static DatePosition munich(AppCompatActivity activity) {
		DatePositionModel model = new DatePositionModel(activity, null, true);
		// A Berlin-zone time of 23:00 in June corresponds to 21:00 UT.
		model.getDatePosition().replaceDateTime(new MutableDateTime(2024, 6, 21, 23, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")));
		return model.getDatePosition();
	}
}
