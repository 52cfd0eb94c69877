package com.sollazo.mobileobservatoryfree.preferences;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

/**
 * The base of the settings screens: an activity that shows one page of settings, stored in the app's
 * default shared preferences under the keys the rest of the app reads.
 */
public abstract class PreferencesScreen extends AppCompatActivity {

	/** The title resource of the screen. */
	protected abstract int getTitleResId();

	/** Adds the screen's settings. */
	protected abstract void addPreferences(Context context, PreferenceScreen screen);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitleResId());
		// After recreation the fragment manager restores the fragment itself; replacing it again
		// would rebuild the page needlessly.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		}
	}

	protected static void addSwitch(Context context, PreferenceScreen screen, String key, String title, boolean defaultValue) {
		SwitchPreferenceCompat preference = new SwitchPreferenceCompat(context);
		preference.setKey(key);
		preference.setTitle(title);
		// Used only while the key has no stored value yet.
		preference.setDefaultValue(defaultValue);
		preference.setIconSpaceReserved(false);
		screen.addPreference(preference);
	}

	protected static void addList(Context context, PreferenceScreen screen, String key, String title, String[] entries,
			String[] values, String defaultValue) {
		ListPreference preference = new ListPreference(context);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setEntries(entries);
		preference.setEntryValues(values);
		preference.setDefaultValue(defaultValue);
		// The summary shows the currently chosen entry.
		preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
		preference.setIconSpaceReserved(false);
		screen.addPreference(preference);
	}

	/** The page of settings, built by the activity. */
	public static class SettingsFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			Context context = getPreferenceManager().getContext();
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
			((PreferencesScreen) requireActivity()).addPreferences(context, screen);
			setPreferenceScreen(screen);
		}
	}
}
