/*
 * Draws a zoomable, pannable plot where time runs down the screen across three days and each moon
 * is a vertical streak at its sideways offset from the planet. The planet body, moon shadows,
 * optional rings and the red spot are drawn as streaks in the same way. setup must run first to
 * load sizes, paints and the touch tracker. onSizeChanged then derives the plot area and seconds
 * per pixel, and setMoonsSpiralData supplies one MoonPosition2 per row, where row i stands for
 * baseTime plus i times secondsPerPixel. All drawing maps through the shared pan and zoom state,
 * and touch handling edits that state, bounds it with clampView and redraws.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition2;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

import java.util.ArrayList;

/**
 * View for the moons spiral
 * 
 */
public class MoonSpiralDraw extends LinearLayout
{
	/**
	 * Receives the plot height and the seconds per pixel row after each resize; these are the same
	 * two values this view uses to map row indexes to times.
	 */
	public interface OnSizeChangedListener
	{
		public void onSizeChanged(int plotHeight, int secondsPerPixel);
	}

	private final static int DOUBLE_TAP_PERIOD = 800; // Double tap period
	private final static int SINGLE_TAP_PERIOD = 50; // Single tap period
	private final static int thr = 40; // Tap threshold
	/**
	 * Handed to the tracker's setTimeout in setup, next to tapThreshold for setThreshold; the
	 * tracker's timeout callback is what opens the time dialog.
	 */
	private final static int TIMEOUTE = 500;
	private final static int tapThreshold = 50;

	/**
	 * Touch modes: OFF makes ACTION_UP do nothing and blocks panning, SINGLE allows drag to pan,
	 * and MULTI enables pinch zoom.
	 */
	private final static int OFF = 0;
	private final static int SINGLE = 1;
	private final static int MULTI = 2;

	// coordinate conversion variables
	private float centerX;
	private float centerY;
	/**
	 * Pan offsets in unzoomed pixels. X shifts the plot sideways and Y shifts the row index;
	 * clampView keeps both within range.
	 */
	private float centerOffsetX;
	private float centerOffsetY;

	/**
	 * Kept between 1 and 4 by clampView; saved and restored with the offsets in the instance
	 * state.
	 */
	private float zoomFactor;
	/**
	 * Set in onSizeChanged as pixelScale divided by the view width; style offsets and magnitudes
	 * are divided by it to get pixels.
	 */
	private float pixelsPerUnit; // planetary units

	private int topMargin;
	/**
	 * Height below topMargin; at zoom 1 with no pan, rows 0 to plotHeight fill it exactly.
	 */
	private int plotHeight;
	private int viewWidth;
	// seconds of time per vertical pixel
	private int secondsPerPixel;

	// last touch position
	private float lastLeftX;
	private float lastLeftY;

	private float touchX;
	private float touchY;
	private final PointF midPoint;
	private float lastPinchDistance;

	private TouchTracker gestureHelper;
	private final Context context;

	private float labelSize;
	private float dateTextSize;
	private float dayTextSize;
	private Paint moonPaint; // black lines over the planet body
	private Paint labelPaint; // lines for moons
	private float orientationSign = 1f; // East left, West right
	private Paint nameLabelPaint;

	private Paint centerLinePaint;
	private Paint saturnRingPaint; // Saturn
	private Paint redSpotPaint; // Jupiter's red spot
	private boolean showSaturn = false;
	private boolean showRedSpot = false;

	private boolean showVisibility = true;
	private Paint darkPaint; // for visibility bars
	private Paint dateTextPaint;
	private Paint dayLabelPaint;
	private Paint currentLinePaint;
	private int touchMode; // off, single or multi-touch
	/**
	 * drawMoons sets this on each frame to the last row that starts above the plot top, and
	 * drawLabels reads it, so drawMoons has to run first.
	 */
	private int currentIndex = 0;

	private static final int colorSpot1 = Color.argb(50, 180, 140, 40);
	private static final int colorSpot2 = Color.argb(255, 180, 140, 40);
	private static final int saturnColor1 = Color.argb(255, 180, 140, 40);
	private static final int saturnColor2 = Color.argb(50, 180, 140, 40);

