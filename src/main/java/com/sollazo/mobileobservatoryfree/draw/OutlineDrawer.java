package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A thin circle around a body's disc with its name beside it (the moon in the sky view). */
public final class OutlineDrawer {

	private OutlineDrawer() {
	}

	/** Circle of the given radius around (x, y) and the name outside it, the label turned by angle degrees. */
	public static void draw(Canvas canvas, float x, float y, float radius, String name, float angle, Paint paint) {
		// The caller's style is put back before the label, so the paint leaves here as it came.
		final Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(x, y, radius, paint);
		paint.setStyle(style);
		// The label starts half a text size beyond the circle: radius 20 and text size 16 give 28.
		LabelDrawer.drawLabel(canvas, x, y, radius + paint.getTextSize() * 0.5f, name, angle, paint);
	}
}
