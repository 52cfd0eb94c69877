/*
 * Turns one aphelion of a body into a list event. The constructor hands the date, amount and
 * bodies to EventItem. It then asks a RiseSetFinder whether the body is visible within the base
 * class's earliest-to-latest window and hides the event if not. createView and getTitle fill
 * localized templates with the body's name, the observer-formatted date and time, and
 * getValueText. No fields of its own are parceled, so all state round-trips through EventItem.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

public class AphelionEvent extends EventItem {

	public AphelionEvent(Context context, DatePosition datePosition,
			double amount, CelestialObject planet, CelestialObject source) {
		super(context, 1, datePosition, amount, planet, source);

		// This runs after super() because datePosition, earliest, latest and primary are only
		// filled in by the base constructor. A null result marks the event hidden, and an
		// EventList built with onlyValid then drops it.
		RiseSetFinder riseSet = new RiseSetFinder(this.datePosition,
				this.earliest, this.latest);
		if (riseSet.findFirstVisible(primary, 10) == null)
			visible = false;

	}

	// This is used to regenerate the object.
	// All Parcelables must have a CREATOR that implements these two methods
	public static final Parcelable.Creator<AphelionEvent> CREATOR = new Parcelable.Creator<AphelionEvent>() {
		public AphelionEvent createFromParcel(Parcel in) { 
			return new AphelionEvent(in);
		}

		public AphelionEvent[] newArray(int size) {
			return new AphelionEvent[size];
		}
	};

	/**
	 * Reads back only what EventItem wrote, which matches writeToParcel adding nothing.
	 */
	protected AphelionEvent(Parcel in) {
		super(in);
	}

	@Override
	public TextView createView() {

		ObserverDateFormatters formatters = ObserverDateFormatters
				.getInstance(context, datePosition);
		String object = this.primary.getName(context);
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());
		String time = formatters.formatShortTime(datePosition.getDateTime());
		String subtitle = getValueText();

		NiceTextView view = new NiceTextView(context, null);

		view.setTextHtml(context.getString(R.string.AphelionDescription, object,
				date, time, subtitle));
		view.setTextAppearance(R.style.TextViewNormal);

		return view;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {

		String object = this.primary.getName(context);
		return context.getString(R.string.AphelionTitle, object);
	}

	@Override
	public String getValueText() {
		// The body's formatted distance for the stored value is appended directly after the base
		// value text.
		return super.getValueText() + primary.formatDistance(context, value);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