	// state information and other stuff
	private ArrayList<MoonPosition2> moons;
	private DatePosition baseTime; // base time for Y=0
	private DatePosition centerTime; // time marked by the center line
	private RenderBatch style;

	private float pixelScale;

	public MoonSpiralDraw(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		zoomFactor = 1;
		touchMode = OFF;
		midPoint = new PointF();
		centerOffsetX = 0f;
		centerOffsetY = 0f;

		this.context = context;
		setWillNotDraw(false);
	}

	/**
	 * Set screen origin based on current time
	 * 
	 * @param time
	 */
	private void centerOnTime(DatePosition time) {
		// Subtracting half the plot height (centerY minus topMargin) puts this time's row at the
		// vertical center; at zoom 1, clampView then forces the offset back to 0.
		centerOffsetY = timeToIndex(time) - centerY + topMargin;
		clampView();
	}

	/**
	 * Keeps zoom in 1..4 and the X offset within half the zoomed width either way. The Y offset is
	 * bounded so row 0 never drops below the top margin and row plotHeight never rises above the
	 * plot bottom.
	 */
	private void clampView() {
		// Fix view scaling if stepping outside limits
		if (zoomFactor < 1f) {
			zoomFactor = 1f;
		} else if (zoomFactor > 4f) {
			zoomFactor = 4f;
		}
		// fix moved view if stepping outside limits
		if (centerOffsetX < -zoomFactor * viewWidth / 2f) {
			centerOffsetX = -zoomFactor * viewWidth / 2f;
		} else if (centerOffsetX > zoomFactor * viewWidth / 2f) {
			centerOffsetX = zoomFactor * viewWidth / 2f;
		}
		float limit;
		// The bounds are (plotHeight/2)(1/zoom - 1) and its negative, because centerY minus
		// topMargin is half the plot. For example, plotHeight 1000 at zoom 2 allows -250..250, and
		// zoom 1 allows only 0.
		if (centerOffsetY <= (centerY - topMargin) * (1f / zoomFactor - 1f)) {
			limit = 0;
		} else if (centerOffsetY >= (centerY - topMargin - plotHeight)
				* (1f / zoomFactor - 1f)) {
			limit = plotHeight;
		} else {
			return;
		}
		// Snaps to whichever bound was crossed; an offset inside the range has already returned
		// unchanged.
		centerOffsetY = (centerY - topMargin - limit) * (1f / zoomFactor - 1f);
	}

	/**
	 * Draw line through time of planet positions
	 * 
	 * @param canvas
	 */
	private void drawCenterLine(Canvas canvas) {
		// Drawn across the full width at the row of centerTime.
		canvas.drawLine(0, timeToScreenY(centerTime), viewWidth,
				timeToScreenY(centerTime), currentLinePaint);
	}

	/**
	 * Draw the moon name labels
	 * 
	 * @param canvas
	 */
	private void drawLabels(Canvas canvas) {
		if (moons.isEmpty()) {
			return;
		}
		final MoonPosition2 moonPosition = moons
				.get(currentIndex);
		// Draw order index 0 is the planet body and gets no label. Index k names moon k-1 at the
		// top of the view, above its position in row currentIndex, using the color from
		// style.getItemWidth and the string resource from style.getItemHeight.
		for (int index : moonPosition.getDrawOrder()) {
			if (index > 0) {
				nameLabelPaint.setColor(style.getItemWidth(index - 1));
				float adjust = moonToScreenX(moonPosition.positions.get(index - 1).offset);
				canvas.drawText(context.getString(style
						.getItemHeight(index - 1)), adjust,
						labelSize, nameLabelPaint);
			}
		}
	}

