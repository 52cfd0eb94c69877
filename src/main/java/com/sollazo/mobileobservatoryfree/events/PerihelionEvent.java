/*
 * Records the planet's closest approach to the Sun with type code 0, the lowest code here, so
 * EventComparator puts it before other events of the same millisecond when sorting earliest first.
 * The Sun is the second object, and applyIcon shows its icon next to the planet's only when the
 * two icon resources differ.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// The object at its smallest distance from the Sun (value: the distance in AU).
public class PerihelionEvent extends EventItem {

	public PerihelionEvent(Context context, DatePosition date, double distance, CelestialObject planet, CelestialObject sun) {
		super(context, 0, date, distance, planet, sun);
		// observable during the day around the event
		this.earliest.setMillis(date.getMillis() - 12 * 3600000L);
		this.latest.setMillis(date.getMillis() + 12 * 3600000L);
		// The search runs on the widened earliest and latest copies; if it returns null, visible
		// is set false and is written to the parcel as 0.
		if (new RiseSetFinder(this.datePosition, this.earliest, this.latest).findFirstVisible(primary, 10) == null)
			visible = false;
	}

	protected PerihelionEvent(Parcel in) {
		super(in);
	}

	public static final Creator<PerihelionEvent> CREATOR = new Creator<PerihelionEvent>() {
		@Override
		public PerihelionEvent createFromParcel(Parcel in) {
			return new PerihelionEvent(in);
		}

		@Override
		public PerihelionEvent[] newArray(int size) {
			return new PerihelionEvent[size];
		}
	};

	@Override
	public String getTitle() {
		return primary.getName(context) + ": " + context.getString(R.string.Perihelion);
	}

	@Override
	public String getValueText() {
		return Formatter.formatDistanceValue(context, value);
	}
}
