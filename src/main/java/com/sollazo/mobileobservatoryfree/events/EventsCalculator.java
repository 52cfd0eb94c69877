/*
 * Loads the events of one object chosen by id. The constructor builds that object through
 * CelestialObjectFactory. loadEvents asks it for events starting one day before the requested
 * date, sorts them and returns them. A remembered lastDate makes repeat calls for the same day and
 * place return null unless the preferences report a change. The cancelled flag is volatile, so a
 * cancel from another thread is seen once the object's search returns, and that result is
 * discarded.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.fragments.EventPreferences;

import org.joda.time.DurationFieldType;

public class EventsCalculator{
	
	final Context context;
	final private CelestialObject loader;
		final SolarSystemBodies source;

	volatile boolean cancelled = false;
	DatePosition lastDate;

	public EventsCalculator(Context context, String objectId,
			DatePosition datePosition) 
	
	{
		this.source =SolarSystemBodies.getInstance(context,datePosition);
		this.context=context;
		this.loader = CelestialObjectFactory.create(context, objectId, datePosition);

		cancelled = false;

	}

	
	
	
	public EventList loadEvents(EventPreferences preferences, DatePosition datePosition, TextProgressBar progress) 
	{
				
		Log.d("EventsCalculator","getData");
		
		if (datePosition==null) 
		{
			Log.d("EventsCalculator","return null");
			return null;
		}
		
		Log.d("EventsCalculator","start");
		
		DatePosition dateOfInterest=datePosition.copy();
		// Searches start one day early: a request for the 10th searches from the 9th.
		dateOfInterest.addToField(DurationFieldType.days(), -1);
		
		
		// Null here means nothing new: preferences are unchanged and the shifted day and place
		// match the last run.
		if ( 
				!preferences.isChanged()
				&&
				lastDate!=null && lastDate.isSameDayAndPlace(dateOfInterest))
		{
			Log.d("EventsCalculator","return null");
			return null;
		}

		this.lastDate = dateOfInterest.copy();
		
		
		Log.d("EventsCalculator","getEvents");
		
		EventList eventList = 
				loader.getEvents(context, lastDate, preferences.isOnlyVisibleEvents(), progress);
		if (eventList != null)
			eventList.sortAndReset(); // the object's searches add their events kind by kind: shown in date order
		
		Log.d("EventsCalculator","getEvents finished");
		
		
		// lastDate is already updated at this point, so a cancelled run still counts as the last
		// date searched.
		if (cancelled){
			Log.d("EventsCalculator","isCancelled");
			return null;
		}
		
		// The flag is cleared only after an uncancelled run, so a pending preference change still
		// forces the next load if this one was cancelled.
		preferences.setChanged(false);
		Log.d("EventsCalculator","return eventManager");
		return eventList;

	}


	
	public void cancel() {
		cancelled = true;

		if (loader != null)
			loader.cancel();
	}

}
