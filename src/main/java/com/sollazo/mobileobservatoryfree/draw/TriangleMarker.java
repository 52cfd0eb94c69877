package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A small filled triangle whose tip marks a point: with rotation 0 the tip points up and the base
 * lies below the point, with 180 the tip points down and the base lies above it.
 */
public class TriangleMarker {
	private final Path path = new Path();
	private final Paint paint;

	public TriangleMarker(float x, float y, float size, float rotationDegrees, Paint paint) {
		this.paint = paint;
		double angle = Math.toRadians(rotationDegrees);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// corners relative to the tip for rotation 0: base corners at (-size/2, size) and (size/2, size)
		float half = size * 0.5f;
		path.moveTo(x, y);
		// Each corner (dx, dy) is rotated as (dx cos - dy sin, dx sin + dy cos). Canvas y grows
		// downward, so at 0 the base lies below the tip; at 180, (-half, size) becomes (half,
		// -size).
		path.lineTo(x + (-half * cos - size * sin), y + (-half * sin + size * cos));
		path.lineTo(x + (half * cos - size * sin), y + (half * sin + size * cos));
		path.close();
	}

	public void draw(Canvas canvas) {
		// The paint is passed in from outside, so its style is restored after filling.
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setStyle(style);
	}
}
