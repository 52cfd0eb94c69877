package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.R;

/**
 * The Milky Way on the inside of the sky sphere: an equatorial map of the sky (as opengl2.MilkyWayRenderer
 * shows it in the solar system), added over the atmosphere.
 */
public final class MilkyWaySphere extends SkyRenderable {

	public MilkyWaySphere(Context context, boolean initializeLater, float radiusFactor, boolean isLight) {
		this.context = context;
		celestialBody = null;

		this.initializeLater = initializeLater;

		setLightingEnabled(isLight);
		setAttributeNames(new String[]{"a_Position",
				"a_Normal",
				"a_TexCoordinate"});

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmapMilkyWay = com.sollazo.mobileobservatoryfree.tools.BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.milkyway_visible_huge3, options);

		sphere.initMesh(60, 60, radiusFactor, 1.0f, true, new Bitmap[]{bitmapMilkyWay});

		if (!initializeLater)
			initialize(context);
	}
}
