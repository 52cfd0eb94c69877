package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;

/**
 * The backdrop of AtmosphereDrawer: the atmosphere dome of the sky view (AtmosphereSphere) for the Sun's and
 * the Moon's positions at the date handed to it.
 */
public class SkyBackdrop extends AtmosphereSphere {

	public SkyBackdrop(Context context, boolean isInitializeLater, float radiusFactor, boolean isLight) {
		super(context, isInitializeLater, radiusFactor, isLight);
	}
}
