package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.opengl2.BodyRendererFactory;

/**
 * Creates the sky view's renderable of an object (as opengl2.BodyRendererFactory does for the solar system):
 * the Earth and the comets with meshes of their own, the other objects as labels.
 */
public class RenderableFactory {

	public static SkyRenderable create(CelestialObject object, Context context, boolean initializeLater, float ellipsoidFactor, boolean realistic, boolean isLight) {
		float size = BodyRendererFactory.computeScale(object, realistic);
		if (!(object instanceof CelestialBody))
			return new SkyLabelRenderable(object, context, size);

		CelestialBody body = (CelestialBody) object;
		switch (body.getEventKind()) {
			case 10:
				return new EarthSphere(body, context, initializeLater, ellipsoidFactor, size, isLight);
			case 400:
				return new CometSphere(body, context, initializeLater, ellipsoidFactor, size, isLight);
			default:
				return new SkyLabelRenderable(object, context, size);
		}
	}

	/** The key of the surface map the object is shown with (see SkyRenderable.setTexture). */
	public static String createTexture(CelestialObject object, boolean realistic) {
		return BodyRendererFactory.getTexture(object, realistic);
	}
}
