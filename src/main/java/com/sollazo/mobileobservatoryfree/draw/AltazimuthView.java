/*
 * Draws a two-dial altitude/azimuth chart on top of SkyChartView: a quarter-disc on the left for
 * altitude and a full compass circle on the right for azimuth, both sized from one ringWidth.
 * setWidth or setHeight fixes the view at an 8:6 aspect, derives ringWidth as a sixth of the
 * height and rebuilds the paints. drawCompass then writes the dial centres into the inherited
 * centre and horizon fields, so the base class's helpers draw on these dials. It lays out ticks,
 * labels and translucent shading and, when a snapshot with a current position exists, projects the
 * snapshot's first and last points onto both dials and the current one onto the azimuth circle.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

public class AltazimuthView extends SkyChartView {
    // the two dials: the altitude quarter (offsetX/offsetY) and the azimuth circle (centerX2/centerY2)
    float ringWidth, offsetX, offsetY, centerX2, centerY2;
    /**
     * Multipliers that push the compass letters outside the azimuth ring: 1.25 of the radius above
     * and below, 1.2 to the sides.
     */
    final float labelOffsetFactor = 1.25f, labelSideOffset = 1.2f;
    Bitmap elongationIcon;
    Paint primaryPaint, linePaint, tickPaint2, minorTickPaint, textPaint2, degreePaint, lightPaint2,
            darkShadePaint, markerPaint2, strokePaint;

    public AltazimuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        elongationIcon = BitmapUtils.decodeResource(context.getResources(), R.drawable.elongation_000);
    }

    @Override
    protected void drawCompass(Canvas canvas) {
        // All geometry scales from ringWidth: setWidth(400) gives height 300 and ringWidth 50, so
        // radius is 100, the altitude centre is (120,150) and the azimuth centre (250,150), and
        // the circle spans x 150 to 350 inside the 400-pixel width.
        radius = 2.0f * ringWidth;
        offsetX = 2.4f * ringWidth;
        offsetY = 3.0f * ringWidth;
        centerX2 = 5.0f * ringWidth;
        centerY2 = offsetY;
        centerX = offsetX; centerY = offsetY; horizonX = centerX2; horizonY = centerY2; // the dials' centres, as SkyChartView's needle and tracks read them
        // Android measures arc angles clockwise from the positive x axis, so 90 to 180 is the
        // lower-left quarter, filled dark, and the next arc, 180 to 270, is the upper-left quarter
        // in the primary colour.
        canvas.drawArc(new RectF(offsetX - radius, offsetY - radius, offsetX + radius, offsetY + radius),
                90.0f, 90.0f, true, darkPaint);
        canvas.drawArc(new RectF(offsetX - radius, offsetY - radius, offsetX + radius, offsetY + radius),
                180.0f, 90.0f, true, primaryPaint);
        canvas.drawCircle(centerX2, centerY2, radius, primaryPaint);
        // Negative, so the signs used with it below push each compass letter further away from the
        // ring.
        float borderSize = -radius / 7.0f;
        float dash = radius / 10.0f;
        canvas.drawLine(centerX2 - radius, centerY2, centerX2 + radius, centerY2, linePaint);
        canvas.drawLine(centerX2, centerY2 - radius, centerX2, centerY2 + radius, linePaint);
        // Four major ticks at the compass points; the loop below adds half-length minor ticks
        // every 10°, skipping 90, 180 and 270, and it never reaches 0 because it starts at 10.
        drawRadialLine(canvas, dash, centerX2, centerY2, radius, 0.0f, tickPaint2);
        drawRadialLine(canvas, dash, centerX2, centerY2, radius, 90.0f, tickPaint2);
        drawRadialLine(canvas, dash, centerX2, centerY2, radius, 180.0f, tickPaint2);
        drawRadialLine(canvas, dash, centerX2, centerY2, radius, 270.0f, tickPaint2);
        for (float angle = 10.0f; angle < 360.0f; angle += 10.0f) {
            if (angle != 90.0f && angle != 180.0f && angle != 270.0f)
                drawRadialLine(canvas, dash / 2.0f, centerX2, centerY2, radius, angle, minorTickPaint);
        }
        // Horizon line of the altitude dial, from its left rim to its centre at the shared
        // vertical centre.
        canvas.drawLine(offsetX - radius, centerY2, offsetX, centerY2, linePaint);
        drawRadialLine(canvas, dash, offsetX, offsetY, radius, 180.0f, tickPaint2);
        drawRadialLine(canvas, dash, offsetX, offsetY, radius, 270.0f, tickPaint2);
        drawRadialLine(canvas, dash, offsetX, offsetY, radius, 0.0f, tickPaint2);
        // Minor ticks every 10° from 190 to 350, skipping 270 where a major tick already sits.
        for (float angle = 190.0f; angle < 360.0f; angle += 10.0f) {
            if (angle != 270.0f)
                drawRadialLine(canvas, dash / 2.0f, offsetX, offsetY, radius, angle, minorTickPaint);
        }
        // drawText places text by its baseline, so half the text size is added to roughly centre a
        // letter on its intended y.
        float baseline = textPaint2.getTextSize() / 2.0f;
        // With radius r, the N baseline sits at centre − 1.25r − 0.18r + baseline, about 1.43r
        // above the centre.
        canvas.drawText(context.getString(R.string.DirectionN), centerX2, centerY2 - (radius * labelOffsetFactor) +
                borderSize * labelOffsetFactor + baseline, textPaint2);
        canvas.drawText(context.getString(R.string.DirectionS), centerX2, centerY2 + (radius * labelOffsetFactor) -
                borderSize * labelOffsetFactor, textPaint2);
        // W goes on the right and E on the left, each at 1.2·(r + r/7) ≈ 1.37r from the centre.
        canvas.drawText(context.getString(R.string.DirectionW), centerX2 + labelSideOffset * (radius - borderSize),
                centerY2 + baseline, textPaint2);
        canvas.drawText(context.getString(R.string.DirectionE), centerX2 - labelSideOffset * (radius - borderSize),
                centerY2 + baseline, textPaint2);

        Vector3 planePoint = new Vector3();
        Vector3 planeAngle = new Vector3();
        // Nine labels from -80° to 80° in 20° steps, projected at radius/1.1 so they sit just
        // inside the altitude dial's rim, each rotated by its own angle.
        for (int angle = -80; angle < 90; angle += 20) {
            planeAngle.setSpherical(0.0, Math.toRadians(angle), 1.0);
            projectToRim(planeAngle, offsetX, offsetY, radius / 1.1f, planePoint);
            // formatAngle's output is parsed as HTML and flattened to plain text before drawing.
            BitmapDrawHelper.drawRotatedText(canvas, Html.fromHtml(Formatter.formatAngle(angle)).toString(),
                    (float) planePoint.getX(), (float) planePoint.getY(), angle, degreePaint);
        }
        // Nine concentric circles of radius r·(1 − ring/90), from r down to r/9. The fills are
        // translucent, so they stack and the centre, covered by all nine, is brightest; the dark
        // stroke outlines each band.
        for (float ring = 0.0f; ring < 90.0f; ring += 10.0f) {
            canvas.drawCircle(centerX2, centerY2, radius * (1.0f - ring / 90.0f), lightPaint2);
            canvas.drawCircle(centerX2, centerY2, radius * (1.0f - ring / 90.0f), darkShadePaint);
        }
        // Eight wedges starting at 190° to 260°, each ending at 270°, so the translucent fills
        // stack most heavily near 270°.
        for (float angle = 190.0f; angle < 270.0f; angle += 10.0f) {
            canvas.drawArc(new RectF(offsetX - radius, offsetY - radius, offsetX + radius, offsetY + radius),
                    angle, 270.0f - angle, true, lightPaint2);
        }
        // Points are projected only when there is a snapshot with a current position; otherwise
        // only the empty dials are drawn.
        if (snapshot != null && snapshot.current != null) {
            Vector3 trackPoint = new Vector3();
            drawAltAzText(canvas);
            drawAxes(canvas);
            drawTrajectories(canvas);
            // trackPoint is reused, so each draw must directly follow its own projection.
            projectToHorizon(snapshot.first, centerX2, centerY2, radius, false, trackPoint);
            drawGlowCircle(canvas, trackPoint, radius, gradientPaint);
            projectToHorizon(snapshot.last, centerX2, centerY2, radius, false, trackPoint);
            drawSymbol(canvas, trackPoint, radius, markerPaint);

            // The same first/last pair on the altitude dial, projected onto its rim rather than
            // into the circle.
            projectToRim(snapshot.first, offsetX, offsetY, radius, trackPoint);
            drawGlowCircle(canvas, trackPoint, radius, gradientPaint);
            projectToRim(snapshot.last, offsetX, offsetY, radius, trackPoint);
            drawSymbol(canvas, trackPoint, radius, markerPaint);

            // The current position gets a dot, 2 density-independent pixels in radius, only when
            // its latitude is zero or more.
            if (snapshot.current.getLatitude() >= 0.0) {
                Vector3 currentPos = new Vector3();
                projectToHorizon(snapshot.current, centerX2, centerY2, radius, false, currentPos);
                canvas.drawCircle((float) currentPos.getX(), (float) currentPos.getY(),
                        2.0f * density, markerPaint2);
            }
        }
    }

    @Override
    protected void initPaints() {
        // density is read before super.initPaints, so the base setup and the text sizes below use
        // the current display density.
        density = context.getResources().getDisplayMetrics().density;
        super.initPaints();
        primaryPaint = newPaint(Paint.Style.FILL, Color.argb(200, 0, 90, 140), 1.0f);
        linePaint = newPaint(Paint.Style.STROKE, Color.argb(160, 220, 220, 220), 1.0f);
        tickPaint2 = newPaint(Paint.Style.STROKE, Color.argb(220, 255, 255, 255), 2.0f);
        minorTickPaint = newPaint(Paint.Style.STROKE, Color.argb(160, 220, 220, 220), 1.0f);
        textPaint2 = newPaint(Paint.Style.FILL, Color.WHITE, 1.0f);
        textPaint2.setTextAlign(Paint.Align.CENTER);
        degreePaint = newPaint(Paint.Style.FILL, Color.argb(200, 220, 220, 220), 1.0f);
        degreePaint.setTextSize(9.0f * density);
        degreePaint.setTextAlign(Paint.Align.CENTER);
        lightPaint2 = newPaint(Paint.Style.FILL, Color.argb(25, 255, 255, 255), 1.0f);
        darkShadePaint = newPaint(Paint.Style.STROKE, Color.argb(60, 0, 0, 0), 1.0f);
        markerPaint2 = newPaint(Paint.Style.FILL, Color.argb(255, 255, 220, 0), 1.0f);
        strokePaint = newPaint(Paint.Style.STROKE, Color.WHITE, 1.0f);
        primaryPaint.setColor(Color.argb(200, 0, 90, 140));
        // Overrides the base class's darkPaint colour, which fills the lower quarter of the
        // altitude dial.
        darkPaint.setColor(Color.argb(200, 0, 20, 70));
        textPaint2.setTextSize(13.0f * density);
        strokePaint.setStrokeWidth(2.0f);
    }

    /**
     * Every paint is anti-aliased; only style, colour and stroke width differ.
     */
    private static Paint newPaint(Paint.Style style, int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Keeps the 8:6 aspect: height 300 gives width 400 and ringWidth 50. The paints are then
     * rebuilt.
     */
    public void setHeight(float newHeight) {
        height = newHeight;
        width = 8.0f * height / 6.0f;
        ringWidth = height / 6.0f;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) width, (int) height);
        lp.gravity = 17;
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        initPaints();
    }

    /**
     * Inverse of setHeight: width 400 gives height 300, and ringWidth is still height/6.
     */
    public void setWidth(float newWidth) {
        width = newWidth;
        height = 6.0f * width / 8.0f;
        ringWidth = height / 6.0f;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) width, (int) height);
        lp.gravity = 17;
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        initPaints();
    }
}
