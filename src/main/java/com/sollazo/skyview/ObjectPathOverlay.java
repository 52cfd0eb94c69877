/*
 * Samples and draws the path of one selected celestial object across the sky as a polyline with
 * tick marks, direction arrows and rotated text labels. A call to updateView or onObjectToggled
 * stores the object, time and path type, and recompute then picks a sampler. The samplers cover a
 * 24-hour day path, date-stepped paths in horizontal or equatorial coordinates, paths at a fixed
 * offset from sunset or sunrise, and a short satellite pass. Each sampler writes positions into
 * the shared model.skyPathArray and fills the title, subtitle, magnitude and visibility arrays by
 * index, then sets ready. draw reads the projected screen points back, and the ready flag gates
 * draw, refreshTrack, getPathType and isActive.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.DmsWriter;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.OrbitMath;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ScreenGeometry;

import android.widget.Toast;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

import java.util.Objects;

/**
 * Serves as the listener for toggles, view updates, body selection, dialog flags and object
 * choice, and calls back into the host DatePositionModel to change the date or switch the path on
 * or off.
 */
public class ObjectPathOverlay implements ObjectToggleListener, ViewUpdater, BodyListener, DualBooleanListener, ObjectChooser {
    /**
     * Upper bound on samples per path, which sizes every per-point array below; coords needs two
     * slots per point, hence TWO_MAXPOINTS.
     */
    private static final int MAXPOINTS = 400;
    /**
     * Sliding window of three screen points (x0,y0,x1,y1,x2,y2), so that draw has the current
     * segment and the following point to test which way the path turns.
     */
    private static final int TWO_SEGMENT_COORDS = 6;
    private static final int TWO_MAXPOINTS = 2 * MAXPOINTS;
    private final float[] segmentCoords = new float[TWO_SEGMENT_COORDS];
    /**
     * Scratch horizontal position that every sampler overwrites on each step, which is why it is
     * copied before being kept as horizonPoint.
     */
    private final Vector3 tmpPoint = new Vector3();
    /**
     * Azimuth at index 2i and altitude at 2i+1 for each sample, in radians (altitude is compared
     * with Math.toRadians of the horizon angle); used for arc length, visibility and the first
     * point above the horizon.
     */
    private final double[] coords = new double[TWO_MAXPOINTS];
    /**
     * Text drawn along the tick at each sample: a date for the date-stepped paths and a
     * lower-cased time for the day path.
     */
    private final String[] titles = new String[MAXPOINTS];
    /**
     * Lower-cased time per sample, or empty, depending on how fast the object moves; draw skips it
     * for the day path.
     */
    private final String[] subtitles = new String[MAXPOINTS];
    /**
     * Holds the object's formatted magnitude, not an altitude, or an empty string when the
     * magnitude is out of range.
     */
    private final String[] altitudes = new String[MAXPOINTS];
    /**
     * Per-sample flag that picks the bright or faint colors in draw; the constructor sets all
     * entries to true and the constant-sun sampler leaves them as earlier runs set them.
     */
    private final boolean[] visible = new boolean[MAXPOINTS];
    /**
     * Vector perpendicular to the current segment with length labelOffset, giving both the tick
     * ends and the direction in which labels are placed.
     */
    private final Vector3 offsetLine = new Vector3();
    /**
     * Vector along the current segment with length three times labelOffset, giving the tip of the
     * arrow triangle.
     */
    private final Vector3 offsetArrow = new Vector3();
    /**
     * Static, so it is shared by all instances; each constructor rewrites it as 3 * density, which
     * gives 6 px on a density-2 screen.
     */
    private static float labelOffset;
    private float density = 1;
    private final Context context;
    private final int colorBright = Color.argb(170, 255, 255, 255);
    private final int colorDim = Color.argb(120, 255, 255, 255);
    private final int colorFaint = Color.argb(120, 100, 100, 100);
    /**
     * First sample whose altitude is above zero, stored as a copy, or null when no sample rises;
     * flushPendingUpdate centres the host view on it.
     */
    private Vector3 horizonPoint = new Vector3();
    /**
     * True only after a sampler has filled the arrays for the current target, time and type;
     * updateView and onBodySelected clear it before recomputing.
     */
    private boolean ready = false;
    /**
     * Set by onObjectToggled when the time jumps by more than 0.001 day (about 86 s); read only by
     * the constant-sun sampler to decide whether to show its toast.
     */
    private boolean showToast = false;
    private final ObjectCoordinatesManager model;
    private CelestialObject target;
    private DatePosition time;
    private ObjectPathType pathType;
    /**
     * Number of samples draw may use. Date-stepped samplers write one sample beyond this count, on
     * the step that hits a stop limit.
     */
    private int pointCount;
    private final DatePositionModel host;
    private Dialog dialog;
    /**
     * Set by updateView when a path is newly shown or its type changes with immediateUpdate; it is
     * cleared, after an optional recentre, in flushPendingUpdate.
     */
    private boolean needsRefresh = false;
    private final Paint linePaint;
    private final Paint textLargePaint;
    private final Paint textMediumPaint;
    private final Paint textSmallPaint;
    private final Paint arrowPaint;

    public void onScale(float factor) {
    }

