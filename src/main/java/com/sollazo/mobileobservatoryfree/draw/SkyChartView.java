/*
 * Draws a small two-dial compass chart for one celestial object: a quarter dial whose needle shows
 * altitude, and a round horizon dial showing azimuth, the visible part of the object's track and
 * its current position. setH must run first, because it sizes the view, reads the display density
 * and builds the paints that every draw method uses. A DatePosition arriving through
 * setDatePosition or onObjectToggled is copied, and when a TrackBuilder is set an UpdateTask
 * computes a TrackData off the UI thread; its result replaces snapshot and triggers a redraw.
 * setAzAlt can set snapshot directly instead. The drawing code reads snapshot's current vector as
 * altitude in latitude and azimuth in longitude, both in radians, and also has helpers for a
 * larger layout built on the centre and horizon fields.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint is told not to flag calls above the minimum API level, such as setLayerType in the
 * constructor.
 */
@SuppressLint("NewApi")
public class SkyChartView extends LinearLayout implements ObjectToggleListener {
    /**
     * Layout metrics in pixels: setH derives width and unit from height, and unit positions both
     * compass dials; radius and the centre and horizon points feed the larger chart helpers and
     * stay 0 until assigned.
     */
    float width, height, unit, radius, horizonX, horizonY, centerX, centerY;
    /**
     * density stays 1 until setH reads the display density; text sizes, the glow width, tick
     * length and dot size are multiplied by it.
     */
    float iconScale, density = 1;

    private DatePosition observation;
    /**
     * Latest track result; it is null until setAzAlt or an UpdateTask supplies one, and
     * drawCompass draws nothing while it is null.
     */
    TrackData snapshot = null;
    /**
     * One TrackBuilder per object added through setCelestialObjectCollection; entries are only
     * ever appended.
     */
    private final List<TrackBuilder> objects = new ArrayList<TrackBuilder>();
    /**
     * Most recently started task; earlier tasks are not cancelled, so each one still delivers its
     * result.
     */
    private UpdateTask updateTask = null;

    /**
     * Forces onObjectToggled to recompute even when the frame equals the stored observation; the
     * object setters and setForceUpdate set it, and each recompute clears it.
     */
    private boolean needsUpdate = false;

    /**
     * Sign factors for the horizon projection and for the azimuth needle in drawAxes; every toggle
     * resets both to 1, which gives the unmirrored layout.
     */
    short ySign = 1, xSign = 1;

    /**
     * Builder whose calculate and getResult calls the UpdateTask runs; no task starts while it is
     * null.
     */
    private TrackBuilder compassCalculator;

    /**
     * Used for resources, localised strings and creating TrackBuilders.
     */
    final Context context;

    public SkyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // LinearLayout, like any ViewGroup, skips onDraw by default; clearing this flag makes
        // onDraw run.
        setWillNotDraw(false);

