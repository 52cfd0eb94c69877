package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * An object the sky view shows by its place and label, without a mesh of its own (the Sun, the planets, the
 * objects that are not bodies); a body's sphere still gives the size of its disc on the screen.
 */
public class SkyLabelRenderable extends SkyRenderable {
	private final CelestialObject object;

	public SkyLabelRenderable(CelestialObject object, Context context, float size) {
		this.object = object;
		this.context = context;
		if (object instanceof CelestialBody) {
			celestialBody = (CelestialBody) object;
			rebuildMeshes(context, size, null);
		}
	}

	@Override
	public CelestialObject getObject() {
		return object;
	}
}
