package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The smallest separation of two objects (an appulse), which need not fall on their conjunction in right
// ascension; shown and described like a conjunction.
public class AppulseEvent extends Conjunction {

	/**
	 * Built like a conjunction; only the type differs.
	 */
	public AppulseEvent(Context context, DatePosition date, double separation, CelestialObject object1,
			CelestialObject object2, boolean findMoment) {
		super(context, date, separation, object1, object2, findMoment);
		// Set after super, so this type replaces the one given by Conjunction.
		type = 36;
	}

	protected AppulseEvent(Parcel in) {
		super(in);
	}

	@Override
	public String getTitle() {
		// The title reads as the smallest separation followed by primary - secondary.
		return context.getString(R.string.SmallestSeparation) + " " + primary.getName(context) + " - "
				+ secondary.getName(context);
	}

	/**
	 * Creates AppulseEvent, so an unparcelled event keeps this class and its title.
	 */
	public static final Creator<AppulseEvent> CREATOR = new Creator<AppulseEvent>() {
		@Override
		public AppulseEvent createFromParcel(Parcel in) {
			return new AppulseEvent(in);
		}

		@Override
		public AppulseEvent[] newArray(int size) {
			return new AppulseEvent[size];
		}
	};
}
