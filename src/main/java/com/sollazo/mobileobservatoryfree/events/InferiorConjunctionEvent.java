/*
 * Records an inferior conjunction with type code 10 and the Sun as its second object, and always
 * marks it not visible. Unlike the other planet events, it keeps the earliest and latest limits at
 * the moment itself and runs no rise-set search.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The object passes between the Earth and the Sun (value: its separation from the Sun in degrees).
public class InferiorConjunctionEvent extends EventItem {

	public InferiorConjunctionEvent(Context context, DatePosition date, double separation, CelestialObject object, CelestialObject sun) {
		super(context, 10, date, separation, object, sun);
		visible = false;
	}

	/**
	 * Only the base fields are parcelled; the object and the Sun are rebuilt from their keys when
	 * setContext is called, and visible comes back false as it was written.
	 */
	protected InferiorConjunctionEvent(Parcel in) {
		super(in);
	}

	public static final Creator<InferiorConjunctionEvent> CREATOR = new Creator<InferiorConjunctionEvent>() {
		@Override
		public InferiorConjunctionEvent createFromParcel(Parcel in) {
			return new InferiorConjunctionEvent(in);
		}

		@Override
		public InferiorConjunctionEvent[] newArray(int size) {
			return new InferiorConjunctionEvent[size];
		}
	};

	@Override
	public String getTitle() {
		return primary.getName(context) + ": " + context.getString(R.string.InferiorConjunction);
	}

	@Override
	public String getValueText() {
		return Formatter.formatAngle(value, 1);
	}
}
