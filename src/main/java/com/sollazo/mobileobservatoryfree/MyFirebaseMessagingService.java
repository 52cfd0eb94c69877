/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is logged with its sender and
 * any data payload. A message carrying a notification payload is shown through NotificationHelper
 * with its title and body. A refreshed registration token is only logged and is not stored or sent
 * anywhere by this code.
 */
package com.sollazo.mobileobservatoryfree;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollazo.mobileobservatoryfree.newlayout.NotificationHelper;

import java.util.Objects;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // requireNonNull throws if the message has no sender, so logging the sender already fails
        // for such messages before any payload is handled.
        Log.d(logTag, "From: " + Objects.requireNonNull(remoteMessage.getFrom()));
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Title: "
                    + Objects.requireNonNull(Objects.requireNonNull(remoteMessage.getNotification()).getTitle()));
            Log.d(logTag, "Message Notification Body: "
                    + Objects.requireNonNull(Objects.requireNonNull(remoteMessage.getNotification()).getBody()));
            // The application context is used rather than the service so the helper does not hold
            // the short-lived service instance; a null title or body makes requireNonNull throw
            // before anything is shown.
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.showNotification(
                    Objects.requireNonNull(Objects.requireNonNull(remoteMessage.getNotification()).getTitle()),
                    Objects.requireNonNull(Objects.requireNonNull(remoteMessage.getNotification()).getBody()),
                    null, 1);
        }
    }

    /**
     * Called when the messaging token changes; nothing beyond the log line happens with the new
     * token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(logTag, "Refreshed token: " + token);
    }

}
