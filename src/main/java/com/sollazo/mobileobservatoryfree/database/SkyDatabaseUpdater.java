package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.tools.DatabaseCopier;

import java.io.File;

/**
 * Start-up step for the predefined sky-view situations (skyview_save_predefined.db): the copy shipped in the
 * assets is put in place when none is there yet, or again when an older version of the app wrote it.
 */
public class SkyDatabaseUpdater {

    private static final String DB_NAME = "skyview_save_predefined.db";

    private SkyDatabaseUpdater() {
    }

    // true when the database was (re)copied
    public static boolean ensureUpdated(Context context, boolean overwrite) {
        File file = context.getDatabasePath(DB_NAME);
        // overwrite forces a fresh copy even when a file is already there.
        if (!file.exists() || overwrite) {
            DatabaseCopier.getInstance().copyDatabaseFromAssets(context, DB_NAME);
            // Success is judged by the file being present after the copy, not by what the copy
            // returns.
            return file.exists();
        }
        return false;
    }
}
