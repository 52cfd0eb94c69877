/*
 * Draws a deep-sky symbol as a stroked circle with four short ticks pointing outward along the
 * rotated axes.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;

public class CrossedCircleSymbol extends DeepSkyDrawObject {
    private final static int CROSS_COLOR = Color.rgb(30, 180, 180);

    @Override
    public void draw(Context context, Canvas canvas, float cx, float cy, float radius, float innerRadius, float rotation, Paint paint, boolean drawObjectLine, int alpha) {
        // The paint comes from the caller and may still carry a dash effect, such as the one
        // DashedCircleSymbol leaves, so it is cleared first.
        paint.setPathEffect(null);
        final float lineRadius = radius * 2;
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        // The color is set before the alpha because setColor also replaces the alpha with the
        // color's own, which is opaque for Color.rgb.
        paint.setColor(CROSS_COLOR);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        // Draw Circle
        canvas.drawCircle(cx, cy, radius - 1, paint);
        // Draw Cross
        canvas.drawLine(cx + radius, cy, cx + lineRadius, cy, paint);
        canvas.drawLine(cx - radius, cy, cx - lineRadius, cy, paint);
        canvas.drawLine(cx, cy + radius, cx, cy + lineRadius, paint);
        canvas.drawLine(cx, cy - radius, cx, cy - lineRadius, paint);

        canvas.restore();
    }
}
