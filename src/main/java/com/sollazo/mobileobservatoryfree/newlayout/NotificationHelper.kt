/*
 * showNotification does all its work in one pass: it builds a tap PendingIntent, fills a
 * NotificationCompat builder, adds inbox lines when some are given, makes sure the channel exists
 * on Android O and later, then posts. The manager and builder fields are reassigned on every call
 * and only read within that same call.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import androidx.core.app.NotificationCompat
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.SplashScreen

/**
 * Builds and shows local notifications.
 */
class NotificationHelper(private val context: Context) {

    private var notificationManager: NotificationManager? = null
    private lateinit var builder: NotificationCompat.Builder

    /**
     * Shows a notification with the given title, body and (optional) inbox-style lines, reported
     * under the given id. Tapping the notification opens SplashScreen with LAUNCH_TODAYS_BEST.
     */
    fun showNotification(
        title: String,
        message: String,
        strings: Array<SpannableString?>?,
        notificationId: Int
    ) {
        val intent = Intent(context, SplashScreen::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("LAUNCH_TODAYS_BEST", true)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so each call overwrites its extras instead of creating a new one.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        builder = NotificationCompat.Builder(context, CHANNEL_ID)
        builder.setSmallIcon(R.drawable.astroid_logo_medium)
        builder.setContentTitle(title)
        builder.setContentText(message)
        // With auto-cancel off, tapping the notification leaves it in the shade until the user
        // swipes it away.
        builder.setAutoCancel(false)
        // Repeats the channel passed to the constructor; both use CHANNEL_ID, which must match the
        // channel created below.
        builder.setChannelId(CHANNEL_ID)
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        builder.setContentIntent(pendingIntent)

        // A null or empty array keeps the plain title and text layout; otherwise each entry
        // becomes one expanded line, in array order.
        if (strings != null && strings.isNotEmpty()) {
            val inboxStyle = NotificationCompat.InboxStyle()
            for (spannable in strings) {
                inboxStyle.addLine(spannable)
            }
            builder.setStyle(inboxStyle)
        }

        // Fetched again on every call; the cast throws if the service comes back null.
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; creating one whose id already exists adds no duplicate,
        // so it is safe to repeat before every notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(CHANNEL_ID, context.getString(R.string.General), importance)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.CYAN
            notificationChannel.enableVibration(false)
            assert(notificationManager != null)
            notificationManager!!.createNotificationChannel(notificationChannel)
        }

        assert(notificationManager != null)
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        notificationManager!!.notify(notificationId, builder.build())
    }

    companion object {
        /**
         * Shared by the builder and the channel; changing it creates a separate channel on devices
         * that already have the old one.
         */
        private const val CHANNEL_ID = "mo_channel"
    }
}
