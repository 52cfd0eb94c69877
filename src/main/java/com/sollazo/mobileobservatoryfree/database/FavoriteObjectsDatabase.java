/*
 * Keeps the user's favorite celestial objects as a set of id strings in a one-column SQLite table,
 * through one shared helper built on the application context. Each read or write opens the
 * database, runs one statement and closes it again. The add and toggle paths first read the whole
 * id list to decide what to run, so an id is stored once. Two callback methods copy the database
 * file to or from a backup file in the external directory, and only when the basic-version flag is
 * set.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.FavoritesList;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import java.util.ArrayList;

public class FavoriteObjectsDatabase extends SQLiteOpenHelper implements OverlayVisibility {

    private static FavoriteObjectsDatabase instance;

    private FavoriteObjectsDatabase(Context context) {
        super(context, "favorite_objects.db", null, 1);
    }

    /**
     * Synchronized lazy creation gives every caller the same helper, and holding the application
     * context keeps it from pinning an activity.
     */
    public static synchronized FavoriteObjectsDatabase getInstance(Context context) {
        if (instance == null)
            instance = new FavoriteObjectsDatabase(context.getApplicationContext());
        return instance;
    }

    private static String databaseFilePath(final Context context) {
        return context.getDatabasePath("favorite_objects.db").toString();
    }

    private void createTable(final SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this run against a file that already has the table, and any
            // SQLException is ignored.
            db.execSQL("CREATE TABLE IF NOT EXISTS ObjectID (ObjectID TEXT);");
        } catch (SQLException e) {
        }
    }

    public void addFavorite(final CelestialObject o) {
        String id = o.getObjectId();
        // Reading the ids first makes a repeat add do nothing, so adding id "A" twice leaves one
        // row.
        if (getObjectIds().contains(id))
            return;
        String addFavoriteSql = "INSERT INTO ObjectID VALUES(?);";
        final SQLiteDatabase db = getWritableDatabase();
        try {db.execSQL(addFavoriteSql, new Object[]{id});} catch(SQLException e) {}
        db.close();
    }

    @Override
    public boolean isVisibleAtNight(Context context, boolean partialList, boolean basicVersion, boolean proObjectsVisible, boolean proTourVisible, boolean sessionVisible, boolean settingsVisible) {
        if(!basicVersion)
            return false;
        try{
            // Copies the external backup over the live database file, then calls
            // FavoritesList.getInstance with true; an exception from either step returns false.
            FileUtils.copyFile(context, FileUtils.getExternalDirectory(context)+"favorite_objects_backup.db", databaseFilePath(context));
            FavoritesList.getInstance(context, true, null);
            return true;
        }catch(Exception e){
            return false;
        }
    }

    @Override
    public boolean isVisibleInMode(Context context, boolean partialList, boolean basicVersion, boolean proObjectsVisible, boolean proTourVisible, boolean sessionVisible, boolean settingsVisible) {
        if (!basicVersion)
            return false;
        try {
            // Copies the other way, from the live database file to the external backup, and
            // returns true when the copy does not throw.
            FileUtils.copyFile(context, databaseFilePath(context), FileUtils.getExternalDirectory(context)+"favorite_objects_backup.db");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public ArrayList<String> getObjectIds() {
        final SQLiteDatabase db = getReadableDatabase();
        final ArrayList<String> objectIDs = new ArrayList<>();
        try {
            Cursor c = db.rawQuery("SELECT ObjectID FROM ObjectID ORDER BY ObjectID;", null);
            // Ids come back in ascending text order; if the query throws, the list holds only what
            // was read before the failure.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                objectIDs.add(c.getString(0));
            c.close();
        } catch (Exception e) {
        }
        // The database is closed before returning, so callers such as addFavorite open a fresh
        // writable handle afterwards.
        db.close();
        return objectIDs;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearObjects() {
        final SQLiteDatabase db = getWritableDatabase();
        String deleteTableSql = "DROP TABLE IF EXISTS ObjectID;";
        // Dropping and recreating the table empties it; the drop runs outside the try, so its
        // error reaches the caller, while a failed create is ignored.
        db.execSQL(deleteTableSql);
        try {
            db.execSQL("CREATE TABLE ObjectID (ObjectID TEXT);");
        } catch (SQLException e) {
        }
        db.close();
    }

    public void toggleFavorite(final CelestialObject o) {
        String id = o.getObjectId();
        String updateSql;
        // Membership picks the statement: a stored id is deleted and a new one inserted, so two
        // calls in a row restore the starting state.
        if (getObjectIds().contains(id))
            updateSql = "DELETE FROM ObjectID WHERE ObjectID=?;";
        else
            updateSql = "INSERT INTO ObjectID VALUES(?);";
        final SQLiteDatabase db = getWritableDatabase();
        try {db.execSQL(updateSql, new Object[]{id});} catch(SQLException e) {}
        db.close();
    }

}
