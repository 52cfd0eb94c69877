/*
 * Collects solar eclipses, lunar eclipses or both into one EventList, depending on the event type.
 * Each kind is searched in a loop that finds the next eclipse within the remaining days and adds
 * it. The next search then restarts NEXT_SEARCH_DAYS after that eclipse. A loop stops when the
 * window runs out, when no eclipse is found, or when the loader is cancelled. The window is
 * counted from one day before the given date. A repeat call for the same day and place with
 * unchanged preferences returns null, and so does a cancelled run.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.EclipseContacts;
import com.sollazo.mobileobservatoryfree.celestial.EclipseInfo;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.fragments.EventPreferences;
import org.joda.time.DurationFieldType;

// The solar and/or lunar eclipses of the period set in the event preferences, one after the other.
public class EclipseEventsLoader extends EventsCalculator {

	// eclipses of one kind are at least a lunation apart: the next search starts this many days later
	private static final int NEXT_SEARCH_DAYS = 20;

	private final EventFactory.EventType eventType;

	public EclipseEventsLoader(Context context, DatePosition datePosition, EventFactory.EventType eventType) {
		super(context, null, datePosition);
		this.eventType = eventType;
	}

	@Override
	public EventList loadEvents(EventPreferences preferences, DatePosition datePosition, TextProgressBar progressBar) {
		if (datePosition == null)
			return null;
		DatePosition start = datePosition.copy();
		start.addToField(DurationFieldType.days(), -1);
		// Unless the preferences changed, the list already computed for this start day and place
		// stands; null means there is nothing new.
		if (!preferences.isChanged() && lastDate != null && lastDate.isSameDayAndPlace(start))
			return null;
		// Recorded before searching, so even a run cancelled later marks this day as done for
		// callers with unchanged preferences.
		lastDate = start.copy();
		EventList events = new EventList(preferences.isOnlyVisibleEvents());
		// Two steps, one per kind; when only one kind is searched, only one step advances.
		progressBar.setMax(2);

		// Every type except the lunar one searches solar eclipses, so a combined type runs both
		// loops.
		if (eventType != EventFactory.EventType.LUNAR_ECLIPSE_EVENTS) {
			progressBar.advance();
			progressBar.setText(R.string.SolarEclipses);
			DatePosition date = start.copy();
			while (!cancelled) {
				// Days left in the window: with 365 event days and the search date 40 whole days
				// after start, 325 remain.
				int days = (int) preferences.getEventDays() - DatePosition.wholeDaysBetween(start, date);
				if (days <= 0)
					break;
				// Null when no eclipse falls within the remaining days, which ends this kind's
				// search.
				EventItem eclipse = new EclipseInfo().createEclipseView(context, date, days);
				if (eclipse == null)
					break;
				events.addEvent(eclipse);
				date = eclipse.getDate().copy();
				// Moving past the found eclipse keeps the next search from finding the same one
				// again.
				date.addToField(DurationFieldType.days(), NEXT_SEARCH_DAYS);
			}
		}
		if (eventType != EventFactory.EventType.SOLAR_ECLIPSE_EVENTS) {
			progressBar.advance();
			progressBar.setText(R.string.LunarEclipses);
			DatePosition date = start.copy();
			while (!cancelled) {
				int days = (int) preferences.getEventDays() - DatePosition.wholeDaysBetween(start, date);
				if (days <= 0)
					break;
				EventItem eclipse = new EclipseContacts().createEventItem(context, date, days);
				if (eclipse == null)
					break;
				events.addEvent(eclipse);
				date = eclipse.getDate().copy();
				date.addToField(DurationFieldType.days(), NEXT_SEARCH_DAYS);
			}
		}
		// A cancelled run discards the partial list.
		if (cancelled)
			return null;
		events.sortAndReset();
		// Cleared only after a complete run, so a cancelled run keeps a set flag set and the next
		// call searches again.
		preferences.setChanged(false);
		return events;
	}
}
