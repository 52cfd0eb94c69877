/*
 * Reads meteor shower records from the MeteorShowers table of the bundled minor_planets.db file
 * and builds shower objects for a search, a full list, a single lookup or a preallocated sink.
 * Each query takes the display name from the Name_ column for the current language code. Each
 * method converts the stored right ascension and declination from degrees to radians before
 * building an object. One helper on the application context is shared, and onCreate and onUpgrade
 * do nothing, so the table must already be in the file.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower2;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShowerSink;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectList;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

public class MeteorShowerDatabase extends SQLiteOpenHelper {

    private static MeteorShowerDatabase instance;
    /**
     * Application context from getInstance, used to build the current date and place for search
     * results and passed on to the sink.
     */
    private final Context context;

    private MeteorShowerDatabase(Context context) {
        super(context, "minor_planets.db", null, 1);
        this.context = context;
    }

    public static synchronized MeteorShowerDatabase getInstance(Context context) {
        if (instance == null)
            instance = new MeteorShowerDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void searchByName(String searchText, final GroupedAdapter adapter) {
        SQLiteDatabase db = getReadableDatabase();
        int id, mStart, dStart, mEnd, dEnd, mMax, dMax, zhr;
        float velocity, ra, dec;
        String name;
        ObjectList objects = new ObjectList();
        // An empty search returns before any query, leaving the adapter unchanged.
        if (searchText.length() == 0)
            return;
        // Prefix match on the localized name with single quotes doubled, sorted by that name.
        String sql = "SELECT ID, Name_" + LanguageSetting.getLanguageCode() + ", m_start, d_start, m_end, d_end, m_max, d_max, RA, DEC, Velocity, ZHR "
                + "FROM MeteorShowers "
                + "WHERE Name_" + LanguageSetting.getLanguageCode() + " LIKE '" + searchText.replace("'", "''") + "%' "
                + "ORDER BY Name_" + LanguageSetting.getLanguageCode() + ";";
        try {
            Cursor c = db.rawQuery(sql, null);
            // All results share one date and position, built from the current date and the stored
            // place.
            final DatePosition datePosition = new DatePosition(CurrentDate.getInstance(context), LocationHolder.getInstance(context, true).getPlace());
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                id = c.getInt(0);
                name = c.getString(1);
                mStart = c.getInt(2);
                dStart = c.getInt(3);
                mEnd = c.getInt(4);
                dEnd = c.getInt(5);
                mMax = c.getInt(6);
                dMax = c.getInt(7);
                // RA and DEC are stored in degrees and the objects get radians, so 90 becomes
                // about 1.5708.
                ra = (float) Math.toRadians(c.getFloat(8));
                dec = (float) Math.toRadians(c.getFloat(9));
                velocity = c.getFloat(10);
                zhr = c.getInt(11);
                MeteorShower shower = new MeteorShower(datePosition, id, name, mStart, dStart, mEnd, dEnd, mMax, dMax, ra, dec, velocity, zhr);
                // Each shower is wrapped in MeteorShower2 before it is added to the list.
                objects.add(new MeteorShower2(shower));
            }
            c.close();
            // The group is added only when the whole read succeeds, because any exception skips it
            // with no message.
            adapter.addGroup(CelestialObjectFactory.ObjectType.MeteorShower, objects.getItems());
        } catch (Exception e) {
        }
        db.close();
    }

    /**
     * Returns every row with no visibility filter and no ORDER BY, so the order is whatever the
     * table yields.
     */
    public SkyObjectList getAllShowers(DatePosition datePosition) {
        SQLiteDatabase db = getReadableDatabase();
        int id, mStart, dStart, mEnd, dEnd, mMax, dMax, zhr;
        float velocity, ra, dec;
        String name;

        SkyObjectList showerList = new SkyObjectList();
        String sql = "SELECT ID, Name_" + LanguageSetting.getLanguageCode() + ", m_start, d_start, m_end, d_end, m_max, d_max, RA, DEC, Velocity, ZHR "
                + "FROM MeteorShowers;";
        Cursor c = db.rawQuery(sql, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            id = c.getInt(0);
            name = c.getString(1);
            mStart = c.getInt(2);
            dStart = c.getInt(3);
            mEnd = c.getInt(4);
            dEnd = c.getInt(5);
            mMax = c.getInt(6);
            dMax = c.getInt(7);
            ra = (float) Math.toRadians(c.getFloat(8));
            dec = (float) Math.toRadians(c.getFloat(9));
            velocity = c.getFloat(10);
            zhr = c.getInt(11);
            showerList.add(new MeteorShower(datePosition, id, name, mStart, dStart, mEnd, dEnd, mMax, dMax, ra, dec, velocity, zhr));
        }
        c.close();
        db.close();
        return showerList;
    }

    /**
     * Returns null when no row has the id; if several rows match, the loop keeps the last one
     * read.
     */
    public MeteorShower getShowerById(DatePosition datePosition, int searchId) {
        SQLiteDatabase db = getReadableDatabase();
        int id, mStart, dStart, mEnd, dEnd, mMax, dMax, zhr;
        float velocity, ra, dec;
        String name;
        MeteorShower shower = null;
        String sql = "SELECT ID, Name_" + LanguageSetting.getLanguageCode() + ", m_start, d_start, m_end, d_end, m_max, d_max, RA, DEC, Velocity, ZHR "
                + "FROM MeteorShowers WHERE ID=" + searchId + ";";
        Cursor c = db.rawQuery(sql, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            id = c.getInt(0);
            name = c.getString(1);
            mStart = c.getInt(2);
            dStart = c.getInt(3);
            mEnd = c.getInt(4);
            dEnd = c.getInt(5);
            mMax = c.getInt(6);
            dMax = c.getInt(7);
            ra = (float) Math.toRadians(c.getFloat(8));
            dec = (float) Math.toRadians(c.getFloat(9));
            velocity = c.getFloat(10);
            zhr = c.getInt(11);
            shower = new MeteorShower(datePosition, id, name, mStart, dStart, mEnd, dEnd, mMax, dMax, ra, dec, velocity, zhr);
        }
        c.close();
        db.close();
        return shower;
    }

    public void loadShowers(DatePosition datePosition, boolean allShowers, final MeteorShowerSink sink) {
        SQLiteDatabase db = getReadableDatabase();
        int id, mStart, dStart, mEnd, dEnd, mMax, dMax, zhr;
        float velocity, ra, dec;
        String name;
        // Unless all showers are requested, radiants that never rise at the place are dropped in
        // SQL, comparing DEC in degrees. At latitude 50 only DEC > -40 is kept, and at latitude
        // -30 only DEC < 60.
        String sql;
        if (allShowers)
            sql = "SELECT ID, Name_" + LanguageSetting.getLanguageCode() + ", m_start, d_start, m_end, d_end, m_max, d_max, RA, DEC, Velocity, ZHR "
                    + "FROM MeteorShowers;";
        else if (datePosition.getPlaceLatitude() >= 0.0)
            sql = "SELECT ID, Name_" + LanguageSetting.getLanguageCode() + ", m_start, d_start, m_end, d_end, m_max, d_max, RA, DEC, Velocity, ZHR "
                    + "FROM " + "MeteorShowers" + " WHERE DEC > " + (datePosition.getPlaceLatitude() - 90.0)
                    + ";";
        else
            sql = "SELECT ID, Name_" + LanguageSetting.getLanguageCode() + ", m_start, d_start, m_end, d_end, m_max, d_max, RA, DEC, Velocity, ZHR "
                    + "FROM " + "MeteorShowers" + " WHERE DEC < " + (datePosition.getPlaceLatitude() + 90.0)
                    + ";";
        Cursor c = db.rawQuery(sql, null);
        // The sink is sized to the row count first, and counter then fills slots 0 to count-1 in
        // cursor order.
        sink.resize(c.getCount());
        int counter = 0;

        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext(), counter++) {
            id = c.getInt(0);
            name = c.getString(1);
            mStart = c.getInt(2);
            dStart = c.getInt(3);
            mEnd = c.getInt(4);
            dEnd = c.getInt(5);
            mMax = c.getInt(6);
            dMax = c.getInt(7);
            ra = (float) Math.toRadians(c.getFloat(8));
            dec = (float) Math.toRadians(c.getFloat(9));
            velocity = c.getFloat(10);
            zhr = c.getInt(11);
            // The description is the fixed text ID60MeteorShower followed by the numeric id.
            String description = "ID60MeteorShower" + id;
            sink.setMeteorShower(context, counter, description, ra, dec, name, mStart, dStart, mEnd, dEnd, mMax, dMax, velocity, zhr);
        }
        c.close();
        db.close();
    }

}
