/*
 * Records a planet's station with type 11 when it turns retrograde and type 12 when it turns
 * prograde. It stores the direction again in toRetrograde, which picks the title text. The
 * constructor opens a window of 12 hours on either side of the moment and clears visible when
 * RiseSetFinder finds no visible moment. It is the only event here with a field of its own, so it
 * extends the parcel layout.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// A planet stands still in right ascension before it turns retrograde (first station) or prograde again
// (second station); value: its elongation from the Sun in degrees.
public class StationaryEvent extends EventItem {

	private boolean toRetrograde;

	public StationaryEvent(Context context, DatePosition date, double elongation, CelestialObject planet,
			boolean toRetrograde) {
		super(context, toRetrograde ? 11 : 12, date, elongation, planet);
		this.toRetrograde = toRetrograde;
		// a station lasts days: observable in the night around it
		this.earliest.setMillis(date.getMillis() - 12 * 3600000L);
		this.latest.setMillis(date.getMillis() + 12 * 3600000L);
		if (new RiseSetFinder(this.datePosition, this.earliest, this.latest).findFirstVisible(primary, 10) == null)
			visible = false;
	}

	/**
	 * The base constructor reads the shared fields first, so toRetrograde must be read last. This
	 * matches writeToParcel, which writes it after super.writeToParcel; changing either order
	 * shifts every read that follows.
	 */
	protected StationaryEvent(Parcel in) {
		super(in);
		toRetrograde = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(toRetrograde ? 1 : 0);
	}

	public static final Creator<StationaryEvent> CREATOR = new Creator<StationaryEvent>() {
		@Override
		public StationaryEvent createFromParcel(Parcel in) {
			return new StationaryEvent(in);
		}

		@Override
		public StationaryEvent[] newArray(int size) {
			return new StationaryEvent[size];
		}
	};

	public boolean isToRetrograde() {
		return toRetrograde;
	}

	@Override
	public String getTitle() {
		return primary.getName(context) + ": "
				+ context.getString(toRetrograde ? R.string.StationaryToRetrograde : R.string.StationaryToPrograde);
	}

	@Override
	public String getValueText() {
		return context.getString(R.string.Elongation) + " " + Formatter.formatAngle(value, 0);
	}
}
