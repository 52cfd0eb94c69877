package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// A pass of an artificial satellite over the place: from its rise (earliest) to its set (latest) above the
// horizon; the moment is its culmination, the value its greatest altitude in degrees.
public class SatellitePassEvent extends EventItem {

	public SatellitePassEvent(Context context, DatePosition culmination, double altitude, CelestialObject satellite,
			DatePosition rise, DatePosition set, boolean darkSky) {
		// Type 38, with no secondary object.
		super(context, 38, culmination, altitude, satellite);
		// The rise and set replace the 24-hour window, so the period is the pass itself. They are
		// copied so that the caller's dates can move.
		this.earliest = rise.copy();
		this.latest = set.copy();
		// Visibility comes only from darkSky, with no finder check. It survives parcelling through
		// the base visible flag.
		this.visible = darkSky;
	}

	protected SatellitePassEvent(Parcel in) {
		super(in);
	}

	public static final Creator<SatellitePassEvent> CREATOR = new Creator<SatellitePassEvent>() {
		@Override
		public SatellitePassEvent createFromParcel(Parcel in) {
			return new SatellitePassEvent(in);
		}

		@Override
		public SatellitePassEvent[] newArray(int size) {
			return new SatellitePassEvent[size];
		}
	};

	@Override
	public String getTitle() {
		return primary.getName(context) + ": " + context.getString(R.string.Visibility);
	}

	@Override
	public String getValueText() {
		return Formatter.formatAngle(value, 0);
	}
}
