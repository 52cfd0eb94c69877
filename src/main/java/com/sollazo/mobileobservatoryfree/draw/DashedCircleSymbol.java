/*
 * Draws a deep-sky symbol as a dashed green circle of the given radius, rotated about its center.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;

public class DashedCircleSymbol extends DeepSkyDrawObject {
    private static final int GREEN = Color.rgb(50, 180, 50);
    /**
     * Dashes 2 pixels long with 2-pixel gaps, starting at phase 0.
     */
    private static final DashPathEffect DASH_EFFECT = new DashPathEffect(new float[]{2, 2}, 0);

    @Override
    public void draw(Context context, Canvas canvas, float cx, float cy, float radius, float innerRadius, float rotation, Paint paint, boolean drawObjectLine, int alpha) {
        // The dash effect stays on the caller's paint after return; CrossedCircleSymbol clears it
        // before drawing.
        paint.setPathEffect(DASH_EFFECT);
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        paint.setColor(GREEN);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
    }
}
