/*
 * The general settings page: a language list, a date-format list built from the DateFormatStyle
 * enum, and on-off switches, each stored under its key in the default shared preferences.
 */
package com.sollazo.mobileobservatoryfree.preferences;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.skyview.DateFormatStyle;

/**
 * The general settings: language, date and time format, screen, units, location and start page.
 */
public class Preferences extends PreferencesScreen {

	@Override
	protected int getTitleResId() {
		return R.string.General;
	}

	@Override
	protected void addPreferences(Context context, PreferenceScreen screen) {
		// The entries are fixed English text; the stored codes are "default", "en" and "de".
		addList(context, screen, "preferenceLanguage", "Language",
				new String[]{"System", "English", "Deutsch"}, new String[]{"default", "en", "de"}, "default");
		// Each enum constant's name is used both as the shown entry and as the stored value, so a
		// stored choice only matches an entry while the constant keeps its name.
		DateFormatStyle[] styles = DateFormatStyle.values();
		String[] names = new String[styles.length];
		for (int i = 0; i < styles.length; i++) {
			names[i] = styles[i].name();
		}
		addList(context, screen, "preferenceDateFormatNew", "Date format", names, names,
				DateFormatStyle.DayDotMonthDotYear.name());
		addSwitch(context, screen, "preference24Hour", "24-hour clock", true);
		addSwitch(context, screen, "preferenceKeepScreenOn", "Keep the screen on", true);
		addSwitch(context, screen, "preferenceFullScreen", "Full screen", false);
		addSwitch(context, screen, "preferenceImperialUnits", "Imperial units", false);
		addSwitch(context, screen, "preferenceGPS", "Use GPS", false);
		addSwitch(context, screen, "preferenceShowOldMenuTiles", "Start with the menu tiles", false);
		addSwitch(context, screen, "preferenceAutoUpdateDatabaseMinorPlanets", "Update the minor planets automatically", true);
	}
}
