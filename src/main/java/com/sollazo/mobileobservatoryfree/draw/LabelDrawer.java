package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the name of a sky object beside it: the label starts at the distance r to the right of
 * the object, turned about the object by the angle (degrees, clockwise, as the view's rotation
 * and the label direction add up), with the text size of the paint or the given text size in pixels (the
 * size the sky views set for that kind of label).
 */
public final class LabelDrawer {

	private LabelDrawer() {
	}

	public static void drawLabel(Canvas canvas, float x, float y, float r, String text, float angle, Paint paint) {
		drawLabel(canvas, x, y, r, text, angle, paint, paint.getTextSize());
	}

	public static void drawLabel(Canvas canvas, float x, float y, float r, String text, float angle, Paint paint,
			float size) {
		if (text == null || text.length() == 0) {
			return;
		}
		// The paint is shared, so its size and alignment are saved here and restored after
		// drawing.
		final float textSize = paint.getTextSize();
		final Paint.Align align = paint.getTextAlign();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		// save/restore confines the rotation to this label.
		canvas.save();
		canvas.rotate(angle, x, y);
		// the text's middle line on the object's height
		final float baseline = y - (paint.ascent() + paint.descent()) * 0.5f;
		canvas.drawText(text, x + r, baseline, paint);
		canvas.restore();
		paint.setTextSize(textSize);
		paint.setTextAlign(align);
	}

	/**
	 * The label of an extended object (a deep-sky object of the given width in pixels): placed
	 * outside the object, or outside the label circle when the object is drawn smaller than it.
	 */
	public static void drawObjectLabel(Canvas canvas, float x, float y, float labelSize, float width, String text,
			float brightnessOffset, float angle, Paint paint) {
		// The label sits at least labelSize from the centre. An object 60 px wide pushes it out to
		// 30 px.
		drawLabel(canvas, x, y, Math.max(labelSize, width * 0.5f), text, angle, paint);
	}

	/** A label beside a point object, in the view's text size for that kind of label. */
	public static void drawText(Canvas canvas, float x, float y, float r, String text, float angle, Paint paint,
			float scale) {
		// scale is used as the text size in pixels.
		drawLabel(canvas, x, y, r, text, angle, paint, scale);
	}

	public static void drawLabelText(Canvas canvas, float x, float y, float r, String text, float angle, Paint paint,
			float scale) {
		// scale is used as the text size in pixels.
		drawLabel(canvas, x, y, r, text, angle, paint, scale);
	}

	/** The name of a solar-system body beside its disc of radius r. */
	public static void drawNameLabel(Canvas canvas, float x, float y, float r, String text, float angle, Paint paint) {
		drawLabel(canvas, x, y, r, text, angle, paint);
	}

	/** A body's symbol (a text glyph such as the planet sign) beside its disc. */
	public static void drawMarker(Canvas canvas, float x, float y, float r, String symbol, float angle, Paint paint) {
		drawLabel(canvas, x, y, r, symbol, angle, paint);
	}
}
