/*
 * Records an opposition with type code 8 and the Sun as its second object. The constructor opens a
 * window of 12 hours on either side of the moment and clears visible when RiseSetFinder finds no
 * visible moment of the object in it. The elongation appears twice in the event view: in the title
 * with the precision argument 0, and again in the value text with 1.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// The object opposite the Sun in right ascension, culminating at midnight and visible all night
// (value: its elongation from the Sun in degrees).
public class OppositionEvent extends EventItem {

	public OppositionEvent(Context context, DatePosition date, double elongation, CelestialObject object, CelestialObject sun) {
		super(context, 8, date, elongation, object, sun);
		// observable during the day around the event
		this.earliest.setMillis(date.getMillis() - 12 * 3600000L);
		this.latest.setMillis(date.getMillis() + 12 * 3600000L);
		if (new RiseSetFinder(this.datePosition, this.earliest, this.latest).findFirstVisible(primary, 10) == null)
			visible = false;
	}

	/**
	 * Nothing extra is parcelled, so setContext must be called after unparcelling and before
	 * getTitle, which reads primary and context.
	 */
	protected OppositionEvent(Parcel in) {
		super(in);
	}

	public static final Creator<OppositionEvent> CREATOR = new Creator<OppositionEvent>() {
		@Override
		public OppositionEvent createFromParcel(Parcel in) {
			return new OppositionEvent(in);
		}

		@Override
		public OppositionEvent[] newArray(int size) {
			return new OppositionEvent[size];
		}
	};

	@Override
	public String getTitle() {
		return primary.getName(context) + ": " + context.getString(R.string.Elongation) + " " + Formatter.formatAngle(value, 0);
	}

	@Override
	public String getValueText() {
		return Formatter.formatAngle(value, 1);
	}
}
