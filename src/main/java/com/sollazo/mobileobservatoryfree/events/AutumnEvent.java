/*
 * Creates the event of type 31 for the Sun at ecliptic longitude 180 degrees, titled from a string
 * resource and rebuilt from a Parcel through CREATOR.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

// Start of a season: the Sun reaches the ecliptic longitude 180 degrees (the December solstice is WinterEvent).
public class AutumnEvent extends EventItem {
	public AutumnEvent(Context context, DatePosition date) {
		// 180.0 is the event's value; each event gets its own new SunPosition.
		super(context, 31, date, 180.0, new SunPosition());
	}

	protected AutumnEvent(Parcel in) {
		super(in);
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.AutumnTitle);
	}

	/**
	 * Needed to rebuild the event from a Parcel: it calls the Parcel constructor, which restores
	 * everything through EventItem.
	 */
	public static final Creator<AutumnEvent> CREATOR = new Creator<AutumnEvent>() {
		@Override
		public AutumnEvent createFromParcel(Parcel in) {
			return new AutumnEvent(in);
		}

		@Override
		public AutumnEvent[] newArray(int size) {
			return new AutumnEvent[size];
		}
	};
}
