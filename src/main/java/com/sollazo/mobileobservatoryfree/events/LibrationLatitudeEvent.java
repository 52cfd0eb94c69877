/*
 * Describes a lunar libration in latitude, where the Moon is the primary object and the signed
 * latitude is the value. A RiseSetFinder search in the earliest-to-latest window decides
 * visibility, and the event is hidden when it finds nothing. The sign of value decides the wording
 * of the title and description and which icon is used. The longitude in the text comes from a
 * fresh MoonPosition aimed at the event date on each createView call. Only base fields are
 * parcelled.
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

public class LibrationLatitudeEvent extends EventItem {
	public LibrationLatitudeEvent(Context context, DatePosition date, final double lat) {
		super(context, 26, date, lat, new MoonCalculator());

		RiseSetFinder finder = new RiseSetFinder(datePosition, earliest, latest);
		// The result only sets visibility and is not kept.
		DatePosition result = finder.findFirstVisible(primary, 10);

		if (result == null)
			visible = false;
	}

	protected LibrationLatitudeEvent(Parcel in) {
		super(in);
	}

	@Override
	public void applyIcon(ImageView iv1, ImageView iv2) {
		iv1.setImageResource(getIconResource());
	}

	@Override
	public TextView createDialogView() {
		// Appends the dialog sentence to the normal view text.
		TextView text = createView();
		text.append(" " + context.getString(R.string.LibrationDescriptionDialog));
		return text;
	}

	@Override
	public TextView createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());
		String time = formatters.formatShortTime(datePosition.getDateTime());
		// A new position is built on every call, so no libration state is kept or parcelled.
		MoonPosition libration = new MoonPosition();
		libration.setTarget(datePosition);
		// Azimuth is scaled by 180/π into degrees. For example, -0.05 becomes about -2.86.
		String lon = Formatter.formatLongitude(context, libration.getAzimuth() * 57.29577951308232, 1);
		// A value of exactly 0 counts as south here, in the title and in the icon.
		String north = value > 0 ? context.getString(R.string.LibrationNorth) : context.getString(R.string.LibrationSouth);

		NiceTextView text = new NiceTextView(context, null);
		text.setTextHtml(context.getString(R.string.LibrationLatitudeDescriptionTable,
		                                   date,
		                                   time,
		                                   getValueText(),
		                                   north,
		                                   lon));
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
		String north = value > 0 ? context.getString(R.string.DirectionN) : context.getString(R.string.DirectionS);
		return context.getString(R.string.LibrationLatitudeTitle, north);
	}

	@Override
	public String getValueText() {
		// Narrowed to float before being formatted as a latitude with 1 as the precision argument.
		return Formatter.formatLatitude(context, (float)(value), 1);
	}

	public static final Creator<LibrationLatitudeEvent> CREATOR = new Creator<LibrationLatitudeEvent>() {
		@Override
		public LibrationLatitudeEvent createFromParcel(Parcel in) {
			return new LibrationLatitudeEvent(in);
		}

		@Override
		public LibrationLatitudeEvent[] newArray(int size) {
			return new LibrationLatitudeEvent[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public int getIconResource() {
		// A positive value picks the north icon, and zero or negative picks the south one.
		return value > 0 ? R.drawable.icon_libration_n : R.drawable.icon_libration_s;
	}
}