    /**
     * Walks the projected samples three at a time and draws each segment whose endpoints have
     * positive depth. After every 50 dp of accumulated screen length it adds a tick, an arrow on
     * every fourth tick, and rotated labels read from the per-index text arrays. Nothing is drawn
     * until a sampler has set ready and a target exists.
     */
    public void draw(Canvas canvas, StarRenderer renderer) {
        if (!ready || target == null)
            return;
        // The outer save and restore pair with the per-label save and restore, so rotations never
        // leak to later overlays.
        canvas.save();
        // DrawPath
        int index;
        // Screen distance walked since the last tick; it keeps growing across undrawn segments, so
        // labels stay evenly spaced along the whole path.
        float offset = 0;
        // counts the labelled segments; arrows and magnitudes are drawn only on every few of them
        int labelCount = 0;
        Path path = new Path();
        // The loop stops two short of pointCount because each step reads the point at index + 2
        // for the turn test.
        for (index = 0; index < 0 + pointCount - 2; index++) {
            // The first iteration loads both ends of the first segment; later iterations shift the
            // window left and load only the new third point.
            if (index == 0) {
                segmentCoords[0] = model.skyPathArray.getScreenX(index);
                segmentCoords[1] = model.skyPathArray.getScreenY(index);
                segmentCoords[2] = model.skyPathArray.getScreenX(index + 1);
                segmentCoords[3] = model.skyPathArray.getScreenY(index + 1);
            } else {
                segmentCoords[0] = segmentCoords[2];
                segmentCoords[1] = segmentCoords[3];
                segmentCoords[2] = segmentCoords[4];
                segmentCoords[3] = segmentCoords[5];
            }
            segmentCoords[4] = model.skyPathArray.getScreenX(index + 2);
            segmentCoords[5] = model.skyPathArray.getScreenY(index + 2);
            // Adds the Euclidean length of the current segment; for example, a step from (0,0) to
            // (30,40) adds 50.
            offset = (float) (offset + Math.sqrt((segmentCoords[2] - segmentCoords[0]) * (segmentCoords[2] - segmentCoords[0]) + (segmentCoords[3] - segmentCoords[1]) * (segmentCoords[3] - segmentCoords[1])));
            // A segment is drawn when either endpoint has positive depth, so a segment that
            // crosses the depth boundary is still drawn in full.
            if (model.skyPathArray.getDepth(index) > 0 || model.skyPathArray.getDepth(index + 1) > 0) {
                if (visible[index])
                    linePaint.setColor(this.colorDim);
                else
                    linePaint.setColor(this.colorFaint);
                canvas.drawLine(segmentCoords[0], segmentCoords[1], segmentCoords[2], segmentCoords[3], linePaint);

                // The tick threshold scales with density: 50 dp is 100 px at density 2, so a tick
                // appears once the walked length passes 100 px.
                if (offset > 50 * density) {
                    if (visible[index]) {
                        textLargePaint.setColor(colorBright);
                        textMediumPaint.setColor(colorBright);
                        textSmallPaint.setColor(colorBright);
                        arrowPaint.setColor(this.colorDim);
                    } else {
                        textLargePaint.setColor(colorFaint);
                        textMediumPaint.setColor(colorFaint);
                        textSmallPaint.setColor(colorFaint);
                        arrowPaint.setColor(this.colorFaint);
                    }
                    // Computes a perpendicular of length labelOffset at the segment start, then
                    // draws a tick centred on the path.
                    ScreenGeometry.perpendicular(segmentCoords[0], segmentCoords[1], segmentCoords[2], segmentCoords[3], offsetLine, labelOffset);
                    canvas.drawLine(segmentCoords[0] - (float) offsetLine.x, segmentCoords[1] - (float) offsetLine.y, segmentCoords[0] + (float) offsetLine.x, segmentCoords[1] + (float) offsetLine.y, arrowPaint);
                    // The triangle's apex lies three labelOffsets ahead along the segment and its
                    // base is the tick, so it points in the direction of increasing time.
                    if (labelCount % 4 == 0) {
                        ScreenGeometry.direction(segmentCoords[0], segmentCoords[1], segmentCoords[2], segmentCoords[3], offsetArrow, labelOffset * 3);
                        path.reset();
                        path.moveTo(segmentCoords[0] + (float) offsetArrow.x, segmentCoords[1] + (float) offsetArrow.y);
                        path.lineTo(segmentCoords[0] - (float) offsetLine.x, segmentCoords[1] - (float) offsetLine.y);
                        path.lineTo(segmentCoords[0] + (float) offsetLine.x, segmentCoords[1] + (float) offsetLine.y);
                        path.close();
                        canvas.drawPath(path, arrowPaint);
                    }
                    canvas.save();
                    // Converts the perpendicular's direction to degrees (57.2957… is 180/π) after
                    // scaling it to unit length; labels are drawn rotated along the tick.
                    double angle = ScreenGeometry.angle(offsetLine.x / labelOffset, offsetLine.y / labelOffset) * 57.29577951308232;
                    float x;
                    // In display mode 1 the label side follows the turn of the path, found from
                    // the sign of the cross product of the three points. The first segment has no
                    // earlier label and always uses right alignment on the negative side.
                    if (host.getDisplayMode() == 1) {
                        if (index > 0 && ScreenGeometry.crossProduct(segmentCoords[0], segmentCoords[1], segmentCoords[2], segmentCoords[3], segmentCoords[4], segmentCoords[5]) > 0) {
                            textLargePaint.setTextAlign(Paint.Align.LEFT);
                            textMediumPaint.setTextAlign(Paint.Align.LEFT);
                            textSmallPaint.setTextAlign(Paint.Align.LEFT);
                            // x scales the perpendicular to place the text anchor 1.5 tick
                            // half-lengths to one side; its sign picks the side.
                            x = 1.5f;
                        } else {
                            textLargePaint.setTextAlign(Paint.Align.RIGHT);
                            textMediumPaint.setTextAlign(Paint.Align.RIGHT);
                            textSmallPaint.setTextAlign(Paint.Align.RIGHT);
                            x = -1.5f;
                        }
                        // Angles beyond ±90° are turned by 180° so text is not upside down.
                        // Swapping the alignment then keeps the text running in the same physical
                        // direction from its anchor.
                        if (angle > 90) {
                            angle -= 180;
                            if (textLargePaint.getTextAlign() == Paint.Align.LEFT) {
                                textLargePaint.setTextAlign(Paint.Align.RIGHT);
                                textMediumPaint.setTextAlign(Paint.Align.RIGHT);
                                textSmallPaint.setTextAlign(Paint.Align.RIGHT);
                            } else {
                                textLargePaint.setTextAlign(Paint.Align.LEFT);
                                textMediumPaint.setTextAlign(Paint.Align.LEFT);
                                textSmallPaint.setTextAlign(Paint.Align.LEFT);
                            }
                        } else if (angle < -90) {
                            angle += 180;
                            if (textLargePaint.getTextAlign() == Paint.Align.LEFT) {
                                textLargePaint.setTextAlign(Paint.Align.RIGHT);
                                textMediumPaint.setTextAlign(Paint.Align.RIGHT);
                                textSmallPaint.setTextAlign(Paint.Align.RIGHT);
                            } else {
                                textLargePaint.setTextAlign(Paint.Align.LEFT);
                                textMediumPaint.setTextAlign(Paint.Align.LEFT);
                                textSmallPaint.setTextAlign(Paint.Align.LEFT);
                            }
                        }
                    } else {
                        // In other display modes the anchor side and alignment depend only on
                        // whether the segment starts in the left or right half of the screen, with
                        // the same 180° upright correction.
                        if (angle > 90) {
                            angle -= 180;
                            if (segmentCoords[0] < renderer.getScreenWidth() / 2) {
                                textLargePaint.setTextAlign(Paint.Align.LEFT);
                                textMediumPaint.setTextAlign(Paint.Align.LEFT);
                                textSmallPaint.setTextAlign(Paint.Align.LEFT);
                                x = -1.5f;
                            } else {
                                textLargePaint.setTextAlign(Paint.Align.RIGHT);
                                textMediumPaint.setTextAlign(Paint.Align.RIGHT);
                                textSmallPaint.setTextAlign(Paint.Align.RIGHT);
                                x = 1.5f;
                            }
                        } else if (angle < -90) {
                            angle += 180;
                            if (segmentCoords[0] < renderer.getScreenWidth() / 2) {
                                textLargePaint.setTextAlign(Paint.Align.LEFT);
                                textMediumPaint.setTextAlign(Paint.Align.LEFT);
                                textSmallPaint.setTextAlign(Paint.Align.LEFT);
                                x = -1.5f;
                            } else {
                                textLargePaint.setTextAlign(Paint.Align.RIGHT);
                                textMediumPaint.setTextAlign(Paint.Align.RIGHT);
                                textSmallPaint.setTextAlign(Paint.Align.RIGHT);
                                x = 1.5f;
                            }
                        } else if (segmentCoords[0] < renderer.getScreenWidth() / 2) {
                            textLargePaint.setTextAlign(Paint.Align.LEFT);
                            textMediumPaint.setTextAlign(Paint.Align.LEFT);
                            textSmallPaint.setTextAlign(Paint.Align.LEFT);
                            x = 1.5f;
                        } else {
                            textLargePaint.setTextAlign(Paint.Align.RIGHT);
                            textMediumPaint.setTextAlign(Paint.Align.RIGHT);
                            textSmallPaint.setTextAlign(Paint.Align.RIGHT);
                            x = -1.5f;
                        }
                    }
                    // Rotates about the anchor point itself, so the text pivots in place; the
                    // matching restore undoes only this rotation.
                    canvas.rotate((float) angle, segmentCoords[0] + (float) offsetLine.x * x, segmentCoords[1] + (float) offsetLine.y * x);
                    // The stored strings may carry HTML markup from the formatters; Html.fromHtml
                    // turns it into plain text before drawing.
                    SpannableString ss1 = new SpannableString(Html.fromHtml(titles[index]));
                    canvas.drawText(ss1.toString(), segmentCoords[0] + (float) offsetLine.x * x, segmentCoords[1] + (float) offsetLine.y * x, textLargePaint);
                    // The day path shows only its time title; other paths add the subtitle 9 dp
                    // below it.
                    if (this.pathType != ObjectPathType.DayPath) {
                        SpannableString ss2 = new SpannableString(Html.fromHtml(subtitles[index]));
                        canvas.drawText(ss2.toString(), segmentCoords[0] + (float) offsetLine.x * x, segmentCoords[1] + (float) offsetLine.y * x + density * 9, textMediumPaint);
                    }
                    // The magnitude goes on every second tick. It sits 18 dp below the anchor when
                    // a subtitle is present, and 9 dp below when it takes the subtitle's place.
                    if (labelCount % 2 == 0 && this.pathType != ObjectPathType.DayPath) {
                        float additionalOffset = subtitles[index].length() > 0 ? 18 : 9;
                        SpannableString ss3 = new SpannableString(Html.fromHtml(altitudes[index]));
                        canvas.drawText(ss3.toString(), segmentCoords[0] + (float) offsetLine.x * x, segmentCoords[1] + x * (float) offsetLine.y + additionalOffset * density, textSmallPaint);
                    }
                    canvas.restore();
                    labelCount++;
                }
            }
            // The counter resets whenever the threshold is passed, even for a segment that was not
            // drawn, so hidden stretches do not produce a burst of ticks later.
            if (offset > 50 * density)
                offset = 0;
        }
        canvas.restore();
    }

