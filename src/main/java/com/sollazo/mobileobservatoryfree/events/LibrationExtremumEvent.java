/*
 * Describes a lunar libration extremum. The Moon is the primary object, an angle is the value, and
 * a MoonPosition aimed at the event date supplies the altitude and azimuth that are shown as
 * libration latitude and longitude. The constructor aims that position first, then asks a
 * RiseSetFinder whether the Moon is visible in the earliest-to-latest window and hides the event
 * if not. The title takes compass letters from the signs of those two components. The position is
 * parcelled after the base fields and read back in the same order.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

public class LibrationExtremumEvent extends EventItem {
	/**
	 * For constructed events this is aimed at datePosition. In the Parcel constructor it is
	 * replaced by the parcelled value.
	 */
	private MoonPosition libration = new MoonPosition();

	public LibrationExtremumEvent(Context context, DatePosition date, final double angle) {
		super(context, 27, date, angle, new MoonCalculator());

		RiseSetFinder finder = new RiseSetFinder(datePosition, earliest, latest);
		libration.setTarget(datePosition);

		// The found time only decides visibility and is not stored.
		DatePosition result = finder.findFirstVisible(primary, 10);
		if (result == null)
			visible = false;
	}

	protected LibrationExtremumEvent(Parcel in) {
		super(in);
		// Read after super so the order matches writeToParcel.
		libration = in.readParcelable(MoonPosition.class.getClassLoader());
	}

	@Override
	public void applyIcon(ImageView iv1, ImageView iv2) {
		iv1.setImageResource(getIconResource());
	}

	@Override
	public TextView createDialogView() {
		// Reuses the normal view and appends the dialog sentence, so both share one body.
		TextView text = createView();
		text.append(" " + context.getString(R.string.LibrationDescriptionDialog));
		return text;
	}

	@Override
	public TextView createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());
		String time = formatters.formatShortTime(datePosition.getDateTime());
		// Altitude and azimuth are scaled by 180/π, from radians to degrees, and passed with 1 as
		// the last argument. For example, 0.1 becomes about 5.73.
		String lat = Formatter.formatLatitude(context, libration.getAltitude() * 57.29577951308232, 1);
		String lon = Formatter.formatLongitude(context, libration.getAzimuth() * 57.29577951308232, 1);

		NiceTextView text = new NiceTextView(context, null);
		text.setTextHtml(context.getString(R.string.LibrationExtremumDescriptionTable,
		                                   date,
		                                   time,
		                                   getValueText(),
		                                   lon,
		                                   lat));
		text.setTextAppearance(context, R.style.TextViewNormal);
		primary.getCoordinates(datePosition);

		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		// A positive altitude gives N, and zero or negative gives S. A positive azimuth gives E,
		// and zero or negative gives W.
		String north = libration.getAltitude() > 0 ? context.getString(R.string.DirectionN) : context.getString(R.string.DirectionS);
		String west = libration.getAzimuth() > 0 ? context.getString(R.string.DirectionE) : context.getString(R.string.DirectionW);
		return context.getString(R.string.LibrationExtremumTitle, north, west);
	}

	@Override
	public String getValueText() {
		// Formats value as an angle with 1 as the precision argument.
		return Formatter.formatAngle(value, 1);
	}

	public static final Creator<LibrationExtremumEvent> CREATOR = new Creator<LibrationExtremumEvent>() {
		@Override
		public LibrationExtremumEvent createFromParcel(Parcel in) {
			return new LibrationExtremumEvent(in);
		}

		@Override
		public LibrationExtremumEvent[] newArray(int size) {
			return new LibrationExtremumEvent[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields so the Parcel constructor can read it back last.
		dest.writeParcelable(libration, flags);
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_libration_extremum;
	}
}
