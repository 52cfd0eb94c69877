package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The equatorial coordinate grid on the sky sphere: lines every hour of right ascension and every 10 degrees
 * of declination, drawn into the sphere's texture.
 */
public final class GridSphere extends SkyRenderable {

	public GridSphere(Context context, boolean initializeLater, float radiusFactor, boolean isLight) {
		this.context = context;
		celestialBody = null;

		this.initializeLater = initializeLater;

		setLightingEnabled(isLight);
		setAttributeNames(new String[]{"a_Position",
				"a_Normal",
				"a_TexCoordinate"});

		sphere.initMesh(50, 50, radiusFactor, 1.0f, true, new Bitmap[]{createGridBitmap()});

		if (!initializeLater)
			initialize(context);
	}

	/** An equirectangular map (longitude across, latitude down) with the grid lines. */
	private static Bitmap createGridBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setARGB(0x80, 0x40, 0x80, 0xff);
		paint.setStrokeWidth(2.0f);
		for (int hour = 0; hour < 24; hour++) {
			float x = hour * 1024.0f / 24.0f;
			canvas.drawLine(x, 0, x, 512, paint);
		}
		for (int declination = -80; declination <= 80; declination += 10) {
			float y = (90 - declination) * 512.0f / 180.0f;
			canvas.drawLine(0, y, 1024, y, paint);
		}
		return bitmap;
	}
}
