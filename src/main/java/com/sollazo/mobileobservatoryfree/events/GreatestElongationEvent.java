/*
 * Builds the greatest-elongation event of a planet, with the Sun as its second object. The
 * constructor widens the observing window to a day centred on the moment and marks the event
 * invisible when RiseSetFinder finds no visible moment of the planet in it. The east or west kind
 * comes only from the type code, which picks the sunset or sunrise text.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// Greatest elongation of Mercury or Venus from the Sun: east (5), seen after sunset, or west (6), seen before
// sunrise; value: the elongation in degrees.
public class GreatestElongationEvent extends EventItem {

	public GreatestElongationEvent(Context context, int type, DatePosition date, double elongation,
			CelestialObject planet, CelestialObject sun) {
		super(context, type, date, elongation, planet, sun);
		// The base constructor made earliest and latest separate copies of date, so moving them 12
		// hours (43,200,000 ms) each way leaves the caller's date and the event moment untouched.
		this.earliest.setMillis(date.getMillis() - 12 * 3600000L);
		this.latest.setMillis(date.getMillis() + 12 * 3600000L);
		if (new RiseSetFinder(this.datePosition, this.earliest, this.latest).findFirstVisible(primary, 10) == null)
			visible = false;
	}

	protected GreatestElongationEvent(Parcel in) {
		super(in);
	}

	public static final Creator<GreatestElongationEvent> CREATOR = new Creator<GreatestElongationEvent>() {
		@Override
		public GreatestElongationEvent createFromParcel(Parcel in) {
			return new GreatestElongationEvent(in);
		}

		@Override
		public GreatestElongationEvent[] newArray(int size) {
			return new GreatestElongationEvent[size];
		}
	};

	/**
	 * Any type code other than 5 counts as western.
	 */
	public boolean isEastern() {
		return type == 5;
	}

	@Override
	public String getTitle() {
		return primary.getName(context) + ": " + context.getString(R.string.Elongation) + " "
				+ Formatter.formatAngle(value, 1);
	}

	@Override
	public String getValueText() {
		return context.getString(isEastern() ? R.string.AfterSunset : R.string.BeforeSunrise);
	}
}
