/*
 * Tracks Firebase Cloud Messaging topic subscriptions as keys in a private SharedPreferences file,
 * so each topic is subscribed once and all can be dropped together; init must run first, since
 * preferences is null until then.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

public class PushTopicManager {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("pushMessagingSubscription", Context.MODE_PRIVATE);
    }

    public static void subscribe(String topic) {
        // An already recorded topic returns without calling Firebase again.
        if (preferences.contains(topic)) {
            return;
        }
        preferences.edit().putBoolean(topic, true).apply();
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeAll() {
        Map<String, ?> topics = preferences.getAll();
        for (String topic : topics.keySet()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        preferences.edit().clear().apply();
    }
}
