/*
 * Keeps the set of object keys the user has marked as seen, in a one-column SQLite table. add
 * inserts a key only when getAllIds does not already contain it. toggle deletes a key that is
 * present and inserts one that is missing, so these paths hold each key at most once. Most SQL
 * errors are swallowed. The OverlayVisibility methods back up the database file to the external
 * directory, or restore it from there, only when showDeepSkyObjects is true; the restore then
 * calls SeenItList.getInstance.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;
import com.sollazo.mobileobservatoryfree.tools.SeenItList;

import java.util.ArrayList;

/**
 * Database which stores which objects user has already seen
 * 
 * @see PreviousObjectsDatabase
 * 
 */
public class SeenObjectsDatabase extends SQLiteOpenHelper implements OverlayVisibility {

	/**
	 * Instance for singleton pattern
	 */
	private static SeenObjectsDatabase instance;

	/**
	 * Constructs the database helper
	 */
	private SeenObjectsDatabase(Context context) {
		super(context, "seenit.db", null, 1);
	}

	/**
	 * Returns an instance object, a singleton
	 */
	public static synchronized SeenObjectsDatabase getInstance(Context context) {

		if (instance == null) {
			// Only the application context is kept by the shared helper.
			instance = new SeenObjectsDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private static String getDatabaseFilePath(Context context) {
		return context.getDatabasePath("seenit.db").toString();
	}

	private void createTable(SQLiteDatabase db) {

		String createQueryFromCoordinates = "CREATE TABLE IF NOT EXISTS ObjectID (" + "ObjectID TEXT);";

		Log.d("setParameters", createQueryFromCoordinates);

		try {
			// A failing CREATE is ignored, so onCreate finishes without error even if the table
			// was not made.
			db.execSQL(createQueryFromCoordinates);
		} catch (SQLException e) {

		}
	}

	/**
	 * Adds an object to the database
	 */
	public void add(CelestialObject keyObject) {
		String key = keyObject.getKey();
		// getAllIds reads every key, so each add scans the whole table; a key that is already
		// present returns without writing anything.
		if (getAllIds().contains(key))
			return;
		String query = "INSERT INTO ObjectID VALUES(?);";
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Insert errors are ignored, and the database is still closed afterwards.
			db.execSQL(query, new Object[] { key });
		} catch (SQLException e) {

		}
		db.close();
	}

	@Override
	public boolean isVisibleInMode(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {

		// With deep-sky objects hidden, no backup is made and false is returned.
		if (!showDeepSkyObjects) {
			return false;
		}

		try {
			FileUtils.copyFile(context, getDatabaseFilePath(context), FileUtils.getExternalDirectory(context) + "seenit_backup.db");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public ArrayList<String> getAllIds() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> ids = new ArrayList<String>();
		// Any failure while reading returns the keys gathered so far, possibly none, instead of
		// throwing.
		try {
			// Keys come back sorted in text order.
			Cursor cursor = db.rawQuery("SELECT ObjectID FROM ObjectID ORDER BY ObjectID;", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ids.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}
		db.close();
		return ids;
	}

	@Override
	public boolean isVisibleAtNight(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {

		// Same gate as the backup: when showDeepSkyObjects is false, the restore is skipped and
		// false is returned.
		if (!showDeepSkyObjects) {
			return false;
		}

		try {
			FileUtils.copyFile(context, FileUtils.getExternalDirectory(context) + "seenit_backup.db", getDatabaseFilePath(context));
			// Called with true after the file has been replaced; if it throws, false is returned
			// even though the copy has already happened.
			SeenItList.getInstance(context, true, null);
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

	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		// Drop then create empties the table; a failure of the create is ignored.
		db.execSQL("DROP TABLE IF EXISTS ObjectID;");
		try {
			db.execSQL("CREATE TABLE ObjectID (" + "ObjectID TEXT);");
		} catch (SQLException e) {

		}

		db.close();
	}

	public void toggle(CelestialObject keyObject) {
		String key = keyObject.getKey();
		String query;
		// Presence decides the statement: a seen key is deleted and an unseen key is inserted, so
		// toggling the same object twice leaves the table as it was.
		if (getAllIds().contains(key))
			query = "DELETE FROM ObjectID WHERE ObjectID=?;";
		else
			query = "INSERT INTO ObjectID VALUES(?);";
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(query, new Object[] { key });
		} catch (SQLException e) {
		}
		db.close();
	}
}
