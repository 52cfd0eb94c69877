/*
 * Persists the night-mode flag as a boolean under the "IsNightMode" key, writing it synchronously
 * through commit.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.SharedPreferences;

public class NightModeSettings {
	/**
	 * Sets nightmode on/off persistently
	 */
	public static void setNightMode(SharedPreferences settings, boolean on) {
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("IsNightMode", on);
		ed.commit();
	}

}
