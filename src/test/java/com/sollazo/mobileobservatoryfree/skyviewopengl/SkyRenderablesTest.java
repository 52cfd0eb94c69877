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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * J14: the render objects of the OpenGL sky view, at Munich on 21 June 2024, 23:00 (the host has no GL; the asserts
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
		renderable.updatePosition(date, 1.0);

		SkyCoordinate expected = mars.getEquatorialPosition(date);
		assertEquals(expected.getLongitude(), renderable.getCoordinates().getLongitude(), 1e-9);
		assertEquals(expected.getLatitude(), renderable.getCoordinates().getLatitude(), 1e-9);
		double[] p = renderable.getPosition();
		double distance = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
		assertEquals(expected.getRadius() * 1495.978707, distance, 1e-6 * distance);

		float[] look = {(float) (p[0] / distance), (float) (p[1] / distance), (float) (p[2] / distance), 1.0f};
		float[] view = new float[16];
		float[] projection = new float[16];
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
		double pixels = radius / distance * projection[5] * 300.0;
		assertEquals(pixels, screen[3], 1e-3 * pixels);
	}

	/** ChangeFilter puts the farthest from the point looked at first. */
	@Test
	public void farthestComesFirst() throws Exception {
		AppCompatActivity activity = host();
		DatePosition date = munich(activity);
		List<SkyRenderable> renderables = new ArrayList<>();
		for (String key : new String[]{"ID10SolarSystem0", "ID10SolarSystem4", "ID10SolarSystem1", "ID10SolarSystem5"}) {
			SkyRenderable renderable = RenderableFactory.create(CelestialObjectFactory.create(activity, key, date), activity, false, 45.0f, true, false);
			renderable.updatePosition(date, 1.0);
			renderable.setMatrices(new float[16], new float[16], new float[4], new float[4]);
			renderable.computeDistance(new float[]{0.0f, 0.0f, 1.0f, 1.0f});
			renderables.add(renderable);
		}
		Collections.sort(renderables, new ChangeFilter());
		for (int i = 1; i < renderables.size(); i++) {
			assertTrue(renderables.get(i - 1).getDistance() >= renderables.get(i).getDistance());
		}
		// the Moon, a few 1e5 km away, is the nearest
		assertEquals("ID10SolarSystem1", renderables.get(3).getObject().getId());
	}

	/** The atmosphere dome builds its triangle strip: (slices + 1) * 2 * (stacks - 1) + 2 vertices. */
	@Test
	public void atmosphereDomeBuildsItsStrip() throws Exception {
		AppCompatActivity activity = host();
		AtmosphereSphere dome = new AtmosphereSphere(activity, true, 1.0f, false);
		int vertices = (dome.sphere.getSlices() + 1) * 2 * (dome.sphere.getStacks() - 1) + 2;
		assertEquals(100, dome.sphere.getSlices());
		assertEquals(vertices * 3, dome.sphere.getVertexBuffer().capacity());
		assertEquals(vertices * 2, dome.sphere.getTexCoordBuffer().capacity());
		// on the unit sphere
		float x = dome.sphere.getVertexBuffer().get(0), y = dome.sphere.getVertexBuffer().get(1), z = dome.sphere.getVertexBuffer().get(2);
		assertEquals(1.0, Math.sqrt(x * x + y * y + z * z), 1e-5);
		assertSame(SkyBackdrop.class.getSuperclass(), AtmosphereSphere.class);
	}

	private static AppCompatActivity host() throws Exception {
		FirstRunData.prepare();
		return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private static DatePosition munich(AppCompatActivity activity) {
		DatePositionModel model = new DatePositionModel(activity, null, true);
		model.getDatePosition().replaceDateTime(new MutableDateTime(2024, 6, 21, 23, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")));
		return model.getDatePosition();
	}
}
