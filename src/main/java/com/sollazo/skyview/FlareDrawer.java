/*
 * Base flare drawer whose drawFlare draws nothing; CircleFlareDrawer overrides it.
 */
package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FlareDrawer {
	void drawFlare(boolean hide, Canvas c, float x, float y, float r, Paint p) {	}
}
