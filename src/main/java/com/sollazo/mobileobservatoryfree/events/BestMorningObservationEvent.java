/*
 * Describes a morning event for one celestial object and fixes a concrete observing time for it.
 * The constructor asks a RiseSetFinder for the first visible moment between the base class's
 * earliest and latest bounds and keeps it in obsDate. When no moment is found, the event is
 * hidden. The view text, summary, date angle and getObsDate prefer obsDate and fall back to
 * datePosition when it is null. obsDate is parcelled after the base fields, so a reader must take
 * it in that order.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.tools.TooltipString;

import java.util.Random;

public final class BestMorningObservationEvent extends EventItem {
	/**
	 * Observing time found at construction. Null means the search found no visible moment, and
	 * each reader then uses datePosition instead.
	 */
	private DatePosition obsDate;

	public BestMorningObservationEvent(Context context, DatePosition date, double angle, CelestialObject object1) {
		super(context, 40, date, angle, object1);

		// Relies on earliest and latest having been set by the base constructor before this search
		// runs.
		RiseSetFinder riseSetFinder = new RiseSetFinder(datePosition, earliest, latest);
		obsDate = riseSetFinder.findFirstVisible(primary, 5);

		if (obsDate == null)
			visible = false;
	}

	@Override
	public void applyIcon(ImageView iv1, ImageView iv2) {
		// Rejects null views early. Only iv1 gets an image.
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(iv1, "iv1");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(iv2, "iv2");

		iv1.setImageResource(primary.getSortRank(datePosition, context));
	}

	@Override
	public TextView createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);

		String nameObject1 = primary.getName(context);
		// This local shadows the field and is checked non-null before its date-time is formatted.
		DatePosition datePosition = this.datePosition;
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(datePosition, "datePosition");
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());

		NiceTextView text = new NiceTextView(context, null);
		text.setTextHtml(context.getString(R.string.BestMorningVisibilityDescription, nameObject1, date));
		text.setTextAppearance(context, R.style.TextViewNormal);


		// The return value is unused. The call runs on the event date right before
		// getNightVisibility is asked about the same date.
		primary.getCoordinates(this.datePosition);
		text.append(" " + primary.getNightVisibility(context, datePosition));

		Random r = new Random();
		// The remainder of a possibly negative nextInt() lies in -2..2. Only 1 and 2 select X2 and
		// X3, while -2, -1 and 0 fall to default and pick BestObservingX1. Example: nextInt() = -8
		// gives -2, so X1 is used.
		int i = r.nextInt() % 3;

		int observation;
		switch (i) {
			case 1: {
				observation = R.string.BestObservingX2;
				break;
			}
			case 2: {
				observation = R.string.BestObservingX3;
				break;
			}
			default: {
				observation = R.string.BestObservingX1;
			}
		}

		// Prefers the found observing time. The throw below happens only when both obsDate and
		// datePosition are null.
		DatePosition obsDate = this.obsDate != null ? this.obsDate : this.datePosition;
		if (obsDate == null) {
			kotlin.jvm.internal.Intrinsics.throwNpe();
			throw null;
		}

		// value is multiplied by π/180 before formatDirection, so 45 becomes about 0.785. The raw
		// value also goes to formatWithUnit with 0 and a degree sign.
		text.append(" " + context.getString(observation, formatters.formatShortTime(obsDate.getDateTime()), AstroMath.formatDirection(context, value * 0.017453292519943295), Formatter.formatWithUnit(value, 0, "°")) + " ");

		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public DatePosition getObsDate() {
		// Returns copy() of the found observing time, or of the event date when none was found.
		DatePosition copy = null;
		if (obsDate != null) {
			if (obsDate == null) {
				kotlin.jvm.internal.Intrinsics.throwNpe();
				throw null;
			}
			copy = obsDate.copy();
			kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(copy, "obsDate!!.copy()");
		}

		return copy != null ? copy: datePosition.copy();
	}

	@Override
	public String getTitle() {
		String nameObject = primary.getName(context);
		String resources = context.getString(R.string.BestMorningVisibilityTitle, nameObject);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(resources, "context.getString(R.stri\u2026bilityTitle, nameObject1)");
		return resources;
	}

	@Override
	public double getDateAngle() {
		// The date angle is the decimal hour of the observing time, or of the event date when
		// there is none.
		DatePosition obsDate = this.obsDate !=null ? this.obsDate : datePosition;
		return obsDate.getDecimalHours();
	}

	@Override
	public TooltipString getSummary() {
		// The formatter is built for the same date it formats, so the summary follows the
		// observing day when it differs from the event day.
		DatePosition obsDate = this.obsDate !=null ? this.obsDate.copy() : datePosition.copy();
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, obsDate);

		String html = formatters.formatWeekdayDate(obsDate.getDateTime());

		return new TooltipString(Html.fromHtml("" + html));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dest, "dest");
		// obsDate is written after the base fields, and the read side must keep that order.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(obsDate, flags);
	}
}