	/**
	 * Draw a moon tick mark, size relative to 1 at center
	 * 
	 * @param canvas
	 * @param j
	 * @param moonPosition
	 * @param top
	 * @param bottom
	 */
	private void drawMoonLine(Canvas canvas, int j,
			MoonPosition2 moonPosition, float top, float bottom) {
		// Half-width is the style magnitude over pixelsPerUnit, clamped to 2..5. Streaks are
		// therefore 4 to 10 pixels wide and do not grow with zoom.
		float size = style.getMagnitude(j) / pixelsPerUnit;
		if (size > 5) {
			size = 5.0f;
		} else if (size < 2) {
			size = 2.0f;
		}
		labelPaint.setStrokeWidth(2 * size);
		// Shadowed eclipsed moons
		if (moonPosition.eclipsed.get(j)) {
			labelPaint.setColor(Color.DKGRAY);
		} else {
			labelPaint.setColor(style.getItemWidth(j));
		}
		float adjust = moonToScreenX(moonPosition.positions.get(j).offset);
		canvas.drawLine(adjust, top, adjust, bottom, labelPaint);
	}

	/**
	 * Body of Planet with shadow bar
	 * 
	 * @param canvas
	 * @param moonPosition
	 * @param top
	 * @param bottom
	 */
	private void drawMoonBody(Canvas canvas, MoonPosition2 moonPosition,
			float top, float bottom) {
		// The half-width equals the on-screen size of one offset unit, so the stroke spans offsets
		// -1 to 1 around moonToScreenX(0) and widens with zoom.
		float size = zoomFactor
				* style.getOffset() / pixelsPerUnit;
		centerLinePaint.setStrokeWidth(2 * size);

		float center = moonToScreenX(0);
		canvas.drawLine(center, top, center, bottom, centerLinePaint);

		// Saturn's rings if any
		if (showSaturn) {
			// Each ring band covers offsets 1.236 to 2.2695 on its side. It is drawn as one stroke
			// centered in the band, with the band's pixel width.
			float left1 = moonToScreenX(-2.2695f);
			float left0 = moonToScreenX(-1.236f);
			float right0 = moonToScreenX(1.236f);
			float right1 = moonToScreenX(2.2695f);
			saturnRingPaint.setStrokeWidth(right1 - right0);
			canvas.drawLine((left0 + left1) / 2, top, (left0 + left1) / 2, bottom,
					saturnRingPaint);
			canvas.drawLine((right0 + right1) / 2, top, (right0 + right1) / 2, bottom,
					saturnRingPaint);
		}
		// The spot goes on after the body and rings; the shadows below are drawn last, so they sit
		// on top.
		drawRedSpot(canvas, moonPosition, top, bottom);

		for (int j = 0; j < style.getItemCount(); j++) {
			size = style.getMagnitude(j) / pixelsPerUnit;
			if (size > 5) {
				size = 5.0f;
			} else if (size < 2) {
				size = 2.0f;
			}
			moonPaint.setStrokeWidth(2 * size);
			// Shadows reuse each moon's clamped width and are drawn in black only where
			// shadowVisible is set for that moon in this row.
			if (moonPosition.shadowVisible.get(j)) {
				float adjust = moonToScreenX(moonPosition.shadows.get(j).offset);
				canvas.drawLine(adjust, top, adjust, bottom, moonPaint);
			}
		}
	}

	/**
	 * Optionally draw the red spot
	 * 
	 * @param canvas
	 * @param moonSpherePos
	 * @param top
	 * @param bottom
	 */
	private void drawRedSpot(Canvas canvas, MoonPosition2 moonSpherePos,
			float top, float bottom) {
		if (false == showRedSpot) {
			return;
		}
		redSpotPaint.setStrokeWidth(4);
		float angle = moonSpherePos.getRedSpotAngle();
		// Only angles within ±π/2 are drawn, at x offset -sin(angle). For example, π/6 gives -0.5,
		// halfway from the body center to one edge.
		if (Math.abs(angle) < Math.PI / 2) {
			float adjust = moonToScreenX((float) (-1 * Math.sin(angle)));
			canvas.drawLine(adjust, top, adjust, bottom, redSpotPaint);
		}
	}

