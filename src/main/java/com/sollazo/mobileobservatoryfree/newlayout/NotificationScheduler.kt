/*
 * Turns a repeating noon broadcast to EventsNotificationReceiver on and off and records the choice
 * in the NOTIFICATION_ACTIVATED_PREFERENCE flag. enableNotifications, disableNotifications and
 * scheduleDailyReminder all build the same broadcast PendingIntent (same receiver, request code
 * 0), which lets disable cancel an alarm set by either of the others. Enable and disable also
 * confirm to the user by toast or dialog. showActivationPrompt offers a dialog only while the flag
 * is not true. scheduleDailyReminder sets the alarm without touching the flag or the UI.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.activities.EventsNotificationReceiver
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.draw.NotificationsDialogFragment
import com.sollazo.mobileobservatoryfree.draw.OkDialogFragment
import java.util.Calendar

/**
 * Schedules and cancels the daily event notifications.
 */
class NotificationScheduler(private val context: Context) {

    /**
     * Schedules the alarm, confirms to the user, then stores true; fragmentManager is used only
     * when useToast is false.
     */
    fun enableNotifications(fragmentManager: FragmentManager, useToast: Boolean) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, EventsNotificationReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Moves today to 12:00:00 local time, keeping the current milliseconds. If noon has
        // already passed, the start lies in the past, so AlarmManager fires the first broadcast at
        // once and then every 24 hours.
        val calendar = Calendar.getInstance()
        calendar.apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        // RTC_WAKEUP wakes the device. The interval is 1000*60*60*24 = 86,400,000 ms, computed as
        // an Int before widening, which fits. From API 19 the system may batch repeating alarms,
        // so the exact minute can drift.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            (1000 * 60 * 60 * 24).toLong(),
            pendingIntent
        )
        if (!useToast) {
            OkDialogFragment.newInstance(
                context,
                R.string.NotificationsEnabledTitle,
                R.string.NotificationsSuccessfullyEnabled
            ).show(fragmentManager, "OkDialogFragment")
        } else {
            Toast.makeText(context, R.string.NotificationsEnabledTitle, Toast.LENGTH_LONG).show()
        }
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", true)
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit()
    }

    /**
     * Mirrors enableNotifications: it cancels the alarm, confirms to the user and stores false.
     */
    fun disableNotifications(fragmentManager: FragmentManager, useToast: Boolean) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, EventsNotificationReceiver::class.java)
        // This intent must match the one used when enabling, with the same component and request
        // code 0, or cancel would not find the scheduled alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.cancel(pendingIntent)
        if (!useToast) {
            OkDialogFragment.newInstance(
                context,
                R.string.NotificationsDisabledTitle,
                R.string.NotificationsSuccessfullyDisabled
            ).show(fragmentManager, "OkDialogFragment")
        } else {
            Toast.makeText(context, R.string.NotificationsDisabledTitle, Toast.LENGTH_LONG).show()
        }
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false)
        editor.commit()
    }

    /**
     * Asks the user whether to enable notifications. Does nothing when the
     * NOTIFICATION_ACTIVATED_PREFERENCE preference is already set.
     */
    fun showActivationPrompt(fragmentManager: FragmentManager, model: DatePositionModel) {
        // Only a stored true, written by enableNotifications, suppresses the prompt; after
        // disableNotifications stores false, the prompt appears again.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false)) {
            return
        }
        // The passed listener ignores clicks, so nothing in this class reacts to the user's
        // answer.
        val dialogFragment = NotificationsDialogFragment
            .newInstance("launchAskToActivateDialogPreference", false, NoOpButtonClickedListener())
        // The model and context are set before show, so they are in place by the time the dialog
        // is displayed.
        dialogFragment.withSettings(model)
        dialogFragment.withContext(context)
        dialogFragment.show(fragmentManager, "notificationsDialogFragment")
    }

    /**
     * Listener for the activation dialog that does nothing.
     */
    class NoOpButtonClickedListener internal constructor() : NotificationsDialogFragment.ButtonClickedListener {

        override fun onButtonClicked() = Unit
    }

    companion object {

        /**
         * Schedules the daily event notification at noon.
         */
        fun scheduleDailyReminder(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, EventsNotificationReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val calendar = Calendar.getInstance()
            calendar.apply {
                set(Calendar.HOUR_OF_DAY, 12)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            // This is the same alarm that enableNotifications sets: reusing an identical
            // PendingIntent replaces the earlier alarm rather than adding a second one.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, (1000 * 60 * 60 * 24).toLong(), pendingIntent)
        }
    }
}
