package com.sollazo.mobileobservatoryfree

import android.app.Activity
import android.view.WindowManager
import androidx.preference.PreferenceManager

// The display preferences that hold for every screen of the shell
object DisplaySettings {
    // Keeps the screen on while the app is shown, when the user asked for it
    @JvmStatic
    fun apply(activity: Activity) {
        val keepScreenOn = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preferenceKeepScreenOn", true)
        // On by default. Clearing the flag as well as setting it lets a change of the preference
        // take effect when apply runs again.
        if (keepScreenOn) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
