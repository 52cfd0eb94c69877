package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.DeepSkyObject;
import com.sollazo.mobileobservatoryfree.celestial.DeepSkyPositionTable;
import com.sollazo.mobileobservatoryfree.celestial.DeepSkyTable;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectList;
import com.sollazo.mobileobservatoryfree.draw.DrawDeepSkyImage;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The deep-sky objects (Messier, NGC, IC ...) of the star database stars_v301_free.db, table DeepSky:
 * CatalogID, Identifier, Name, NameShort, RA, Dec (degrees, J2000), Magnitude, MinAxis, MaxAxis (arc minutes),
 * PosAngle (degrees), Type, Constellation. An object's key is "ID50DeepSky" + CatalogID + "," + Identifier.
 */
public class DeepSkyCatalog {

    /**
     * Readers index the cursor by this order (0 = CatalogID ... 11 = Constellation), so keep the
     * list and the indices in step.
     */
    private static final String COLUMNS = "CatalogID, Identifier, Name, NameShort, RA, Dec, Magnitude, MinAxis, MaxAxis, PosAngle, Type, Constellation";

    private static DeepSkyCatalog instance;
    private final Context context;

    private DeepSkyCatalog(Context context) {
        this.context = context;
    }

    public static synchronized DeepSkyCatalog getInstance(Context context) {
        if (instance == null)
            instance = new DeepSkyCatalog(context.getApplicationContext());
        return instance;
    }

    /**
     * The objects a search found.
     */
    public static class SearchResult {
        private final List<CelestialObject> results = new ArrayList<>();

        public List<CelestialObject> getResults() {
            return results;
        }
    }

    private SQLiteDatabase open() {
        // The file is opened read-only and directly, without a helper. If the file is missing, the
        // result is null and each caller returns without results.
        File file = context.getDatabasePath(DataBaseStarsHelper.Companion.getDbName());
        if (!file.exists())
            return null;
        return SQLiteDatabase.openDatabase(file.toString(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public static String getKey(int catalogId, int identifier) {
        return "ID50DeepSky" + catalogId + "," + identifier;
    }

    // Horizontal coordinates (radians) of the equatorial position ra, dec (radians) for the observer
    private static double[] toAltAz(DatePosition datePosition, double ra, double dec) {
        // Unix milliseconds to Julian Date: the Unix epoch is JD 2440587.5. t counts days from
        // J2000.0, which is JD 2451545.0.
        double jd = datePosition.getMillis() / 86400000.0 + 2440587.5;
        double t = jd - 2451545.0;
        // Greenwich mean sidereal time in degrees (IAU 1982, linear part)
        double gmst = 280.46061837 + 360.98564736629 * t;
        // The place longitude, in degrees, is added, so east counts positive. The sum is not
        // reduced to 0 to 360 because the trigonometric functions do not need it.
        double lst = Math.toRadians(gmst + datePosition.getPlaceLongitude());
        double hourAngle = lst - ra;
        double lat = Math.toRadians(datePosition.getPlaceLatitude());
        double sinAlt = Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle);
        // Clamped because rounding can push sinAlt past +/-1, where asin would return NaN.
        double alt = Math.asin(Math.max(-1.0, Math.min(1.0, sinAlt)));
        // azimuth measured from north through east
        double az = Math.atan2(-Math.cos(dec) * Math.sin(hourAngle),
                Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(hourAngle));
        // atan2 returns (-pi, pi]; this moves the azimuth into [0, 2pi).
        if (az < 0)
            az += 2.0 * Math.PI;
        return new double[]{alt, az};
    }

    /**
     * Fills the position table with every object down to the given magnitude; the list gets the objects themselves.
     */
    public synchronized void fillDeepSky(Context context, DatePosition datePosition, float magnitudeLimit,
                                         SkyObjectList objects, DeepSkyPositionTable table, boolean useDssImages) {
        SQLiteDatabase db = open();
        if (db == null || datePosition == null)
            return;
        // Brightest first; each row's index in the table follows this order.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM DeepSky WHERE Magnitude <= ? ORDER BY Magnitude;",
                new String[]{String.valueOf(magnitudeLimit)});
        // The table is sized to the row count before filling, and each row is written at its own
        // index.
        table.resize(c.getCount());
        objects.clear();
        int index = 0;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext(), index++) {
            float ra = (float) Math.toRadians(c.getDouble(4));
            float dec = (float) Math.toRadians(c.getDouble(5));
            double[] altAz = toAltAz(datePosition, ra, dec);
            table.addDeepSkyObject(index, (short) c.getInt(0), c.getInt(1), ra, dec, (float) altAz[0], (float) altAz[1],
                    c.getFloat(6), (float) Math.toRadians(c.getFloat(7) / 120.0), (float) Math.toRadians(c.getFloat(8) / 120.0),
                    c.getFloat(9), c.getInt(10), c.getString(2), c.getString(3), c.getString(11), useDssImages);
            CelestialObject object = CelestialObjectFactory.create(context, getKey(c.getInt(0), c.getInt(1)), datePosition);
            if (object != null)
                objects.add(object.getBasisObject());
        }
        c.close();
        db.close();
    }

