package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The image of one deep sky object (DeepSkyDrawObject.createImage), for an object id "ID50DeepSky<catalogue>,<number>".
 * The image is the drawable named "deepsky_<catalogue>_<number>"; it is looked up when first drawn and then drawn as a
 * TintedBitmapOverlay (blended over the sky, aligned with the ImageOrientationTool while that is shown), centred on the
 * object and scaled so that its width spans the object's apparent major axis (the radius the deep sky catalogue hands
 * over before the image is made; the table draws the image at getRadians). An object whose drawable is not in the app
 * draws nothing.
 */
public class DrawDeepSkyImage extends DeepSkyDrawObject {
	private static final String ID_PREFIX = "ID50DeepSky";
	// the apparent major semi-axis (radians) of each object, by object id, as the catalogue read it
	private static final Map<String, Float> apparentRadius = new HashMap<>();

	private final String objectId;
	private TintedBitmapOverlay overlay;
	private boolean resolved;
	private final float radians;

	public DrawDeepSkyImage(final String objectId) {
		this.objectId = objectId;
		// The radius is read only here: it must be set before the object is made, and it is 0 when
		// none was set.
		final Float radius = apparentRadius.get(objectId);
		this.radians = radius == null ? 0.0f : radius;
	}

	/** Sets the apparent major semi-axis (radians) of the object, before its image is made. */
	public static void setApparentRadius(final String objectId, final float radians) {
		apparentRadius.put(objectId, radians);
	}

	/** Name of the object's drawable, or null for an id of another form. */
	static String drawableName(final String objectId) {
		if (objectId == null || !objectId.startsWith(ID_PREFIX))
			return null;
		// e.g. "ID50DeepSkyNGC,224" gives "deepsky_NGC_224"; anything other than exactly one comma
		// gives null.
		final String[] parts = objectId.substring(ID_PREFIX.length()).split(",");
		if (parts.length != 2)
			return null;
		return "deepsky_" + parts[0].trim() + "_" + parts[1].trim();
	}

	@Override
	public void draw(final Context context, final Canvas canvas, final float x, final float y, final float width,
			final float height, final float rotation, final Paint paint, final boolean highlighted, final int alpha) {
		// The lookup runs once; a missing drawable is remembered as no overlay, so later draws do
		// nothing.
		if (!this.resolved) {
			this.resolved = true;
			final String name = drawableName(this.objectId);
			final int resId = name == null ? 0
					: context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				// the overlay scales by (drawn radius / its scale) about the object: half the image's width spans the
				// radius, the image moved by half its size so that its centre is on the object
				final BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				// inJustDecodeBounds reads only the image size, without decoding the pixels.
				BitmapFactory.decodeResource(context.getResources(), resId, bounds);
				final float half = bounds.outWidth / 2.0f;
				// The radius is passed in arc minutes, e.g. 0.01 rad is about 34.4'.
				this.overlay = new TintedBitmapOverlay(resId, 0.0f, half, -half, -bounds.outHeight / 2.0f, 1.0f,
						(float) Math.toDegrees(this.radians) * 60.0f);
			}
		}
		if (this.overlay != null)
			this.overlay.draw(context, canvas, x, y, width, height, rotation, paint, highlighted, alpha);
	}

	@Override
	public float getRadians() {
		return this.radians;
	}
}
