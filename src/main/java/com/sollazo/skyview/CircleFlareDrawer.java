/*
 * Draws a filled circle at 60% of the given radius, and only when the fast-mode flag passed in is
 * true.
 */
package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleFlareDrawer extends FlareDrawer {
	
	@Override
	void drawFlare(boolean fastMode, Canvas c, float x, float y, float r, Paint p) {
		if (!fastMode)
			return;
		c.drawCircle(x, y, r * 0.6f, p);
	}

}
