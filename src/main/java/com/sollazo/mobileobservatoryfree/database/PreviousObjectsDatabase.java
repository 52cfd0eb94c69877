/*
 * Records recently viewed celestial objects by key, together with the time each was last added, in
 * a one-table SQLite database. add replaces any earlier row for a key with one stamped with the
 * current time, so getAllIds lists each key once, newest first. remove deletes one key and clear
 * deletes every row. The OverlayVisibility methods copy the database file to or from a backup in
 * the external directory and do not read their flags; after restoring, the night method also calls
 * FavoritesList.getInstance.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import java.util.ArrayList;

/**
 * Database which stores recently viewed objects together with the time they were added
 * 
 * @see SeenObjectsDatabase
 * 
 */
public class PreviousObjectsDatabase extends SQLiteOpenHelper implements OverlayVisibility {

	/**
	 * Instance for singleton pattern
	 */
	private static PreviousObjectsDatabase instance;

	/**
	 * Constructs the database helper
	 */
	private PreviousObjectsDatabase(Context context) {
		super(context, "previous.db", null, 1);
	}

	/**
	 * Returns an instance object, a singleton
	 */
	public static synchronized PreviousObjectsDatabase getInstance(Context context) {

		if (instance == null) {
			// Only the application context is kept by the shared helper.
			instance = new PreviousObjectsDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private static String getDatabaseFilePath(Context context) {
		return context.getDatabasePath("previous.db").toString();
	}

	private void createTable(SQLiteDatabase db) {

		// Time holds the epoch milliseconds written by add; neither column has a key constraint.
		String createQueryFromCoordinates = "CREATE TABLE IF NOT EXISTS ObjectID (" + "ObjectID TEXT, " + "Time NUMBER);";

		db.execSQL(createQueryFromCoordinates);
	}

	/**
	 * Adds an object to the database
	 */
	public void add(CelestialObject keyObject) {

		// Add the object to the database
		String query = "REPLACE INTO ObjectID VALUES(?,?);";
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first keeps one row per key; REPLACE alone would add a duplicate because no
		// column is unique.
		db.execSQL("DELETE FROM ObjectID WHERE ObjectID=?;", new Object[] { keyObject.getKey() });
		// The current epoch time in milliseconds is bound as a string and becomes the row's sort
		// key for getAllIds.
		db.execSQL(query, new Object[] { keyObject.getKey(), String.valueOf(System.currentTimeMillis()) });
		db.close();
	}

	@Override
	public boolean isVisibleInMode(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {

		try {
			// Any exception during the backup copy returns false.
			FileUtils.copyFile(context, getDatabaseFilePath(context), FileUtils.getExternalDirectory(context) + "previous_backup.db");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public ArrayList<String> getAllIds() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> ids = new ArrayList<String>();

		// Most recently added first, by Time.
		Cursor cursor = db.rawQuery("SELECT ObjectID FROM ObjectID ORDER BY Time DESC;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ids.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return ids;
	}

	@Override
	public boolean isVisibleAtNight(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {

		try {
			FileUtils.copyFile(context, FileUtils.getExternalDirectory(context) + "previous_backup.db", getDatabaseFilePath(context));
			// Called with true once the file has been replaced; an exception from this call also
			// returns false, even though the copy has already happened.
			FavoritesList.getInstance(context, true, null);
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

	/**
	 * Removes an object from the database
	 */
	public void remove(CelestialObject keyObject) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM ObjectID WHERE ObjectID=?;", new Object[] { keyObject.getKey() });
		db.close();
	}

	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		// Dropping and recreating empties the table in one step, and also creates it if it was
		// missing.
		db.execSQL("DROP TABLE IF EXISTS ObjectID;");
		db.execSQL("CREATE TABLE ObjectID (" + "ObjectID TEXT, Time NUMBER);");
		db.close();
	}
}
