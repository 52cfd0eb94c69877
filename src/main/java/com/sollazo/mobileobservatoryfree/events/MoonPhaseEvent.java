package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// A phase of the Moon: value is the fraction of the lunation (0 new moon, 0.25 first quarter, 0.5 full moon,
// 0.75 last quarter; 0.09 and 0.91 the young evening and the old morning crescent).
public class MoonPhaseEvent extends EventItem {

	public MoonPhaseEvent(Context context, DatePosition date, double lunationFraction) {
		// Type 21. Each event gets its own MoonCalculator as primary and has no secondary object.
		super(context, 21, date, lunationFraction, new MoonCalculator());
		// the phase is seen in the night around its moment; the new moon cannot be seen
		this.earliest.setMillis(date.getMillis() - 12 * 3600000L);
		this.latest.setMillis(date.getMillis() + 12 * 3600000L);
		// An exact 0.0 marks the new moon, which is never visible. Every other fraction is checked
		// with the finder.
		if (lunationFraction == 0.0
				|| new RiseSetFinder(this.datePosition, this.earliest, this.latest).findFirstVisible(primary, 10) == null)
			visible = false;
	}

	protected MoonPhaseEvent(Parcel in) {
		super(in);
	}

	public static final Creator<MoonPhaseEvent> CREATOR = new Creator<MoonPhaseEvent>() {
		@Override
		public MoonPhaseEvent createFromParcel(Parcel in) {
			return new MoonPhaseEvent(in);
		}

		@Override
		public MoonPhaseEvent[] newArray(int size) {
			return new MoonPhaseEvent[size];
		}
	};

	// the illuminated fraction of the disk, from the elongation of the Moon from the Sun
	public double getIlluminatedFraction() {
		// Examples: 0.25 gives (1 - cos 90°) / 2 = 0.5, and 0.5 gives 1. The young crescent at
		// 0.09 gives about 0.078, shown as 8%.
		return (1.0 - Math.cos(2.0 * Math.PI * value)) / 2.0;
	}

	@Override
	public String getTitle() {
		// the phase as the elongation of the Moon east of the Sun: 0, 90, 180, 270 degrees
		return primary.getName(context) + ": " + context.getString(R.string.Phases) + " "
				+ Formatter.formatAngle(value * 360.0, 0);
	}

	@Override
	public String getValueText() {
		return Formatter.formatWithUnit(getIlluminatedFraction() * 100.0, 0, "%");
	}
}
