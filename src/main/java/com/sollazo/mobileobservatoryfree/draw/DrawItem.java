package com.sollazo.mobileobservatoryfree.draw;

/**
 * One year of an object's visibility as {@link SkyChartCalculator} computes it and
 * {@link YearVisibilityBar} draws it: the bar's colours along the year, two curves (the value
 * drawn in blue and the magnitude drawn in white) with their ranges, and the month marks with the
 * object's height at each.
 */
public class DrawItem {
	/** Colours of the bar along the year and their positions (0..1). */
	public int[] gradientColors;
	/**
	 * Pairs index by index with gradientColors.
	 */
	public float[] gradientPositions;

	/** Positions (0..1) of the samples of both curves. */
	public float[] curvePositions;
	/** The blue curve and its range (largest value at the top). */
	public float[] minCurve;
	public float minCurveTop;
	public float minCurveBottom;
	/** The white curve (magnitude) and its range (brightest at the top). */
	public float[] maxCurve;
	public float maxCurveTop;
	public float maxCurveBottom;

	/** Day of the year of each month's first day, and the object's greatest height then. */
	public int[] monthBoundaryDays;
	/**
	 * Pairs index by index with monthBoundaryDays.
	 */
	public float[] monthBoundaryValues;
	/** Day of the year of each month's 15th, and the object's greatest height then. */
	public int[] monthCenterDays;
	/**
	 * Pairs index by index with monthCenterDays.
	 */
	public float[] monthValues;

	public DrawItem() {
	}

	/**
	 * Deep copy: every array is cloned, so changing the copy's arrays leaves this item unchanged;
	 * null arrays stay null.
	 */
	public DrawItem copy() {
		DrawItem item = new DrawItem();
		item.gradientColors = gradientColors == null ? null : gradientColors.clone();
		item.gradientPositions = gradientPositions == null ? null : gradientPositions.clone();
		item.curvePositions = curvePositions == null ? null : curvePositions.clone();
		item.minCurve = minCurve == null ? null : minCurve.clone();
		item.minCurveTop = minCurveTop;
		item.minCurveBottom = minCurveBottom;
		item.maxCurve = maxCurve == null ? null : maxCurve.clone();
		item.maxCurveTop = maxCurveTop;
		item.maxCurveBottom = maxCurveBottom;
		item.monthBoundaryDays = monthBoundaryDays == null ? null : monthBoundaryDays.clone();
		item.monthBoundaryValues = monthBoundaryValues == null ? null : monthBoundaryValues.clone();
		item.monthCenterDays = monthCenterDays == null ? null : monthCenterDays.clone();
		item.monthValues = monthValues == null ? null : monthValues.clone();
		return item;
	}
}
