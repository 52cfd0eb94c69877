package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;

/**
 * Sizes of the artificial satellites, table Satellites (NoradID, Name, SizeFactor) of the object descriptions
 * database: the size factor scales a satellite's drawing and brightness against a standard satellite (1.0),
 * which is also the answer for a satellite the table does not name.
 */
public class SatelliteDatabase {

    private static SatelliteDatabase instance;
    private final Context context;
    private final HashMap<Integer, Float> sizeFactors = new HashMap<>();

    private SatelliteDatabase(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, so the singleton does not hold on to an activity.
     */
    public static synchronized SatelliteDatabase getInstance(Context context) {
        if (instance == null)
            instance = new SatelliteDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * Every answer is cached per NORAD id, the 1.0 fallback included, so the database is opened at
     * most once per satellite while the process lives.
     */
    public synchronized float getSizeFactor(int noradId) {
        Float known = sizeFactors.get(noradId);
        if (known != null)
            return known;
        float factor = 1.0f;
        File file = new File(ObjectDescriptionDatabase.getDatabaseFilePath(context));
        if (file.exists()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(file.toString(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("SELECT SizeFactor FROM Satellites WHERE NoradID=?;", new String[]{String.valueOf(noradId)});
                // A missing row or a NULL size factor keeps the standard 1.0.
                if (c.moveToFirst() && !c.isNull(0))
                    factor = c.getFloat(0);
                c.close();
            } catch (Exception e) {
                factor = 1.0f;
            }
            if (db != null)
                db.close();
        }
        sizeFactors.put(noradId, factor);
        return factor;
    }
}
