package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.VsopData;

/**
 * Readies the event searches of an object: the planets' VSOP87 terms are loaded and the bodies
 * the events are searched against are set up for the start of the search.
 */
public final class EventPreparer {

	private EventPreparer() {
	}

	/**
	 * Both calls are made only for their side effects, and the instances they return are dropped.
	 */
	public static void prepare(Context context, DatePosition start) {
		VsopData.getInstanceWithData(context);
		// The shared bodies are rebuilt only when start falls on another day or place.
		SolarSystemBodies.getInstance(context, start);
	}
}