    /**
     * Fills the table with the objects of the given keys (those with an image to draw).
     */
    public synchronized void refreshObjects(Set<String> keys, DeepSkyTable table, boolean useDssImages, DatePosition datePosition) {
        SQLiteDatabase db = open();
        if (db == null || datePosition == null)
            return;
        ArrayList<Object[]> rows = new ArrayList<>();
        // Every row is read and then filtered by key here. Keys without a row are silently absent.
        // Rows are buffered so the database is closed before the table is filled.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM DeepSky;", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (!keys.contains(getKey(c.getInt(0), c.getInt(1))))
                continue;
            rows.add(new Object[]{c.getInt(0), c.getInt(1), c.getString(2), c.getDouble(4), c.getDouble(5), c.getFloat(6),
                    c.getFloat(7), c.getFloat(8), c.getFloat(9), c.getInt(10), c.getString(11)});
        }
        c.close();
        db.close();
        table.resize(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            float ra = (float) Math.toRadians((Double) row[3]);
            float dec = (float) Math.toRadians((Double) row[4]);
            double[] altAz = toAltAz(datePosition, ra, dec);
            // the object's image covers its apparent size: its major semi-axis
            DrawDeepSkyImage.setApparentRadius(getKey((Integer) row[0], (Integer) row[1]), (float) Math.toRadians((Float) row[7] / 120.0));
            table.addDeepSkyObject(i, (short) (int) (Integer) row[0], (Integer) row[1], ra, dec, (float) altAz[0], (float) altAz[1],
                    (Float) row[5], (float) Math.toRadians((Float) row[6] / 120.0), (float) Math.toRadians((Float) row[7] / 120.0),
                    (Float) row[8], (Integer) row[9], (String) row[2], (String) row[10], useDssImages);
        }
    }

    /** The object of the key "ID50DeepSky" + CatalogID + "," + Identifier, or null. */
    public synchronized CelestialObject getObject(String key) {
        // The key must start with "ID50DeepSky". Anything other than exactly two comma-separated
        // parts returns null.
        String[] ids = key.substring("ID50DeepSky".length()).split(",");
        SQLiteDatabase db = open();
        if (db == null || ids.length != 2)
            return null;
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM DeepSky WHERE CatalogID = ? AND Identifier = ?;", ids);
        CelestialObject object = null;
        if (c.moveToFirst())
            object = new DeepSkyObject(key, c.getString(2), c.getString(3), Math.toRadians(c.getDouble(4)),
                    Math.toRadians(c.getDouble(5)), c.getFloat(6), c.getFloat(8));
        c.close();
        db.close();
        return object;
    }

    private String searchSql() {
        // The four patterns are: Name starts with the text; NameShort starts with it as typed;
        // NameShort starts with the spaced form; or Name holds the spaced form after ", " as a
        // later designation. At most 50 results, brightest first.
        return "SELECT CatalogID, Identifier FROM DeepSky WHERE (Name LIKE ? OR NameShort LIKE ? OR NameShort LIKE ? OR Name LIKE ?) AND Magnitude <= ?"
                + " ORDER BY Magnitude LIMIT 50;";
    }

    /**
     * Finds the objects whose name or short name (M 31, NGC 224) starts with the text, or whose name holds it as one of
     * its designations (NGC 869 of "h Persei Cluster, C 14, NGC 869"), down to the magnitude.
     */
    public synchronized SearchResult search(String name, float magnitudeLimit, DatePosition datePosition) {
        SearchResult result = new SearchResult();
        SQLiteDatabase db = open();
        if (db == null || name == null || name.trim().length() == 0)
            return result;
        String text = name.trim();
        // "M31" is stored as "M 31"
        String spaced = text.replaceFirst("^([A-Za-z]+)\\s*(\\d)", "$1 $2");
        Cursor c = db.rawQuery(searchSql(), new String[]{text + "%", text + "%", spaced + "%", "%, " + spaced + "%", String.valueOf(magnitudeLimit)});
        result.getResults().addAll(readObjects(db, c, datePosition));
        return result;
    }

    /** The objects of the rows (CatalogID, Identifier) of the query, at the date; closes the cursor and the database. */
    private List<CelestialObject> readObjects(SQLiteDatabase db, Cursor c, DatePosition datePosition) {
        // Keys are gathered first so the cursor and database are closed before any object is
        // built. Keys for which the factory returns null are dropped.
        ArrayList<String> keys = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            keys.add(getKey(c.getInt(0), c.getInt(1)));
        c.close();
        db.close();
        List<CelestialObject> objects = new ArrayList<>();
        for (String key : keys) {
            CelestialObject object = CelestialObjectFactory.create(context, key, datePosition);
            if (object != null)
                objects.add(object);
        }
        return objects;
    }

    public void search(String query, GroupedAdapter adapter, DatePosition datePosition) {
        // With 99 as the bound, only rows whose Magnitude is above 99 or null are left out.
        List<CelestialObject> objects = search(query, 99f, datePosition).getResults();
        adapter.addGroup(CelestialObjectFactory.ObjectType.DeepSky, objects);
    }

    // --- added for shell ---
    /** The deep sky objects that stand in the constellation of the abbreviation, brightest first. */
    public synchronized void fillConstellation(String abbreviation, com.sollazo.mobileobservatoryfree.celestial.ObjectList objects,
                                               DatePosition datePosition) {
        SQLiteDatabase db = open();
        if (db == null || abbreviation == null)
            return;
        Cursor c = db.rawQuery("SELECT CatalogID, Identifier FROM DeepSky WHERE Constellation = ? ORDER BY Magnitude;",
                new String[]{abbreviation});
        for (CelestialObject object : readObjects(db, c, datePosition))
            objects.add(object);
    }
    // --- end shell ---

    /** The deep sky objects of the rows the condition selects (such as "Type = 1" or "CatalogID = 1"), brightest first. */
    public synchronized void fillList(String condition, com.sollazo.mobileobservatoryfree.celestial.ObjectList objects,
                                      DatePosition datePosition) {
        SQLiteDatabase db = open();
        if (db == null)
            return;
        // condition is inserted into the SQL text as it stands, so it must be a valid expression
        // over DeepSky columns.
        Cursor c = db.rawQuery("SELECT CatalogID, Identifier FROM DeepSky WHERE " + condition + " ORDER BY Magnitude;", null);
        for (CelestialObject object : readObjects(db, c, datePosition))
            objects.add(object);
    }
}
