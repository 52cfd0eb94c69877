package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.MinorPlanet;
import com.sollazo.mobileobservatoryfree.celestial.MinorPlanetList;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.OrbitElements;
import com.sollazo.mobileobservatoryfree.celestial.OrbitalElements;
import com.sollazo.mobileobservatoryfree.tools.DatabaseCopier;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The minor planets of minor_planets.db (copied from the assets on first run, replaced by the download).
 * Table MinorPlanets: Number, Name, Type, EpochYear, EpochMonth, EpochDay, q, e, i, w, Node, M, H, G
 * (perihelion distance in AU, angles in degrees, mean anomaly at the epoch in degrees).
 * The comets of the same file are read by CometCatalog, the meteor showers by MeteorShowerDatabase.
 */
public class MinorPlanetCatalog extends SQLiteOpenHelper {

    private static final String DB_NAME = "minor_planets.db";
    private static final String TABLE = "MinorPlanets";
    private static final String COLUMNS = "Number, Name, Type, EpochYear, EpochMonth, EpochDay, q, e, i, w, Node, M, H, G";

    /**
     * One helper per process, built on the application context.
     */
    private static MinorPlanetCatalog instance;
    // cached row counts, -1 while unknown
    private static int minorPlanetCount = -1;
    private static int cometCount = -1;

    private final HashMap<String, MinorPlanet> cache = new HashMap<>();

    private MinorPlanetCatalog(Context context) {
        // Schema version 1. The tables come with the copied or downloaded file, so onCreate and
        // onUpgrade add nothing.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized MinorPlanetCatalog getInstance(Context context) {
        if (instance == null)
            instance = new MinorPlanetCatalog(context.getApplicationContext());
        return instance;
    }

    public static String getDatabaseFilePath(Context context) {
        return context.getDatabasePath(DB_NAME).toString();
    }

    private static boolean databaseExists(Context context) {
        return new File(getDatabaseFilePath(context)).exists();
    }

    // Copies the catalogue from the assets when it is missing or when a copy is requested; true when copied
    public static boolean ensureCatalogCopied(Context context, boolean overwrite) {
        if (!databaseExists(context) || overwrite) {
            DatabaseCopier.getInstance().copyDatabaseFromAssets(context, DB_NAME);
            // The cached counts belong to the old file and are read again on the next query.
            resetCounts();
            // Returns true only when the file exists after the copy.
            return databaseExists(context);
        }
        return false;
    }

    private static synchronized void resetCounts() {
        minorPlanetCount = -1;
        cometCount = -1;
    }

    /**
     * Uses its own read-only connection, apart from the helper. Any failure, such as a missing
     * table, counts as 0 rows, so a file without Comets reports no comets.
     */
    private static int countRows(Context context, String table) {
        if (!databaseExists(context))
            return 0;
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(getDatabaseFilePath(context), null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("SELECT count(*) FROM " + table + ";", null);
            if (c.moveToFirst())
                count = c.getInt(0);
            c.close();
        } catch (Exception e) {
            count = 0;
        }
        if (db != null)
            db.close();
        return count;
    }

    public static synchronized boolean hasMinorPlanets(Context context) {
        if (minorPlanetCount < 0)
            minorPlanetCount = countRows(context, TABLE);
        return minorPlanetCount > 0;
    }

    public static synchronized boolean hasComets(Context context) {
        if (cometCount < 0)
            cometCount = countRows(context, "Comets");
        return cometCount > 0;
    }

    // the catalogue file is there and holds minor planets
    public static boolean hasData(Context context) {
        return hasMinorPlanets(context);
    }

    public static boolean isReady(Context context) {
        return hasMinorPlanets(context);
    }

    // the sky views draw the minor planets when their rows are there
    public static boolean isMinorPlanetsEnabled(Context context) {
        return hasMinorPlanets(context);
    }

    // the comets are drawn when their rows are there
    public static boolean isDrawEnabled(Context context) {
        return hasComets(context);
    }

