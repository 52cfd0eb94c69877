/*
 * Abstract SQLiteOpenHelper base for a SkyViewSaveStore; the only thing it supplies is the path of
 * its database file.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class PredefinedSkyViewDatabase extends SQLiteOpenHelper implements SkyViewSaveStore {

	public static String getDatabaseFilePath(Context context) {
		// The path is resolved through the context's database directory.
		return context.getDatabasePath("skyview_save_predefined.db").toString();
	}

	
	protected PredefinedSkyViewDatabase() {
		super(null, null, 0, null);

	}

}