	/**
	 * Draw the time grid with day and date labels, time runs down
	 * 
	 * @param canvas
	 */
	private void drawTimeGrid(Canvas canvas) {
		// draw individual time lines first
		DatePosition timeline = baseTime.copy();
		// Lines for four consecutive days starting at baseTime, beginning to the right of the hour
		// label column.
		for (float j = 0; j < 4; j++) {
			float y = timeToScreenY(timeline);
			canvas.drawLine(dayTextSize * 2, y, viewWidth, y, dateTextPaint);
			timeline.addToField(DurationFieldType.days(), 1);
		}

		// Add day labels
		timeline = baseTime.copy();
		float step;
		
		// The hour step shrinks as zoom grows: zoom 1 gives 24/4 = 6, zoom 2 gives 24/5.83 → 4,
		// and zoom 4 gives 24/11 → 2. A result of 5 becomes 4 so the step divides the day evenly.
		step = (int) (24.0/(Math.pow(zoomFactor, 1.5)+3));
		if (step == 5) {
			step = 4;
		} else if (step <1) {
			step = 1;
		}
		// 72 hours divided by the step covers the three plotted days; for example, a 6 hour step
		// gives 12 labels.
		for (float j = 0; j < (int)(72.0f/step); j++) {
			int day = timeline.getField(DateTimeFieldType.hourOfDay());
			float y = timeToScreenY(timeline);
			// The hour-of-day value is formatted as HTML by Formatter and flattened to plain text,
			// with its baseline half a text height below its line.
			canvas.drawText(Html.fromHtml(
					Formatter.formatEventHtml(day,
							timeline.is24Hour())).toString(), 0, y
					+ dayTextSize/2, dayLabelPaint);
			canvas.drawLine(dayTextSize * 2, y, viewWidth, y, dayLabelPaint);
			timeline.addToField(DurationFieldType.hours(), (int) step);
		}

		timeline = baseTime.copy();
		// The day-of-month number for each of three days, placed one date text height below that
		// day's line.
		for (float j = 0; j < 3; j++) {
			float y = timeToScreenY(timeline);
			canvas.drawText(String.valueOf(timeline.getField(DateTimeFieldType.dayOfMonth())),
					dayTextSize * 2, y
					+ dateTextSize, dateTextPaint);
			timeline.addToField(DurationFieldType.days(), 1);
		}
	}

	/*
	 * Draw the moon lines
	 */
	private void drawMoons(Canvas canvas) {
		if (moons == null || moons.size() == 0) {
			return;
		}

		// Each row i becomes a segment from row i down to row i+1, so the last row serves only as
		// a bottom edge.
		for (int i = 0; i < moons.size() - 1; i++) {
			float topY = positionToScreenY(i);
			float bottomY = positionToScreenY(i + 1);

			// Draw Moon lines
			if (topY > topMargin && topY < topMargin + plotHeight) {
				for (int index : moons.get(i)
						.getDrawOrder()) {
					// Index 0 draws the planet body; any other index k draws moon k-1.
					if (index == 0) {
						drawMoonBody(canvas, moons.get(i), topY,
								bottomY);
						continue;
					}
					drawMoonLine(canvas, index - 1, moons.get(i),
							topY, bottomY);
				}
			}

			// Remember the last row above the plot for the labels
			if (topY < topMargin) {
				currentIndex = i;
			}
		}
	}

	/**
	 * Cover up rows where the moons are not visible with a dark bar
	 * 
	 * @param canvas
	 */
	private void drawVisibilityBars(Canvas canvas) {
		if (false == showVisibility) {
			return;
		}
		float top = 0;

		// A stroke as wide as the view, drawn vertically at the center, darkens a hidden row
		// across the full width.
		darkPaint.setStrokeWidth(viewWidth);
		for (MoonPosition2 moonPosition : moons) {
			// Draw at the view center across the full width
			float center = viewWidth / 2;
			// top counts rows, so each bar spans row n to row n+1 under the same mapping drawMoons
			// uses.
			float y = positionToScreenY(top);
			top += 1;
			float y2 = positionToScreenY(top);
			if (!moonPosition.isVisible()) {
				canvas.drawLine(center, y, center, y2, darkPaint);
			}
		}
	}

	/**
	 * Inverse of timeToScreenY: converts screen Y to a row, then adds row times secondsPerPixel
	 * seconds to baseTime, truncated. For example, row 90 at 240 s per pixel is 6 hours after
	 * baseTime.
	 */
	private DatePosition timeAt(float yValue) {
		float index = screenYToOffset(yValue);

		DatePosition retval = baseTime.copy();
		retval.addToField(DurationFieldType.seconds(), (int) (index
				* secondsPerPixel));

		return retval;
	}

