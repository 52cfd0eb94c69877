package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Whether the extended star catalogue (the faint stars download, extracted into faint_stars_new_10.db)
 * is installed: its download is recorded in the preferences and the extracted database is there.
 */
public class CatalogStatus {

    private CatalogStatus() {
    }

    public static boolean isInstalled(Context context) {
        boolean downloaded = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(DownloadDialog.getPreferenceKey(StarCatalogDatabase.Companion.getDownloadPreferenceName()), false);
        // Both must hold. The preference flag alone does not prove the database file exists, and
        // the file alone is not counted as installed.
        return downloaded && StarCatalogDatabase.Companion.isDatabaseFile(context, "faint_stars_new_10.db");
    }
}
