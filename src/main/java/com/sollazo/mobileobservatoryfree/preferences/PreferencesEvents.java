package com.sollazo.mobileobservatoryfree.preferences;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.sollazo.mobileobservatoryfree.R;

/**
 * The settings of the events lists (EventPreferences reads them): which events and how many days ahead.
 */
public class PreferencesEvents extends PreferencesScreen {

	@Override
	protected int getTitleResId() {
		return R.string.Events;
	}

	@Override
	protected void addPreferences(Context context, PreferenceScreen screen) {
		addSwitch(context, screen, "preferenceOnlyVisibleEvents", "Only visible events", false);
		addSwitch(context, screen, "preferenceLongEventsDescription", "Long descriptions", true);
		// ListPreference stores strings, so readers parse the day count; the default "15" must be
		// one of the values.
		String[] days = {"7", "15", "30", "60", "90", "180", "365"};
		addList(context, screen, "preferenceEventDays", "Days ahead", days, days, "15");
	}
}
