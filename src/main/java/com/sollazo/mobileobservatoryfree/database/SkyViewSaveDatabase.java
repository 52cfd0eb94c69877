/*
 * Stores saved sky views in a SQLite table and rebuilds SkyViewSave objects from its rows. Each
 * save holds a title, description, location, time, view direction, zoom, selected object, path and
 * an optional JPEG snapshot. add chooses the next ID as one above the largest existing ID and
 * passes the save to insertSave. updateSave rewrites the row with the same ID, and remove deletes
 * by ID. getAllSaves reads every row, newest time first, through cursorToSave, which reads columns
 * by position, so the column order of the create statement and of the version 1 upgrade both
 * matter. The OverlayVisibility methods copy the database file to or from an external backup and
 * do not read their flags.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.SkyViewSave;
import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class SkyViewSaveDatabase extends SQLiteOpenHelper implements SkyViewSaveStore, OverlayVisibility {

	/**
	 * Shared instance, created on the first call to getInstance.
	 */
	private static SkyViewSaveDatabase instance;

	private ArrayList<Integer> getAllIds() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Returns only the IDs, in ascending order; add uses them to compute the next ID.
		Cursor cursor = db.rawQuery("SELECT ID FROM SkyViewSaves ORDER BY ID;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return ids;
	}

	public static synchronized SkyViewSaveDatabase getInstance(Context context) {

		if (instance == null) {
			// Only the application context is kept by the shared helper.
			instance = new SkyViewSaveDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private SkyViewSave cursorToSave(Cursor cursor) {
		// Reading by index relies on SELECT * returning columns in create order with Altitude
		// last. Databases upgraded from version 1 also end with Altitude, because ALTER TABLE
		// appends the column.
		int i = 0;
		int ID = cursor.getInt(i++);
		String Title = cursor.getString(i++);
		String Description = cursor.getString(i++);
		String NameLocation = cursor.getString(i++);
		String TimezoneID = cursor.getString(i++);
		float Longitude = cursor.getFloat(i++);
		float Latitude = cursor.getFloat(i++);
		int TimezoneOffset = cursor.getInt(i++);
		long TimeMS = cursor.getLong(i++);
		double CenterAzimuth = cursor.getDouble(i++);
		double CenterAltitude = cursor.getDouble(i++);
		float ZoomLevel = cursor.getFloat(i++);
		String SelectedObjectID = cursor.getString(i++);
		String ObjectPath = cursor.getString(i++);
		byte[] bitmapByteArray = cursor.getBlob(i++);
		Bitmap bitmap = null;
		// A null blob leaves the bitmap null; otherwise the stored JPEG bytes are decoded.
		if (bitmapByteArray != null)
			bitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);

		int Type = 0;
		try{
		// i is incremented before getInt runs, so even if this read throws and Type stays 0,
		// Altitude is still read from the following column.
		Type = cursor.getInt(i++);
		}catch (Exception e){
			
		}
		// Type indexes DrawMode.values(); insertSave and updateSave always write 0, which selects
		// the first constant.
		SkyViewSave.DrawMode drawMode = SkyViewSave.DrawMode.values()[Type];
		float Altitude = cursor.getFloat(i++);

		GeoLocation geoLocation = new GeoLocation(-1, NameLocation, TimezoneID, Longitude, Latitude);
		geoLocation.setTimezoneOffset(TimezoneOffset);
		// The altitude from the last column goes onto the rebuilt location, which is then wrapped
		// in a new DatePosition carrying the saved time.
		geoLocation.setAltitude(Altitude);
		DatePosition dp = new DatePosition();
		dp.setGeoLocation(geoLocation);
		dp.setTimeInMillis(TimeMS);

		return new SkyViewSave(ID, Title, Description, dp, CenterAzimuth, CenterAltitude, ZoomLevel, SelectedObjectID, ObjectPath, bitmap, drawMode);
	}

	private static String getDatabaseFilePath(Context context) {
		return context.getDatabasePath("skyview_save_new3.db").toString();
	}

	private SkyViewSaveDatabase(Context context) {
		// Version 2: databases created at version 1 run onUpgrade to gain the Altitude column.
		super(context, "skyview_save_new3.db", null, 2);
	}

	private void insertSave(SkyViewSave save) {

		SQLiteDatabase db = getWritableDatabase();
		byte[] bitmapByteArray = null;
		// The snapshot is compressed as JPEG at quality 90; a save without a bitmap stores a null
		// blob.
		if (save.getBitmap() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			save.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, baos);
			bitmapByteArray = baos.toByteArray();
		}

		ContentValues values = new ContentValues();
		// The ID comes from the save itself, set beforehand by add.
		values.put("ID", save.getId());
		values.put("Title", save.getTitle());
		values.put("Description", save.getDescription());
		values.put("NameLocation", save.getDatePosition().getGeoLocation().getName());
		values.put("TimezoneID", save.getDatePosition().getGeoLocation().getTimezoneId());
		values.put("Longitude", save.getDatePosition().getGeoLocation().getLongitude());
		values.put("Latitude", save.getDatePosition().getGeoLocation().getLatitude());
		values.put("TimezoneOffset", save.getDatePosition().getGeoLocation().getTimezoneOffset());
		values.put("TimeMS", save.getDatePosition().getTimeInMillis());
		values.put("CenterAzimuth", save.getCenterAzimuth());
		values.put("CenterAltitude", save.getCenterAltitude());
		values.put("ZoomLevel", save.getZoomLevel());
		values.put("SelectedObjectID", save.getSelectedObjectId());
		values.put("ObjectPath", save.getObjectPath());
		values.put("Bitmap", bitmapByteArray);
		// Type is always written as 0.
		values.put("Type", 0);
		values.put("Altitude", save.getDatePosition().getGeoLocation().getAltitude());
		// A failed insert is signalled by a return value of -1 rather than by an exception.
		db.insert("SkyViewSaves", null, values);
		db.close();
	}

	@Override
	public boolean isAvailable() {
		// Always reports this store as available.
		return true;
	}

	@Override
	public boolean isVisibleInMode(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {
		try {
			// Copies the live file onto the backup; any exception returns false.
			FileUtils.copyFile(context, getDatabaseFilePath(context), FileUtils.getExternalDirectory(context) + "fskyview_save_backup.db");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public ArrayList<SkyViewSave> getAllSaves() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<SkyViewSave> saves = new ArrayList<SkyViewSave>();

		// Newest TimeMS first.
		Cursor cursor = db.rawQuery("SELECT * FROM SkyViewSaves ORDER BY TimeMS DESC;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			saves.add(cursorToSave(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return saves;
	}

	@Override
	public void add(SkyViewSave save) {

		// Get the next id
		ArrayList<Integer> ids = getAllIds();
		// The next ID is one above the maximum: IDs 0, 3 and 5 give 6, and an empty table gives 0.
		// A freed ID is reused only if it was the highest.
		int ID = 0;
		if (ids.size() > 0)
			ID = Collections.max(ids) + 1;
		// Set the id of the skyview save
		save.setId(ID);

		// Finally, add the new skyview save
		insertSave(save);
	}

	@Override
	public boolean isVisibleAtNight(Context context, boolean showStars, boolean showPlanets, boolean showMoon, boolean showSun, boolean showDeepSkyObjects,
			boolean showOthers) {
		try {
			// The reverse copy: the backup overwrites the live database file; any exception
			// returns false.
			FileUtils.copyFile(context, FileUtils.getExternalDirectory(context) + "fskyview_save_backup.db", getDatabaseFilePath(context));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("onCreate", db.getPath());
		// The column order here is the order in which cursorToSave reads by index.
		db.execSQL("CREATE TABLE IF NOT EXISTS SkyViewSaves (" +
		// Id of the save
				"ID NUMBER, " +
				// Title of the save
				"Title TEXT, " +
				// Description of the save
				"Description TEXT, " +
				// Name of the location of the date and position
				"NameLocation TEXT," +
				"TimezoneID TEXT, " +
				// Longitude of the date and position
				"Longitude NUMBER, " +
				// Latitude of the date and position
				"Latitude NUMBER, " +
				// TimezoneOffset of the date and position
				"TimezoneOffset NUMBER, " +
				// Time in MS of the date and position
				"TimeMS NUMBER, " +
				// Center Azimuth of the view
				"CenterAzimuth NUMBER, " +
				// Center Altitude of the view
				"CenterAltitude NUMBER, " +
				// Zoom level of the view
				"ZoomLevel NUMBER, " +
				// Key of the selected object
				"SelectedObjectID TEXT, " + "ObjectPath TEXT, " +
				// Bitmap representation of the skyview
				"Bitmap BLOB, " +
				// Type of the skyview
				"Type INTEGER, " +
				// Altitude of the date and position
				"Altitude NUMBER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("onUpgrade", oldVersion + " " + newVersion);
		// Only version 1 needs a step, and its existing rows get Altitude 0 from the DEFAULT. A
		// fresh install runs onCreate, which already includes the column.
		switch (oldVersion) {
		case 1:

			db.execSQL("ALTER TABLE SkyViewSaves ADD COLUMN Altitude NUMBER DEFAULT 0");
		}
	}

	public void updateSave(SkyViewSave save) {

		SQLiteDatabase db = getWritableDatabase();
		byte[] bitmapByteArray = null;
		// The snapshot is encoded the same way as in insertSave.
		if (save.getBitmap() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			save.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, baos);
			bitmapByteArray = baos.toByteArray();
		}

		ContentValues values = new ContentValues();
		// Every column is rewritten, including the ID itself, and Type is reset to 0.
		values.put("ID", save.getId());
		values.put("Title", save.getTitle());
		values.put("Description", save.getDescription());
		values.put("NameLocation", save.getDatePosition().getGeoLocation().getName());
		values.put("TimezoneID", save.getDatePosition().getGeoLocation().getTimezoneId());
		values.put("Longitude", save.getDatePosition().getGeoLocation().getLongitude());
		values.put("Latitude", save.getDatePosition().getGeoLocation().getLatitude());
		values.put("TimezoneOffset", save.getDatePosition().getGeoLocation().getTimezoneOffset());
		values.put("TimeMS", save.getDatePosition().getTimeInMillis());
		values.put("CenterAzimuth", save.getCenterAzimuth());
		values.put("CenterAltitude", save.getCenterAltitude());
		values.put("ZoomLevel", save.getZoomLevel());
		values.put("SelectedObjectID", save.getSelectedObjectId());
		values.put("ObjectPath", save.getObjectPath());
		values.put("Bitmap", bitmapByteArray);
		values.put("Type", 0);
		values.put("Altitude", save.getDatePosition().getGeoLocation().getAltitude());
		// The row is matched by the ID built into the where clause; if no row has that ID, nothing
		// changes.
		db.update("SkyViewSaves", values, "ID = " + save.getId(), null);
		db.close();
	}

	@Override
	public void remove(int ID) {
		SQLiteDatabase db = getWritableDatabase();
		// The quoted ID is compared with the NUMERIC-affinity ID column, so SQLite converts text
		// such as '5' to 5 before matching.
		db.execSQL("DELETE FROM SkyViewSaves WHERE ID='" + ID + "';");
		db.close();
	}
}
