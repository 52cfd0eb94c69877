package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class BodyRendererFactory {

	/**
	 * The magnification a body is drawn with. highQuality (the realistic view) and event kind 0
	 * keep 1. Otherwise kinds 5 and 6 get 500, 400 gets 2, 300 gets 2000, and every other kind
	 * gets 1000.
	 */
	public static float computeScale(CelestialObject object2, boolean highQuality) {
		float scale = 1.0f;

		if (!highQuality) {
			if (object2.getEventKind() != 0) {
				// categories for zoom effects.
				if (object2.getEventKind() == 6 || object2.getEventKind() == 5) {
					scale = 500.0f;
				} else if (object2.getEventKind() == 400)
					scale = 2.0f;
				else if (object2.getEventKind() == 300)
					scale = 2000.0f;
				else
					scale = 1000.0f;
			}
		}

		return scale;
	}

	/**
	 * The key of the surface map a body is shown with (the key its bitmap is cached under). The
	 * realistic view shows the same maps; it changes the bodies' sizes (see computeScale).
	 */
	public static String getTexture(CelestialObject object, boolean realistic) {
		// Only a CelestialBody has a surface map, so any other object yields null.
		if (!(object instanceof CelestialBody)) {
			return null;
		}
		return ((CelestialBody) object).getTextureName();
	}

	/**
	 * Creates the renderer for the object's category, or returns null when
	 * the object is not a CelestialBody.
	 */
	public static PlanetRenderer2 create(CelestialObject object1, Context context, boolean computed, float ringAlpha, boolean highQuality, boolean shader) {
		CelestialBody body = null;

		// A failed cast lands here, so an object that is not a CelestialBody gets null instead of
		// a renderer.
		try {
			body = (CelestialBody) object1;
		} catch (Exception ex) {
			return null;
		}

		int category = body.getEventKind();

		// The scale is fixed at creation. A renderer's setRealistic recomputes it later through
		// computeScale.
		float scale = computeScale(object1, highQuality);

		switch (category) {
		case 5:
			return new MoonRenderer(body, context, computed, ringAlpha, scale, shader);
		case 6:
			return new MoonRenderer2(body, context, computed, ringAlpha, scale, shader);
		case 1:
			return new AsteroidRenderer(body, context, computed, ringAlpha, scale, shader);
		case 300:
			return new PlanetRenderer(body, context, computed, ringAlpha, scale, shader);
		case 400:
			return new SolarObjectRenderer(body, context, computed, ringAlpha, scale, shader);
		case 10:
			return new EarthRenderer(body, context, computed, ringAlpha, scale, shader);
		case 0:
			return new RotatingBodyRenderer(body, context, computed, ringAlpha, scale, shader);
		case 450:
			return new RingedPlanetRenderer(body, context, computed, ringAlpha, scale, shader);
		// Any event kind not listed above gets the plain PlanetRenderer2.
		default:
			return new PlanetRenderer2(body, context, computed, ringAlpha, scale, shader);
		}
	}
}
