/*
 * Stores preference strings by key in a one-table SQLite database and provides boolean helpers for
 * it. Values can also be moved to and from SharedPreferences. Reads go through getPreference,
 * which checks that the key exists and then fetches its value. Writes go through setPreference,
 * which deletes the key before inserting it, so each key keeps a single row. One shared instance
 * is built from the application context. The two OverlayVisibility methods copy the database file
 * to or from a backup file in the external directory; they do not read their flag arguments and
 * return false if the copy throws.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

/**
 * Database which stores notification values
 * 
 * @see PreviousObjectsDatabase
 * 
 */
public class NotificationPreferencesDatabase extends SQLiteOpenHelper implements OverlayVisibility {

	/**
	 * Instance for singleton pattern
	 */
	private static NotificationPreferencesDatabase instance;

	/**
	 * Constructs the database helper
	 */
	private NotificationPreferencesDatabase(Context context) {
		super(context, "notifications_preferences.db", null, 1);
	}

	/**
	 * Returns an instance object, a singleton
	 */
	public static synchronized NotificationPreferencesDatabase getInstance(Context context) {

		if (instance == null) {
			// Only the application context is handed to the helper, so the long-lived shared
			// instance is not tied to the caller's context.
			instance = new NotificationPreferencesDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private static String getDatabaseFilePath(Context context) {
		return context.getDatabasePath("notifications_preferences.db").toString();
	}

	private void createTable(SQLiteDatabase db) {

		// Neither column has a key or unique constraint, so one row per key depends on
		// setPreference deleting before it inserts.
		String createQuery = "CREATE TABLE IF NOT EXISTS Preferences (" + "PreferenceKey TEXT, " + "PreferenceValue TEXT);";

		db.execSQL(createQuery);
	}

	public boolean getBoolean(String key, boolean value) {
		try {
			// The default goes in as its string form, so a missing key gives it back.
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// stored text, for example "1", reads as false.
			return Boolean.parseBoolean(getPreference(key, Boolean.toString(value)));
		} catch (Exception e) {
			return value;
		}
	}

	@Override
	public boolean isVisibleInMode(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {
		try {
			// Copies the live database file onto the backup file; an exception from the path
			// lookups or from the copy returns false.
			FileUtils.copyFile(context, getDatabaseFilePath(context), FileUtils.getExternalDirectory(context) + "notifications_preferences_backup.db");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isVisibleAtNight(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {
		try {
			// The reverse copy: the backup file overwrites the live database file.
			FileUtils.copyFile(context, FileUtils.getExternalDirectory(context) + "notifications_preferences_backup.db", getDatabaseFilePath(context));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String getPreference(String key, String defValue) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// First check if exists
			Cursor cursor = db.rawQuery("SELECT EXISTS(SELECT 1 FROM Preferences WHERE PreferenceKey=?);", new String[] { key });
			// The EXISTS query always returns exactly one row holding 0 or 1, so moveToFirst and
			// getInt(0) are valid even for an unknown key.
			cursor.moveToFirst();
			int value = cursor.getInt(0);
			cursor.close();

			if (value == 0) {
				db.close();
				return defValue;
			}

			// Exists, so get it
			cursor = db.rawQuery("SELECT PreferenceValue FROM Preferences WHERE PreferenceKey=?;", new String[] { key });
			// Only the first matching row is read.
			cursor.moveToFirst();
			String returnValue = cursor.getString(0);
			cursor.close();
			db.close();
			return returnValue;
		} catch (Exception e) {
			// Any failure, such as a database that cannot be opened, falls back to defValue.
			return defValue;
		}
	}

	public void setPreference(String key, String value) {
		try {
			// Because the table has no unique column, REPLACE alone would add a second row;
			// deleting first keeps one row per key.
			deletePreference(key);

			// Add the preference to the database
			String query = "REPLACE INTO Preferences VALUES(?,?);";
			SQLiteDatabase db = getWritableDatabase();
			// Only SQLException is caught here; other runtime exceptions reach the caller.
			db.execSQL(query, new Object[] { key, value });
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void migratePreference(SharedPreferences p, String key, boolean defValue) {
		// Stores the SharedPreferences boolean as the text "true" or "false", which is the form
		// getBoolean parses.
		setPreference(key, Boolean.toString(p.getBoolean(key, defValue)));
	}

	public void copyBooleanToEditor(SharedPreferences.Editor editor, String key, boolean defValue) {
		// The caller still has to apply or commit the editor for the copied value to be written.
		editor.putBoolean(key, getBoolean(key, defValue));
	}

	public void deletePreference(String key) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DELETE FROM Preferences WHERE PreferenceKey=?;", new Object[] { key });
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
