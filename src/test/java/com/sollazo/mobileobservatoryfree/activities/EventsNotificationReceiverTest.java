/*
 * Runs the daily events notification end to end under Robolectric. The tests either use the
 * drawer's notification settings dialog or call NotificationScheduler directly. They then read the
 * shadow AlarmManager for the repeating alarm, and the shadow NotificationManager for what
 * EventsNotificationReceiver posts. The tests that check event lines pin Joda-Time's clock to one
 * instant, so the sunset and Moon-phase times are fixed, and the @After method puts the system
 * clock back. State passes between the code under test and the assertions through the Robolectric
 * application's preferences and services, not through return values.
 */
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

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase;
import com.sollazo.mobileobservatoryfree.newlayout.NotificationScheduler;

import java.util.Arrays;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// Enabling the notifications (the drawer's settings dialog) sets the daily noon alarm for the receiver, which posts the place's events
@RunWith(RobolectricTestRunner.class)
public class EventsNotificationReceiverTest {

	@Test
	public void theNoonAlarmPostsTheEventsOfTheSavedPlace() throws Exception {
		// the app's day: 2024 June 21 in Munich
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.forID("Europe/Berlin")).getMillis());
		Application app = RuntimeEnvironment.getApplication();
		// the drawer's notification settings: the place shown, "activated" ticked and confirmed
		MobileObservatoryNew main = AppPages.start();
		// Opening the Notifications entry shows the settings dialog that the next statement looks
		// up by its fragment tag.
		AppPages.open(main, R.id.Notifications);
		// If no fragment was added under this tag, the lookup returns null and the chained
		// getDialog call throws, so a renamed tag fails here and not at a later assertion.
		Dialog settings = ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("NotificationsSettingsDialogFragment")).getDialog();
		// The location label shows which place the enabled notifications will be computed for.
		assertEquals("Munich", ((TextView) settings.findViewById(R.id.textViewLocation)).getText().toString());
		settings.findViewById(R.id.checkBoxActivated).performClick();
		settings.findViewById(R.id.buttonOk).performClick();
		// Robolectric's main looper does not run posted work on its own, so the looper is drained
		// here before the AlarmManager is queried.
		shadowOf(Looper.getMainLooper()).idle();

		// getNextScheduledAlarm returns the earliest pending alarm, or null when none was set,
		// which the following assertNotNull catches.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 24 × 3600 × 1000 = 86,400,000 ms, one day, so the alarm repeats daily.
		assertEquals(24L * 3600 * 1000, alarm.getIntervalMs());
		// The trigger time is read back through a Calendar in the JVM's default zone and must fall
		// in hour 12.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
		// The PendingIntent's saved intent shows which component the alarm would start, and the
		// same intent is handed to the receiver below.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(EventsNotificationReceiver.class.getName(), fired.getComponent().getClassName());

		// The shadow AlarmManager does not fire alarms, so the receiver is invoked by hand with
		// the alarm's own intent.
		new EventsNotificationReceiver().onReceive(app, fired);

		// getNotification(0) looks up the notification posted under id 0, and gives null if
		// nothing was posted under that id.
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertNotNull(posted);
		assertTrue(shadowOf(posted).getContentTitle().toString().contains("Munich"));
		// EXTRA_TEXT_LINES holds the lines of an inbox-style notification, one event summary or
		// event per entry.
		CharSequence[] lines = posted.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
		// the summary with Munich's sunset (21:17 CEST), then the full Moon of June 22, 01:08 UT (03:08 CEST)
		assertTrue(lines[0].toString(), lines[0].toString().startsWith("Sunset is at 21:17"));
		// matches() must match the whole line, so the line must read as an unpadded hour, minutes
		// 06 to 09, then the kind. For example "3:08 Moon: Phases 180°" passes. On failure the
		// message prints every line.
		assertTrue(java.util.Arrays.toString(lines), java.util.Arrays.stream(lines).anyMatch(l -> l.toString().matches("3:0[6-9] Moon: Phases 180°")));
	}

	@After
	public void release() {
		// Without this reset, the fixed instant would remain the current time for every later test
		// in the same JVM.
		DateTimeUtils.setCurrentMillisSystem();
	}

	// a minute after the start the app asks to activate the notifications; "don't ask again" ticked and the dialog
	// cancelled (back) is remembered
	@Test
	public void theActivationPromptAppearsAndRemembersDontAskAgain() throws Exception {
		MobileObservatoryNew main = AppPages.start();
		// the first start's About dialog closed
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("HtmlViewDialogWithSpinnerWithListeners")).dismiss();
		// idleFor advances the paused main looper's clock by 60 seconds and runs the delayed
		// messages due in that span, so the prompt appears without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		Dialog prompt = ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("notificationsDialogFragment")).getDialog();
		assertTrue(prompt.isShowing());
		// This checkbox is the "don't ask again" choice, and it is ticked before the dialog is
		// dismissed.
		prompt.findViewById(R.id.checkBox).performClick();
		// The dialog is cancelled as the back key would cancel it, not confirmed, so the choice
		// must be stored on the cancel path.
		prompt.cancel();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(prompt.isShowing());
		// The default passed to getBoolean is true, so the assertion passes only if false was
		// actually written under the key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("launchAskToActivateDialogPreference", true));
	}

	@Test
	public void disablingCancelsTheDailyAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		// A bare FragmentActivity is enough here, because it only supplies the FragmentManager
		// that the scheduler calls take.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NotificationScheduler scheduler = new NotificationScheduler(app);
		scheduler.enableNotifications(activity.getSupportFragmentManager(), true);
		// Enabling and then disabling with the same manager checks that disabling undoes what
		// enabling set up.
		scheduler.disableNotifications(activity.getSupportFragmentManager(), true);

		// An empty list shows that the alarm set by enableNotifications was cancelled, not just
		// replaced by another one.
		assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		// As above, the default true lets the check pass only when disabling stored false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", true));
	}

	// "Moon phases" switched off in the settings (stored as the settings screen stores it): the noon notification of
	// the same day leaves out the full Moon of June 22 that it names above, and still names the Moon's librations
	@Test
	public void aKindSwitchedOffInTheSettingsIsLeftOutOfTheNotification() throws Exception {
		// The same instant as the first test, so the full Moon again falls within the
		// notification's range unless its kind is switched off.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.forID("Europe/Berlin")).getMillis());
		FirstRunData.prepare();
		Application app = RuntimeEnvironment.getApplication();
		CurrentDate.getInstance(app).refresh();
		String key = "preferenceShowNotificationsEventMoonPhases";
		// commit() writes synchronously, so the false value is stored before migratePreference
		// reads the preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, false).commit();
		NotificationPreferencesDatabase.getInstance(app).migratePreference(PreferenceManager.getDefaultSharedPreferences(app), key, true);

		// A plain explicit intent is enough, because no alarm is involved in this test.
		new EventsNotificationReceiver().onReceive(app, new Intent(app, EventsNotificationReceiver.class));

		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		String lines = Arrays.toString(posted.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES));
		// The message prints all lines, so a failure shows which line still names a phase.
		assertFalse(lines, lines.contains("Phases"));
		// The libration line shows that a notification with the other kinds was still posted, so
		// an empty notification cannot pass the Phases check.
		assertTrue(lines, lines.contains("Libration"));
	}
}
