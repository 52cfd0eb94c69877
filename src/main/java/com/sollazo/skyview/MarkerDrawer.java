/*
 * Default marker drawer whose drawMarker draws nothing; subclasses override it.
 */
package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MarkerDrawer {
    void drawMarker(boolean filled, Canvas canvas, float x, float y, float unitSize, Paint paint) {
    }
}
