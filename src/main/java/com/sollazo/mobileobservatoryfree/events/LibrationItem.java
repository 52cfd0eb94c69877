/*
 * An event-list entry built on EventItem with a MoonCalculator as its primary object. The sign of
 * the inherited value picks the east or west strings and icons for the title, the description and
 * the icon. After the base constructor sets the time window, the constructor searches that window
 * for a visible occurrence. The entry is marked not visible if none is found. Parcel round trips
 * carry only the base state, because this class adds no fields.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

public class LibrationItem extends EventItem
{
	public static final Parcelable.Creator<LibrationItem> CREATOR = new Parcelable.Creator<LibrationItem>()
	{
		@Override
		public LibrationItem createFromParcel(final Parcel in)
		{
			return new LibrationItem(in);
		}

		@Override
		public LibrationItem[] newArray(final int size)
		{
			return new LibrationItem[size];
		}
	};

	public LibrationItem(final Context context, final DatePosition event,
						 final double centralMeridian)
	{
		// The datePosition, earliest and latest read below are inherited from EventItem, so the
		// search must follow this super call; 25 and centralMeridian are passed through unchanged.
		super(context, 25, event, centralMeridian,
				new MoonCalculator());
		// no visible occurrence in the period: mark the event as not visible
		final RiseSetFinder riseSetFinder = new RiseSetFinder(datePosition, earliest,
				latest);
		// Only a null result changes visible; when an occurrence is found, the value set by the
		// base constructor stays.
		if (riseSetFinder.findFirstVisible(primary, 10) == null)
			visible = false;
	}

	/**
	 * Reads only what EventItem wrote, matching writeToParcel, which adds nothing.
	 */
	protected LibrationItem(final Parcel in)
	{
		super(in);
	}

	@Override
	public void applyIcon(final ImageView icon, final ImageView constellationIcon)
	{
		icon.setImageResource(getIconResource());
	}

	@Override
	public TextView createDialogView()
	{
		// The dialog text is the createView text with the dialog description appended after a
		// space.
		final TextView desc = createView();
		final CharSequence tooltip = context.getString(R.string.LibrationDescriptionDialog);
		desc.append(" " + tooltip);
		return desc;
	}

	@Override
	public TextView createView()
	{
		final ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		final String dateString = formatters.formatWeekdayDate(datePosition.getDateTime());
		final String timeString = formatters.formatShortTime(datePosition.getDateTime());
		final MoonPosition moon = new MoonPosition();
		moon.setTarget(datePosition);
		// 57.29577951308232 is 180/π, converting radians to degrees: 0.1 rad gives about 5.73°.
		final double longPdeg = moon.getAltitude() * 57.29577951308232;
		final String lpStr = Formatter.formatAngle(context, longPdeg, 1);
		final String libLongDir;
		// A positive value reads as east, and zero or negative as west; getTitle and
		// getIconResource use the same rule.
		if (value > 0)
			libLongDir = context.getString(R.string.LibrationEast);
		else
			libLongDir = context.getString(R.string.LibrationWest);
		final NiceTextView description = new NiceTextView(context, null);
		// The format arguments are date, time, formatted value, direction and angle, in that
		// order.
		description.setTextHtml(context
				.getString(R.string.LibrationLongitudeDescriptionTable, dateString,
						timeString, getValueText(),
						libLongDir, lpStr));
		description.setTextAppearance(context, R.style.TextViewNormal);
		primary.getCoordinates(datePosition);
		return description;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String getTitle()
	{
		final String dir;
		if (value > 0)
			dir = context.getString(R.string.DirectionE);
		else
			dir = context.getString(R.string.DirectionW);
		return context.getString(R.string.LibrationLongitudeTitle, dir);
	}

	@Override
	public String getValueText()
	{
		// value is narrowed to float before it is formatted with 1 as the digits argument.
		return Formatter.formatLongitude(context, (float) value, 1);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		super.writeToParcel(dest, flags);
	}

	@Override
	public int getIconResource()
	{
		if (value > 0)
			return R.drawable.icon_libration_e;
		else
			return R.drawable.icon_libration_w;
	}
}
