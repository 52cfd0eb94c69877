/*
 * Maps each kind of event screen to the calculator that loads its events. Every EventType carries
 * a key string and a title string resource, and create chooses a loader for each type.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;

public class EventFactory {

	public enum EventType {
		SINGLE_OBJECT_EVENTS("SingleObjectEvents", R.string.Events),
		ALL_OBJECT_EVENTS("AllObjectSEvents", R.string.Events),
		ALL_OBJECT_EVENTS_TODAY("AllObjectSEventsToday", R.string.Events),
		SOLAR_ECLIPSE_EVENTS("SolarEclipseEvents", R.string.SolarEclipses),
		LUNAR_ECLIPSE_EVENTS("LunarEclipseEvents", R.string.LunarEclipses),
		ECLIPSE_EVENTS("EclipseEvents", R.string.Eclipses),
		NOTIFICATIONS("NOTIFICATIONSEvents", R.string.Notifications);
		private final String key;
		private final int titleRes;

		private EventType(String key, int titleRes) {
			this.key = key;
			this.titleRes = titleRes;
		}

		public String getKey() {
			return key;
		}

		public int getTitleRes() {
			return titleRes;
		}

	}

	/**
	 * All-object and today lists share a SkyEventsLoader built with 1, and notifications get one
	 * built with 3. The three eclipse types share an EclipseEventsLoader that receives the type
	 * itself. objectId is used only for the single-object case. All seven constants have a case,
	 * so the trailing null is reached only by a constant without one.
	 */
	public static EventsCalculator create(EventType eventType, Context context, 
			String objectId, DatePosition position)  
	{
		switch (eventType) {
		case ALL_OBJECT_EVENTS:
		case ALL_OBJECT_EVENTS_TODAY:
			return new SkyEventsLoader(context, position, 1);
			
		case SOLAR_ECLIPSE_EVENTS:
		case LUNAR_ECLIPSE_EVENTS:
		case ECLIPSE_EVENTS:
			return new EclipseEventsLoader(context, position, eventType);
		case SINGLE_OBJECT_EVENTS:
			return new EventsCalculator(context, objectId, position);
		case NOTIFICATIONS:
			return new SkyEventsLoader(context, position, 3);
		}
		return null;
	}



}
