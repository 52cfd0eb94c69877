/*
 * Draws a bitmap resource additively, dimmed on its colour channels by globalScale times alpha,
 * rotated, scaled and shifted about the given point. The bitmap is decoded on the first draw and
 * kept. When an orientationTool is set, its four parameters, stored in tenths, overwrite the
 * rotation, scale and offsets. getRadians reports the stored angular size.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

public class TintedBitmapOverlay extends DeepSkyDrawObject {

	private Bitmap bitmap = null;
	private final int resId;
	private float rotation;
	private float scale;
	private float offsetX;
	private float offsetY;
	private final float alpha;
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final float arcMinutes;

	public TintedBitmapOverlay(final int resId, final float rotation,
			final float scale, final float offsetX, final float offsetY,
			final float alpha, final float arcMinutes) {
		this.resId = resId;
		this.rotation = rotation;
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.alpha = alpha;
		this.arcMinutes = arcMinutes;
	}

	@Override
	public void draw(final Context context, final Canvas canvas,
			final float width, final float height,
			final float baseAngularWidth, final float pixelsPerDegree,
			final float brightness, final Paint paint,
			final boolean highlighted, final int level) {

		// The bitmap is decoded once, then reused for every later draw.
		if (this.bitmap == null)
			this.bitmap = BitmapUtils.decodeResource(context.getResources(),
					this.resId);

		final ImageOrientationTool t = orientationTool;
		if (t != null) {
			// Tool values are in tenths: 450 becomes a rotation of 45. They overwrite the stored
			// fields, so they persist after the tool is removed.
			this.rotation = t.getRotation() / 10.0f;
			this.scale = t.getParameter2() / 10.0f;
			this.offsetX = t.getParameter3() / 10.0f;
			this.offsetY = t.getParameter4() / 10.0f;
		}

		// Only red, green and blue are scaled, and alpha is kept. Under ADD blending, globalScale
		// 1 with alpha 0.5 adds half the light.
		this.colorMatrix.setScale(globalScale * this.alpha, globalScale
				* this.alpha, globalScale * this.alpha, 1.0f);
		workPaint.set(paint);
		// Forced opaque so that the colour matrix alone does the dimming.
		workPaint.setAlpha(255);
		workPaint.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
		workPaint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

		canvas.save();
		// The brightness argument is added to the rotation, and (width, height) serves as the
		// pivot and anchor point.
		canvas.rotate(this.rotation + brightness, width,
				height);

		// For example, a baseAngularWidth of 2 with a stored scale of 4 draws at 0.5.
		final float scale = baseAngularWidth / this.scale;
		canvas.scale(scale, scale, width, height);
		canvas.drawBitmap(this.bitmap, width + this.offsetX, height
				+ this.offsetY, workPaint);
		canvas.restore();
	}

	@Override
	public float getRadians() {
		// Arc minutes to radians: 60 arc minutes is one degree, about 0.01745 rad.
		return (float) (this.arcMinutes / 60.0) * (float) (Math.PI / 180);
	}
}
