/*
 * Stores places in two SQLite tables, a time-ordered history and a name-ordered list of saved
 * places, through one shared helper instance from getInstance. Each public method opens the
 * database, runs its SQL and closes it again, and several call one another: saveLocation and the
 * remove methods read all rows with getLocations and then delete rows one by one with deleteById,
 * and addLocation reads existing ids with listIds to choose the next one. Rows are read back by
 * column position in readLocation, so the column order in createTables, buildValuesString,
 * replaceLocation and onUpgrade must stay the same. The two OverlayVisibility callbacks copy the
 * database file to an external backup and back.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import java.util.ArrayList;
import java.util.Collections;

public class LocationDatabase extends SQLiteOpenHelper implements OverlayVisibility {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static LocationDatabase instance = null;

    private LocationDatabase(Context context) {
        // Version 4 is the schema onUpgrade brings older files up to.
        super(context, "favorite_locations.db", null, 4);
    }

    private static String getDatabaseFilePath(Context context) {
        return context.getDatabasePath("favorite_locations.db").toString();
    }

    // Name and time zone are passed as bind arguments
    private String buildValuesString(GeoLocation location) {
        // Values follow the table's column order: ID, Name, TimezoneID, Longitude, Latitude,
        // TimezoneOffset, TimeMS, Altitude. The two placeholders are Name and TimezoneID, and
        // TimeMS is always the current time.
        return location.getId() + ",?,?," + location.getLongitude() +
                "," + location.getLatitude() + "," + location.getTimezoneOffset() + "," +
                System.currentTimeMillis() + ", " + location.getAltitude();
    }

    private void createTables(SQLiteDatabase db) {
        // Locations and LocationsFavorites share one layout, so readLocation and the insert
        // strings work for both; IF NOT EXISTS lets clearTable call this again on a database that
        // already has some of the tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS Locations (ID NUMBER, Name TEXT," +
                "TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, TimeMS NUMBER, Altitude NUMBER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS StartLocation (ID NUMBER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS LocationsFavorites (ID NUMBER, Name TEXT," +
                "TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, TimeMS NUMBER, Altitude NUMBER);");
    }

    private ArrayList<Integer> listIds(LocationTable table) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<Integer> locationIds = new ArrayList<Integer>();
        // Ordered newest first, but addLocation only takes the maximum, so the order does not
        // affect it.
        String query = "SELECT ID FROM " + table.tableName + " ORDER BY TimeMS DESC;";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                locationIds.add(cursor.getInt(0));
            }
        } catch (Exception e) {
        }
        if (cursor != null)
            cursor.close();
        database.close();

        return locationIds;
    }

    /**
     * Synchronized so two threads cannot each create an instance; the application context is kept
     * so the singleton holds no shorter-lived context.
     */
    public synchronized static LocationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private GeoLocation readLocation(Cursor cursor) {
        // Indices 0 to 7 follow the table's column order; index 6, TimeMS, is not read.
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        String timezoneId = cursor.getString(2);
        float longitude = cursor.getFloat(3);
        float latitude = cursor.getFloat(4);
        int offset = cursor.getInt(5);
        float altitude = cursor.getFloat(7);
        GeoLocation location = new GeoLocation(id, name, timezoneId, longitude, latitude);
        location.setTimezoneOffset(offset);
        location.setAltitude(altitude);

        return location;
    }

    /**
     * Each matching row is deleted with its own deleteById call, which opens and closes the
     * database per row.
     */
    public void removeSame(GeoLocation currentLocation, LocationTable table) {
        ArrayList<GeoLocation> locations = getLocations(table);
        for (GeoLocation location : locations) {
            if (currentLocation.isSameAs(location)) {
                deleteById(location.getId(), table);
            }
        }
    }

    public void removeOverlapping(GeoLocation currentLocation, LocationTable table) {
        ArrayList<GeoLocation> locations = getLocations(table);
        for (GeoLocation location : locations) {
            if (currentLocation.overlaps(location)) {
                deleteById(location.getId(), table);
            }
        }
    }

    /**
     * The id is compared as a quoted string; SQLite still matches numeric IDs, since the column
     * has numeric affinity.
     */
    public void deleteById(int id, LocationTable table) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM " + table.tableName + " WHERE ID='" + id + "';");
        database.close();
    }

    public void addLocation(GeoLocation location, LocationTable table) {
        // A location whose isNew() returns true is not stored.
        if (location.isNew())
            return;

        ArrayList<Integer> locationIds = listIds(table);
        // The new id is one above the largest existing id, or 0 for an empty table; with ids 0, 3
        // and 5 stored, the new row gets 6. The id is written back into the passed location.
        int newId = locationIds.size() > 0 ? Collections.max(locationIds) + 1 : 0;
        location.setId(newId);
        String query = "INSERT INTO " + table.tableName +
                " VALUES(" + buildValuesString(location) + ");";
        SQLiteDatabase database = getWritableDatabase();
        // String.valueOf turns a null name or time zone into the text "null" rather than binding
        // SQL NULL.
        database.execSQL(query, new Object[]{String.valueOf(location.getName()), String.valueOf(location.getTimezoneId())});
        database.close();
    }

    public void clearTable(LocationTable table) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "DROP TABLE IF EXISTS " + table.tableName + ";";
        query += "DROP TABLE IF EXISTS StartLocation;";
        // createTables afterwards recreates any dropped table empty and leaves the existing tables
        // as they are.
        database.execSQL(query);
        createTables(database);
        database.close();
    }

    public void updateTimestamp(GeoLocation location, LocationTable table) {
        SQLiteDatabase database = getWritableDatabase();
        long currentTime = System.currentTimeMillis();
        // Only TimeMS changes, which moves this row to the top of the History order used by
        // getLocations and getLatestLocation.
        database.execSQL("UPDATE " + table.tableName + " SET TimeMS=" + currentTime + " WHERE ID = '"
                + location.getId() + "';");
        database.close();
    }

    @Override
    public boolean isVisibleInMode(Context context, boolean drawReticle, boolean newSettings, boolean drawConstellations, boolean drawMessier, boolean drawDso, boolean firstRun) {
        // With drawConstellations false, nothing is copied and the result is false.
        if (!drawConstellations)
            return false;

        try {
            // Copies the live database file to favorite_location_backup.db in the external
            // directory; any exception from the copy gives false.
            FileUtils.copyFile(context, getDatabaseFilePath(context),
                    FileUtils.getExternalDirectory(context) + "favorite_location_backup.db");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Maps each list to its SQL table and to a string resource for its display name; the table
     * name is used directly in query strings.
     */
    public enum LocationTable {
        History("Locations", R.string.LastPositions),
        Saved("LocationsFavorites", R.string.SavedLocations);

        private final String tableName;
        private final int nameResId;

        LocationTable(String name, int nameResId) {
            tableName = name;
            this.nameResId = nameResId;
        }

        public int getNameResId() {
            return nameResId;
        }
    }

    public void replaceLocation(GeoLocation location, LocationTable table) {
        SQLiteDatabase database = getWritableDatabase();
        // The delete first is needed because the tables declare no key, so REPLACE INTO behaves
        // like a plain insert and would otherwise add a second row with the same ID.
        String query = "DELETE FROM " + table.tableName + " WHERE ID='" + location.getId() + "';";
        database.execSQL(query);
        // Same column order as buildValuesString, keeping the location's own id and stamping
        // TimeMS with the current time.
        query = "REPLACE INTO " + table.tableName + " values(" + location.getId() +
                ",?,?," + location.getLongitude() +
                "," + location.getLatitude() + "," + location.getTimezoneOffset() +
                "," + System.currentTimeMillis() + ", " + location.getAltitude() + ");";
        try {
            database.execSQL(query, new Object[]{String.valueOf(location.getName()), String.valueOf(location.getTimezoneId())});
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        database.close();
    }

    /**
     * Every saved row that overlaps the given location is removed before addLocation inserts it,
     * so overlapping entries are replaced rather than added beside the new one.
     */
    public void saveLocation(GeoLocation location, LocationTable table) {
        ArrayList<GeoLocation> locations = getLocations(table);
        for (GeoLocation savedLocation : locations) {
            if (location.overlaps(savedLocation)) {
                deleteById(savedLocation.getId(), table);
                location.setId(savedLocation.getId());
            }
        }
        addLocation(location, table);
    }

    public ArrayList<GeoLocation> getLocations(LocationTable table) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<GeoLocation> locations = new ArrayList<GeoLocation>();
        String query;
        // History lists newest first by TimeMS, Saved lists alphabetically by Name; the default
        // branch is only reached by a constant added later.
        switch (table) {
            case History:
                query = ("SELECT * FROM " + table.tableName + " ORDER BY TimeMS DESC;");
                break;
            case Saved:
                query = ("SELECT * FROM " + table.tableName + " ORDER BY Name;");
                break;
            default:
                query = ("SELECT * FROM " + table.tableName + " ORDER BY TimeMS DESC;");
                break;
        }
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);
            // An empty table returns the empty list straight away.
            if (cursor.getCount() == 0)
                return locations;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                locations.add(readLocation(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();

        database.close();

        return locations;
    }

    @Override
    public boolean isVisibleAtNight(Context context, boolean drawReticle, boolean newSettings, boolean drawConstellations, boolean drawMessier, boolean drawDso, boolean firstRun) {
        // Mirrors isVisibleInMode with source and target swapped: the backup file is copied over
        // the live database file.
        if (!drawConstellations)
            return false;

        try {
            FileUtils.copyFile(context,
                    FileUtils.getExternalDirectory(context) + "favorite_location_backup.db",
                    getDatabaseFilePath(context));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets all three tables at the current layout.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("onUpgrade", oldVersion + " " + newVersion);
        // Each older version gets only the columns it lacks: version 1 gets TimeMS and Altitude,
        // version 2 only Altitude, version 3 nothing. Any other old version returns without
        // running the statement below.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE Locations ADD COLUMN TimeMS NUMBER DEFAULT 0");
                db.execSQL("ALTER TABLE Locations ADD COLUMN Altitude NUMBER DEFAULT 0");
                break;
            case 2:
                db.execSQL("ALTER TABLE Locations ADD COLUMN Altitude NUMBER DEFAULT 0");
                break;
            case 3:
                break;
            default:
                return;
        }
        // LocationsFavorites is created for every upgraded version from 1 to 3, with the same
        // layout as in createTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS LocationsFavorites (ID NUMBER, Name TEXT," +
                "TimezoneID TEXT, Longitude NUMBER, Latitude NUMBER, TimezoneOffset NUMBER, " +
                "TimeMS NUMBER, Altitude NUMBER);");
    }

    public GeoLocation getLocationById(int id, LocationTable table) {
        SQLiteDatabase database = getReadableDatabase();
        // If no row matches, the default-constructed GeoLocation is returned; if several rows
        // match, the last one read wins.
        GeoLocation currentLocation = new GeoLocation();
        String query = "SELECT * FROM " + table.tableName + " WHERE ID='" + id + "';";
        Cursor cursor = database.rawQuery(query, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            currentLocation = readLocation(cursor);
        }
        cursor.close();
        database.close();

        return currentLocation;
    }

    public int getMaxId(LocationTable table) {
        SQLiteDatabase database = getReadableDatabase();
        // Stays -1 only if the query throws.
        int locationId = -1;
        String query = "SELECT MAX(ID) FROM " + table.tableName + ";";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                locationId = cursor.getInt(0);
            }
        } catch (Exception ex) {
        }

        if (cursor != null)
            cursor.close();
        database.close();

        return locationId;
    }

    /**
     * Returns null when the table is empty or the read fails; otherwise it returns the row with
     * the largest TimeMS.
     */
    public GeoLocation getLatestLocation(LocationTable table) {
        SQLiteDatabase database = getReadableDatabase();
        String query = "SELECT * FROM " + table.tableName + " ORDER BY TimeMS DESC LIMIT 1;";
        Cursor cursor = null;
        GeoLocation result = null;

        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() == 0)
                return result;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result = readLocation(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();
        database.close();

        return result;
    }
}
