package com.sollazo.mobileobservatoryfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase;
import com.sollazo.mobileobservatoryfree.newlayout.NotificationScheduler;

import java.util.Arrays;
import java.util.Calendar;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// J45: enabling the notifications sets the daily noon alarm for the receiver, which posts the place's events
@RunWith(RobolectricTestRunner.class)
public class EventsNotificationReceiverTest {

	@Test
	public void theNoonAlarmPostsTheEventsOfTheSavedPlace() throws Exception {
		FirstRunData.prepare();
		Application app = RuntimeEnvironment.getApplication();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		new NotificationScheduler(app).enableNotifications(activity.getSupportFragmentManager(), true);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(24L * 3600 * 1000, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(EventsNotificationReceiver.class.getName(), fired.getComponent().getClassName());

		new EventsNotificationReceiver().onReceive(app, fired);

		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertNotNull(posted);
		assertTrue(shadowOf(posted).getContentTitle().toString().contains("Munich"));
		CharSequence[] lines = posted.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
		assertTrue(lines.length > 1);
	}

	@Test
	public void disablingCancelsTheDailyAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NotificationScheduler scheduler = new NotificationScheduler(app);
		scheduler.enableNotifications(activity.getSupportFragmentManager(), true);
		scheduler.disableNotifications(activity.getSupportFragmentManager(), true);

		assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", true));
	}

	// At Munich on 21 June 2024, 12:00 the notification names the full moon of 22 June (3:07) and the Moon's
	// librations; with "Moon phases" switched off in the settings the full moon is left out, the librations stay
	@Test
	public void aKindSwitchedOffInTheSettingsIsLeftOutOfTheNotification() throws Exception {
		FirstRunData.prepare();
		Application app = RuntimeEnvironment.getApplication();
		CurrentDate.getInstance(app).setDateTime(new MutableDateTime(2024, 6, 21, 12, 0, 0, 0, DateTimeZone.forID("Europe/Berlin")));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new EventsNotificationReceiver().onReceive(app, new Intent(app, EventsNotificationReceiver.class));
		String before = Arrays.toString(shadowOf(manager).getNotification(0).extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES));
		assertTrue(before, before.contains("3:07 Moon: Phases 180") && before.contains("Libration"));

		String key = "preferenceShowNotificationsEventMoonPhases";
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, false).commit();
		NotificationPreferencesDatabase.getInstance(app).migratePreference(PreferenceManager.getDefaultSharedPreferences(app), key, true);
		new EventsNotificationReceiver().onReceive(app, new Intent(app, EventsNotificationReceiver.class));
		String after = Arrays.toString(shadowOf(manager).getNotification(0).extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES));
		assertFalse(after, after.contains("Phases"));
		assertTrue(after, after.contains("Libration"));
	}
}
