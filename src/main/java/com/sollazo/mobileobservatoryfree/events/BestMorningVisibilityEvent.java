/*
 * Builds the title, icon and text for a morning visibility event of a single object, with 0.0
 * passed as the base class angle. It adds no state of its own. The view text joins the morning
 * description with the object's night visibility on the event date, and the Parcel constructor and
 * CREATOR hand all restoring to the base class.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public final class BestMorningVisibilityEvent
extends EventItem {

	public BestMorningVisibilityEvent(Context context, DatePosition date, CelestialObject object) {
		super(context, 19, date, 0.0D, object);
	}

	@Override
	public void applyIcon(ImageView iv1, ImageView iv2) {
		// Fails fast on a null view. iv2 receives no image.
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(iv1, "iv1");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(iv2, "iv2");

		// Icon taken from the object's getSortRank on the event date.
		iv1.setImageResource(primary.getSortRank(datePosition, context));
	}

	@Override
	public TextView createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);

		String nameObject1 = primary.getName(context);
		DatePosition datePosition = this.datePosition;
		// This local shadows the field and is checked non-null before its date-time is formatted.
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(datePosition, "datePosition");
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());

		NiceTextView text = new NiceTextView(context, null);
		text.setTextHtml(context.getString(R.string.BestMorningVisibilityDescription, nameObject1, date));
		text.setTextAppearance(context, R.style.TextViewNormal);


		// The return value is discarded. The call runs on the event date before getNightVisibility
		// on that date.
		primary.getCoordinates(this.datePosition);
		text.append(" " + primary.getNightVisibility(context, datePosition));

		return text;
	}

	/**
	 * Reads only base fields, which matches writeToParcel, since that writes nothing after super.
	 */
	protected BestMorningVisibilityEvent(Parcel in) {
		super(in);
	}

	/**
	 * Lets Android recreate this type from a parcel through the Parcel constructor.
	 */
	public static final Creator<BestMorningVisibilityEvent> CREATOR = new Creator<BestMorningVisibilityEvent>() {
		@Override
		public BestMorningVisibilityEvent createFromParcel(Parcel in) {
			return new BestMorningVisibilityEvent(in);
		}

		@Override
		public BestMorningVisibilityEvent[] newArray(int size) {
			return new BestMorningVisibilityEvent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		// The title is the morning visibility format string filled with the object's localized
		// name.
		String nameObject = this.primary.getName(this.context);
		String paramResources = this.context.getString(R.string.BestMorningVisibilityTitle, nameObject);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(paramResources, "context.getString(R.stri\u2026bilityTitle, nameObject1)");
		return paramResources;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dest, "dest");
		super.writeToParcel(dest, flags);
	}
}
