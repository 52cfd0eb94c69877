/*
 * Loads comets from minor_planets.db through one shared SQLiteOpenHelper. getComets reads every
 * comet, and search reads those whose name or designation matches, wrapping each as Comet2 in an
 * adapter group. Both hand a cursor ordered by ID to readComets, which folds each run of equal-ID
 * rows into one Comet with a list of OrbitElements. onCreate and onUpgrade do nothing, so the
 * helper creates no tables. The public methods synchronize on the instance and close the database
 * after each read.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.Comet;
import com.sollazo.mobileobservatoryfree.celestial.Comet2;
import com.sollazo.mobileobservatoryfree.celestial.OrbitElements;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The comets of minor_planets.db. Table Comets: ID, Designation, Name, Type, EpochYear, EpochMonth, EpochDay,
 * q, e, i, w, Node, M (perihelion distance in AU, angles in degrees); a comet may have several rows,
 * one for each set of osculating elements, which together make its orbit.
 */
public class CometCatalog extends SQLiteOpenHelper {

    private static final String COLUMNS = "ID, Designation, Name, Type, EpochYear, EpochMonth, EpochDay, q, e, i, w, Node, M";

    private static CometCatalog instance;

    private CometCatalog(Context context) {
        super(context, "minor_planets.db", null, 1);
    }

    /**
     * Keeps the application context, so the lazily built singleton holds no shorter-lived context
     * such as an activity.
     */
    public static synchronized CometCatalog getInstance(Context context) {
        if (instance == null)
            instance = new CometCatalog(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Reads consecutive rows of one comet (the cursor is ordered by ID) into a Comet
    private ArrayList<Comet> readComets(Cursor c) {
        ArrayList<Comet> comets = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String id = c.getString(0);
            String designation = c.getString(1);
            String name = c.getString(2);
            List<OrbitElements> orbit = new ArrayList<>();
            // Perihelion and eccentricity come from the first row of the run, which is the
            // earliest epoch under the query's ordering.
            double perihelion = c.getDouble(7);
            double eccentricity = c.getDouble(8);
            // The first row always matches its own id, so each outer pass consumes at least one
            // row and the outer loop ends; rows of one ID that were not adjacent would become
            // separate comets.
            while (!c.isAfterLast() && id.equals(c.getString(0))) {
                orbit.add(new OrbitElements(c.getString(3), c.getInt(4), c.getInt(5), c.getFloat(6), c.getFloat(7),
                        c.getFloat(8), c.getFloat(9), c.getFloat(10), c.getFloat(11), c.getFloat(12)));
                c.moveToNext();
            }
            // aphelion distance Q = q (1 + e) / (1 - e); open orbits have none
            double aphelion = eccentricity < 1.0 ? perihelion * (1.0 + eccentricity) / (1.0 - eccentricity) : Double.POSITIVE_INFINITY;
            // For example, q 0.5 and e 0.8 give Q = 0.5 × 1.8 / 0.2 = 4.5 AU; e of exactly 1 also
            // gives infinity.
            comets.add(new Comet(id, designation, name, orbit, perihelion, aphelion));
        }
        return comets;
    }

    public synchronized ArrayList<Comet> getComets() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Comet> comets;
        try {
            Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM Comets ORDER BY ID, EpochYear, EpochMonth, EpochDay;", null);
            comets = readComets(c);
            c.close();
        } catch (Exception e) {
            // Any failure yields null rather than an empty list, so callers must check for null;
            // the database is still closed below.
            comets = null;
        }
        db.close();
        return comets;
    }

    public synchronized void search(String query, GroupedAdapter adapter, Context context) {
        // Returns without adding any group to the adapter.
        if (query == null || query.length() == 0 || !MinorPlanetCatalog.hasComets(context))
            return;
        String pattern = "%" + query.trim() + "%";
        SQLiteDatabase db = getReadableDatabase();
        // The LIMIT caps matching rows, not comets, so a comet with several element rows uses
        // several of the 50; the outer query then fetches every row of each chosen ID.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM Comets WHERE ID IN (SELECT ID FROM Comets WHERE Name LIKE ? OR Designation LIKE ? LIMIT 50)"
                + " ORDER BY ID, EpochYear, EpochMonth, EpochDay;", new String[]{pattern, pattern});
        ArrayList<CelestialObject> objects = new ArrayList<>();
        for (Comet comet : readComets(c))
            objects.add(new Comet2(context, comet));
        c.close();
        db.close();
        adapter.addGroup(CelestialObjectFactory.ObjectType.Comet, objects);
    }
}
