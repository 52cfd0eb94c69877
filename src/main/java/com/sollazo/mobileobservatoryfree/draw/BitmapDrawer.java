package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Draws a body's image (the moon) turned and scaled around a pivot of the image. */
public final class BitmapDrawer {

	private BitmapDrawer() {
	}

	/**
	 * Draws the bitmap with its pivot (pivotX, pivotY, image pixels) at the screen point (x, y) moved by
	 * (offsetX, offsetY) screen pixels, turned by the position angle plus the parallactic angle (both radians)
	 * and scaled by scale screen pixels per image pixel.
	 */
	public static void drawRotated(Canvas canvas, Bitmap bitmap, float x, float y, float pivotX, float pivotY,
			float rotation, float parallacticAngle, float scale, float offsetX, float offsetY, Paint paint) {
		if (canvas == null || bitmap == null) {
			return;
		}
		// Order matters: translate, then rotate, then scale, then draw at minus the pivot, so the
		// pivot lands on (x + offsetX, y + offsetY) and the image turns about it. save and restore
		// leave the caller's canvas matrix unchanged.
		canvas.save();
		canvas.translate(x + offsetX, y + offsetY);
		canvas.rotate((float) Math.toDegrees(rotation + parallacticAngle));
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, -pivotX, -pivotY, paint);
		canvas.restore();
	}
}
