package com.sollazo.mobileobservatoryfree.opengl;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.Comet2;
import com.sollazo.mobileobservatoryfree.celestial.Earth;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;
import com.sollazo.mobileobservatoryfree.celestial.MinorPlanet;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;

import javax.microedition.khronos.opengles.GL10;

/**
 * The model that draws a body in the OpenGL ES 1 planet view: the Earth with its cloud layer, Jupiter
 * with its four great moons, the Moon (with its glow when halo is set), comets with their coma, minor
 * planets on a generic cratered map; the other bodies on their own maps.
 */
public class ModelFactory {

	public static PlanetModel create(CelestialBody body, Context context, GL10 gl, boolean lowFidelity,
			float fieldOfView, float sizeRatio, boolean halo) {
		// The first matching type wins, so if one of these types extends another, the test for the
		// subtype has to come first.
		if (body instanceof Earth)
			return new CloudLayer(body, context, gl, lowFidelity, fieldOfView, sizeRatio);
		if (body instanceof Jupiter)
			return new JupiterMoonsLayer(body, context, gl, lowFidelity, fieldOfView, sizeRatio);
		if (body instanceof MoonCalculator) {
			GlowingBody moon = new GlowingBody(body, context, gl, lowFidelity, fieldOfView, sizeRatio);
			// halo is used only for the Moon; the other models ignore it.
			moon.setHaloEnabled(halo);
			return moon;
		}
		if (body instanceof Comet2)
			return new MoonLayer(body, context, gl, lowFidelity, fieldOfView, sizeRatio);
		if (body instanceof MinorPlanet)
			return new TexturedBody(body, context, gl, lowFidelity, fieldOfView, sizeRatio);
		// Any other body is drawn as a plain textured sphere.
		return new PlanetModel(body, context, gl, lowFidelity, fieldOfView, sizeRatio);
	}
}
