/*
 * Builds the title, icon and text for an evening visibility event of a single object, passing 0.0
 * as the base class angle. Unlike the observation event, it keeps no extra state. The text joins
 * the description with the object's night visibility on the event date, and parcelling is left
 * entirely to the base class through the Parcel constructor and CREATOR.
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

public final class BestEveningVisibilityEvent
extends EventItem {

	public BestEveningVisibilityEvent(Context context, DatePosition date, CelestialObject object) {
		super(context, 20, date, 0.0D, object);
	}

	@Override
	public void applyIcon(ImageView iv1, ImageView iv2) {
		// Fails fast on a null view. iv2 is checked but never given an image.
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(iv1, "iv1");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(iv2, "iv2");

		// The icon resource comes from the object's getSortRank for the event date.
		iv1.setImageResource(primary.getSortRank(datePosition, context));
	}

	@Override
	public TextView createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);

		String nameObject1 = primary.getName(context);
		DatePosition datePosition = this.datePosition;
		// This local shadows the field and is checked non-null before its date-time is formatted
		// into the description.
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(datePosition, "datePosition");
		String date = formatters.formatWeekdayDate(datePosition.getDateTime());

		NiceTextView text = new NiceTextView(context, null);

		text.setTextHtml(context.getString(R.string.BestEveningVisibilityDescription, nameObject1, date));
		text.setTextAppearance(context, R.style.TextViewNormal);

		// The result is ignored. The call precedes getNightVisibility on the same date.
		primary.getCoordinates(this.datePosition);
		text.append(" " + primary.getNightVisibility(context, datePosition));

		return text;
	}

	/**
	 * Restores only the base fields, which matches writeToParcel, since that adds nothing after
	 * super.
	 */
	protected BestEveningVisibilityEvent(Parcel in) {
		super(in);
	}

	/**
	 * Lets Android rebuild this type from a parcel by way of the protected Parcel constructor.
	 */
	public static final Creator<BestEveningVisibilityEvent> CREATOR = new Creator<BestEveningVisibilityEvent>() {
		@Override
		public BestEveningVisibilityEvent createFromParcel(Parcel in) {
			return new BestEveningVisibilityEvent(in);
		}

		@Override
		public BestEveningVisibilityEvent[] newArray(int size) {
			return new BestEveningVisibilityEvent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		// The title is the evening visibility format string filled with the object's localized
		// name.
		String nameObject = this.primary.getName(this.context);
		String paramResources = this.context.getString(R.string.BestEveningVisibilityTitle, nameObject);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(paramResources, "context.getString(R.stri\u2026bilityTitle, nameObject1)");
		return paramResources;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dest, "dest");
		super.writeToParcel(dest, flags);
	}
}
