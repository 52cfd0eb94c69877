/*
 * Draws an outlined square centred on (x, y) in a fixed teal colour, rotated about that point by
 * planetoidRotation, with its alpha taken from modePlanetNightVisibility.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;

public class SquareSymbolDrawer extends DeepSkyDrawObject {
	private static final int squareColor = Color.rgb(0, 140, 140);

	@Override
	public void draw(Context context, Canvas canvas, float x, float y, float size, float sunRotation, float planetoidRotation, Paint paint, boolean isSelected, int modePlanetNightVisibility) {
		// The Paint is passed in by the caller, so a path effect left on it by earlier drawing is
		// cleared to get a plain outline.
		paint.setPathEffect(null);
		
		// This is half the side length: size 12 gives 8, so the square is 16 pixels wide.
		float distFromCenter = size / 1.5f;
		
		canvas.save();
		canvas.rotate(planetoidRotation, x, y);
		paint.setColor(squareColor);
		paint.setAlpha(modePlanetNightVisibility);
		paint.setStyle(Paint.Style.STROKE);  
		canvas.drawRect(x - distFromCenter, y - distFromCenter, x + distFromCenter, y + distFromCenter, paint);
		
		canvas.restore();
	}
}
