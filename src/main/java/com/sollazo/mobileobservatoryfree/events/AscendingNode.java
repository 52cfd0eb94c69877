package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

// The object (the Moon) crosses the ecliptic from south to north, the counterpart of DescendingNode;
// value: its elongation from the Sun in degrees. The title carries the node's sign (☊).
public class AscendingNode extends EventItem {

	/**
	 * Type 23, with the Moon as the primary object.
	 */
	public AscendingNode(Context context, DatePosition date, double elongation, CelestialObject moon) {
		super(context, 23, date, elongation, moon);
		// Searched between the event's earliest and latest moments.
		RiseSetFinder finder = new RiseSetFinder(datePosition, earliest, latest);
		// The event is hidden when no visible moment of the Moon is found in that window.
		if (finder.findFirstVisible(primary, 10) == null)
			visible = false;
	}

	protected AscendingNode(Parcel in) {
		super(in);
	}

	public static final Creator<AscendingNode> CREATOR = new Creator<AscendingNode>() {
		@Override
		public AscendingNode createFromParcel(Parcel in) {
			return new AscendingNode(in);
		}

		@Override
		public AscendingNode[] newArray(int size) {
			return new AscendingNode[size];
		}
	};

	@Override
	public String getTitle() {
		return primary.getName(context) + " \u260A";
	}

	@Override
	public String getValueText() {
		// The elongation is shown without its sign, rounded to whole degrees.
		return context.getString(R.string.Elongation) + " " + Formatter.formatAngle(Math.abs(value), 0);
	}
}