    /**
     * Reads the screen density, fetches the shared ObjectCoordinatesManager for the host's current
     * date, and builds paints whose widths and text sizes (9, 8 and 7 dp) scale with density.
     */
    public ObjectPathOverlay(Context context, DatePositionModel app) {
        this.context = context;
        this.host = app;
        this.density = context.getResources().getDisplayMetrics().density;
        this.model = ObjectCoordinatesManager.getInstance(context, app.getDatePosition());
        // Starts every sample as visible, so paths that never set the flag draw in the bright
        // colors.
        for (int i = 0; i < MAXPOINTS; i++)
            this.visible[i] = true;
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.FILL);
        this.linePaint.setStrokeWidth(1 * density);
        this.linePaint.setColor(Color.argb(120, 255, 255, 255));
        this.linePaint.setAntiAlias(true);
        this.textLargePaint = new Paint();
        this.textLargePaint.setStyle(Paint.Style.FILL);
        this.textLargePaint.setStrokeWidth(1 * density);
        this.textLargePaint.setColor(Color.argb(120, 255, 255, 255));
        this.textLargePaint.setTextSize(9 * density);
        this.textLargePaint.setAntiAlias(true);
        this.textMediumPaint = new Paint();
        this.textMediumPaint.setStyle(Paint.Style.FILL);
        this.textMediumPaint.setStrokeWidth(1 * density);
        this.textMediumPaint.setColor(Color.argb(120, 255, 255, 255));
        this.textMediumPaint.setTextSize(8 * density);
        this.textMediumPaint.setAntiAlias(true);
        this.textSmallPaint = new Paint();
        this.textSmallPaint.setStyle(Paint.Style.FILL);
        this.textSmallPaint.setStrokeWidth(1 * density);
        this.textSmallPaint.setColor(Color.argb(120, 255, 255, 255));
        this.textSmallPaint.setTextSize(7 * density);
        this.textSmallPaint.setAntiAlias(true);
        this.arrowPaint = new Paint();
        this.arrowPaint.setStyle(Paint.Style.FILL);
        this.arrowPaint.setStrokeWidth(1 * density);
        this.arrowPaint.setColor(Color.argb(70, 255, 255, 255));
        this.arrowPaint.setAntiAlias(true);
        // Rewrites the static offset for all instances.
        labelOffset = 3 * density;
    }

    /**
     * Recentres the host on the first above-horizon sample only when updateView asked for it and
     * such a sample exists. The flag is cleared either way, so a path with no rising sample is not
     * recentred later.
     */
    private void flushPendingUpdate() {
        if (needsRefresh && horizonPoint != null)
            host.centerOn(horizonPoint.x, horizonPoint.y, true);
        needsRefresh = false;
    }

    /**
     * Either builds a dialog that offers fixed offsets from sunset or sunrise, or, when the sun is
     * below the horizon and moveTime is false, samples at the current offset straight away. Each
     * dialog choice stores a concrete offset path type, pushes the new time to the host and
     * recomputes without auto-snapping.
     */
    private void showConstantSunAltitudeDialog(boolean moveTime) {
        // Stops a second dialog from opening over one already on screen.
        if (dialog != null && dialog.isShowing())
            return;
        SunCalculator sunCalculator = new SunCalculator();
        // Works on a copy, because the sunrise search below advances the date day by day.
        DatePosition newTime = time.copy();
        Vector3 hPos = sunCalculator.getPosition(newTime);
        Vector3 horizonPos = new Vector3();
        AstroMath.toHorizontal(newTime, hPos, horizonPos, model.getEphemerisSource());
        // The dialog is shown when the sun is up, or when moveTime is set; otherwise the else
        // branch derives the offset from the current time.
        if (horizonPos.getAltitude() > 0 || moveTime) {
            View dialogViewPath = LayoutInflater.from(context).inflate(R.layout.object_path_constant_sun_altitude_dialog, null);
            TextView dialogViewPathTitle = dialogViewPath.findViewById(R.id.textViewTitle);
            TextView dialogViewPathCurrent = dialogViewPath.findViewById(R.id.textViewCurrent);
            TextView dialogViewPathAfter30Sunset = dialogViewPath.findViewById(R.id.textView30MinutesSunset);
            TextView dialogViewPathAfter1HSunset = dialogViewPath.findViewById(R.id.textView1HourSunset);
            TextView dialogViewPathAfter2HSunset = dialogViewPath.findViewById(R.id.textView2HoursSunset);
            TextView dialogViewPathBefore2HSunrise = dialogViewPath.findViewById(R.id.textView2HoursSunrise);
            TextView dialogViewPathBefore1HSunrise = dialogViewPath.findViewById(R.id.textView1HourSunrise);
            TextView dialogViewPathBefore30Sunrise = dialogViewPath.findViewById(R.id.textView30MinutesSunrise);
            Button dialogViewPathButtonCancel = dialogViewPath.findViewById(R.id.buttonCancel);

            dialogViewPathTitle.setText(context.getString(R.string.ObjectPathSunConstantAltitudeTitle, target.getName(context)));

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogViewPath);
            NightLayout nightLayout = new NightLayout(this.context, null);
            nightLayout.apply(dialog);
            dialog.setCanceledOnTouchOutside(true);
            // Cancelling the dialog, by touching outside or with the button, asks the host to
            // switch the path off.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    host.setObjectPathAndUpdate(false, ObjectPathType.ConstantSunAltitude, false);
                }
            });
            dialogViewPathButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();

            boolean found = false;
            String sAlt;
            String sD;
            PlanetEvent sunrise = null, sunset = null;
            // Advances one whole day at a time until getRising returns an event that is not
            // absent; sunset is taken from that same day, and both event days serve all the offset
            // buttons.
            while (!found) {
                sunrise = sunCalculator.getRising(newTime);
                sunset = sunCalculator.getSetting(newTime);
                if (sunrise.isAbsent())
                    newTime.addDays(1);
                else
                    found = true;
            }
            final PlanetEvent sunriseEvent = sunrise;
            final PlanetEvent sunsetEvent = sunset;
            // The "current" choice appears only when moveTime is set and the sun is already down.
            // It reports how far the present time is from the reference event: sunset for hours 12
            // to 23, sunrise for hours 0 to 11.
            if (moveTime && horizonPos.getAltitude() < 0) {
                PlanetEvent sunevent;
                if (newTime.getField(DateTimeFieldType.hourOfDay()) >= 12) {
                    sunevent = sunCalculator.getSetting(newTime);
                    sD = this.context.getString(R.string.AfterSunset);
                } else {
                    sunevent = sunCalculator.getRising(newTime);
                    sD = this.context.getString(R.string.BeforeSunrise);
                }
                sAlt = Html.fromHtml(Formatter.formatDuration(Math.abs((float) DatePosition.daysBetween(newTime, DmsWriter.getEventTime(newTime, sunevent))))).toString();
                dialogViewPathCurrent.setText(this.context.getString(R.string.PathCurrent, sAlt, sD));
                dialogViewPathCurrent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        DatePosition dp = time.copy();
                        // Nudges the time by 1.5e-05 day (about 1.3 s) and switches to
                        // ConstantSunAltitude30AfterSunset. The recompute(false) that follows then
                        // measures the offset from this stored time rather than snapping to 30
                        // minutes.
                        dp.addDays(1.5e-05);
                        pathType = ObjectPathType.ConstantSunAltitude30AfterSunset;
                        time = dp;
                        host.setDatePosition(context, dp, false, false);
                        recompute(false);
                    }
                });
                dialogViewPathCurrent.setVisibility(View.VISIBLE);
            } else {
                dialogViewPathCurrent.setVisibility(View.GONE);
            }
            // Offsets are in days: 1/48 is 30 minutes, 1/24 one hour and 2/24 two hours after the
            // found sunset; the sunrise buttons subtract the same amounts.
            dialogViewPathAfter30Sunset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DatePosition dp = DmsWriter.getEventTime(newTime, sunsetEvent);
                    dp.addDays(1 / 48f);
                    pathType = ObjectPathType.ConstantSunAltitude30AfterSunset;
                    time = dp;
                    host.setDatePosition(context, dp, false, false);
                    recompute(false);
                }
            });
            dialogViewPathAfter1HSunset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DatePosition dp = DmsWriter.getEventTime(newTime, sunsetEvent);
                    dp.addDays(1 / 24f);
                    pathType = ObjectPathType.ConstantSunAltitude60AfterSunset;
                    time = dp;
                    host.setDatePosition(context, dp, false, false);
                    recompute(false);
                }
            });
            dialogViewPathAfter2HSunset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DatePosition dp = DmsWriter.getEventTime(newTime, sunsetEvent);
                    dp.addDays(2 / 24f);
                    pathType = ObjectPathType.ConstantSunAltitude120AfterSunset;
                    time = dp;
                    host.setDatePosition(context, dp, false, false);
                    recompute(false);
                }
            });
            dialogViewPathBefore2HSunrise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DatePosition dp = DmsWriter.getEventTime(newTime, sunriseEvent);
                    dp.addDays(-2 / 24f);
                    pathType = ObjectPathType.ConstantSunAltitude120BeforeSunrise;
                    time = dp;
                    host.setDatePosition(context, dp, false, false);
                    recompute(false);
                }
            });
            dialogViewPathBefore1HSunrise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DatePosition dp = DmsWriter.getEventTime(newTime, sunriseEvent);
                    dp.addDays(-1 / 24f);
                    pathType = ObjectPathType.ConstantSunAltitude60BeforeSunrise;
                    time = dp;
                    host.setDatePosition(context, dp, false, false);
                    recompute(false);
                }
            });
            dialogViewPathBefore30Sunrise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DatePosition dp = DmsWriter.getEventTime(newTime, sunriseEvent);
                    dp.addDays(-1 / 48f);
                    pathType = ObjectPathType.ConstantSunAltitude30BeforeSunrise;
                    time = dp;
                    host.setDatePosition(context, dp, false, false);
                    recompute(false);
                }
            });
        } else {
            // The sun is below the horizon and no move was asked for, so the path keeps the
            // present separation from today's sunset (afternoon) or sunrise (morning).
            PlanetEvent sunevent;
            if (newTime.getField(DateTimeFieldType.hourOfDay()) >= 12)
                sunevent = sunCalculator.getSetting(newTime);
            else
                sunevent = sunCalculator.getRising(newTime);
            // Despite its name this holds a span in days between now and the event, and stays 0
            // when the event is not valid. computeConstantSunAltitudePath subtracts it from each
            // day's event time.
            float altitude = 0.0f;
            if (sunevent.isValid())
                altitude = (float) DatePosition.daysBetween(newTime, DmsWriter.getEventTime(newTime, sunevent));
            computeConstantSunAltitudePath(altitude);
            flushPendingUpdate();
        }
    }

    /**
     * Samples the target at the same time of day on a series of dates, in horizontal coordinates.
     * The step grows as the object's daily motion shrinks. Sampling stops after half a circle of
     * travel, 366 days, or MAXPOINTS samples.
     */
    private void computeAzAltPath() {
        model.skyPathArray.allocate(1600);
        model.skyPathArray.clear();
        model.skyPathArray.resetProjection();
        horizonPoint = null;
        double startValue;
        float length = 0;
        boolean finished = false;
        ObserverDateFormatters dfd = ObserverDateFormatters.getInstance(context, time);
        DatePosition dateTo;
        // The start is the whole Julian day before the current one. dayOffset keeps the fractional
        // part, so each sample falls on the same clock time after flooring.
        double startDay = Math.floor(OrbitMath.toJulianDay(time) - 1);
        startValue = startDay;
        double dayOffset = OrbitMath.toJulianDay(time) % 1;
        pointCount = 0;
        SunCalculator sunCalculator = new SunCalculator();
        Vector3 horizonPos = new Vector3();
        for (int index = 0; index < MAXPOINTS && !finished; index++) {
            // Flooring and adding dayOffset snaps each step back to the original time of day; for
            // example, a 1.5-day step lands on the same hour one day later.
            startValue = Math.floor(startValue) + dayOffset;
            dateTo = OrbitMath.fromJulianDay(startValue, time);
            Vector3 geoObjPos = target.getPosition(dateTo);
            AstroMath.toHorizontal(dateTo, geoObjPos, tmpPoint, model.getEphemerisSource());
            AstroMath.toHorizontal(dateTo, sunCalculator.getPosition(dateTo), horizonPos, model.getEphemerisSource());
            model.skyPathArray.setHorizontal(index, (float) tmpPoint.getAzimuth(), (float) tmpPoint.getAltitude());
            coords[2 * index] = tmpPoint.getAzimuth();
            coords[2 * index + 1] = tmpPoint.getAltitude();
            // Keeps a copy of the first sample above the horizon, because tmpPoint is reused on
            // the next step.
            if (horizonPoint == null && tmpPoint.getAltitude() > 0)
                horizonPoint = tmpPoint.copy();
            // Write title
            titles[index] = dfd.formatDate(dateTo.getDateTime());
            float currentMagnitude = target.getMagnitude();
            // Magnitudes of -6 or brighter are left blank.
            if (currentMagnitude > -6)
                altitudes[index] = Formatter.formatDecimal(currentMagnitude, 1);
            else
                altitudes[index] = "";
            // Daily motion converted from radians to degrees per day.
            double a = AstroMath.getDailyMotion(target, dateTo) * 57.29577951308232;
            // Only objects moving more than 2° per day get a time subtitle.
            if (a > 2)
                subtitles[index] = dfd.formatTime(dateTo.getDateTime()).toLowerCase();
            else
                subtitles[index] = "";
            // A sample is visible when its altitude exceeds the object's horizon angle, converted
            // from degrees, and the sun's altitude is below the object's twilight angle; the
            // twilight angle is compared without conversion.
            visible[index] = coords[index * 2 + 1] > Math.toRadians(target.getHorizonAngle()) && horizonPos.getAltitude() < target.getTwilightAngle();
            // The step in hours is 24 / motion, clamped to 24..100. For example, 0.5°/day gives 48
            // h (two days), 0.1°/day gives 240 h clamped to 100 h, and 5°/day gives 4.8 h raised
            // to 24 h.
            double delta = 24 / a;
            if (delta > 100)
                delta = 100f;
            else if (delta < 24)
                delta = 24;
            startValue += delta / 24;
            if (index > 0)
                length = (float) (length + SphericalGeometry.angularDistance(coords[2 * index - 2], coords[2 * index - 1], coords[2 * index], coords[2 * index + 1]));
            // Total arc above π radians or a span above 366 days ends sampling. The sample written
            // on that step is not counted.
            if (length > (float) Math.PI || startValue - startDay > 366)
                finished = true;
            else
                pointCount++;
        }
        // Projects the horizontal samples to screen points only once they are all written, so draw
        // never sees a half-filled array.
        model.skyPathArray.projectHorizontal();
        ready = true;
    }

    /**
     * For each date, finds that day's sunset (or sunrise when the stored time is before noon),
     * moves back by the given offset in days, and samples the target at that moment. The
     * sun-relative time therefore stays constant while the date advances. The same step, stop and
     * label rules as the date-stepped path apply, and a toast can report the offset.
     */
    private void computeConstantSunAltitudePath(float altitude) {
        model.skyPathArray.allocate(1600);
        model.skyPathArray.clear();
        model.skyPathArray.resetProjection();
        horizonPoint = null;
        double startValue;
        float length = 0;
        boolean finished = false;
        ObserverDateFormatters dfd = ObserverDateFormatters.getInstance(context, time);
        DatePosition dateTo;
        // Unlike the azimuth-altitude path, sampling starts at the current Julian day, not one day
        // earlier.
        double startDay = OrbitMath.toJulianDay(time);
        startValue = startDay;
        double dayOffset = OrbitMath.toJulianDay(time) % 1;
        pointCount = 0;
        SunCalculator sunCalculator = new SunCalculator();
        for (int index = 0; index < MAXPOINTS && !finished; index++) {
            startValue = Math.floor(startValue) + dayOffset;
            dateTo = OrbitMath.fromJulianDay(startValue, time);
            PlanetEvent sunevent;
            // The sunset-or-sunrise choice uses the stored time's hour, so it is fixed for the
            // whole path, not re-chosen per date.
            if (time.getField(DateTimeFieldType.hourOfDay()) >= 12)
                sunevent = sunCalculator.getSetting(dateTo);
            else
                sunevent = sunCalculator.getRising(dateTo);
            // A day without a valid event ends sampling at once, without counting that index.
            if (sunevent.isValid() == false) {
                finished = true;
                continue;
            }
            DatePosition dateAlt = DmsWriter.getEventTime(dateTo, sunevent);
            // Subtracting the offset from the event time gives the sample moment; an offset of 0
            // samples exactly at the event.
            dateAlt.addDays(-altitude);
            Vector3 geoObjPos = target.getPosition(dateAlt);
            AstroMath.toHorizontal(dateAlt, geoObjPos, tmpPoint, model.getEphemerisSource());
            model.skyPathArray.setHorizontal(index, (float) tmpPoint.getAzimuth(), (float) tmpPoint.getAltitude());
            coords[2 * index] = tmpPoint.getAzimuth();
            coords[2 * index + 1] = tmpPoint.getAltitude();
            if (horizonPoint == null && tmpPoint.getAltitude() > 0)
                horizonPoint = tmpPoint.copy();
            // Write title
            titles[index] = dfd.formatDate(dateAlt.getDateTime());
            double a = AstroMath.getDailyMotion(target, dateAlt) * 57.29577951308232;
            // Every sample of this path gets a time subtitle, whatever the object's speed.
            subtitles[index] = dfd.formatTime(dateAlt.getDateTime()).toLowerCase();
            float currentMagnitude = target.getMagnitude();
            if (currentMagnitude > -6)
                altitudes[index] = Formatter.formatDecimal(currentMagnitude, 1);
            else
                altitudes[index] = "";

            // Same 24..100 hour clamp as the azimuth-altitude path, driven by the motion at the
            // sample moment.
            double delta = 24 / a;
            if (delta > 100)
                delta = 100f;
            else if (delta < 24)
                delta = 24;
            startValue += delta / 24;
            if (index > 0)
                length = (float) (length + SphericalGeometry.angularDistance(coords[2 * index - 2], coords[2 * index - 1], coords[2 * index], coords[2 * index + 1]));
            if (length > (float) Math.PI || startValue - startDay > 366)
                finished = true;
            else
                pointCount++;
        }
        model.skyPathArray.projectHorizontal();
        String sD;
        if (time.getField(DateTimeFieldType.hourOfDay()) >= 12)
            sD = context.getString(R.string.AfterSunset);
        else
            sD = context.getString(R.string.BeforeSunrise);
        // Formats the absolute offset as a duration for the toast, so offsets before and after the
        // event read alike.
        String sAlt = Html.fromHtml(Formatter.formatDuration(Math.abs(altitude))).toString();
        if (showToast) {
            Toast.makeText(context, context.getString(R.string.ObjectPathSunConstantAltitudeToast, target.getName(context), sAlt, sD), Toast.LENGTH_LONG).show();
        }
        ready = true;
    }

    /**
     * Samples one full day in horizontal coordinates, starting twelve hours before the hour of
     * transit. It takes MAXPOINTS evenly spaced samples with the time as title, so pointCount
     * always ends at 400.
     */
    private void computeDayPath() {
        model.skyPathArray.allocate(1600);
        model.skyPathArray.clear();
        model.skyPathArray.resetProjection();
        horizonPoint = null;
        ObserverDateFormatters dfd = ObserverDateFormatters.getInstance(context, time);
        // Start twelve hours before the transit hour
        DatePosition dateTo;
        dateTo = time.copy();
        // Only the transit hour is used. Subtracting 12 and wrapping into 0..24 gives the start
        // hour; values below -24 are replaced by 12.
        double midDayHour = target.getTransit(dateTo).getHour();
        double clock = dateTo.getHours();
        midDayHour -= 12;
        if (midDayHour < -24)
            midDayHour = 12;
        else if (midDayHour < 0)
            midDayHour += 24;
        // Example: transit at 3.5 gives 15.5; when the present hour is 10, the start moves back to
        // yesterday, so the path begins at hour 15 of the previous day.
        if (midDayHour > clock)
            dateTo.addToField(DurationFieldType.days(), -1);
        // The start hour is truncated to a whole hour before it is set.
        dateTo.setFieldSafely(DateTimeFieldType.hourOfDay(), (int) midDayHour);
        // Compute path
        SunCalculator sunCalculator = new SunCalculator();
        Vector3 geoObjPos, horizonPos = new Vector3();
        pointCount = 0;
        int index;
        for (index = 0; index < MAXPOINTS; index++) {
            geoObjPos = target.getPosition(dateTo);
            AstroMath.toHorizontal(dateTo, geoObjPos, tmpPoint, model.getEphemerisSource());
            AstroMath.toHorizontal(dateTo, sunCalculator.getPosition(dateTo), horizonPos, model.getEphemerisSource());
            model.skyPathArray.setHorizontal(index, (float) tmpPoint.getAzimuth(), (float) tmpPoint.getAltitude());
            coords[2 * index] = tmpPoint.getAzimuth();
            coords[2 * index + 1] = tmpPoint.getAltitude();
            if (horizonPoint == null && tmpPoint.getAltitude() > 0)
                horizonPoint = tmpPoint.copy();
            // Write title
            titles[index] = dfd.formatTime(dateTo.getDateTime()).toLowerCase();
            float currentMagnitude = target.getMagnitude();
            if (currentMagnitude > -6)
                altitudes[index] = Formatter.formatDecimal(currentMagnitude, 1);
            else
                altitudes[index] = "";
            double a = AstroMath.getDailyMotion(target, dateTo) * 57.29577951308232;
            if (a > 2)
                subtitles[index] = dfd.formatTime(dateTo.getDateTime()).toLowerCase();
            else
                subtitles[index] = "";
            // Same visibility rule as the azimuth-altitude path: above the horizon angle and with
            // the sun below the twilight angle.
            visible[index] = coords[index * 2 + 1] > Math.toRadians(target.getHorizonAngle()) && horizonPos.getAltitude() < target.getTwilightAngle();
            if (index > 0)
                SphericalGeometry.angularDistance(coords[2 * index - 2], coords[2 * index - 1], coords[2 * index], coords[2 * index + 1]);
            pointCount = index + 1;
            // Steps 3600 * 60 ms = 216000 ms = 3.6 minutes; 400 steps times 3.6 minutes covers
            // exactly 24 hours.
            dateTo.addToField(DurationFieldType.millis(), 3600 * 60);
        }
        model.skyPathArray.projectHorizontal();
        ready = true;
    }

    /**
     * Samples the target's right ascension and declination from midnight of the previous day, with
     * a step chosen from its daily motion. The samples are projected equatorially, so the track
     * follows the sky's rotation. Horizontal coordinates, all taken at the stored time, serve only
     * for arc length and the first point above the horizon.
     */
    private void computeRaDecPath() {
        model.skyPathArray.allocate(1600);
        model.skyPathArray.clear();
        model.skyPathArray.resetProjection();
        horizonPoint = null;
        double startValue;
        boolean finished = false;
        double previousAngle = 0;
        ObserverDateFormatters dfd = ObserverDateFormatters.getInstance(context, time);
        DatePosition dateTo;
        dateTo = time.copy();
        dateTo.setTime(0, 0, 0, 0);
        // Starts one day before the stored date's midnight, so the path begins a little behind the
        // present position.
        double startDay = OrbitMath.toJulianDay(dateTo) - 1;
        startValue = startDay;
        pointCount = 0;
        float length = 0;
        int index;
        for (index = 0; index < MAXPOINTS && !finished; index++) {
            dateTo = OrbitMath.fromJulianDay(startValue, time);
            Vector3 geoObjPos = target.getPosition(dateTo);
            model.skyPathArray.setEquatorial(index, (float) geoObjPos.getRightAscension(), (float) geoObjPos.getDeclination());
            // Uses the fixed stored time rather than the sample date, so arc length measures the
            // track as seen against the sky at one moment.
            AstroMath.toHorizontal(time, geoObjPos, tmpPoint, model.getEphemerisSource());
            coords[2 * index] = tmpPoint.getAzimuth();
            coords[2 * index + 1] = tmpPoint.getAltitude();
            if (horizonPoint == null && tmpPoint.getAltitude() > 0)
                horizonPoint = tmpPoint.copy();
            // Write title
            titles[index] = dfd.formatDate(dateTo.getDateTime());
            float currentMagnitude = target.getMagnitude();
            if (currentMagnitude > -6)
                altitudes[index] = Formatter.formatDecimal(currentMagnitude, 1);
            else
                altitudes[index] = "";
            if (previousAngle > 1)
                subtitles[index] = dfd.formatTime(dateTo.getDateTime()).toLowerCase();
            else
                subtitles[index] = "";
            // Equatorial paths mark every sample visible, so they always draw in the bright
            // colors.
            visible[index] = true;
            previousAngle = AstroMath.getDailyMotion(target, dateTo) * 57.29577951308232;
            if (previousAngle > 2)
                subtitles[index] = dfd.formatTime(dateTo.getDateTime()).toLowerCase();
            else
                subtitles[index] = "";
            // Hours per step from degrees per day. Examples: 0.2 gives 120, capped at 96 h; 0.5
            // gives 48; 0.7 gives 34.3, rounded down to 24; 2 gives 12, set to 6; 30 gives 0.8,
            // raised to 1. A value of exactly 24 is kept.
            double delta = 24 / previousAngle;
            if (delta > 96)
                delta = 96f;
            else if (delta > 24)
                delta = delta - delta % 24;
            else if (delta < 1)
                delta = 1;
            else if (delta < 24)
                delta = 24 / 4;
            startValue += delta / 24;
            if (index > 0)
                length = (float) (length + SphericalGeometry.angularDistance(coords[2 * index - 2], coords[2 * index - 1], coords[2 * index], coords[2 * index + 1]));
            // Same stop rules as the other date-stepped paths: more than π radians of arc or a
            // span over 366 days.
            if (length > (float) Math.PI || startValue - startDay > 366)
                finished = true;
            else
                pointCount++;
        }
        model.skyPathArray.projectEquatorial();
        ready = true;
    }

    /**
     * Samples an artificial satellite every 15 s (1/5760 day), starting 10 minutes (1/144 day)
     * before the stored time, in equatorial coordinates. It keeps at most MAXPOINTS / 4 = 100
     * samples, which is 25 minutes, before the 0.03-day (43.2-minute) limit would apply.
     */
    private void computeHorizonPath() {
        // Reserves MAXPOINTS entries instead of 1600, which is enough for the 100-sample cap.
        model.skyPathArray.allocate(MAXPOINTS);
        model.skyPathArray.clear();
        model.skyPathArray.resetProjection();
        horizonPoint = null;
        double startValue;
        float length = 0;
        boolean finished = false;
        ObserverDateFormatters dfd = ObserverDateFormatters.getInstance(context, time);
        DatePosition dateTo;
        dateTo = time.copy();
        // Sets the seconds to 1 and the milliseconds to 0, so every sample time falls on a whole
        // 15-second mark one second past a minute.
        dateTo.getDateTime().setSecondOfMinute(1);
        dateTo.getDateTime().setMillisOfSecond(0);
        double startDay = OrbitMath.toJulianDay(dateTo) - 1 / 144.0;
        startValue = startDay;
        pointCount = 0;
        // The cast holds because recompute sends only ArtificialSatellite targets here.
        ArtificialSatellite satellite = (ArtificialSatellite) target;
        int index;
        for (index = 0; index < MAXPOINTS / 4 && !finished; index++) {
            dateTo = OrbitMath.fromJulianDay(startValue, time);
            Vector3 geoObjPos = target.getPosition(dateTo);
            model.skyPathArray.setEquatorial(index, (float) geoObjPos.getRightAscension(), (float) geoObjPos.getDeclination());
            AstroMath.toHorizontal(time, geoObjPos, tmpPoint, model.getEphemerisSource());
            coords[2 * index] = tmpPoint.getAzimuth();
            coords[2 * index + 1] = tmpPoint.getAltitude();
            if (horizonPoint == null && tmpPoint.getAltitude() > 0)
                horizonPoint = tmpPoint.copy();
            // Write title
            titles[index] = dfd.formatDate(dateTo.getDateTime());
            float currentMagnitude = target.getMagnitude();
            // Satellite magnitudes are shown only between -6 and 10.
            if (currentMagnitude > -6 && currentMagnitude < 10)
                altitudes[index] = Formatter.formatDecimal(currentMagnitude, 1);
            else
                altitudes[index] = "";
            AstroMath.getDailyMotion(target, dateTo);
            subtitles[index] = dfd.formatTime(dateTo.getDateTime());
            // The visibility flag comes from the satellite's own state after getPosition for this
            // sample date.
            visible[index] = satellite.isVisible();
            startValue += 1 / 5760.0;
            if (index > 0)
                length = (float) (length + SphericalGeometry.angularDistance(coords[2 * index - 2], coords[2 * index - 1], coords[2 * index], coords[2 * index + 1]));
            // Allows a full circle of arc (2π) here, against half a circle for the slower paths.
            if (length > (float) (Math.PI * 2) || startValue - startDay > 0.03)
                finished = true;
            else
                pointCount++;
        }
        model.skyPathArray.projectEquatorial();
        ready = true;
    }

    /**
     * A cancelled dialog switches the path off while keeping the host's current path type; the
     * moveTime flag is not used here.
     */
    @Override
    public void onBothFlagsChanged(boolean canceled, boolean moveTime) {
        if (canceled)
            host.setObjectPathAndUpdate(false, host.getObjectPathType(), false);
    }

    /**
     * A new body hides the path until the next updateView recomputes it for that body.
     */
    @Override
    public void onBodySelected(CelestialObject object) {
        ready = false;
    }

    /**
     * Takes a new object, time, enabled state and path type, stores copies, and recomputes.
     * forceRecompute becomes the autoCompute argument, which snaps the time to the chosen sun
     * offset or lets the dialog move the time.
     */
    @Override
    public void updateView(CelestialObject object, DatePosition time, boolean enabled, ObjectPathType pathType, boolean forceRecompute, boolean immediateUpdate) {
        // Worked out before any state changes, so it compares against the old readiness and type.
        // For example, switching a hidden path on with immediateUpdate set recentres the view once
        // the new samples exist.
        needsRefresh = immediateUpdate && (ready != enabled || !Objects.equals(pathType, this.pathType)) && enabled && object != null;
        // Nothing is sampled when the path is disabled or no object has ever been given; ready
        // stays false, so draw shows nothing.
        if (((this.target == null && object == null) || !enabled)) {
            ready = false;
            return;
        }
        ready = false;
        boolean shouldRecompute = forceRecompute;
        if (!shouldRecompute && this.target != null && this.target.equals(object) && this.pathType != null && this.pathType == pathType && this.time != null && this.time.equals(time))
            shouldRecompute = false;
        this.pathType = pathType;
        // Keeps its own copy of the time, so later changes to the caller's instance do not move
        // the path.
        this.time = time.copy();
        // A null object keeps the earlier target, so a time or type change alone re-samples the
        // same body.
        if (object != null)
            this.target = object.copy();
        recompute(shouldRecompute);
    }

    /**
     * Choosing an object acts like a time toggle with rotationOnly false, and is ignored unless a
     * path is already ready.
     */
    @Override
    public void onObjectChosen(DatePosition time) {
        onObjectToggled(time, false);
    }

    /**
     * Re-projects the stored samples after the view moves, without re-sampling. Equatorial data is
     * used for RADec, including satellite passes, which are also stored equatorially; horizontal
     * data is used for every other type. Nothing happens when no path is ready.
     */
    public void refreshTrack(boolean rotationOnly) {
        if (!ready)
            return;
        switch (pathType) {
            case RADec:
                model.skyPathArray.updateEquatorial(rotationOnly);
                break;
            case AzAlt:
            case DayPath:
            case ConstantSunAltitude:
            case ConstantSunAltitude30AfterSunset:
            case ConstantSunAltitude60AfterSunset:
            case ConstantSunAltitude120AfterSunset:
            case ConstantSunAltitude30BeforeSunrise:
            case ConstantSunAltitude60BeforeSunrise:
            case ConstantSunAltitude120BeforeSunrise:
                model.skyPathArray.updateHorizontal();
                break;
        }
    }

    /**
     * Sends each path type to its sampler. For the concrete sun-offset types with autoCompute, it
     * first snaps the time to the found sunset or sunrise plus the fixed offset and pushes that
     * time to the host. The offset used for sampling is then measured from the nearest event.
     */
    public void recompute(boolean autoCompute) {
        switch (pathType) {
            case ConstantSunAltitude30AfterSunset:
            case ConstantSunAltitude60AfterSunset:
            case ConstantSunAltitude120AfterSunset:
            case ConstantSunAltitude30BeforeSunrise:
            case ConstantSunAltitude60BeforeSunrise:
            case ConstantSunAltitude120BeforeSunrise:
                // Tells the host which concrete offset type is active before sampling.
                host.setObjectPath(true, pathType);
                SunCalculator sunCalculator = new SunCalculator();
                DatePosition newTime = time.copy();
                Vector3 hPos = sunCalculator.getPosition(newTime), horizonPos = new Vector3();
                AstroMath.toHorizontal(newTime, hPos, horizonPos, model.getEphemerisSource());
                float altitude = 0.0f;
                if (autoCompute) {
                    boolean found = false;
                    PlanetEvent sunrise = null, sunset = null;
                    // Same whole-day search as in the dialog: the date advances until a sunrise
                    // exists, and sunset is taken from that day.
                    while (!found) {
                        sunrise = sunCalculator.getRising(newTime);
                        sunset = sunCalculator.getSetting(newTime);
                        if (sunrise.isAbsent())
                            newTime.addDays(1);
                        else
                            found = true;
                    }
                    // Example: with sunset at 18:10, ConstantSunAltitude30AfterSunset sets the
                    // time to 18:40; the hour is then at least 12, so the offset is measured from
                    // that sunset and is 1/48 day in size.
                    switch (pathType) {
                        case ConstantSunAltitude30AfterSunset:
                            newTime = DmsWriter.getEventTime(newTime, sunset);
                            newTime.addDays(1 / 48f);
                            break;
                        case ConstantSunAltitude60AfterSunset:
                            newTime = DmsWriter.getEventTime(newTime, sunset);
                            newTime.addDays(1 / 24f);
                            break;
                        case ConstantSunAltitude120AfterSunset:
                            newTime = DmsWriter.getEventTime(newTime, sunset);
                            newTime.addDays(2 / 24f);
                            break;
                        case ConstantSunAltitude30BeforeSunrise:
                            newTime = DmsWriter.getEventTime(newTime, sunrise);
                            newTime.addDays(-1 / 48f);
                            break;
                        case ConstantSunAltitude60BeforeSunrise:
                            newTime = DmsWriter.getEventTime(newTime, sunrise);
                            newTime.addDays(-1 / 24f);
                            break;
                        case ConstantSunAltitude120BeforeSunrise:
                            newTime = DmsWriter.getEventTime(newTime, sunrise);
                            newTime.addDays(-2 / 24f);
                            break;
                    }
                    // Stores a copy, because the same DatePosition is passed to the host on the
                    // next line.
                    time = newTime.copy();
                    host.setDatePosition(context, newTime, false, false);
                    PlanetEvent sunevent;
                    if (newTime.getField(DateTimeFieldType.hourOfDay()) >= 12)
                        sunevent = sunCalculator.getSetting(newTime);
                    else
                        sunevent = sunCalculator.getRising(newTime);
                    if (sunevent.isValid())
                        altitude = (float) DatePosition.daysBetween(newTime, DmsWriter.getEventTime(newTime, sunevent));
                } else {
                    // Without autoCompute the stored time is kept, and the offset is whatever
                    // currently separates it from the reference event.
                    PlanetEvent sunevent;
                    if (newTime.getField(DateTimeFieldType.hourOfDay()) >= 12)
                        sunevent = sunCalculator.getSetting(newTime);
                    else
                        sunevent = sunCalculator.getRising(newTime);
                    if (sunevent.isValid())
                        altitude = (float) DatePosition.daysBetween(newTime, DmsWriter.getEventTime(newTime, sunevent));
                }
                computeConstantSunAltitudePath(altitude);
                break;
            case ConstantSunAltitude:
                // Returns straight away: the dialog path flushes the pending recentre only in its
                // direct-sample branch.
                showConstantSunAltitudeDialog(autoCompute);
                return;
            case DayPath:
                // The day path and the satellite pass return before flushPendingUpdate, so
                // needsRefresh stays set and no recentre happens for them.
                computeDayPath();
                return;
            case AzAlt:
                computeAzAltPath();
                break;
            case RADec:
                if (target instanceof ArtificialSatellite) {
                    computeHorizonPath();
                    return;
                }
                computeRaDecPath();
                break;
            default:
                // Any other type leaves ready false, so nothing is drawn.
                return;
        }
        // Reached only after a sun-offset, azimuth-altitude or non-satellite equatorial path has
        // been sampled.
        flushPendingUpdate();
    }

    public CelestialObject getObject() {
        return this.target;
    }

    /**
     * Reports no type while the path is not ready, so callers see null during recomputation or
     * when it is hidden.
     */
    public ObjectPathType getPathType() {
        return !ready ? null : this.pathType;
    }

    /**
     * Re-samples the current path for a new time. It ignores calls when nothing is ready, there is
     * no target, or the time moved by less than 0.0001 day (about 8.6 s). The given time is stored
     * without copying.
     */
    @Override
    public void onObjectToggled(DatePosition time, boolean rotationOnly) {
        if (!ready || (target == null) || (this.time != null && Math.abs(DatePosition.daysBetween(this.time, time)) < 0.0001))
            return;
        // Only jumps over 0.001 day (about 86 s) let the constant-sun sampler show its toast.
        showToast = Math.abs(DatePosition.daysBetween(this.time, time)) > 0.001;
        this.time = time;
        recompute(false);
    }

    /**
     * True only for a ready path of a type projected in horizontal coordinates; equatorial paths,
     * satellite passes included, report false.
     */
    public boolean isActive() {
        if (!ready)
            return false;
        return pathType == ObjectPathType.DayPath || pathType == ObjectPathType.AzAlt || pathType == ObjectPathType.ConstantSunAltitude
                || pathType == ObjectPathType.ConstantSunAltitude30AfterSunset || pathType == ObjectPathType.ConstantSunAltitude60AfterSunset || pathType == ObjectPathType.ConstantSunAltitude120AfterSunset
                || pathType == ObjectPathType.ConstantSunAltitude30BeforeSunrise || pathType == ObjectPathType.ConstantSunAltitude60BeforeSunrise || pathType == ObjectPathType.ConstantSunAltitude120BeforeSunrise;
    }
}
