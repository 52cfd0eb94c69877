package com.sollazo.mobileobservatoryfree

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Key in the default shared preferences; readLastVersion reads the same key.
 */
private const val VERSION_CODE_KEY = "LastVersionCode"

// Settings the shell keeps for the next start: the version that last ran and the place last chosen
object SharedSettings {
    @JvmStatic
    fun setVersionCode(context: Context, versionCode: Int) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(VERSION_CODE_KEY, versionCode).apply()
    }

    @JvmStatic
    fun setLastLocation(context: Context, location: GeoLocation?) {
        // A null location leaves the saved one as it was.
        if (location != null) JsonRepair.saveLocation(context, location)
    }
}

// The version code of the app that ran last (0 before the first start)
fun readLastVersion(context: Context): Int =
    PreferenceManager.getDefaultSharedPreferences(context).getInt(VERSION_CODE_KEY, 0)