    // Called after the catalogue was copied or downloaded: forget what was read from the old file
    public void update() {
        // Counts and cached planets are dropped first, so nothing read from the replaced file
        // survives.
        resetCounts();
        clear();
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The index serves the name searches. IF NOT EXISTS makes repeated calls harmless, and
            // a failure is only logged.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_minor_planet_name ON " + TABLE + "(Name COLLATE NOCASE);");
        } catch (Exception e) {
            Log.d("MinorPlanetCatalog", "no index: " + e.getMessage());
        }
        db.close();
    }

    public synchronized void clear() {
        cache.clear();
    }

    private MinorPlanet readMinorPlanet(Context context, Cursor c) {
        String number = c.getString(0);
        // Cached by Number. A cached planet is returned without reading the row, so clear() must
        // run whenever the file changes.
        MinorPlanet cached = cache.get(number);
        if (cached != null)
            return cached;
        List<OrbitElements> orbit = new ArrayList<>();
        // The indices follow the order of COLUMNS: 0 Number, 1 Name, 2 Type, 3 to 5 epoch year,
        // month and day, 6 to 11 q, e, i, w, Node, M, 12 H, 13 G. Reordering COLUMNS breaks them.
        orbit.add(new OrbitElements(c.getString(2), c.getInt(3), c.getInt(4), c.getFloat(5), c.getFloat(6),
                c.getFloat(7), c.getFloat(8), c.getFloat(9), c.getFloat(10), c.getFloat(11)));
        OrbitalElements elements = new OrbitalElements(number, c.getString(1), orbit, c.getFloat(12), c.getFloat(13));
        MinorPlanet planet = new MinorPlanet(context, elements);
        cache.put(number, planet);
        return planet;
    }

    private String inList(String[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                builder.append(',');
            // Each value is quoted with its quotes doubled, e.g. a'b becomes 'a''b'.
            builder.append('\'').append(values[i].replace("'", "''")).append('\'');
        }
        return builder.toString();
    }

    // Reads the minor planets with the given numbers, in the order given
    private synchronized List<MinorPlanet> readByNumbers(String[] numbers, Context context) {
        // IN returns rows in table order, so the map restores the requested order. Numbers not
        // found are dropped, and a number given twice appears twice.
        HashMap<String, MinorPlanet> found = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE Number IN (" + inList(numbers) + ");", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            found.put(c.getString(0), readMinorPlanet(context, c));
        }
        c.close();
        db.close();
        List<MinorPlanet> result = new ArrayList<>();
        for (String number : numbers) {
            MinorPlanet planet = found.get(number);
            if (planet != null)
                result.add(planet);
        }
        return result;
    }

    /**
     * Fills the object list (and the sky buffer, if one is given) with the minor planets of the given numbers.
     */
    public void populate(String[] numbers, ObjectList objects, MinorPlanetList buffer, Context context) {
        List<MinorPlanet> planets = readByNumbers(numbers, context);
        objects.clear();
        for (MinorPlanet planet : planets)
            objects.add(planet);
        if (buffer != null) {
            // Sized to the planets found, which may be fewer than the numbers asked for.
            buffer.resize(planets.size());
            for (int i = 0; i < planets.size(); i++) {
                MinorPlanet planet = planets.get(i);
                buffer.setPlanet(i, planet.getKey(), planet.getDisplayName(context), planet);
            }
        }
    }

    public void fillObjects(String[] numbers, ObjectList objects, MinorPlanetList buffer, Context context) {
        populate(numbers, objects, buffer, context);
    }

    // Like fillObjects, for the named lists (numbers or names)
    public synchronized void fillNamedObjects(String[] names, ObjectList objects, Context context) {
        SQLiteDatabase db = getReadableDatabase();
        String list = inList(names);
        // Matches either the number or the name. Rows come in table order, not the order given.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE Number IN (" + list + ") OR Name IN (" + list + ");", null);
        objects.clear();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            objects.add(readMinorPlanet(context, c));
        }
        c.close();
        db.close();
    }

    public synchronized void search(String query, GroupedAdapter adapter, Context context) {
        // An empty query or a catalogue without minor planets adds no group to the adapter.
        if (query == null || query.length() == 0 || !hasMinorPlanets(context))
            return;
        // The appended % makes this a prefix match on names and numbers.
        String prefix = query.trim().replace("'", "''") + "%";
        ArrayList<CelestialObject> objects = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by H, lower first (a lower absolute magnitude is brighter), and capped at 50
        // rows.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE Name LIKE ? OR Number LIKE ? ORDER BY H LIMIT 50;",
                new String[]{prefix, prefix});
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            objects.add(readMinorPlanet(context, c));
        }
        c.close();
        db.close();
        adapter.addGroup(CelestialObjectFactory.ObjectType.MinorPlanet, objects);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The names the sky views read these two flags under: the primary catalogue (minor planets) and the
    // secondary one (comets).
    public static boolean isPrimaryReady(Context context) {
        return isMinorPlanetsEnabled(context);
    }

    public static boolean isSecondaryReady(Context context) {
        return isDrawEnabled(context);
    }

    public static boolean isEnabled(Context context) {
        return isMinorPlanetsEnabled(context);
    }

    public static boolean isMinorPlanetDisplayEnabled(Context context) {
        return isMinorPlanetsEnabled(context);
    }

    public static boolean isDrawingEnabled(Context context) {
        return isDrawEnabled(context);
    }

    public static boolean isCometsEnabled(Context context) {
        return isDrawEnabled(context);
    }

    public static boolean isCometDisplayEnabled(Context context) {
        return isDrawEnabled(context);
    }
}
