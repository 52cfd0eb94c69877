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
import androidx.core.app.h_2
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.SplashScreen

/**
 * Builds and shows local notifications.
 */
class NotificationHelper(private val context: Context) {

    private var notificationManager: NotificationManager? = null
    private lateinit var builder: h_2.d_2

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
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        builder = h_2.d_2(context, CHANNEL_ID)
        builder.u(R.drawable.astroid_logo_medium)
        builder.k(title)
        builder.j(message)
        builder.f(false)
        builder.g(CHANNEL_ID)
        builder.v(Settings.System.DEFAULT_NOTIFICATION_URI)
        builder.i(pendingIntent)

        if (strings != null && strings.isNotEmpty()) {
            val inboxStyle = h_2.e_2()
            for (spannable in strings) {
                inboxStyle.g(spannable)
            }
            builder.w(inboxStyle)
        }

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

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
        notificationManager!!.notify(notificationId, builder.b())
    }

    companion object {
        private const val CHANNEL_ID = "mo_channel"
    }
}
