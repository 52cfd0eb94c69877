/*
 * Describes the start of winter, using the Sun as the primary object and 0 as the value. The
 * description combines the weekday date, the time and a seasonal value computed from the event
 * date and turned into HTML. The title and icon are fixed resources, and only base fields are
 * parcelled.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

public class WinterEvent extends EventItem {
	public WinterEvent(Context context, DatePosition date) {
		// The value is fixed at 0, and the description's number comes from AstroMath.seasonalValue
		// instead.
		super(context, 32, date, 0, new SunPosition());
	}

	protected WinterEvent(Parcel in) {
		super(in);
	}

	@Override
	public void applyIcon(ImageView iv1, ImageView iv2) {
		// Ignores iv2 and the date, so the icon is always icon_winter.
		iv1.setImageResource(getIconResource());
	}

	@Override
	public TextView createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());
		String time = formatters.formatShortTime(datePosition.getDateTime());
		// The seasonal value is turned into HTML by Formatter, parsed into a Spanned, and then
		// used as a format argument below.
		Spanned separation = Html.fromHtml(Formatter.formatHtml(AstroMath.seasonalValue(datePosition)));

		NiceTextView text = new NiceTextView(context, null);

		text.setTextHtml(context.getString(R.string.WinterDescription, date, time, separation));
		text.setTextAppearance(context, R.style.TextViewNormal);
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		// The title takes no arguments and is the same for every instance.
		return context.getString(R.string.WinterTitle);
	}

	public static final Creator<WinterEvent> CREATOR = new Creator<WinterEvent>() {
		@Override
		public WinterEvent createFromParcel(Parcel in) {
			return new WinterEvent(in);
		}

		@Override
		public WinterEvent[] newArray(int size) {
			return new WinterEvent[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_winter;
	}
}
