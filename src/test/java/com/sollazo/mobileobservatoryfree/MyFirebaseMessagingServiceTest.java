/*
 * Builds a RemoteMessage whose data carries the notification keys, hands it to onMessageReceived
 * of a service created by Robolectric, and reads back the notification posted under id 1 through
 * the NotificationManager's shadow. The test checks that notification's title, text and channel.
 */
package com.sollazo.mobileobservatoryfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A push message with a notification payload is shown as a notification with its title and body
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	@Test
	public void showsTheNotificationOfAPushMessage() {
		RemoteMessage message = new RemoteMessage.Builder("allen@fcm.googleapis.com")
				.addData("from", "/topics/allen")
				.addData("gcm.n.e", "1")
				.addData("gcm.n.title", "Total lunar eclipse tonight")
				.addData("gcm.n.body", "Totality begins at 20:30")
				.build();

		// The message goes in by a direct call on the created service, so no messaging transport
		// takes part and the notification is looked up right after the call returns.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(1);
		assertNotNull(shown);
		assertEquals("Total lunar eclipse tonight", shadowOf(shown).getContentTitle().toString());
		assertEquals("Totality begins at 20:30", shadowOf(shown).getContentText().toString());
		assertEquals("mo_channel", shown.getChannelId());
	}
}
