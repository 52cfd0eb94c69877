package com.sollazo.skyview;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LineMarkerDrawer extends MarkerDrawer {

    @Override
    void drawMarker(boolean filled, Canvas canvas, float x, float y, float unitSize, Paint paint) {
        if (filled) {
            canvas.drawLine(x - unitSize * 0.6f, y, x + unitSize * 0.6f, y, paint);
        }
    }
}
