package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

// A date of the calendar at the place that BodyFinder finds: the clocks change to or from daylight saving time
// (33, the value is the new offset from UTC in hours), or day and night are equally long (39, the equilux, a few
// days off the equinox; the value is the length of the day in hours).
public class SpecialDateEvent extends EventItem {

	public SpecialDateEvent(Context context, int type, DatePosition date, double value) {
		// The caller passes the type, 33 or 39. A new SunPosition becomes primary.
		super(context, type, date, value, new SunPosition());
	}

	protected SpecialDateEvent(Parcel in) {
		super(in);
	}

	public static final Creator<SpecialDateEvent> CREATOR = new Creator<SpecialDateEvent>() {
		@Override
		public SpecialDateEvent createFromParcel(Parcel in) {
			return new SpecialDateEvent(in);
		}

		@Override
		public SpecialDateEvent[] newArray(int size) {
			return new SpecialDateEvent[size];
		}
	};

	@Override
	public String getTitle() {
		// Every type other than 39 is treated as a clock change.
		if (type == 39)
			return context.getString(R.string.EquiluxTitle);
		// If the moment is already on standard offset, daylight saving time has ended; otherwise
		// it has begun.
		return context.getString(getDatePosition().getZone().isStandardOffset(getDatePosition().getMillis())
				? R.string.DaylightSavingTimeEndsTitle : R.string.DaylightSavingTimeBeginsTitle);
	}

	@Override
	public String getValueText() {
		// A negative offset carries its own minus sign, so "+" is added only for zero and above.
		// The value is cast to float before formatting.
		return type == 39 ? Formatter.formatHoursMinutes(value) : "UTC" + (value < 0 ? "" : "+") + Formatter.formatDecimals((float) value, 2);
	}
}
