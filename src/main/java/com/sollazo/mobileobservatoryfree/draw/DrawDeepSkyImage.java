package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;

/**
 * The image of one deep sky object (DeepSkyDrawObject.createImage), for an object id "ID50DeepSky<catalogue>,<number>".
 * The image is the drawable named "deepsky_<catalogue>_<number>"; it is looked up when first drawn and then drawn as a
 * TintedBitmapOverlay (blended over the sky, aligned with the ImageOrientationTool while that is shown). An object
 * whose drawable is not in the app draws nothing.
 */
public class DrawDeepSkyImage extends DeepSkyDrawObject {
	private static final String ID_PREFIX = "ID50DeepSky";

	private final String objectId;
	private TintedBitmapOverlay overlay;
	private boolean resolved;

	public DrawDeepSkyImage(final String objectId) {
		this.objectId = objectId;
	}

	/** Name of the object's drawable, or null for an id of another form. */
	static String drawableName(final String objectId) {
		if (objectId == null || !objectId.startsWith(ID_PREFIX))
			return null;
		final String[] parts = objectId.substring(ID_PREFIX.length()).split(",");
		if (parts.length != 2)
			return null;
		return "deepsky_" + parts[0].trim() + "_" + parts[1].trim();
	}

	@Override
	public void draw(final Context context, final Canvas canvas, final float x, final float y, final float width,
			final float height, final float rotation, final Paint paint, final boolean highlighted, final int alpha) {
		if (!this.resolved) {
			this.resolved = true;
			final String name = drawableName(this.objectId);
			final int resId = name == null ? 0
					: context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0)
				this.overlay = new TintedBitmapOverlay(resId, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		}
		if (this.overlay != null)
			this.overlay.draw(context, canvas, x, y, width, height, rotation, paint, highlighted, alpha);
	}

	@Override
	public float getRadians() {
		return this.overlay == null ? 0.0f : this.overlay.getRadians();
	}
}