        // Renders the view into a software layer instead of drawing it through hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Draws the phase image from snapshot.info at where, pivoting on the icon centre; it expects
     * snapshot to be non-null and returns silently when where or info is null.
     */
    void drawSymbol(Canvas canvas, Vector3 where, float size, Paint paint) {
        if (where == null)
            return;
        if (snapshot.info == null)
            return;
        // Example: size 140 with iconScale 20 gives symbolScale 10, so the bitmap is drawn at
        // scale 0.5 on both axes.
        float symbolScale = size / 14;
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), snapshot.info.getPhaseImageId());
        BitmapDrawHelper.drawRotatedScaledPivot(canvas, bitmap, (float) where.getX(), (float) where.getY(), iconScale / 2, iconScale / 2, 0, symbolScale / iconScale, symbolScale / iconScale, -1, 1, markerPaint);
    }

    void drawAltAzText(Canvas canvas) {

        float textSize = textPaint.getTextSize();

        // Both angles are converted from radians to degrees and formatted with 0 and a degree
        // suffix; a baseline 1.5 text heights down keeps the glyphs below the top edge.
        canvas.drawText(context.getString(R.string.Altitude) + ": " + Formatter.formatNumber(Math.toDegrees(snapshot.current.getLatitude()), 0, "°"), centerX - radius / 2, textSize * 1.5f, textPaint);
        canvas.drawText(context.getString(R.string.Azimuth) + ": " + Formatter.formatNumber(Math.toDegrees(snapshot.current.getLongitude()), 0, "°"), horizonX, textSize * 1.5f, textPaint);
    }

    private Paint tickPaint;

    /**
     * Uses the same needle geometry as drawCompass: from the centre point, altitude 0 points left
     * and 90° straight up; from the horizon point, azimuth 0 points up and 90° left, before xSign
     * and ySign flip it.
     */
    void drawAxes(Canvas canvas) {
        float zenithPosX = (float) (-radius * Math.cos(snapshot.current.getLatitude()));
        float zenithPosY = (float) (-radius * Math.sin(snapshot.current.getLatitude()));
        float polarisPosX = (float) (-radius * Math.sin(snapshot.current.getLongitude()));
        float polarisPosY = (float) (-radius * Math.cos(snapshot.current.getLongitude()));
        canvas.drawLine(centerX, centerY, centerX + zenithPosX, centerY + zenithPosY, needlePaint);
        canvas.drawLine(horizonX, horizonY, horizonX + xSign * polarisPosX, horizonY + ySign * polarisPosY, needlePaint);
    }

    /**
     * Draws the sampled track twice: every consecutive pair as a segment on a rim circle keyed
     * only by altitude, then the above-horizon pairs on the horizon disk, followed by ticks and
     * labels for the extra points.
     */
    void drawTrajectories(Canvas canvas) {
        // Dividing by 1.1 cancels the 1.1 factor inside projectToRim, so rim points land on radius
        // itself; radius 110 gives irradius 100 and a rim of 110.
        float irradius = radius / 1.1f;
        pathPaint.setStrokeWidth(2);
        pathPaint.setColor(Color.argb(255, 200, 200, 0));
        Vector3 start = new Vector3(), finish = new Vector3();
        // The bound of size() - 1 stops at the last pair; with fewer than two samples no segment
        // is drawn.
        for (int i = 0; i < snapshot.samples.size() - 1; i++) {
            projectToRim(snapshot.samples.get(i), centerX, centerY, irradius, start);
            projectToRim(snapshot.samples.get(i + 1), centerX, centerY, irradius, finish);
            canvas.drawLine((float) start.getX(), (float) start.getY(), (float) finish.getX(), (float) finish.getY(), pathPaint);
        }
        for (int i = 0; i < snapshot.samples.size() - 1; i++) {
            // A segment reaches the horizon disk only when both of its ends have non-negative
            // altitude, so the disk shows just the visible part.
            if (snapshot.samples.get(i).getLatitude() >= 0
                    && snapshot.samples.get(i + 1).getLatitude() >= 0) {
                projectToHorizon(snapshot.samples.get(i), horizonX, horizonY, radius, false, start);
                projectToHorizon(snapshot.samples.get(i + 1), horizonX, horizonY, radius, false, finish);
                // The value paired with sample i, in degrees, picks the glow colour and the line
                // style: below -12 the line is wider and yellow, otherwise thin and reddish.
                double angle = Math.toDegrees(snapshot.values.get(i));
                // highlightPaint is 10 dp wide and is drawn before pathPaint, so the thin line
                // stays visible on top of its glow.
                highlightPaint.setColor(ColorUtils.getSkyColor(angle));
                if (angle < -12) {
                    pathPaint.setStrokeWidth(4);
                    pathPaint.setColor(Color.argb(255, 220, 220, 0));
                }
                else {
                    pathPaint.setStrokeWidth(2);
                    pathPaint.setColor(Color.argb(255, 200, 40, 0));
                }

                // Draw the highlight path
                canvas.drawLine((float) start.getX(),
                        (float) start.getY(),
                        (float) finish.getX(),
                        (float) finish.getY(), highlightPaint);

                // Draw the thin path
                canvas.drawLine((float) start.getX(),
                        (float) start.getY(),
                        (float) finish.getX(),
                        (float) finish.getY(), pathPaint);
            }
        }

        // The reference point is just short of ±π/2 in its second coordinate, with its sign
        // following the observation's latitude; a latitude of exactly 0 takes the negative branch.
        Vector3 pole;
        if (observation.getLatitude() > 0)
            pole = new Vector3(0, 1.5697963267948967);
        else
            pole = new Vector3(0, -1.5697963267948967);

        Vector3 azalt = new Vector3();
        // convert to horizontal system
        AstroMath.toHorizontal(observation, pole, azalt, ObjectCoordinatesManager.ephemerisSourceB);
        // Screen position of that reference on the horizon disk; each tick direction is measured
        // away from it.
        Vector3 polePosition = new Vector3();
        projectToHorizon(azalt, horizonX, horizonY, radius, false, polePosition);

        // Ticks are 5 dp long, and labels sit four tick lengths out from the track.
        float tickSize = 5 * density;
        Vector3 tip = new Vector3();
        Vector3 orto;
        // extra and indices are read with the same index, so indices must hold at least as many
        // entries as extra.
        for (int i = 0; i < snapshot.extra.size(); i++) {
            if (snapshot.extra.get(i).getLatitude() >= 0) {
                projectToHorizon(snapshot.extra.get(i), horizonX, horizonY, radius, false, tip);
                // orto is the unit vector from the reference point to the tick, so ticks and
                // labels point outward from it.
                orto = tip.copy();
                orto.subtract(polePosition);
                orto.normalize();
                canvas.drawLine((float) tip.getX(),
                        (float) tip.getY(),
                        (float) (tip.getX() + orto.getX() * tickSize),
                        (float) (tip.getY() + orto.getY() * tickSize),
                        tickPaint);
                // Only even-indexed ticks get a label, which halves the amount of text.
                if (i % 2 == 0) {
                    // atan of the slope yields -90° to 90°, so labels are never upside down; a
                    // vertical direction with x equal to 0 gives ±90°.
                    double angle = Math.toDegrees(Math.atan(orto.getY() / orto.getX()));
                    // Html.fromHtml(...).toString() turns the formatted label into plain text
                    // before it is drawn.
                    BitmapDrawHelper.drawRotatedText(canvas,
                            Html.fromHtml(Formatter.formatTickLabel(snapshot.indices.get(i), observation.is24Hour())).toString(),
                            (float) (tip.getX() + orto.getX() * tickSize * 4),
                            (float) (tip.getY() + orto.getY() * tickSize * 4),
                            (float) angle,
                            starLabelPaint);
                }
            }
        }
    }

    /**
     * Installs a radial gradient on gradientPaint centred on center and draws a circle of radius
     * if_radius/14 with paint; if_radius 70, for example, gives 5 px. A null center draws nothing.
     */
    void drawGlowCircle(Canvas canvas, Vector3 center, float if_radius, Paint paint) {
        if (center == null)
            return;
        float symbolRadius = if_radius / 14;
        int edgeColor = Color.argb(255, 255, 255, 135);
        int innerColor = Color.argb(255, 255, 255, 135);
        int middleColor = Color.argb(255, 242, 242, 128);
        int outerColor = Color.argb(255, 216, 216, 114);

        int[] colors = {edgeColor, innerColor, middleColor, outerColor};
        // The first two stops share one colour, the last two dim it, and CLAMP holds the outer
        // colour beyond the radius.
        float[] distances = {0, .5f, .75f, 1};

        RadialGradient rg = new RadialGradient((float) center.getX(), (float) center.getY(),
                symbolRadius, colors, distances,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(rg);

        canvas.drawCircle((float) center.getX(), (float) center.getY(), symbolRadius, paint);
    }

    /**
     * Both getters truncate the float sizes set by setH and return 0 before it runs.
     */
    public int getH() {
        return (int) height;
    }

    public int getW() {
        return (int) width;
    }

    /**
     * Draws a tick of length distance inward from the rim of a circle of radius centerR, with
     * azimuth in degrees, 0 pointing up and 90 right. Example: azimuth 90, centerR 50 and distance
     * 10 run from (centerX+50, centerY) to (centerX+40, centerY).
     */
    void drawRadialLine(Canvas canvas, float distance, float centerX, float centerY, float centerR, float azimuth, Paint paint) {
        azimuth *= 0.017453292F; // Transform from degrees to radians
        float nX, nY; // Normalized axis coordinates

        nX = (float) Math.sin(azimuth);
        nY = (float) -Math.cos(azimuth);

        canvas.drawLine(centerX + nX * centerR,
                centerY + nY * centerR,
                centerX + nX * (centerR - distance),
                centerY + nY * (centerR - distance),
                paint);
    }

    /**
     * initPaints builds these paints, and all of them stay null until setH calls it.
     */
    Paint darkPaint, lightPaint, directionPaint, rightTextPaint, redPaint,
            titlePaint, subtitlePaint, fillPaint, ringPaint, outlinePaint,
            gradientPaint, markerPaint, pathPaint;
    private Paint textPaint, labelPaint, needlePaint, starLabelPaint, highlightPaint;

    /**
     * Lays out two dials of radius 2*unit side by side at a height of 2.5*unit: the altitude
     * quarter at x = 2*unit and the horizon disk at x = 5*unit. With unit 50 the quarter spans x 0
     * to 100 and the disk x 150 to 350.
     */
    void drawCompass(Canvas canvas) {
        if (snapshot == null)
            return;
        float radius = 2 * unit; // compass radius
        float centerXBox = 2 * unit, centerYBox = 2.5f * unit, left = centerXBox - radius, top = centerYBox - radius, right = centerXBox + radius, bottom = centerYBox + radius;
        float centerXText = 5 * unit;
        // Android arc angles run clockwise from the positive x axis, so 90 to 180 is the
        // lower-left quarter (dark, below the horizon) and 180 to 270 the upper-left (light, above
        // it).
        canvas.drawArc(new RectF(left, top, right, bottom), 90, 90, true, darkPaint);
        canvas.drawArc(new RectF(left, top, right, bottom), 180, 90, true, lightPaint);
        // The disk is filled light while the object is above the horizon and dark otherwise.
        canvas.drawCircle(centerXText, centerYBox, radius, snapshot.current.getLatitude() >= 0 ? lightPaint : darkPaint);

        // Altitude needle: 0 points left, 90° straight up, and negative values fall into the dark
        // quarter. Azimuth needle: 0 points up and 90° left, which matches E being drawn on the
        // left.
        float zenithPosX = (float) (-radius * Math.cos(snapshot.current.getLatitude()));
        float zenithPosY = (float) (-radius * Math.sin(snapshot.current.getLatitude()));
        float polarisPosX = (float) (-radius * Math.sin(snapshot.current.getLongitude()));
        float polarisPosY = (float) (-radius * Math.cos(snapshot.current.getLongitude()));
        canvas.drawLine(centerXBox, centerYBox, centerXBox + zenithPosX, centerYBox + zenithPosY, needlePaint);
        canvas.drawLine(centerXText, centerYBox, centerXText + polarisPosX, centerYBox + polarisPosY, needlePaint);


        float textOffset = -radius / 5; // negative: labels sit outside the dial
        float textSize = directionPaint.getTextSize();
        float textCorr = textSize / 1.8f;

        canvas.drawText(context.getString(R.string.DirectionN), centerXText, top + textOffset + textCorr * 1.3f, directionPaint);
        canvas.drawText(context.getString(R.string.DirectionS), centerXText, bottom - textOffset + textCorr * .5f, directionPaint);
        // W is placed to the right of the disk and E to the left, consistent with projectToHorizon
        // putting azimuth 90° on the left.
        canvas.drawText(context.getString(R.string.DirectionW), centerXText + radius - textOffset, centerYBox + textCorr, directionPaint);
        canvas.drawText(context.getString(R.string.DirectionE), centerXText - radius + textOffset, centerYBox + textCorr, directionPaint);

        // Nine faint filled circles at radius factors 1, 8/9 down to 1/9, one per 10° of altitude,
        // match the 1 - altitude/90° mapping in projectToHorizon; the stacked fills brighten
        // toward the zenith.
        for (float i = 0; i < 90; i += 10)
            canvas.drawCircle(centerXText, centerYBox, radius * (1 - i / 90), ringPaint);
        // Eight filled wedges run from 190°, 200° and so on up to 260°, each ending at 270°, and
        // stack the same 10° altitude bands on the quarter dial, brightest toward straight up.
        for (float i = 190; i < 270; i += 10)
            canvas.drawArc(new RectF(left, top, right, bottom), i, 270 - i, true, ringPaint);

        Vector3 start = new Vector3(), finish = new Vector3(), position = new Vector3();
        // Only segments with both ends above the horizon are drawn, so the disk shows just the
        // visible track.
        for (int i = 0; i < snapshot.samples.size() - 1; i++) {
            if (snapshot.samples.get(i).getLatitude() >= 0 && snapshot.samples.get(i + 1).getLatitude() >= 0) {
                projectToHorizon(snapshot.samples.get(i), centerXText, centerYBox, radius, false, start);
                projectToHorizon(snapshot.samples.get(i + 1), centerXText, centerYBox, radius, false, finish);
                canvas.drawLine((float) start.getX(), (float) start.getY(), (float) finish.getX(), (float) finish.getY(), pathPaint);
            }
        }

        // A red dot of radius 2 dp marks the current position, and only when it is above the
        // horizon.
        if (snapshot.current.getLatitude() >= 0) {
            projectToHorizon(snapshot.current, centerXText, centerYBox, radius, false, position);
            float dotSize = 2 * density;
            canvas.drawCircle((float) position.getX(), (float) position.getY(), dotSize, redPaint);
        }
    }

    /**
     * Places a point on a circle of radius 1.1*centerR by latitude alone: latitude 0 lies left of
     * the centre and π/2 straight up at (centerX, centerY - r). Null input leaves point unchanged.
     */
    void projectToRim(Vector3 raDec, float centerX, float centerY, float centerR, Vector3 point) {
        if (raDec == null)
            return;
        double r = 1.1f * centerR;
        point.set(centerX - Math.cos(raDec.getLatitude()) * r,
                centerY - r * Math.sin(raDec.getLatitude()));
    }

    /**
     * Maps altitude linearly to distance from the centre: 90° at the centre, 0 on the circle of
     * radius r, and anything below -10° clamped to -10° (r2 ≈ 1.11). Example: altitude 45° gives
     * r2 0.5, so azimuth 0 lands 0.5r above the centre and azimuth 90° lands 0.5r to the left when
     * xSign is 1.
     */
    void projectToHorizon(Vector3 azAlt, float centerX, float centerY, float r, boolean overrideHeight, Vector3 point) {
        if (azAlt == null)
            return;
        float centerR = r;
        double height;
        // overrideHeight supplies a value far below the clamp, so such points always land on the
        // -10° ring.
        if (overrideHeight)
            height = -30;
        else
            height = azAlt.getLatitude();
        if (height < Math.toRadians(-10))
            height = (float) Math.toRadians(-10);
        float r2 = (float) (1 - 2 * height / Math.PI);
        point.set((float) (centerX - xSign * (Math.sin(azAlt.getLongitude()) * centerR * r2)),
                (float) (centerY - ySign * (centerR * Math.cos(azAlt.getLongitude()) * r2)));
    }

    /**
     * Text sizes and the highlight width scale with density, which is why setH sets density before
     * calling this.
     */
    void initPaints() {
        float small = 13 * density;
        textPaint = new Paint();
        textPaint.setColor(Color.argb(255, 200, 200, 200));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(small);

        small = 11 * density;
        labelPaint = new Paint();
        labelPaint.setColor(Color.argb(200, 255, 255, 255));

        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(1);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(small);

        float medium = 15 * density;
        needlePaint = new Paint();
        needlePaint.setColor(Color.argb(200, 255, 255, 255));
        needlePaint.setStyle(Paint.Style.FILL);
        needlePaint.setStrokeWidth(2);
        needlePaint.setAntiAlias(true);
        needlePaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setTextSize(medium);

        medium = 15 * density;
        lightPaint = new Paint();
        lightPaint.setColor(Color.argb(200, 120, 120, 120));
        lightPaint.setStyle(Paint.Style.FILL);
        lightPaint.setStrokeWidth(2);
        lightPaint.setAntiAlias(true);
        lightPaint.setTextAlign(Paint.Align.CENTER);
        lightPaint.setTextSize(medium);

        medium = 15 * density;
        darkPaint = new Paint();
        darkPaint.setColor(Color.argb(200, 50, 50, 50));
        darkPaint.setStyle(Paint.Style.FILL);
        darkPaint.setStrokeWidth(2);
        darkPaint.setAntiAlias(true);
        darkPaint.setTextAlign(Paint.Align.CENTER);
        darkPaint.setTextSize(medium);

        small = 8 * density;
        directionPaint = new Paint();
        directionPaint.setColor(Color.argb(200, 255, 255, 255));
        directionPaint.setStyle(Paint.Style.FILL);
        directionPaint.setStrokeWidth(1);
        directionPaint.setAntiAlias(true);
        directionPaint.setTextAlign(Paint.Align.CENTER);
        directionPaint.setTextSize(small);

        small = 10 * density;
        rightTextPaint = new Paint();
        rightTextPaint.setColor(Color.argb(200, 255, 255, 255));
        rightTextPaint.setStyle(Paint.Style.FILL);
        rightTextPaint.setStrokeWidth(1);
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        rightTextPaint.setTextSize(small);

        redPaint = new Paint();
        redPaint.setColor(Color.argb(200, 200, 0, 0));
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(1);
        redPaint.setAntiAlias(true);
        redPaint.setTextAlign(Paint.Align.CENTER);

        small = 12 * density;
        titlePaint = new Paint();
        titlePaint.setColor(Color.argb(255, 200, 200, 200));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setStrokeWidth(2);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(small);

        small = 12 * density;
        subtitlePaint = new Paint();
        subtitlePaint.setColor(Color.argb(200, 200, 200, 200));
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setStrokeWidth(1);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setTextSize(small);

        fillPaint = new Paint();
        fillPaint.setColor(Color.argb(100, 200, 200, 200));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);

        // An alpha of 20 keeps each ring fill faint, so stacked rings build a gradient.
        ringPaint = new Paint();
        ringPaint.setColor(Color.argb(20, 255, 255, 255));
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStrokeWidth(1);
        ringPaint.setAntiAlias(true);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.argb(100, 200, 200, 200));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setAntiAlias(true);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setStrokeWidth(1);
        gradientPaint.setAntiAlias(true);

        markerPaint = new Paint();
        markerPaint.setColor(Color.argb(255, 255, 255, 255));
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStrokeWidth(1);
        markerPaint.setAntiAlias(true);

        pathPaint = new Paint();
        pathPaint.setColor(Color.argb(255, 200, 200, 0));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(2);
        pathPaint.setAntiAlias(true);
        pathPaint.setTextAlign(Paint.Align.CENTER);
        pathPaint.setTextSize(small);

        // Ten dp wide and drawn under pathPaint, it forms the glow band in drawTrajectories.
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.argb(255, 200, 200, 0));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(density * 10);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setTextSize(small);

        tickPaint = new Paint();
        tickPaint.setColor(Color.argb(255, 200, 200, 0));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2);
        tickPaint.setAntiAlias(true);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        tickPaint.setTextSize(small);

        small = 11 * density;
        starLabelPaint = new Paint();
        starLabelPaint.setColor(Color.argb(255, 200, 200, 0));
        starLabelPaint.setStyle(Paint.Style.FILL);
        starLabelPaint.setStrokeWidth(1);
        starLabelPaint.setAntiAlias(true);
        starLabelPaint.setTextAlign(Paint.Align.CENTER);
        starLabelPaint.setTextSize(small);

    }

    /**
     * Delegates to onObjectToggled without animation.
     */
    public void setDatePosition(DatePosition frame) {
        onObjectToggled(frame, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the compass is drawn, and it returns early while snapshot is null.
        drawCompass(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // setH fixes the size through layout params, so nothing is recomputed here.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Replaces snapshot with a TrackData wrapping azAlt and redraws; a later UpdateTask result
     * overwrites it.
     */
    public void setAzAlt(Vector3 azAlt) {
        snapshot = new TrackData(azAlt);
        invalidate();
    }

    /**
     * Null is ignored. This sets needsUpdate but starts no calculation; the next setDatePosition
     * or onObjectToggled call does, even for an unchanged frame.
     */
    public void setCelestialObject(CelestialObject object) {
        if (object == null)
            return;
        compassCalculator = new TrackBuilder(context, object);

        needsUpdate = true;
    }


    /**
     * Null or empty lists are ignored; otherwise the new builders are appended to any already
     * present, so repeated calls add duplicates.
     */
    public void setCelestialObjectCollection(ObjectList objects) {
        if (objects == null)
            return;
        if (objects.size() == 0)
            return;
        for (CelestialObject object : objects)
            this.objects.add(new TrackBuilder(context, object));

        needsUpdate = true;
    }

    /**
     * Does not set needsUpdate, so an unchanged frame keeps the old snapshot until
     * setForceUpdate(true) is called.
     */
    public void setCompassCalculator(TrackBuilder compassCalculator) {
        this.compassCalculator = compassCalculator;
    }

    public void setForceUpdate(boolean forceUpdate) {
        needsUpdate = forceUpdate;
    }

    /**
     * Example: H 250 gives width 400 and unit 50, so each dial has radius 100. The view's layout
     * params are replaced, then density is read and all paints are rebuilt.
     */
    public void setH(float H) {
        height = H;
        width = height * 8 / 5;
        unit = height / 5;
        LayoutParams parameters = new LayoutParams((int) width, (int) height);
        this.setLayoutParams(parameters);
        density = context.getResources().getDisplayMetrics().density;
        initPaints();
    }

    @Override
    public void onObjectToggled(DatePosition frame, boolean animate) {
        if (frame.equals(observation)) {
            if (!needsUpdate)
                return;
        }
        // Stores frame.copy() rather than the caller's object.
        observation = frame.copy();
        needsUpdate = false;
        ySign = 1;
        xSign = 1;
        if (compassCalculator != null) {
            updateTask = new UpdateTask();
            // A new task is started on each call, and each finished task overwrites snapshot when
            // its result arrives.
            updateTask.execute();
        }
    }

    /**
     * Computes the track off the UI thread and publishes it on the UI thread.
     */
    protected class UpdateTask extends AsyncTask<Void, Void, TrackData> {
        /**
         * doInBackground(Params...) - invoked on the background thread.  This
         * is where all the long-running logic should be performed.  After the
         * background task completes, the next step is invoked on the UI thread
         * with the return value of doInBackground().
         */
        @Override
        protected TrackData doInBackground(Void... hideousGenerics) {
            // Reads the observation field when the task runs, not when it was created.
            compassCalculator.calculate(observation);
            return compassCalculator.getResult();
        }

        /**
         * onPostExecute(Result) - invoked on the UI thread after the background
         * computation finishes.  The result of the background computation is
         * returned in this step.
         */
        @Override
        protected void onPostExecute(TrackData result) {
            // A null result keeps the previous snapshot, but the view still redraws; a copy is
            // stored rather than the builder's own object.
            if (result != null)
                snapshot = result.copy();
            invalidate();
        }

        /**
         * onCancelled() - invoked on the UI thread when the task is cancelled.
         * Note that onPostExecute(Result) is not invoked, since the task has been cancelled.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
