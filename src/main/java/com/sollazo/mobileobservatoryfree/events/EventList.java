/*
 * Holds event items in insertion order along with a read cursor. addEvent and addEvents skip nulls
 * and, when onlyValid is set, events that are not visible. The two filter methods rebuild the list
 * in place. sortAndReset orders the list with EventComparator and rewinds the cursor, after which
 * next walks forward one item per call. The copy constructor shares the items but gets its own
 * ArrayList, so adding or filtering on a copy leaves the original's membership unchanged.
 */
package com.sollazo.mobileobservatoryfree.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sollazo.mobileobservatoryfree.DatePosition;

public class EventList {
	/**
	 * This is the cursor index for getCurrent and next. Neither checks bounds, so reading past the
	 * end throws IndexOutOfBoundsException from the list.
	 */
	private int position=0;
	private boolean onlyValid;


	private DatePosition lastDate=null;
	private List<EventItem> events=new ArrayList<EventItem>();

	public EventList(boolean onlyValid) {
		this.onlyValid = onlyValid;
	}

	
	public EventList copy() {
		return new EventList(this);
	}
	
	public EventList(EventList list) {
		position=list.position;
		onlyValid=list.onlyValid;
		events = new ArrayList<EventItem>(list.events);
		
	}

	public void addEvent(EventItem event)
	{
		if (event==null) return;
		
		if (onlyValid && (!event.isVisible())) return;
		
		events.add(event);
		
		// lastDate holds the earliest date added so far. It is replaced only when the new event's
		// date is before it.
		if (lastDate==null|| event.getDate().isBefore(lastDate))
		{
			lastDate=event.getDate().copy();
		}
	}


	/**
	 * Keeps only the events for which start.isAfterStartOfDay holds, plus end.isBeforeEndOfDay
	 * when end is given. A null end leaves the start test alone; start itself must not be null.
	 */
	public void filterByTime(DatePosition start, DatePosition end) {
		List<EventItem> allEvents=new ArrayList<EventItem>(events);
		events.clear();
		for (EventItem event:allEvents) 
		{
			if ((end==null && start.isAfterStartOfDay(event.getDate()))
					||
					(end!=null && start.isAfterStartOfDay(event.getDate()) && end.isBeforeEndOfDay(event.getDate())))
			{
				events.add(event);
			}
		}
	}
	/**
	 * Uses the same scheme as filterByTime, but with the exact-time tests isAfter and isBefore
	 * instead of the day-bounded ones.
	 */
	public void filterByDate(DatePosition start, DatePosition end) {
		List<EventItem> allEvents=new ArrayList<EventItem>(events);
		events.clear();
		for (EventItem event:allEvents) 
		{
			if ((end==null && start.isAfter(event.getDate()))
					||
					(end!=null && start.isAfter(event.getDate()) && end.isBefore(event.getDate())))
			{
				events.add(event);
			}
		}
	}

	public void addEvents(List<EventItem> events)
	{
		if (events==null) return;
		for (EventItem event:events)
		{
			addEvent(event);
		}
	}

	public EventItem getCurrent() {
		return events.get(position);
	}

	public EventItem getEvent(int position) {
		return events.get(position);
	}

	/**
	 * Returns the date of the last item in list order, or null when the list is empty.
	 */
	public DatePosition getLastDate()
	{
		if (events.size()>0)
		return events.get(events.size()-1).getDate().copy();
		else
			return null;
	}
	public List<EventItem> getEvents() {
		return events;
	}

	/**
	 * Among the last n items (n is capped at size), returns the earliest date. For example, n=3 on
	 * five items examines indexes 2 to 4. The result is null when n is 0 or the list is empty.
	 */
	public DatePosition getLatestDateAmong(int n) {
		
		DatePosition min=null;
		int size = events.size();
		if (n>size) n=size;
	    for (EventItem item:events.subList(size-n, size)) 
	    {
	    	if (min==null || item.getDate().isBefore(min))
	    	{
	    		min = item.getDate().copy();
	    	}
	    }
		return min;
	}
	public EventItem getLast() {
		if (this.size()>0)
		return events.get(this.size()-1);
		else
			return null;
	}

	public EventItem next() {
		EventItem value=events.get(position);
		position++;
		return value; 
	}

	public void reset() {
		position =0;
	}

	public void onUpdate() {


	}

	public void setOnlyValid(boolean onlyValid) {
		this.onlyValid = onlyValid;

	}

	public int size() {
		return events.size();
	}

	/**
	 * Rewinding after sorting makes next and getCurrent start at the first item in sorted order.
	 */
	public void sortAndReset() {
		
		Collections.sort(events, new EventComparator(1));
		
		reset();
	}

	public void collectObjects(List<Object> objects) {
		for (EventItem item:events)
		{
			objects.add(item.getDate());
		}
		
	}

}
