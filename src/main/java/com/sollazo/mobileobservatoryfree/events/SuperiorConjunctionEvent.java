/*
 * Describes a superior conjunction of object1 with object2, with the separation between them as
 * its value text. Every instance built by the public constructor is hidden at once, while
 * instances restored from a parcel keep whatever visibility the base class reads. Both the
 * description and the value text compute the separation from the two objects' coordinates at
 * getObsDate().
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class SuperiorConjunctionEvent extends EventItem {
	public SuperiorConjunctionEvent(Context context, DatePosition date, final double angle, final CelestialObject object1, final CelestialObject object2) {
		super(context, 9, date, angle, object1, object2);

		// Set unconditionally after super, overriding whatever the base constructor chose.
		visible = false;
	}

	protected SuperiorConjunctionEvent(Parcel in) {
		// Restores only base fields, matching writeToParcel.
		super(in);
	}

	@Override
	public TextView createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		String nameObject1 = primary.getName(context);
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());
		String time = formatters.formatShortTime(datePosition.getDateTime());
		// The view text depends on both objects' coordinates through getValueText.
		String separation = getValueText();

		NiceTextView text = new NiceTextView(context, null);

		text.setTextHtml(context.getString(R.string.SuperiorConjunctionDescription, nameObject1, date, time, separation));
		text.setTextAppearance(context, R.style.TextViewNormal);
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		String nameObject1 = primary.getName(context);
		// The title uses only the primary object's localized name.
		return context.getString(R.string.SuperiorConjunctionTitle, nameObject1);
	}

	@Override
	public String getValueText() {
		// Both coordinate sets are taken at the same date from getObsDate(), with secondary passed
		// first and 1 as the precision argument.
		return Formatter.formatSeparation(context, secondary.getCoordinates(getObsDate()), primary.getCoordinates(getObsDate()), 1);
	}

	public static final Creator<SuperiorConjunctionEvent> CREATOR = new Creator<SuperiorConjunctionEvent>() {
		@Override
		public SuperiorConjunctionEvent createFromParcel(Parcel in) {
			return new SuperiorConjunctionEvent(in);
		}

		@Override
		public SuperiorConjunctionEvent[] newArray(int size) {
			return new SuperiorConjunctionEvent[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
