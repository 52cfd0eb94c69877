/*
 * Records the start of spring with type code 29, value 0.0 and a new SunPosition as its only
 * object; with no visibility search, visible stays true and earliest and latest equal the moment.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

// Start of a season: the Sun reaches the ecliptic longitude 0 degrees (the December solstice is WinterEvent).
public class SpringEvent extends EventItem {
	public SpringEvent(Context context, DatePosition date) {
		super(context, 29, date, 0.0, new SunPosition());
	}

	protected SpringEvent(Parcel in) {
		super(in);
	}

	/**
	 * There is no getValueText override, so the base returns an empty string after the date in
	 * createView.
	 */
	@Override
	public String getTitle() {
		return context.getString(R.string.SpringTitle);
	}

	public static final Creator<SpringEvent> CREATOR = new Creator<SpringEvent>() {
		@Override
		public SpringEvent createFromParcel(Parcel in) {
			return new SpringEvent(in);
		}

		@Override
		public SpringEvent[] newArray(int size) {
			return new SpringEvent[size];
		}
	};
}
