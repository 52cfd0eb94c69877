/*
 * An event-list entry built on EventItem around an EclipseContacts record. The constructor centres
 * the item on the eclipse's mid point and sets its window to the start and end points. It also
 * caches the visibility text and flag. createView stacks the description above a one-column table
 * that shows the Moon at three contact times plus the umbral and penumbral magnitudes.
 * getDescription returns the same description as a plain string. Parcel writing and reading add
 * the eclipse and its summary after the base state, in the same order.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.EclipseContacts;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class LunarEclipsePenumbralItem extends EventItem
{
	public static final Parcelable.Creator<LunarEclipsePenumbralItem> CREATOR = new Parcelable.Creator<LunarEclipsePenumbralItem>()
	{
		@Override
		public LunarEclipsePenumbralItem createFromParcel(final Parcel in)
		{
			return new LunarEclipsePenumbralItem(in);
		}

		@Override
		public LunarEclipsePenumbralItem[] newArray(final int size)
		{
			return new LunarEclipsePenumbralItem[size];
		}
	};
	/**
	 * Used by createView for contact times and magnitudes; restored from the parcel.
	 */
	private EclipseContacts eclipse;
	/**
	 * Computed once for the item's place and reused by both description methods.
	 */
	private String eclipseSummary;

	public LunarEclipsePenumbralItem(final Context context,
									 final EclipseContacts event)
	{
		// 35 and 0 go to EventItem unchanged; the mid point becomes datePosition.
		super(context, 35, event.getMidPoint(), 0,
				new MoonCalculator());
		eclipse = event;
		// Replaces the base window with copies of the eclipse's start and end points.
		earliest = event.getStartPoint().copy();
		latest = event.getEndPoint().copy();
		// Uses the datePosition set by super for its place reference, so it must follow the super
		// call.
		eclipseSummary = event.getVisibilityText(context, datePosition.getPlaceRef());
		// Taken from the eclipse, replacing whatever the base constructor set.
		visible = event.isVisible();
	}

	/**
	 * Reads the eclipse and then the summary after the base state, matching the write order in
	 * writeToParcel.
	 */
	protected LunarEclipsePenumbralItem(final Parcel in)
	{
		super(in);
		eclipse = in.readParcelable(EclipseContacts.class
				.getClassLoader());
		eclipseSummary = in.readString();
	}

	@Override
	public void applyIcon(final ImageView icon, final ImageView constellationIcon)
	{
		icon.setImageResource(getIconResource());
	}

	@Override
	public String getDescription()
	{
		final ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		final String dateString = formatters.formatWeekdayDate(datePosition.getDateTime());
		final String timeString = formatters.formatShortTime(datePosition.getDateTime());
		final NiceTextView description = new NiceTextView(context, null);
		description.setTextHtml(context.getString(
				R.string.LunarEclipsePenumbralDescription, dateString,
				timeString));
		// The summary follows the HTML-rendered description after a space, and the result is
		// flattened to plain text.
		description.append(" " + eclipseSummary);
		return description.getText().toString();
	}

	@Override
	public View createView()
	{
		final ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		final String dateString = formatters.formatWeekdayDate(datePosition.getDateTime());
		final String timeString = formatters.formatShortTime(datePosition.getDateTime());
		final LinearLayout box = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		box.setLayoutParams(params);
		box.setOrientation(LinearLayout.VERTICAL);
		final NiceTextView description = new NiceTextView(context, null);
		description.setTextHtml(context.getString(
				R.string.LunarEclipsePenumbralDescription, dateString,
				timeString));
		description.setTextAppearance(context, R.style.TextViewNormal);
		// Here the summary is appended without a separating space.
		description.append(eclipseSummary);
		final int cellPadding = 4;
		final TableView timeTable = new TableView(context, null);
		timeTable.setPadding(cellPadding, cellPadding, cellPadding,
				cellPadding);
		timeTable.setCellGravity(Gravity.CENTER_HORIZONTAL);
		// There are five labels, one per table row from 1 to 5, and the cellViews indices below
		// follow this order. Adding or reordering a label means moving the matching index.
		final TableColumns contacts = new TableColumns(context);
		contacts.addText(context.getString(R.string.FirstContactPenumbra));
		contacts.addText(context.getString(R.string.MaximumEclipse));
		contacts.addText(context.getString(R.string.LastContactPenumbra));
		contacts.addText(context.getString(R.string.UmbralMagnitude));
		contacts.addText(context.getString(R.string.PenumbralMagnitude));
		final TableColumns placeholder = new TableColumns(context);
		// A single empty header gives one data column, addressed below as c = 0.
		placeholder.addText(context.getString(R.string.EmptyString));
		timeTable.setVerticalFieldPadding(1);
		timeTable.setTable(contacts, placeholder, R.style.TextViewNormal,
				R.style.TextViewSmall, null, null);
		final int c = 0;
		final MoonCalculator moon = new MoonCalculator();
		// Only start, mid and end points are used, filling rows 1 to 3 in the order of the first
		// three labels.
		final DatePosition start = new DatePosition(eclipse.getStartPoint(),
				datePosition.getPlaceRef());
		final DatePosition mid = new DatePosition(eclipse.getMidPoint(),
				datePosition.getPlaceRef());
		final DatePosition end = new DatePosition(eclipse.getEndPoint(),
				datePosition.getPlaceRef());
		// For each time, the row gradient is set from the Moon at that time, and column c gets the
		// Moon's azimuth text.
		timeTable.setRowGradient(moon, start, 1);
		timeTable.cellViews[1][c].setAzimuthText(moon, start, c);
		timeTable.setRowGradient(moon, mid, 2);
		timeTable.cellViews[2][c].setAzimuthText(moon, mid, c);
		timeTable.setRowGradient(moon, end, 3);
		timeTable.cellViews[3][c].setAzimuthText(moon, end, c);
		// Rows 4 and 5 show the umbral and penumbral magnitudes with 3 as the digits argument; the
		// umbral value appears even though this table lists no umbral contacts.
		timeTable.cellViews[4][c].setPlainNumber(eclipse.getUmbraMagnitude(), 3);
		timeTable.cellViews[5][c]
				.setPlainNumber(eclipse.getPenumbraMagnitude(), 3);
		box.addView(description);
		box.addView(timeTable);
		return box;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String getTitle()
	{
		return context.getString(R.string.LunarEclipsePenumbralTitle);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// Writes the eclipse and then the summary after the base state, the order the Parcel
		// constructor reads them.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(eclipse, flags);
		dest.writeString(eclipseSummary);
	}

	@Override
	public int getIconResource()
	{
		return R.drawable.icon_lunar_eclipse_penumbral;
	}
}