	/**
	 * Convert screen xValue to an offset value
	 * 
	 * @param xValue
	 * @return
	 */
	private float screenXToOffset(float xValue) {
		// The result is in the same unzoomed pixel units as centerOffsetX, so the tap handler
		// stores it directly as the new X offset.
		return centerOffsetX + (xValue - centerX) / zoomFactor;
	}

	/**
	 * Convert screen Y value to an offset index
	 * 
	 * @param yValue
	 * @return
	 */
	private float screenYToOffset(float yValue) {
		// Solves the positionToScreenY formula for the row index.
		return centerOffsetY + centerY - topMargin - (centerY - yValue)
				/ zoomFactor;
	}

	/**
	 * Convert moon value to pixel value
	 * 
	 * @param offset
	 * @return
	 */
	private float moonToScreenX(float offset) {

		// The offset is scaled by style.getOffset over pixelsPerUnit and mirrored by
		// orientationSign, then shifted by the pan and magnified about centerX. With no pan at
		// zoom 1, offset 0 lands on centerX.
		float firstTerm = orientationSign * style.getOffset()
				* offset / pixelsPerUnit;
		float secondTerm = centerOffsetX - firstTerm;
		float randomTerm = centerX - zoomFactor * secondTerm;
		return randomTerm;
	}

	/**
	 * Convert Y array index to pixel value
	 * 
	 * @param offset
	 * @return
	 */
	private float positionToScreenY(float offset) {
		// With no pan at zoom 1, row 0 maps to topMargin and row plotHeight to the plot bottom;
		// zoom scales distances about centerY.
		return centerY
				- zoomFactor
				* ((centerOffsetY - offset) + centerY - topMargin);
	}

	/**
	 * Convert time to screen Y value
	 * 
	 * @param timeline
	 * @return
	 */
	private float timeToScreenY(DatePosition timeline) {
		// Whole seconds since baseTime are divided by secondsPerPixel in integer math, so every
		// time within one row maps to that row's top edge.
		int retval = (int) ((timeline.getMillis() - baseTime.getMillis()) / 1000);
		retval /= secondsPerPixel;
		float adjust = positionToScreenY(retval);
		return adjust;
	}

	/**
	 * Convert time to Index
	 * 
	 * @param timeline
	 * @return
	 */
	private int timeToIndex(DatePosition timeline) {
		// Same row arithmetic as timeToScreenY, without the screen mapping; for example, 21600 s
		// at 240 s per pixel is row 90.
		int retval = (int) ((timeline.getMillis() - baseTime.getMillis()) / 1000);
		retval /= secondsPerPixel;
		return retval;
	}

	private void midpointOf(PointF pointF, MotionEvent motionEvent) {
		// With fewer than two pointers, the point is left as it was.
		if (motionEvent.getPointerCount() < 2) {
			return;
		}
		pointF.set(
				(motionEvent.getX(0) + motionEvent.getX(1)) / 2,
				(motionEvent.getY(0) + motionEvent.getY(1)) / 2);
	}

