/*
 * Custom view that draws a planet and its moons. init supplies a RenderBatch with the bitmap,
 * sizes, colours and labels plus the field of view; setMoonPositions supplies the moon, shadow and
 * eclipse data; onDraw paints items in the order that data gives. Positions pass through
 * worldToScreenX/Y, which combine the field-of-view scale, mirror factors, zoom and a user offset.
 * onTouchEvent changes offset and zoom by dragging, pinching or tapping, and clampOffsets keeps
 * them in range. init must run before layout, since onSizeChanged divides the stored field of view
 * by the width.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition2;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;

public class MoonDraw extends LinearLayout {

    private final Context context;
    private float viewSize;
    private Paint moonPaint;
    private Paint labelPaint;

    /**
     * Moon drawing mode: 1 draws a dot, 2 draws a dot and a label, and any other value draws
     * nothing for moons.
     */
    private int mode;
    /**
     * Mirror factors of 1 or -1 are multiplied into every world-to-screen conversion and the
     * bitmap scale; -1 flips that axis.
     */
    private float eastWestFactor = 1f;
    private float northSouthFactor = 1f;
    // Center
    private float centerX;
    private float centerY;
    // Drawing scale and zoom
    private float scale;
    /**
     * Magnification around the view center, kept between 1 and 20 by clampOffsets.
     */
    private float zoomFactor = 1f;
    // Touch
    private int touchMode = 0;
    private float lastTouchX;
    private float lastTouchY;
    private float touchX;
    private float touchY;
    private boolean disableTouch = false;

    private final PointF pinchCenter = new PointF();
    private float pinchStartDistance;

    // Dimensions of the View
    private int width;
    private int height;

    // The user defined center offsets
    private float centerOffsetX = 0;
    private float centerOffsetY = 0;

    // Scroller
    private TouchTracker scroller;

    private MoonPosition2 moonPositions;
    private RenderBatch moonData;
    private float labelSize;

    public MoonDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }

    /**
     * Make sure the zoom factor and the offsets are within reasonable values.
     */
    private void clampOffsets() {
        // Zoom is clamped to 1–20 first because the offset limits depend on it; offsets may then
        // span half the zoomed view size, e.g. width 400 at zoom 2 allows centerOffsetX from -400
        // to 400.
        if (zoomFactor < 1) {
            setZoomFactor(1);
        } else if (zoomFactor > 20) {
            setZoomFactor(20);
        }
        if (centerOffsetX < -zoomFactor * width / 2) {
            centerOffsetX = -zoomFactor * width / 2;
        } else if (centerOffsetX > zoomFactor * width / 2) {
            centerOffsetX = zoomFactor * width / 2;
        }
        if (centerOffsetY < -zoomFactor * height / 2) {
            centerOffsetY = -zoomFactor * height / 2;
        } else if (centerOffsetY > zoomFactor * height / 2) {
            centerOffsetY = zoomFactor * height / 2;
        }
    }

    private void drawMoon(Canvas canvas, int moonId) {
        // Dot radius is 2 × magnitude / scale, clamped to 2–5 pixels; e.g. magnitude 1 at scale
        // 0.5 gives 4 pixels, while at scale 0.1 it gives 20, clamped to 5.
        float scaledMoonPixelRadius = 2 * moonData.getMagnitude(moonId) / scale;
        if (scaledMoonPixelRadius > 5) {
            scaledMoonPixelRadius = 5;
        } else if (scaledMoonPixelRadius < 2) {
            scaledMoonPixelRadius = 2;
        }
        // Eclipsed moons are drawn dark gray; otherwise the colour comes from getItemWidth of the
        // batch.
        if (moonPositions.eclipsed.get(moonId)) {
            moonPaint.setColor(Color.DKGRAY);
        } else {
            moonPaint.setColor(moonData.getItemWidth(moonId));
        }
        float x = worldToScreenX(moonPositions.positions.get(moonId).x);
        float y = worldToScreenY(moonPositions.positions.get(moonId).y);
        switch (mode) {
            default:
                break;
            case 1:
                canvas.drawCircle(x, y, scaledMoonPixelRadius, moonPaint);
                break;
            case 2:
                // The label's y is fixed at labelSize - 2, so labels run along the top edge at the
                // moon's x rather than beside the dot.
                canvas.drawText(context.getString(moonData.getItemHeight(moonId)), x + 2, labelSize - 2, moonPaint);
                canvas.drawCircle(x, y, scaledMoonPixelRadius, moonPaint);
                break;
        }
    }

    /**
     * Draws the planet bitmap and the labelled shadow markers on it.
     *
     * @param canvas The Canvas on which to draw
     */
    private void drawSkyObjects(Canvas canvas) {
        // save/restore keeps canvas state changes made while drawing the planet from reaching the
        // moons drawn after it.
        canvas.save();
        if (moonData.getBitmap() != null) {
            // The bitmap is centered on the world origin and scaled by zoom × getScale / scale; a
            // negative mirror factor flips it on that axis.
            float s = zoomFactor * moonData.getScale() / scale;
            float sx = s * eastWestFactor;
            float sy = s * northSouthFactor;
            float x = worldToScreenX(0);
            float y = worldToScreenY(0);
            BitmapDrawHelper.drawScaledBitmap(canvas, moonData.getBitmap(), x, y, moonData.getBitmap().getWidth() / 2,
                    moonData.getBitmap().getHeight() / 2, sx, sy, moonPaint);
        }
        for (int i = 0; i < moonData.getItemCount(); i++) {
            float r = 2 * moonData.getMagnitude(i) / scale;
            if (r > 5) {
                r = 5;
            } else if (r < 2) {
                r = 2;
            }
            // Shadows are drawn after the bitmap, so they lie over it, as black dots with their
            // label labelSize above, and only where shadowVisible is set.
            if (moonPositions.shadowVisible.get(i)) {
                float x = worldToScreenX(moonPositions.shadows.get(i).x);
                float y = worldToScreenY(moonPositions.shadows.get(i).y);
                canvas.drawCircle(x, y, r, labelPaint);
                canvas.drawText(context.getString(moonData.getItemHeight(i)), x, y - labelSize, labelPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Inverse of the zoom-and-offset part of worldToScreenX; it returns unzoomed pixel units like
     * centerOffsetX, so a tapped point can be assigned directly as the new center.
     */
    private float screenToWorldX(float x) {
        return centerOffsetX + (x - centerX) / zoomFactor;
    }

    private float screenToWorldY(float y) {
        // Screen y grows downward, so the difference is taken as centerY - y to make world y grow
        // upward.
        return centerOffsetY + (centerY - y) / zoomFactor;
    }

    private float worldToScreenX(float x) {
        // World x is scaled to unzoomed pixels by getOffset / scale and mirrored, then offset and
        // zoomed around centerX; e.g. scaled x 10, centerOffsetX 4, zoom 2 and centerX 200 give
        // 200 - 2 × (4 - 10) = 212.
        x = eastWestFactor * moonData.getOffset() * x / scale;
        return centerX - zoomFactor * (centerOffsetX - x);
    }

    private float worldToScreenY(float y) {
        y = northSouthFactor * moonData.getOffset() * y / scale;
        return centerY + zoomFactor * (centerOffsetY - y);
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        // With fewer than two pointers the point is left unchanged.
        if (event.getPointerCount() < 2) {
            return;
        }
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    private float pointerDistance(MotionEvent event) {
        // Returns 0 when fewer than two pointers are down.
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * Builds the paints and the TouchTracker; drawing and touch handling both use them, so this
     * must run before either.
     */
    public void init(RenderBatch moonPositions, float fieldOfView, boolean showLabels, int mode) {
        this.moonData = moonPositions;
        this.viewSize = fieldOfView;
        this.mode = mode;

        labelSize = context.getResources().getDimension(R.dimen.PlanetMoonLabel);
        moonPaint = new Paint();
        moonPaint.setStyle(Style.FILL);
        moonPaint.setAntiAlias(true);
        moonPaint.setTextSize(labelSize);
        moonPaint.setTextAlign(Align.CENTER);
        Paint tempDotPaint = new Paint();
        tempDotPaint.setStyle(Style.FILL);
        tempDotPaint.setAntiAlias(true);
        tempDotPaint.setTextSize(labelSize);
        tempDotPaint.setTextAlign(Align.CENTER);
        tempDotPaint.setColor(Color.LTGRAY);
        labelPaint = new Paint();
        labelPaint.setStyle(Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(labelSize);
        labelPaint.setTextAlign(Align.CENTER);
        scroller = new TouchTracker(800, 50, 40);
    }

    /**
     * Returns to the centered, unzoomed view and redraws.
     */
    public void reset() {
        centerOffsetX = 0;
        centerOffsetY = 0;
        setZoomFactor(1);
        invalidate();
    }

    /**
     * Returns this so calls can be chained; while disabled, touches are still consumed but change
     * nothing.
     */
    public MoonDraw setTouchDisabled(boolean touchDisabled) {
        disableTouch = touchDisabled;
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setMoonPositions has supplied data.
        if (moonPositions == null) {
            return;
        }

        // Index 0 stands for the planet, every other index for moon (index - 1)
        for (int itemIndex : moonPositions.getDrawOrder()) {
            if (itemIndex == 0) {
                drawSkyObjects(canvas);
            } else {
                drawMoon(canvas, itemIndex - 1);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast holds because onSaveInstanceState always returns a Bundle; the keys read here
        // must match the keys written there.
        Bundle b = (Bundle) state;
        Parcelable superState = b.getParcelable("default");
        super.onRestoreInstanceState(superState);
        centerOffsetX = b.getFloat("xCenterOffset");
        centerOffsetY = b.getFloat("yCenterOffset");
        zoomFactor = b.getFloat("zoomFactor");
        disableTouch = b.getBoolean("disableTouch");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("default", superState);
        bundle.putFloat("xCenterOffset", centerOffsetX);
        bundle.putFloat("yCenterOffset", centerOffsetY);
        bundle.putFloat("zoomFactor", zoomFactor);
        bundle.putBoolean("disableTouch", disableTouch);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        centerX = width / 2.0f;
        centerY = height / 2.0f;
        // Scale is field-of-view units per pixel; e.g. a field of view of 400 on an 800-pixel-wide
        // view gives 0.5.
        scale = viewSize / w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouch) {
            return true;
        }
        event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // New touch gesture
                scroller.start(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                touchMode = 1;
                // Record drag position
                lastTouchX = touchX;
                lastTouchY = touchY;
                clampOffsets();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Second pointer starts a pinch
                pinchStartDistance = pointerDistance(event);
                touchMode = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignore moves until the tracker accepts them
                if (!scroller.isTracking()) {
                    break;
                }
                if (touchMode == 2) {
                    // Pinch to zoom
                    float newDistance = pointerDistance(event);
                    // Pinches with the fingers 10 pixels apart or less skip zooming and fall
                    // through to the drag code below, where touchMode 2 prevents any translation.
                    if (newDistance > 10f) {
                        computeMidpoint(pinchCenter, event);
                        // Zoom scales by the distance ratio; e.g. fingers moving from 100 to 150
                        // pixels apart multiply zoom by 1.5, and the start distance is then
                        // updated so each move applies only its own change.
                        setZoomFactor(zoomFactor * (newDistance / pinchStartDistance));
                        pinchStartDistance = newDistance;
                        scroller.track(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        // Reset drag location
                        lastTouchX = touchX;
                        lastTouchY = touchY;
                        clampOffsets();
                        invalidate();
                        break;
                    }
                }
                touchX = event.getX();
                touchY = event.getY();
                float dx = touchX - lastTouchX;
                float dy = touchY - lastTouchY;
                scroller.track(dx, dy);
                if (touchMode == 1 && !scroller.isStationary()) {
                    // Translate
                    centerOffsetX -= dx / zoomFactor;
                    centerOffsetY += dy / zoomFactor;
                }
                lastTouchX = touchX;
                lastTouchY = touchY;
                clampOffsets();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a secondary pointer stops both pinch and drag until a new ACTION_DOWN
                // starts a gesture.
                touchMode = 0;
                invalidate();
                clampOffsets();
                break;
            case MotionEvent.ACTION_UP:
                if (!scroller.isLongPress()) {
                    // A short stationary tap recenters on the tapped point and toggles zoom: 5 or
                    // below jumps to 10, above 5 returns to 1.
                    if (scroller.isStationary()) {
                        centerOffsetX = screenToWorldX(touchX);
                        centerOffsetY = screenToWorldY(touchY);
                        if (zoomFactor <= 5) {
                            setZoomFactor(10);
                        } else {
                            setZoomFactor(1);
                        }
                        touchMode = 0;
                    }
                }
                scroller.reset();
                lastTouchX = touchX;
                lastTouchY = touchY;
                touchMode = 0;
                clampOffsets();
                invalidate();
        }
        return true;
    }

    public void setMoonPositions(MoonPosition2 moonPositions) {
        this.moonPositions = moonPositions;
    }

    public void setOrientationEastWest(boolean mirror) {
        // true keeps the normal direction with factor 1; false mirrors the axis with factor -1.
        eastWestFactor = mirror ? 1 : -1;
        invalidate();
    }

    public void setOrientationNorthSouth(boolean mirror) {
        northSouthFactor = mirror ? 1 : -1;
        invalidate();
    }

    public void setShowLabels(boolean showLabels) {
    }
}
