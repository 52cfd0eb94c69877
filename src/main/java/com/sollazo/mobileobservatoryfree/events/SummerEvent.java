/*
 * Records the start of summer with type code 30, value 90.0 and a new SunPosition as its only
 * object; it runs no visibility search, so visible stays true and earliest and latest equal the
 * moment.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

// Start of a season: the Sun reaches the ecliptic longitude 90 degrees (the December solstice is WinterEvent).
public class SummerEvent extends EventItem {
	public SummerEvent(Context context, DatePosition date) {
		super(context, 30, date, 90.0, new SunPosition());
	}

	protected SummerEvent(Parcel in) {
		super(in);
	}

	/**
	 * The event view shows no value for this event, since getValueText is not overridden and the
	 * base returns an empty string.
	 */
	@Override
	public String getTitle() {
		return context.getString(R.string.SummerTitle);
	}

	public static final Creator<SummerEvent> CREATOR = new Creator<SummerEvent>() {
		@Override
		public SummerEvent createFromParcel(Parcel in) {
			return new SummerEvent(in);
		}

		@Override
		public SummerEvent[] newArray(int size) {
			return new SummerEvent[size];
		}
	};
}
