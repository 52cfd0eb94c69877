/*
 * Draws a one-year bar that starts at the first day of the selected date's month. It shades the
 * bar with a gradient and overlays two curves, month marks, a marker for the selected day and
 * scale labels. Data comes from a SkyChartCalculator, which must be set with setCalculator before
 * setDatePosition runs it on a background AsyncTask, or ready-made through setData. calculatorDate
 * holds the selected date and calculatorResultDate its month start, which xOfDate and dateAt use
 * as the bar origin to convert between day of year and x. Releasing a tap inside the bar opens a
 * TimeDateDialog for the date under the finger.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class YearVisibilityBar extends LinearLayout
{
	/**
	 * Runs the calculator off the UI thread for calculatorDate and publishes a copy of the result
	 * to yearData.
	 */
	private class CalculateTask extends AsyncTask<Void, Void, DrawItem>
	{

		@Override
		protected DrawItem doInBackground(Void... arg0)
		{
			calculator.update(calculatorDate);
			return calculator.getResult();
		}

		@Override
		protected void onCancelled()
		{
			// Clearing calculatorDate makes drawAll skip drawing until a new date is set.
			calculatorDate = null;
			calculator.cancel();
		}

		@Override
		protected void onPostExecute(DrawItem item)
		{
			// A cancelled task must not overwrite data for a newer date. A null result keeps the
			// previous yearData but still hides the progress bar.
			if (!isCancelled())
			{
				if (item != null)
					yearData = item.copy();
				progressVisibility = View.GONE;
				invalidate();
			}

		}
	}

	private final Context context;
	/**
	 * The selected date, from which the edge marker and dateAt start.
	 */
	private DatePosition calculatorDate;
	/**
	 * The selected date moved to day 1 of its month at midnight. Its day of year is the bar's left
	 * edge.
	 */
	private DatePosition calculatorResultDate;

	private SkyChartCalculator calculator;

	private final float textSize;
	/**
	 * Indexed by month of year minus one.
	 */
	private final String[] monthLetters = new String[]
		{ "J", "F", "M", "A", "M", "J", "J", "A", "S", "O", "N", "D" };

	private float barTop;
	private float barLeft;
	private float barWidth;
	private float barHeight;
	private float barRight;
	private float barBottom;

	private CalculateTask calculateTask = null;

	private Paint barPaint;
	private Paint monthTextPaint;
	private Paint monthLightTextPaint;
	private Paint whiteLinePaint;
	private Paint highlightLinePaint;
	private Paint rightLabelPaint;
	private Paint leftLabelPaint;
	private Paint accentTextPaint;

	/**
	 * The results to draw. This is null until a task finishes or setData is called, and nothing is
	 * drawn while it is null.
	 */
	private DrawItem yearData = null;

	/**
	 * Applied to the progress bar only when drawAll runs with data.
	 */
	private int progressVisibility = View.VISIBLE;
	private final ProgressBar progressBar;
	private DatePositionModel modelController;

	/**
	 * The date of the last calculation started, compared in setDatePosition to avoid recomputing.
	 */
	private DatePosition drawnDate;

	private boolean firstLoad;

	public YearVisibilityBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		progressBar = new ProgressBar(context);

		// ViewGroups skip onDraw by default, and this enables it.
		setWillNotDraw(false);
		textSize = getResources().getDimension(R.dimen.YearVisibilityBarText);
		initPaints();
		firstLoad = true;

		// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height for the spinner shown until
		// data arrives.
		addView(progressBar, -2, -1);

		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Used from code. The XML constructor leaves modelController null until setModelController is
	 * called.
	 */
	public YearVisibilityBar(Context context,
			DatePositionModel datePositionModel)
	{
		super(context);
		this.context = context;
		modelController = datePositionModel;

		progressBar = new ProgressBar(context);

		setWillNotDraw(false);
		textSize = getResources().getDimension(R.dimen.YearVisibilityBarText);
		initPaints();
		firstLoad = true;

		addView(progressBar, -2, -1);

		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void drawBarBackground(Canvas canvas)
	{
		RectF barRect = new RectF(barLeft, barTop, barRight, barBottom);
		RectF edgeRect = new RectF(barLeft, barTop + barHeight * .25f, barRight,
				barTop + barHeight * .75f);
		// The gradient runs horizontally along the bar's vertical middle, so the colour changes
		// with the day. CLAMP repeats the end colours past the given positions.
		barPaint.setShader(new LinearGradient(edgeRect.left, edgeRect.top
				+ edgeRect.height() / 2, edgeRect.right, edgeRect.top
				+ edgeRect.height() / 2, yearData.gradientColors,
				yearData.gradientPositions, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(barRect, 5.0f, 5.0f, barPaint);
	}

	private void drawEdgeMarkers(Canvas canvas)
	{
		// A day before the month start wraps to the right part of the bar through xOfDate.
		float todayX = xOfDate(calculatorDate.getField(DateTimeFieldType.dayOfYear()));

		new TriangleMarker(todayX, barTop, textSize * .7f, 180.0f, accentTextPaint)
			.draw(canvas);
		new TriangleMarker(todayX, barTop + barHeight, textSize * .7f, 0.0f, accentTextPaint)
			.draw(canvas);

		canvas.drawLine(todayX, barTop, todayX, barTop + barHeight,
				accentTextPaint);
	}

	private void drawMinCurve(Canvas canvas)
	{
		if (yearData.minCurve != null && yearData.minCurveTop != yearData.minCurveBottom)
		{
			// Maps minCurveTop to barTop and minCurveBottom to the bar bottom. With top 36000,
			// bottom 0 and barHeight 90, a value of 18000 lands 45 below barTop. The equality
			// check avoids dividing by zero.
			float height = barHeight / (yearData.minCurveTop - yearData.minCurveBottom);

			// curvePositions are fractions of barWidth, and n points give n - 1 segments.
			for (int i = 0; i < yearData.curvePositions.length - 1; i++)
			{
				canvas.drawLine(barLeft + yearData.curvePositions[i] * barWidth,
						barTop + height * (yearData.minCurveTop - yearData.minCurve[i]),
						barLeft + yearData.curvePositions[i + 1] * barWidth,
						barTop + height * (yearData.minCurveTop - yearData.minCurve[i + 1]),
						highlightLinePaint);
			}
		}
	}

	private void drawMinLabels(Canvas canvas)
	{
		if (yearData.minCurve != null && yearData.minCurveTop != yearData.minCurveBottom)
		{
			float textHeight = rightLabelPaint.getTextSize();
			// The values are divided by 3600, so the min curve is labelled in hours. The labels
			// sit right of the bar in left-aligned text.
			String minVisibility = Formatter.formatHours(
					(yearData.minCurveTop / 3600.0), 1);
			String maxVisibility = Formatter.formatHours((yearData.minCurveBottom / 3600.0),
					1);
			canvas.drawText(minVisibility, barRight + 1.0f, barTop + textHeight,
					leftLabelPaint);
			canvas.drawText(maxVisibility, barRight + 1.0f, barTop + barHeight,
					leftLabelPaint);
		}
	}

	private void drawMaxCurve(Canvas canvas)
	{
		if (yearData.maxCurve != null && yearData.maxCurveBottom != yearData.maxCurveTop)
		{
			// Here maxCurveTop maps to barTop and maxCurveBottom to the bottom, with the value
			// offset taken the other way round from drawMinCurve.
			float height = barHeight / (yearData.maxCurveBottom - yearData.maxCurveTop);

			for (int i = 0; i < yearData.curvePositions.length - 1; i++)
			{
				canvas.drawLine(barLeft + yearData.curvePositions[i] * barWidth, barTop
						+ height * (yearData.maxCurve[i] - yearData.maxCurveTop), barLeft
						+ yearData.curvePositions[i + 1] * barWidth, barTop
						+ height * (yearData.maxCurve[i + 1] - yearData.maxCurveTop),
						whiteLinePaint);
			}
		}
	}

	private void drawMaxLabels(Canvas canvas)
	{
		if (yearData.maxCurve != null && yearData.maxCurveBottom != yearData.maxCurveTop)
		{
			float textHeight = rightLabelPaint.getTextSize();
			String minVisibility = Formatter.formatDecimal(yearData.maxCurveTop, 1);
			String maxVisibility = Formatter.formatDecimal(yearData.maxCurveBottom, 1);
			// The right-aligned text ends one pixel left of the bar, inside the margin.
			canvas.drawText(minVisibility, barLeft - 1.0f, barTop + textHeight,
					rightLabelPaint);
			canvas.drawText(maxVisibility, barLeft - 1.0f, barTop + barHeight,
					rightLabelPaint);
		}
	}

	private void drawMonthMarks(Canvas canvas)
	{
		float textHeight = monthLightTextPaint.getTextSize();
		// Draw month boundaries
		DatePosition currentDate = calculatorResultDate.copy();
		// Boundary 0 is skipped. The others get a dark line when their value is positive and a
		// light one otherwise.
		for (int i = 1; i < 12; i++)
		{
			monthLightTextPaint
					.setColor(yearData.monthBoundaryValues[i] > 0 ? Color
							.argb(200, 0, 0, 0) : Color.argb(200, 220, 220,
							220));
			canvas.drawLine(xOfDate(yearData.monthBoundaryDays[i]), barTop,
					xOfDate(yearData.monthBoundaryDays[i]), barBottom, monthLightTextPaint);
		}

		// Draw month letters
		for (int i = 0; i < 12; i++)
		{
			monthTextPaint
					.setColor(yearData.monthValues[i] > 0 ? Color
							.argb(200, 0, 0, 0) : Color.argb(200, 220, 220,
							220));
			// The letters follow the bar's start month, so a March start gives M A M J J A S O N D
			// J F. The baseline sits a third of the text size below the middle.
			canvas.drawText(
					monthLetters[currentDate.getField(DateTimeFieldType.monthOfYear()) - 1],
					xOfDate(yearData.monthCenterDays[i]), barTop + barHeight / 2.0f
							+ textHeight / 3.0f, monthTextPaint);
			currentDate.addToField(DurationFieldType.months(), 1);
		}
	}

	private void drawAll(Canvas canvas)
	{
		// An exception in any step skips the remaining steps for this frame.
		if (yearData != null && calculatorDate != null)
		{
			try
			{
				drawBarBackground(canvas);
				drawMaxCurve(canvas);
				drawMinCurve(canvas);
				drawMonthMarks(canvas);
				drawEdgeMarkers(canvas);
				drawMaxLabels(canvas);
				drawMinLabels(canvas);
			} catch (Exception e)
			{
			}

			progressBar.setVisibility(progressVisibility);
		}
	}

	private DatePosition dateAt(double positionInBar)
	{
		DatePosition date = calculatorDate.copy();
		// This is the inverse of xOfDate. With barLeft 100, barWidth 800 and x 500, the offset is
		// 182 days. From a March 1 start (day 60 in a non-leap year), that gives day 242.
		int daysInter = (int) ((positionInBar - barLeft) * 365 / barWidth)
				+ calculatorResultDate.getField(DateTimeFieldType.dayOfYear());
		// Past day 365 the date wraps into the next year.
		if (daysInter > 365)
		{
			daysInter -= 365;
			date.addToField(DurationFieldType.years(), 1);
		}
		try
		{
			date.setFieldSafely(DateTimeFieldType.dayOfYear(), daysInter);
		} catch (Exception error)
		{
			// If setting the day fails, the time moves on one hour and the same day is set again,
			// outside any catch.
			date.addToField(DurationFieldType.hours(), 1);
			date.setFieldSafely(DateTimeFieldType.dayOfYear(), daysInter);
		}
		return date;
	}

	private float xOfDate(double date)
	{
		// Days earlier than the start fall in the following year. With start day 60, day 30
		// becomes 395 and sits 335/365 of the way along the bar.
		if (date < calculatorResultDate.getField(DateTimeFieldType.dayOfYear()))
			date += 365;
		return (float) ((barLeft + barWidth
				* (date - calculatorResultDate.getField(DateTimeFieldType.dayOfYear())) / (365)));
	}

	private void initPaints()
	{
		barPaint = new Paint();
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setStrokeWidth(1.0f);
		barPaint.setAntiAlias(true);

		monthTextPaint = new Paint();
		monthTextPaint.setColor(Color.argb(255, 220, 220, 220));
		monthTextPaint.setStyle(Paint.Style.FILL);
		monthTextPaint.setStrokeWidth(1.0f);
		monthTextPaint.setAntiAlias(true);
		monthTextPaint.setTextAlign(Paint.Align.CENTER);
		monthTextPaint.setTextSize(textSize * 1.0f);

		monthLightTextPaint = new Paint();
		monthLightTextPaint.setColor(Color.argb(255, 220, 220, 220));
		monthLightTextPaint.setStyle(Paint.Style.FILL);
		monthLightTextPaint.setStrokeWidth(1.0f);
		monthLightTextPaint.setAntiAlias(true);
		monthLightTextPaint.setTextAlign(Paint.Align.CENTER);
		monthLightTextPaint.setTextSize(textSize * 0.9f);

		whiteLinePaint = new Paint();
		whiteLinePaint.setColor(Color.argb(255, 255, 255, 255));
		whiteLinePaint.setStyle(Paint.Style.FILL);
		whiteLinePaint.setStrokeWidth(2.0f);
		whiteLinePaint.setAntiAlias(true);

		highlightLinePaint = new Paint();
		highlightLinePaint.setColor(Color.argb(255, 150, 170, 255));
		highlightLinePaint.setStyle(Paint.Style.FILL);
		highlightLinePaint.setStrokeWidth(2.0f);
		highlightLinePaint.setAntiAlias(true);

		rightLabelPaint = new Paint();
		rightLabelPaint.setColor(Color.argb(255, 255, 255, 255));
		rightLabelPaint.setStyle(Paint.Style.FILL);
		rightLabelPaint.setStrokeWidth(1.0f);
		rightLabelPaint.setAntiAlias(true);
		rightLabelPaint.setTextAlign(Paint.Align.RIGHT);
		rightLabelPaint.setTextSize(textSize * 1.0f);

		leftLabelPaint = new Paint();
		leftLabelPaint.setColor(Color.argb(255, 150, 170, 255));
		leftLabelPaint.setStyle(Paint.Style.FILL);
		leftLabelPaint.setStrokeWidth(1.0f);
		leftLabelPaint.setAntiAlias(true);
		leftLabelPaint.setTextAlign(Paint.Align.LEFT);
		leftLabelPaint.setTextSize(textSize * 1.0f);

		accentTextPaint = new Paint();
		accentTextPaint.setColor(Color.argb(255, 100, 100, 255));
		accentTextPaint.setStyle(Paint.Style.FILL);
		accentTextPaint.setStrokeWidth(1.0f);
		accentTextPaint.setAntiAlias(true);
		accentTextPaint.setTextAlign(Paint.Align.CENTER);
		accentTextPaint.setTextSize(textSize * 1.1f);
	}

	public SkyChartCalculator getCalculator()
	{
		return calculator;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawAll(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh)
	{
		// the bar is centred, the remaining space forms equal margins
		barWidth = width * 0.80f;
		barHeight = height * 0.90f;
		barLeft = width * 0.099999994f;
		barTop = height * 0.050000012f;
		barRight = barLeft + barWidth;
		barBottom = barTop + barHeight;
		super.onSizeChanged(width, height, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		// DOWN is consumed so that the UP of the same gesture arrives here.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			// Only taps released within the bar's horizontal range open the dialog, and the
			// vertical position is ignored.
			if (event.getX() > barLeft && event.getX() < barLeft + barWidth)
			{
				TimeDateDialog.show(context, dateAt(event.getX()),
						modelController, null);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			return false;
		}
		return true;
	}

	public void setDatePosition(DatePosition date)
	{
		// An equal date returns early, so repeated updates do not restart the task.
		if (date.equals(calculatorDate))
			return;

		calculatorDate = date.copy();
		if (calculateTask != null && !date.equals(calculatorDate))
			calculateTask.cancel(true);
		calculatorResultDate = date.copy();
		// Day 1 of the month at 00:00:00 is the bar origin used by xOfDate and dateAt.
		calculatorResultDate.setDateTimeFields(
				date.getField(DateTimeFieldType.year()),
				date.getField(DateTimeFieldType.monthOfYear()), 1, 0, 0, 0);

		// A new task starts when there is no data yet, on the first call, or when the date differs
		// from the last one calculated. Otherwise the view only redraws.
		if (yearData == null || firstLoad || drawnDate == null
				|| !drawnDate.equals(date))
		{
			drawnDate = date.copy();
			firstLoad = false;
			// The calculator must be set beforehand, since the task calls it.
			calculateTask = new CalculateTask();
			calculateTask.execute();
		}
		else
		{
			invalidate();
		}
	}

	/**
	 * Draws ready data without running the calculator and hides the progress bar.
	 */
	public void setData(DatePosition calculatorDate, DrawItem yearData)
	{
		progressVisibility = View.GONE;
		this.yearData = yearData.copy();
		this.calculatorDate = calculatorDate.copy();
		calculatorResultDate = calculatorDate.copy();
		calculatorResultDate.setDateTimeFields(
				calculatorDate.getField(DateTimeFieldType.year()),
				calculatorDate.getField(DateTimeFieldType.monthOfYear()), 1, 0, 0, 0);
		invalidate();
	}

	public void setCalculator(SkyChartCalculator calc)
	{
		this.calculator = calc;
	}

	public void setModelController(DatePositionModel datePositionModel)
	{
		modelController = datePositionModel;
	}
}
