/*
 * Holds the event-list settings for one event type and tracks whether the stored preferences
 * changed since they were last read. ALL_OBJECT_EVENTS_TODAY and NOTIFICATIONS get fixed values.
 * Every other type reads its three settings from SharedPreferences and keeps a snapshot of all
 * preferences. refresh compares against that snapshot, sets the changed flag, then re-reads.
 * equals and hashCode use only the three settings.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.SharedPreferences;

import com.sollazo.mobileobservatoryfree.events.EventFactory.EventType;

import java.util.Map;

public class EventPreferences {
    /**
     * Set by refresh or setChanged, and false until one of them sets it.
     */
    private boolean changed = false;
    private SharedPreferences preferences;
    /**
     * Snapshot of every preference at the last read. It stays null for the fixed types, which
     * makes refresh return early for NOTIFICATIONS.
     */
    private Map<String, ?> lastPreferences;
    private boolean onlyVisibleEvents;
    private boolean longDescriptions;
    private double eventDays;
	private EventType type;

    public EventPreferences(SharedPreferences preferences, EventType type) {
        super();
        this.preferences = preferences;
		this.type = type;
		switch (type) {
		case ALL_OBJECT_EVENTS_TODAY:
		case NOTIFICATIONS:
			onlyVisibleEvents = false;
			longDescriptions = true;
			eventDays = 3;
			break;
		default:
			onlyVisibleEvents = preferences.getBoolean("preferenceOnlyVisibleEvents", false);
			longDescriptions = preferences.getBoolean("preferenceLongEventsDescription", true);
			// The day count is stored as a string, and a value that is not a whole number makes
			// parseInt throw NumberFormatException.
			eventDays = Integer.parseInt(preferences.getString("preferenceEventDays", "15"));
			lastPreferences = preferences.getAll();
			break;
		}
    }

    public double getEventDays() {
        return eventDays;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isLongDescriptions() {
        return longDescriptions;
    }

    public boolean isOnlyVisibleEvents() {
        return onlyVisibleEvents;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Requires an exact class match, so subclass instances never compare equal. The type,
        // snapshot and changed flag are ignored.
        if (EventPreferences.class != object.getClass()) {
            return false;
        }
        EventPreferences other = (EventPreferences)object;
        if (this.longDescriptions != other.longDescriptions) {
            return false;
        }
        if (this.onlyVisibleEvents != other.onlyVisibleEvents) {
            return false;
        }
        if (Double.doubleToLongBits(this.eventDays) != Double.doubleToLongBits(other.eventDays)) {
            return false;
        }
        return true;
    }

	public void refresh() {
		if (type == EventType.ALL_OBJECT_EVENTS_TODAY) {
			onlyVisibleEvents = false;
			longDescriptions = true;
			eventDays = 3;
			return;
		}
		if (lastPreferences == null) {
			return;
		}
		changed = false;
		// Only keys present now are checked: a new key or a changed value sets the flag, but a key
		// that was removed does not.
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			Object lastValue = lastPreferences.get(entry.getKey());
			if (lastValue == null || !lastValue.equals(entry.getValue())) {
				changed = true;
			}
		}
		boolean temp = preferences.getBoolean("preferenceOnlyVisibleEvents", false);
		longDescriptions = preferences.getBoolean("preferenceLongEventsDescription", true);
		eventDays = Integer.parseInt(preferences.getString("preferenceEventDays", "15"));
		onlyVisibleEvents = temp;
		// Takes a new snapshot, so the next refresh reports only later edits.
		lastPreferences = preferences.getAll();
	}

    @Override
    public int hashCode() {
        int result = 1;
        // Uses 1231 and 1237 for true and false, and folds the double's high and low 32 bits
        // together, as Boolean.hashCode and Double.hashCode do, so objects that are equal hash
        // alike.
        result = 31 * result + (this.longDescriptions ? 1231 : 1237);
        result = 31 * result + (this.onlyVisibleEvents ? 1231 : 1237);
        long temp = Double.doubleToLongBits(this.eventDays);
        result = 31 * result + (int)(temp ^ temp >>> 32);
        return result;
    }
}
