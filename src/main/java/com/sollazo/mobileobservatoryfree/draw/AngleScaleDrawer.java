package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The Telrad finder circles over the sky views: three circles about the view's centre whose
 * radii are angles on the sky (degrees), drawn with a glow under the line.
 */
public class AngleScaleDrawer {
	private final Paint paint;
	private final Paint glowPaint;
	private final float[] radiiDegrees = {0.5f, 1.0f, 2.0f};
	private float centerX;
	private float centerY;
	private boolean visible;

	public AngleScaleDrawer(Paint paint, Paint glowPaint) {
		this.paint = paint;
		this.glowPaint = glowPaint;
	}

	public void setCenter(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	/** Radii of the three circles in degrees. */
	public void setCircleSizes(float first, float second, float third) {
		radiiDegrees[0] = first;
		radiiDegrees[1] = second;
		radiiDegrees[2] = third;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Draws the circles; pixelScale is the view's scale in pixels per radian. */
	public void draw(Canvas canvas, float pixelScale) {
		if (!visible) {
			return;
		}
		// The paints come from the caller, so their styles are saved here and restored after
		// drawing.
		final Paint.Style style = paint.getStyle();
		final Paint.Style glowStyle = glowPaint != null ? glowPaint.getStyle() : null;
		paint.setStyle(Paint.Style.STROKE);
		if (glowPaint != null) {
			glowPaint.setStyle(Paint.Style.STROKE);
		}
		for (float degrees : radiiDegrees) {
			// Degrees to screen pixels through radians, e.g. 1° at 1000 pixels per radian is about
			// 17.5 pixels.
			float radius = (float) Math.toRadians(degrees) * pixelScale;
			// A zero or negative radius, or scale, skips that circle.
			if (radius <= 0) {
				continue;
			}
			// The glow goes first so that the line is drawn over it.
			if (glowPaint != null) {
				canvas.drawCircle(centerX, centerY, radius, glowPaint);
			}
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		paint.setStyle(style);
		if (glowPaint != null) {
			glowPaint.setStyle(glowStyle);
		}
	}

	public void setCircleRadii(float first, float second, float third) {
		setCircleSizes(first, second, third);
	}

	public void setCirclesVisible(boolean visible) {
		setVisible(visible);
	}

	public void setEnabled(boolean enabled) {
		setVisible(enabled);
	}

	/**
	 * Telrad finder rings from the "preferenceTelradSize" choice: 0 the Telrad's own rings (0.5, 2 and 4 degrees
	 * across), each further step doubles them.
	 */
	public void setTelradSize(int size) {
		// Negative sizes act as 0; size 2 gives factor 4, so radii of 1, 4 and 8 degrees.
		final float factor = (float) Math.pow(2.0, Math.max(0, size));
		setCircleSizes(0.25f * factor, 1.0f * factor, 2.0f * factor);
	}
}
