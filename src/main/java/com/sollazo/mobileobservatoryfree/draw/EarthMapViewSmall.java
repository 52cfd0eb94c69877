/*
 * Small EarthMapView in simple mode that ignores touches and can zoom twenty times onto the
 * observer. onDraw scales and shifts the canvas and draws the earth bitmap. When map data exists
 * it then draws the night shading, the position marker and the night bitmap on top.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class EarthMapViewSmall extends EarthMapView {
    public EarthMapViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSimpleMode(true);
    }

    @Override // com.sollazo.mobileobservatoryfree.draw.EarthMapView
    protected void drawPositionMarker(Canvas canvas) {
        if (getDatePosition() == null) {
            return;
        }
        EarthMapView.EarthMapData earthMapData = getEarthMapData();
        float x = toCanvasX(earthMapData.getObserverX());
        EarthMapView.EarthMapData earthMapData2 = getEarthMapData();
        float y = toCanvasY(earthMapData2.getObserverY());
        // Sizes are divided by the zoom factor so the marker keeps its screen size after
        // canvas.scale: at zoom 20 the radius is 0.2 canvas units, which appear as 4.
        float circleSize = 4.0f / getZoomFactor();
        Paint positionPaint = getPositionPaint();
        positionPaint.setStrokeWidth(2.0f / getZoomFactor());
        Paint positionPaint2 = getPositionPaint();
        canvas.drawCircle(x, y, circleSize, positionPaint2);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        if (getZoomOnLocation() && getEarthMapData() != null) {
            setZoomFactor(20.0f);
            EarthMapView.EarthMapData earthMapData = getEarthMapData();
            // Observer coordinates act as fractions of the map: with a width of 1000 and an
            // observer X of 0.75, the offset is 250, which the translate below subtracts; Y uses
            // half the width as its span.
            setXCenterOffset((earthMapData.getObserverX() - 0.5f) * getCANVAS_WIDTH());
            EarthMapView.EarthMapData earthMapData2 = getEarthMapData();
            setYCenterOffset((earthMapData2.getObserverY() - 0.5f) * getCANVAS_WIDTH() * 0.5f);
        }
        canvas.scale(getZoomFactor(), getZoomFactor(), getCANVAS_WIDTH() / 2.0f, getCANVAS_HEIGHT() / 2.0f);
        canvas.translate(-getXCenterOffset(), -getYCenterOffset());
        drawScaledBitmap(canvas, bitmapEarth, getObjectNamePaint());
        // Without map data only the plain earth bitmap is drawn.
        if (getEarthMapData() == null) {
            return;
        }
        if (getShowNight()) {
            if (getSimpleMode()) {
                drawNightShadow(canvas);
            } else {
                drawOverlay(canvas, getOverlayPaint());
            }
        }
        drawPositionMarker(canvas);
        if (getShowNight()) {
            drawScaledBitmap(canvas, bitmapNight, getMapEarthNightPaint());
        }
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent evt) {
        // Returning false means this view never consumes touch events.
        return false;
    }
}
