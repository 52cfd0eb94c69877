/*
 * Opens the settings hub from the drawer and checks that the position item's subtitle names the
 * current place. It then follows the General item to the Preferences activity and turns off the
 * 24-hour switch. Robolectric only records the started intent, so the test builds the Preferences
 * activity itself from that intent. It finally checks both the stored key and the 12-hour time
 * format that the main activity's formatter now produces.
 */
package com.sollazo.mobileobservatoryfree.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.preferences.Preferences;
import com.sollazo.mobileobservatoryfree.preferences.PreferencesScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The drawer's settings hub shows the current place and opens the general settings, whose switches write the keys the app reads
@RunWith(RobolectricTestRunner.class)
public class PreferencesDialogFragmentTest {

	@Test
	public void generalSettingsWriteTheTwentyFourHourClock() throws Exception {
		MobileObservatoryNew activity = AppPages.start();
		AppPages.open(activity, R.id.Preferences);
		PreferencesDialogFragment hub = (PreferencesDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PreferencesDialog");

		// MenuItem is not imported, so this is the type of that name in this package, not
		// android.view.MenuItem.
		MenuItem position = hub.getDialog().findViewById(R.id.menuItemPreferencesPosition);
		assertTrue(((TextView) position.findViewById(R.id.textViewSubTitle)).getText().toString().contains("Munich"));

		hub.getDialog().findViewById(R.id.menuItemPreferencesGeneral).performClick();
		// getNextStartedActivity returns the intent the click tried to start. No activity is
		// actually launched.
		Intent general = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), general.getComponent().getClassName());

		Preferences screen = Robolectric.buildActivity(Preferences.class, general).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings page is the fragment placed in android.R.id.content of the Preferences
		// activity.
		PreferencesScreen.SettingsFragment page = (PreferencesScreen.SettingsFragment) screen.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		SwitchPreferenceCompat clock = page.findPreference("preference24Hour");
		// The switch starts checked, so one performClick turns it off and writes the new value.
		assertTrue(clock.isChecked());
		clock.performClick();
		// The default passed here is true, so a false result can only come from the value the
		// switch wrote.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("preference24Hour", true));
		// the main window takes it over: its times are shown on the 12-hour clock
		assertEquals("6:45 PM", com.sollazo.mobileobservatoryfree.ObserverDateFormatters.getInstance(activity, null)
				.formatShortTime(new org.joda.time.MutableDateTime(2024, 3, 23, 18, 45, 0, 0)));
	}
}