	/**
	 * initialize painting objects
	 */
	private void initPaints() {
		// Text sizes come from labelSize, dateTextSize and dayTextSize, so setup sets those before
		// calling this.
		nameLabelPaint = new Paint();
		nameLabelPaint.setStyle(Paint.Style.FILL);
		nameLabelPaint.setAntiAlias(false);
		nameLabelPaint.setColor(Color.LTGRAY);
		nameLabelPaint.setTextSize(labelSize);
		nameLabelPaint.setTextAlign(Paint.Align.CENTER);

		labelPaint = new Paint();
		labelPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setAntiAlias(false);
		labelPaint.setColor(Color.LTGRAY);
		labelPaint.setTextSize(labelSize);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		centerLinePaint = new Paint();
		centerLinePaint.setStyle(Paint.Style.STROKE);
		centerLinePaint.setAntiAlias(false);
		centerLinePaint.setColor(saturnColor1);
		centerLinePaint.setTextSize(labelSize);
		centerLinePaint.setTextAlign(Paint.Align.CENTER);

		saturnRingPaint = new Paint();
		saturnRingPaint.setStyle(Paint.Style.STROKE);
		saturnRingPaint.setAntiAlias(false);
		saturnRingPaint.setColor(Color.argb(70, 180, 140, 40));
		saturnRingPaint.setTextSize(labelSize);
		saturnRingPaint.setTextAlign(Paint.Align.CENTER);

		// general red spot to cover over the top
		redSpotPaint = new Paint();
		redSpotPaint.setStyle(Paint.Style.STROKE);
		redSpotPaint.setAntiAlias(false);
		redSpotPaint.setColor(Color.argb(100, 150, 0, 0));
		// SRC_ATOP paints the spot only over pixels already drawn, so it tints the body rather
		// than the background.
		redSpotPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_ATOP));

		moonPaint = new Paint();
		moonPaint.setStyle(Paint.Style.STROKE);
		moonPaint.setAntiAlias(false);
		moonPaint.setColor(Color.BLACK);
		moonPaint.setTextSize(labelSize);
		moonPaint.setTextAlign(Paint.Align.CENTER);

		darkPaint = new Paint();
		darkPaint.setStyle(Paint.Style.FILL);
		darkPaint.setColor(Color.argb(170, 0, 0, 0));

		dateTextPaint = new Paint();
		dateTextPaint.setStyle(Paint.Style.FILL);
		dateTextPaint.setAntiAlias(true);
		dateTextPaint.setColor(Color.argb(100, 255, 255, 255));
		dateTextPaint.setTextSize(dateTextSize);
		dateTextPaint.setTextAlign(Paint.Align.LEFT);
		
		dayLabelPaint = new Paint();
		dayLabelPaint.setStyle(Paint.Style.FILL);
		dayLabelPaint.setAntiAlias(true);
		dayLabelPaint.setColor(Color.argb(50, 255, 255, 255));
		dayLabelPaint.setTextSize(dayTextSize);
		dayLabelPaint.setTextAlign(Paint.Align.LEFT);

		currentLinePaint = new Paint();
		currentLinePaint.setStyle(Paint.Style.FILL);
		currentLinePaint.setAntiAlias(true);
		currentLinePaint.setColor(Color.argb(150, 255, 0, 0));
		currentLinePaint.setTextAlign(Paint.Align.LEFT);
	}

	private float pinchDistance(MotionEvent motionEvent) {
		if (motionEvent.getPointerCount() < 2) {
			// Returns 0 with fewer than two pointers; the pinch code ignores any distance of 4
			// pixels or less.
			return 0;
		}
		float dx = motionEvent.getX(0) - motionEvent.getX(1);
		float dy = motionEvent.getY(0) - motionEvent.getY(1);
		float retval = (float) Math.sqrt(dx * dx + dy * dy);
		return retval;
	}

	/**
	 * Draw the plot
	 * 
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Stop if anything uninitialized
		if (null == moons) {
			return;
		}

		// Draw time lines and labels
		drawTimeGrid(canvas);

		// Draw moon lines and Body
		drawMoons(canvas);
		// Order matters. The bars dim the moon streaks under them, labels and the center line go
		// on top undimmed, and drawMoons sets currentIndex before drawLabels reads it.
		drawVisibilityBars(canvas);
		drawLabels(canvas);
		drawCenterLine(canvas);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		Parcelable superState = bundle.getParcelable("default");
		super.onRestoreInstanceState(superState);
		centerOffsetX = bundle.getFloat("xCenterOffset");
		centerOffsetY = bundle.getFloat("yCenterOffset");
		zoomFactor = bundle.getFloat("zoomFactor");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();

		// Wraps the parent state with the pan offsets and zoom, under the keys that
		// onRestoreInstanceState reads back.
		Bundle retval = new Bundle();
		retval.putParcelable("default", parcelable);
		retval.putFloat("xCenterOffset", centerOffsetX);
		retval.putFloat("yCenterOffset", centerOffsetY);
		retval.putFloat("zoomFactor", zoomFactor);
		return retval;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		viewWidth = w;
		// centerY is the middle of the plot area, half of plotHeight below topMargin.
		plotHeight = h - topMargin;
		centerX = w / 2f;
		centerY = topMargin + (h - topMargin) / 2f;
		// pixelScale and topMargin come from setup, so setup has to run before the first size
		// change for pixelsPerUnit and the plot area to be right.
		pixelsPerUnit = pixelScale / viewWidth;

		// three days (259200 s) span the plot height
		secondsPerPixel = (int) (259200f / plotHeight);

		// Integer seconds per row: a 1080 pixel plot gives 259200/1080 = 240. The listener then
		// receives the new plotHeight and this value.
		if (sizeListener != null) {
			sizeListener.onSizeChanged(plotHeight, secondsPerPixel);
		}
	}

	/**
	 * Handle touch events: tap to toggle zoom, 2 fingers to zoom, drag to pan.
	 * 
	 * @param motionEvent
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		motionEvent.getPointerCount();
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each touch starts in SINGLE mode and is handed to the tracker, whose state decides
			// later whether this is a tap, a double tap or a drag.
			gestureHelper.onTouch(motionEvent.getX(), motionEvent.getY());
			touchX = motionEvent.getX();
			touchY = motionEvent.getY();
			touchMode = SINGLE;
			lastLeftX = touchX;
			lastLeftY = touchY;
			clampView();
			break;
		case MotionEvent.ACTION_UP:
			if (touchMode == OFF) {
				break;
			}
			// A release that is not a double tap and whose movement stayed under the tracker
			// threshold counts as a tap.
			if (!gestureHelper.isDoubleTap() && gestureHelper
					.isBelowThreshold()) {
				// Tap toggles the zoom around the touched point
				float loc = screenXToOffset(touchX);
				centerOffsetX = loc;
				loc = screenYToOffset(touchY);
				// Subtracting half the plot height centers the tapped row, as in centerOnTime. A
				// zoom of 2 or less then jumps to 4, and anything larger drops back to 1.
				centerOffsetY = loc - centerY + topMargin;
				if (zoomFactor <= 2f) {
					zoomFactor = 4;
				} else {
					zoomFactor = 1;
				}

				touchMode = OFF;
				gestureHelper.cancel();

				lastLeftX = touchX;
				lastLeftY = touchY;
				touchMode = OFF;
				clampView();
				invalidate();
				return true;
			}
			// otherwise handled like a move
		case MotionEvent.ACTION_MOVE:
			// Nothing moves or zooms until the tracker reports idle.
			if (!gestureHelper.isIdle()) {
				return true;
			}
			if (touchMode == MULTI) {
				float currentDist = pinchDistance(motionEvent);
				if (currentDist > 4) {
					// Zoom scales by the ratio of new to previous finger spacing; for example, 200
					// to 300 pixels multiplies it by 1.5, and clampView then caps it at 4.
					zoomFactor = zoomFactor * (currentDist
							/ lastPinchDistance);
					lastPinchDistance = currentDist;
					gestureHelper.addMovement(motionEvent.getX() - lastLeftX, motionEvent.getY()
							- lastLeftY);
					lastLeftX = touchX;
					lastLeftY = touchY;
					clampView();
					invalidate();
					return true;
				}
			}

			// drag to pan
			touchX = motionEvent.getX();
			touchY = motionEvent.getY();
			float dx = touchX - lastLeftX;
			float dy = touchY - lastLeftY;

			gestureHelper.addMovement(dx, dy);
			// Only a single finger moved past the threshold pans. Subtracting the drag divided by
			// zoom makes the content follow the finger one to one at any zoom.
			if (touchMode == SINGLE && !gestureHelper.isBelowThreshold()) {
				centerOffsetX -= dx / zoomFactor;
				centerOffsetY -= dy / zoomFactor;
			}

			lastLeftX = touchX;
			lastLeftY = touchY;
			clampView();
			invalidate();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture; the finger still down does not pan
			// until a new ACTION_DOWN.
			touchMode = OFF;
			invalidate();
			clampView();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Start pinch zoom
			lastPinchDistance = pinchDistance(motionEvent);
			touchMode = MULTI;
			// The midpoint is recorded only when the fingers start more than 10 pixels apart.
			if (lastPinchDistance > 10) {
				midpointOf(midPoint, motionEvent);
			}
			break;
		}
		return true;
	}

	public void setDrawRedSpot(boolean flag) {
		showRedSpot = flag;
	}

	/**
	 * Update plot info and convert to manageable form
	 * 
	 * @param moonsConfig
	 */
	public void setMoonsSpiralData(MoonsSpiralData moonsConfig) {
		if (null == moonsConfig) {
			return;
		}
		moons = moonsConfig.getMoonPositions();
		// Reset because drawMoons recomputes it for the new rows on the next draw.
		currentIndex = 0;
		centerTime = moonsConfig.getTime()
				.copy();
		baseTime = centerTime.copy();
		// baseTime, after setTimeFields(0, 0, 0, 0), is row 0 for both the moon rows and the time
		// grid; the view is then centered on centerTime.
		baseTime.setTimeFields(0, 0, 0, 0);
		centerOnTime(centerTime);
		invalidate();
	}

	public void setOnSizeChangedListener(
			OnSizeChangedListener sizeChangedListener) {
		this.sizeListener = sizeChangedListener;
	}

	public void setOrientationEastWest(boolean flag) {
		// A sign of +1 or -1 mirrors every x offset about the planet in moonToScreenX.
		if (flag) {
			orientationSign = 1;
		} else {
			orientationSign = -1;
		}
		invalidate();
	}

	public void setSaturn(boolean flag) {
		// Read by drawMoonBody, so the change shows on the next redraw.
		showSaturn = flag;
	}

	public void setShowLabels(boolean flag) {
	}

	public void setShowVisibility(boolean flag) {
		showVisibility = flag;
		invalidate();
	}

	/** Set up style, sizes, paints and touch handling
	 * @param model
	 * @param moonStyle
	 * @param scale
	 * @param flag
	 * @param secondsPerDegree 
	 */
	public void setup(DatePositionModel model,RenderBatch moonStyle, float scale,
			boolean flag, int secondsPerDegree) {
		// scale becomes pixelScale, from which onSizeChanged derives pixelsPerUnit.
		style = moonStyle;
		pixelScale = scale;

		labelSize = context.getResources().getDimension(
				R.dimen.PlanetMoonLabel);
		dateTextSize = context.getResources().getDimension(
				R.dimen.PlanetMoonLabel)*2;
		dayTextSize = context.getResources().getDimension(
				R.dimen.PlanetMoonLabel);
		// The top margin leaves two label heights for the moon names that drawLabels places at y =
		// labelSize.
		topMargin = (int) (2 * labelSize);

		initPaints();

		// The tracker's timing and thresholds come from the constants above; only its timeout
		// callback is acted on here.
		gestureHelper = new TouchTracker(DOUBLE_TAP_PERIOD, SINGLE_TAP_PERIOD, thr);
		gestureHelper.setTimeout(TIMEOUTE);
		gestureHelper.setThreshold(tapThreshold);
		gestureHelper.setEnabled(true);
		gestureHelper.setListener(new TouchTracker.TouchListener() {
			@Override
			public void onTimeout() {
				// A touch that times out without a double tap or movement past the threshold opens
				// the date dialog for the time at the last touched Y. It also cancels the tracker
				// and sets touch mode to OFF, so the coming release is ignored.
				if (!gestureHelper.isDoubleTap() && gestureHelper.isBelowThreshold()) {
					Log.d("TimeTappedDialog", "TimeTappedDialog");
					gestureHelper.cancel();
					touchMode = OFF;
					TimeDateDialog.show(context, timeAt(gestureHelper.getLastY()),model, null);
				}
			}
		});

	}

	// notified when the size changes
	private OnSizeChangedListener sizeListener;

	/**
	 * Reset zoom factor and center for new viewing
	 */
	public void resetView()
	{
		// Zero offsets at zoom 1 already satisfy clampView, so no clamp is needed before
		// redrawing.
		centerOffsetX = 0;
		centerOffsetY = 0;
		zoomFactor = 1;
		invalidate();
	}
}
