/*
 * Records the object's closest approach to the Earth with type code 2 and the Sun as its second
 * object, and keeps the distance as the value shown through Formatter.formatDistanceValue. Like
 * the other planet events, it spans 12 hours on each side of the moment. It counts as visible only
 * when RiseSetFinder finds the object visible in that span.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// The object at its smallest distance from the Earth (value: the distance in AU).
public class PerigeeEvent extends EventItem {

	public PerigeeEvent(Context context, DatePosition date, double distance, CelestialObject body, CelestialObject sun) {
		super(context, 2, date, distance, body, sun);
		// observable during the day around the event
		this.earliest.setMillis(date.getMillis() - 12 * 3600000L);
		// 12 * 3600000L is 43,200,000 ms; the long literal keeps the product in long arithmetic
		// alongside getMillis.
		this.latest.setMillis(date.getMillis() + 12 * 3600000L);
		if (new RiseSetFinder(this.datePosition, this.earliest, this.latest).findFirstVisible(primary, 10) == null)
			visible = false;
	}

	protected PerigeeEvent(Parcel in) {
		super(in);
	}

	public static final Creator<PerigeeEvent> CREATOR = new Creator<PerigeeEvent>() {
		@Override
		public PerigeeEvent createFromParcel(Parcel in) {
			return new PerigeeEvent(in);
		}

		@Override
		public PerigeeEvent[] newArray(int size) {
			return new PerigeeEvent[size];
		}
	};

	@Override
	public String getTitle() {
		return primary.getName(context) + ": " + context.getString(R.string.Perigee);
	}

	@Override
	public String getValueText() {
		return Formatter.formatDistanceValue(context, value);
	}
}
