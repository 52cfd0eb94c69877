package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatoryfree.R

/**
 * The prompts of the shell's start: it counts the starts of the app and, from the tenth start on and then
 * every thirtieth, asks once per start to rate the app in the store, until it was rated or "never" was
 * chosen.
 */
object StartupDialogs {
    private const val START_COUNT_KEY = "StartupDialogsStartCount"
    private const val RATE_DONE_KEY = "StartupDialogsRateDone"
    private const val FIRST_PROMPT = 10
    private const val PROMPT_EVERY = 30

    fun showIfNeeded(context: Context, fragmentManager: FragmentManager) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val starts = preferences.getInt(START_COUNT_KEY, 0) + 1
        // The count is saved before the checks, so every start counts, even one without a prompt.
        preferences.edit().putInt(START_COUNT_KEY, starts).apply()
        // No prompt once the fragment manager's state is saved; this start is still counted.
        if (preferences.getBoolean(RATE_DONE_KEY, false) || fragmentManager.isStateSaved) {
            return
        }
        // Prompts come at starts 10, 40, 70 and so on. Later stores nothing, so the next prompt is
        // 30 starts on.
        if (starts < FIRST_PROMPT || (starts - FIRST_PROMPT) % PROMPT_EVERY != 0) {
            return
        }
        AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
            .setMessage("Do you like Mobile Observatory? Please rate it in the store.")
            .setPositiveButton(R.string.Yes) { _, _ ->
                preferences.edit().putBoolean(RATE_DONE_KEY, true).apply()
                try {
                    // The store app is tried first, then the store page in the browser.
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.packageName)))
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
                }
            }
            .setNeutralButton(R.string.Later) { dialog, _ -> dialog.dismiss() }
            .setNegativeButton(R.string.Never) { _, _ ->
                preferences.edit().putBoolean(RATE_DONE_KEY, true).apply()
            }
            .show()
    }
}
