package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

// The latest sunrise (14), the earliest sunset (15) or the latest sunset (16) of the year at the place
// (the earliest sunrise is EarliestSunrise); the moment is the sunrise or sunset itself.
public class SunRiseSetEvent extends EventItem {

	public SunRiseSetEvent(Context context, int type, DatePosition date) {
		super(context, type, date, 0.0, new SunPosition());
	}

	protected SunRiseSetEvent(Parcel in) {
		super(in);
	}

	public static final Creator<SunRiseSetEvent> CREATOR = new Creator<SunRiseSetEvent>() {
		@Override
		public SunRiseSetEvent createFromParcel(Parcel in) {
			return new SunRiseSetEvent(in);
		}

		@Override
		public SunRiseSetEvent[] newArray(int size) {
			return new SunRiseSetEvent[size];
		}
	};

	@Override
	public String getTitle() {
		// Any type other than 14 and 15 gets the latest sunset title, so type 16 is never checked
		// for.
		return context.getString(type == 14 ? R.string.LatestSunRiseTitle
				: type == 15 ? R.string.EarliestSunSetTitle : R.string.LatestSunSetTitle);
	}

	@Override
	public String getValueText() {
		// Shows the moment itself as a short time of day, formatted for the event's own time and
		// place.
		return ObserverDateFormatters.getInstance(context, datePosition).formatShortTime(datePosition.getDateTime());
	}
}
