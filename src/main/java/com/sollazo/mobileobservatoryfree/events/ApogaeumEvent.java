/*
 * Turns an apogee of a body into an event, building both a list view and a dialog view.
 * Construction mirrors the aphelion event: the event is hidden when RiseSetFinder finds no visible
 * moment in the stored window. createView puts the body name, date, time and formatted distance
 * into a styled text view. createDialogView reuses that view and appends a duration derived from a
 * fraction the body reports for a distance. Unlike the aphelion event, getValueText returns only
 * the formatted distance, without the base class text.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

public class ApogaeumEvent extends EventItem {

	public ApogaeumEvent(Context context, DatePosition datePosition,
			double amount, CelestialObject body, CelestialObject source) {
		super(context, 3, datePosition, amount, body, source);
		RiseSetFinder riseSet = new RiseSetFinder(this.datePosition,
				this.earliest, this.latest);
		// The argument 10 is passed through unchanged. Only a null result changes anything here.
		if (riseSet.findFirstVisible(primary, 10) == null)
			visible = false;

	}

	// This is used to regenerate the object.
	// All Parcelables must have a CREATOR that implements these two methods
	public static final Parcelable.Creator<ApogaeumEvent> CREATOR = new Parcelable.Creator<ApogaeumEvent>() {
		public ApogaeumEvent createFromParcel(Parcel in) {
			return new ApogaeumEvent(in);
		}

		public ApogaeumEvent[] newArray(int size) {
			return new ApogaeumEvent[size];
		}
	};

	/**
	 * Restores only the base fields, matching writeToParcel, which writes nothing extra.
	 */
	protected ApogaeumEvent(Parcel in) {
		super(in);
	}

	@Override
	public TextView createDialogView() {

		double disanceOfInterest;

		// For bodies whose event kind is 1, the distance is computed fresh as a position vector at
		// the event date, from the body's base coordinates using ephemerisSourceA. Its value is
		// then passed to getFractionAt. Every other kind uses the body's stored Earth distance.
		if (primary.getEventKind() == 1) {
			Vector3 position = new Vector3();
			AstroMath.computeVector(
					datePosition,
					primary.getBaseCoordinates(),
					position, ObjectCoordinatesManager.ephemerisSourceA);

			disanceOfInterest = primary.getFractionAt(position.getValue());
		} else {
			disanceOfInterest = primary.getFractionAt(primary.getDistanceEarth());
		}

		// The fraction is treated as seconds, so dividing by 3600 gives hours. For example, 5400
		// becomes 1.5 hours, which is formatted with one decimal.
		double hours = disanceOfInterest / 3600.0d;

		String time = Formatter.formatHours(hours, 1);

		TextView view = createView();

		// A zero or negative duration appends nothing, so the dialog shows only the table text.
		if (hours > 0) {
			view.append(" " + context.getString( R.string.ApogaeumDescriptionDialog,
					time));
		}
		return view;

	}

	@Override
	public TextView createView() {

		primary.getCoordinates(datePosition);

		ObserverDateFormatters formatters = ObserverDateFormatters
				.getInstance(context, datePosition);

		String object = this.primary.getName(context);

		String date = formatters.formatWeekdayDate(datePosition.getDateTime());

		String time = formatters.formatShortTime(datePosition.getDateTime());

		String subtitle = getValueText();

		NiceTextView view = new NiceTextView(context, null);
		view.setTextHtml(context.getString(R.string.ApogaeumDescriptionTable, object, date,
				time, subtitle));

		view.setTextAppearance(context, R.style.TextViewNormal);

		return view;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {

		String object = this.primary.getName(context);
		return context.getString(R.string.ApogaeumTitle, object);
	}

	@Override
	public String getValueText() {

		// Only the formatted distance is returned; the base value text is not prefixed here.
		return primary.formatDistance(context, value).toString();
	}

	@Override
	public String getNotificationTitle() {
		String object = this.primary.getName(context);
		return context.getString(R.string.ApogaeumTitleNotification, object);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

}
