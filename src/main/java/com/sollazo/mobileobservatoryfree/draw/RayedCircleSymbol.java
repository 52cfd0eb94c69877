/*
 * Draws a circle of radius 10 with one horizontal ray and two slanted rays to its left, rotated
 * about the center, using the caller's paint as it is.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;

public class RayedCircleSymbol {
    public static void drawSymbol(Canvas canvas, float cx, float cy, float radius, float rotation, Paint paint,
                                  ObjectCoordinatesManager objectCoordinatesManager) {
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        canvas.drawCircle(cx, cy, 10f, paint);
        canvas.drawLine(cx - 10f, cy, cx - 50f, cy, paint);
        // two slanted rays starting on the circle
        canvas.drawLine(cx - 7.0709996f, cy - 7.0709996f, cx - 35.355f, cy - 21.213f, paint);
        canvas.drawLine(cx - 7.0709996f, cy + 7.0709996f, cx - 35.355f, cy + 21.213f, paint);
        canvas.restore();
    }
}
