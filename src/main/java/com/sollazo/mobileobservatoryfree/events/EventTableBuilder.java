/*
 * Builds a one-month table of daily ephemeris data for one object. The constructor fixes the span
 * from the first of the selected date's month to one month later. Each add…Row method walks that
 * span and stores one formatted cell per date, and buildTable lays the stored lists out in a
 * TableView. Every walk starts from a copy of startTime and advances by stepFor days while
 * loopTime.isAfter(endTime) holds, so all stored lists, headers and table rows line up index by
 * index. Rows must be added before buildTable, which sizes its headers and fill loop by rowCount
 * at that moment.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Constellation;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.TooltipString;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

import java.util.ArrayList;
import java.util.List;

public class EventTableBuilder
{
	private final Context context;
	/**
	 * Shared by every row method, which calls getCoordinates(loopTime) before reading distance,
	 * magnitude or constellation for that date; keep that order when adding rows.
	 */
	private final CelestialObject ephemeris;
	private final DatePosition selectedTime;
	private final DatePosition startTime;
	private final DatePosition endTime;
	/**
	 * Fixed at 1, so stepFor always returns 1 and every date in the span gets its own cell.
	 */
	private final int rowStep;
	/**
	 * Holds one inner list per added data row, each with one cell per date in walk order;
	 * buildTable reads it as rows.get(col).get(row - 1), so each added data row becomes a table
	 * column.
	 */
	private final ArrayList<ArrayList<SpannableString>> rows;
	/**
	 * Kept equal to rows.size() by each add method; buildTable uses it for the number of blank
	 * headers and filled columns.
	 */
	private int rowCount;
	/**
	 * Changes only through finish(); nothing in this class reads it.
	 */
	private boolean finished;

	public EventTableBuilder(final Context context,
			final DatePosition selectedTime, final CelestialObject ephemeris)
	{
		rowCount = 0;
		rows = new ArrayList<>();
		this.context = context;
		this.ephemeris = ephemeris;
		this.selectedTime = selectedTime;
		// Example: a selected time of 17 March 21:30 gives startTime 1 March 00:00:00 and endTime
		// 1 April 00:00:00. Working on a copy leaves selectedTime intact for highlighting.
		startTime = selectedTime.copy();
		startTime.setDateTimeFields(selectedTime.getField(DateTimeFieldType.year()),
				selectedTime.getField(DateTimeFieldType.monthOfYear()), 1, 0, 0, 0);
		endTime = startTime.copy();
		endTime.addToField(DurationFieldType.months(), 1);
		rowStep = 1;
		finished = false;
	}

	/**
	 * Stores a separate copy of each date, because loopTime itself keeps advancing; buildTable
	 * hands this list to setTableWithTags.
	 */
	private void collectTimes(final List<Object> cachedTimes)
	{
		final DatePosition loopTime = startTime.copy();
		while (loopTime.isAfter(endTime))
		{
			cachedTimes.add(loopTime.copy());
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
		}
	}

	/**
	 * Adds one empty header per data row already added, so this must run after the add…Row calls.
	 */
	private void addBlankHeaders(final TableColumns rowHeaders)
	{
		for (int row = 0; row < rowCount; row++)
			rowHeaders.addText("");
	}

	/**
	 * Each header shows the full weekday name in small type above the bold day and abbreviated
	 * month, in the default locale; %<tb reuses the previous format argument rather than needing a
	 * second one.
	 */
	private void addDateHeaders(final TableColumns columnHeaders)
	{
		final DatePosition loopTime = startTime.copy();
		while (loopTime.isAfter(endTime))
		{
			columnHeaders.addTooltip(new TooltipString(Html.fromHtml("<small>"
					+ String.format("%tA",
							loopTime.getDateTime().toDate()) + "</small><b><br />"
					+ String.format("%td. %<tb",
							loopTime.getDateTime().toDate()) + "</b>")));
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
		}
	}

	private void highlightSelected(final TableView table,
			final DatePosition currentTime)
	{
		final DatePosition loopTime = startTime.copy();
		// Starts at 1, the same first index that buildTable fills.
		int row = 1;
		while (loopTime.isAfter(endTime))
		{
			final View currentCol;
			// Only the day of month is compared, not month or year; this finds the right row
			// because the span lies in the selected date's month.
			if (loopTime.getField(DateTimeFieldType.dayOfMonth()) == currentTime
					.getField(DateTimeFieldType.dayOfMonth()))
				currentCol = table.rowViews[row];
			else
				currentCol = null;
			if (currentCol != null)
				currentCol.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.gradient_event));
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
			++row;
		}
	}

	/**
	 * Returns rowStep, or rowStep - 1 when the day is dayOfWeek 1 (Monday in Joda's ISO numbering)
	 * and rowStep exceeds 1. For example, rowStep 7 would give 6 on a Monday.
	 */
	private int stepFor(final DatePosition time)
	{
		int step;
		if (time.getField(DateTimeFieldType.dayOfWeek()) == 1
				&& rowStep > 1)
			step = rowStep - 1;
		else
			step = rowStep;
		return step;
	}

	private void onBeforeFill()
	{
	}

	public void addMagnitudeRow()
	{
		final DatePosition loopTime = startTime.copy();
		final ArrayList<SpannableString> row = new ArrayList<>();
		while (loopTime.isAfter(endTime))
		{
			// Computes the object for loopTime before its distance and magnitude are read.
			ephemeris.getCoordinates(loopTime);
			final double distance = ephemeris.getDistanceEarth();
			final double magnitude = ephemeris.getMagnitude();
			final SpannableStringBuilder builder = new SpannableStringBuilder();
			// The cell is the formatted distance, then a new line "m_v = " with the magnitude
			// formatted with 1 as the digits argument.
			builder.append(ephemeris.formatMeasure(context, distance));
			builder.append(Html.fromHtml("<br>m<sub><small>v</small></sub>"
					+ " = "
					+ Formatter.formatNumber(magnitude, 1)));
			row.add(SpannableString.valueOf(builder));
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
		}
		rows.add(row);
		++rowCount;
	}

	public void addDiameterRow()
	{
		final DatePosition loopTime = startTime.copy();
		final ArrayList<SpannableString> row = new ArrayList<>();
		while (loopTime.isAfter(endTime))
		{
			ephemeris.getCoordinates(loopTime);
			final double magnitude = ephemeris.getMagnitude();
			final double distance = ephemeris.getDistanceEarth();
			double angle;
			String mark;
			SpannableString string;
			// Kind 1 reads getFractionAt at the fixed argument 1.5; every other kind reads it at
			// the Earth distance.
			if (ephemeris.getEventKind() == 1)
				angle = ephemeris.getFractionAt(1.5);
			else
				angle = ephemeris.getFractionAt(distance);
			// For kinds 0 and 1 the value is divided by 60 and marked with ', so 1860 becomes 31
			// before it is formatted with two digits. Any other kind keeps the value and uses ".
			if (ephemeris.getEventKind() != 1 && ephemeris.getEventKind() != 0)
				mark = "\"";
			else
			{
				angle /= 60.0;
				mark = "'";
			}
			final String diameterString = Formatter.formatNumberWithUnit(angle, 2, mark);
			final SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(ephemeris.formatMeasure(context, distance));
			builder.append(Html.fromHtml("<br>m<sub><small>v</small></sub>"
					+ " = "
					+ Formatter.formatNumber(magnitude, 1) + "<br>" + "Ø" + " "
					+ diameterString));
			string = SpannableString.valueOf(builder);
			row.add(string);
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
		}
		rows.add(row);
		++rowCount;
	}

	public void addCoordinatesRow()
	{
		final ArrayList<SpannableString> row = new ArrayList<>();
		final DatePosition loopTime = startTime.copy();
		while (loopTime.isAfter(endTime))
		{
			final Vector3 rd = ephemeris.getCoordinates(loopTime);
			final String asc;
			final String dec;
			// Looked up from ephemeris after getCoordinates for this date; its name forms the
			// cell's third line.
			final Constellation namedConsts = DataBaseStarsHelper.Companion.getConstellation(context,
					ephemeris);

			// coordinates
			final double RA_hrs = Math.toDegrees(rd.getRightAscension()) / 15.0;
			// Right ascension above goes from radians to hours by dividing degrees by 15: π/2 rad
			// = 90° = 6 h. Declination is also converted from radians but stays in degrees.
			final double DE_deg = Math.toDegrees(rd.getDeclination());

			asc = "α = " + Formatter.formatHours(RA_hrs);
			dec = "δ = " + Formatter.formatDegrees(DE_deg);

			final SpannableString string = new SpannableString(
					Html.fromHtml(
							asc + "<br>" + dec + "<br>" + namedConsts.getName()));
			row.add(string);
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
		}
		rows.add(row);
		++rowCount;
	}

	public void addDirectionRow()
	{
		final ArrayList<SpannableString> row = new ArrayList<>();
		final DatePosition loopTime = startTime.copy();
		while (loopTime.isAfter(endTime))
		{
			// Rise, transit and set are each computed for loopTime, and their angles are formatted
			// as times using loopTime's daylight flag. They appear on three lines after ↑, → and
			// ↓.
			final PlanetEvent riseTime = ephemeris.computeRiseTime(loopTime);
			final PlanetEvent midTime = ephemeris.computeTransitTime(loopTime);
			final PlanetEvent setTime = ephemeris.computeSetTime(loopTime);
			final String rise = Formatter.formatTime(riseTime.getAngle(),
					loopTime.isDaylight());
			final String trans = Formatter.formatTime(midTime.getAngle(),
					loopTime.isDaylight());
			final String set = Formatter.formatTime(setTime.getAngle(),
					loopTime.isDaylight());
			final SpannableString string = new SpannableString(
					Html.fromHtml("↑" + "  " + rise + "<br>" + "→" + " "
							+ trans + "<br>" + "↓" + "  "
							+ set));
			row.add(string);
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
		}
		rows.add(row);
		++rowCount;
	}

	/**
	 * Clears the table and rebuilds it from the rows stored so far. If no add…Row has been called,
	 * rowHeaders stays empty and the fill loop writes no cells.
	 */
	public void buildTable(final TableView table)
	{
		table.clearTable();
		final TableColumns columnHeaders = new TableColumns(context);
		addDateHeaders(columnHeaders);
		final ArrayList<Object> cachedTimes = new ArrayList<>();
		collectTimes(cachedTimes);
		final TableColumns rowHeaders = new TableColumns(context);
		addBlankHeaders(rowHeaders);
		List<Integer> columnTags = null;

		// Only for event kind 1 is a sort-order tag collected per date by the same walk; for other
		// kinds columnTags stays null.
		final int kind = ephemeris.getEventKind();
		if (kind == 1)
		{
			columnTags = new ArrayList<>();
			final DatePosition loopTime = startTime.copy();
			while (loopTime.isAfter(endTime))
			{
				columnTags.add(ephemeris.getSortOrder(loopTime));
				final int step = stepFor(loopTime);
				loopTime.addToField(DurationFieldType.days(), step);
			}
		}
		table.setRowHeaderTopLeft(true);
		table.setCellGravity(Gravity.LEFT);
		table.setVerticalFieldPadding(3);
		table.setMaxRowHeightPixels((int) context.getResources().getDimension(
				R.dimen.ImageViewCelestialObjectEventList));
		// The dates supply columnHeaders and cachedTimes, and the blank labels supply rowHeaders.
		// The two style resources apply to headers and cells.
		table.setTableWithTags(columnHeaders, rowHeaders, cachedTimes, R.style.TextViewTableRowHeader,
				R.style.TextViewTableCell, columnTags, null);
		onBeforeFill();

		// fill rows and columns
		SpannableString tableCell;
		final DatePosition loopTime = startTime.copy();
		int row = 1;
		while (loopTime.isAfter(endTime))
		{
			for (int col = 0; col < rowCount; ++col)
			{
				// Date row r, counted from 1, takes entry r - 1 of every stored list, and list
				// index col picks the column, so column order is the order in which rows were
				// added.
				tableCell = rows.get(col).get(row - 1);
				table.cellViews[row][col].setText(tableCell);
				table.cellViews[row][col].setTextColor(Color.LTGRAY);
			}
			final int step = stepFor(loopTime);
			loopTime.addToField(DurationFieldType.days(), step);
			++row;
		}
		// Runs after the cells are filled, using the day of month of the originally selected time.
		highlightSelected(table, selectedTime);
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void finish()
	{
		finished = true;
	}

	// the report of a minor planet: the direction as its first row, then its coordinates and magnitude
	public void addHeader()
	{
		addDirectionRow();
	}

	/**
	 * Adds coordinates, then magnitude; after addHeader this gives direction, coordinates and
	 * magnitude as columns 0, 1 and 2.
	 */
	public void addRows()
	{
		addCoordinatesRow();
		addMagnitudeRow();
	}
}
