/*
 * Searches an observatories table in the database managed by LocationDatabase2 and turns its rows
 * into GeoLocation objects. searchCities first runs the count query from nameCountSql and returns
 * null when nothing matches. Otherwise it runs nameSearchSql and wraps the rows, each converted by
 * readCity, in a GeoLocationAdapter. Both SQL builders match the hint as a substring of name, city
 * or country, after doubling its single quotes. getInstance2 returns one shared instance built
 * from the application context.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.GeoLocationAdapter;

import java.util.ArrayList;

/**
 * Class which is the interface to the database containing observatory data
 * 
 */
public class ObservatorySearchDatabase extends LocationDatabase2 {

    /**
     * Shared instance, created on the first call to getInstance2.
     */
    private static ObservatorySearchDatabase instance2;

    private ObservatorySearchDatabase(Context context) {
        super(context);
    }

    public static synchronized ObservatorySearchDatabase getInstance2(Context context) {

        if (instance2 == null) {
            instance2 = new ObservatorySearchDatabase(context.getApplicationContext());
        }
        return instance2;
    }

    public ArrayList<GeoLocation> getAllObservatories() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<GeoLocation> cities = new ArrayList<GeoLocation>();
        // Returns every row of the table in storage order, each converted by readCity.
        Cursor cursor = db.rawQuery("SELECT * FROM observatories;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cities.add(readCity(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return cities;
    }

    // Doubles single quotes so the value is safe inside an SQL string literal
    private static String escapeQuotes(String value) {
        // For example, O'Neil becomes O''Neil; a null value is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected String nameCountSql(String name) {
        name = escapeQuotes(name);
        // count(*) returns a single row, so LIMIT 20 does not cap it: the count can exceed 20
        // while the search query returns at most 20 rows.
        return "SELECT count(*) FROM observatories WHERE " + "name LIKE '%" + name + "%' OR " + "city LIKE '%" + name + "%' OR " + "country LIKE '%" + name
                + "%' " + "ORDER BY name ASC LIMIT 20;";
    }

    @Override
    public GeoLocationAdapter searchCities(Context context, String hint) {
        // A null or empty hint returns null without touching the database.
        if (hint == null || hint.length() == 0)
            return null;
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<GeoLocation> cities = new ArrayList<GeoLocation>();
        Cursor cursor = db.rawQuery(nameCountSql(hint), null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        // A count of zero ends the search with null.
        if (count == 0)
            return null;
        cursor.close();
        cursor = db.rawQuery(nameSearchSql(hint), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cities.add(readCity(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return new GeoLocationAdapter(context, cities, R.style.TextViewNormal);
    }

    @Override
    protected GeoLocation readCity(Cursor cursor) {
        // Columns are read by position, so the table must hold name, country, longitude, latitude,
        // height and city in columns 0 to 5.
        String name = cursor.getString(0);
        String country = cursor.getString(1);
        float longitude = cursor.getFloat(2);
        float lattitude = cursor.getFloat(3);
        float height = cursor.getFloat(4);
        String city = cursor.getString(5);
        // Observatory rows carry no timezone, so the fixed marker "NOTIMEZONE" is used in its
        // place.
        GeoLocation geoLocation = new GeoLocation(country, "NOTIMEZONE", longitude, lattitude);
        geoLocation.setAltitude(height);
        // An empty city leaves the observatory name on its own; city "X" with name "Y" gives "X,
        // Y".
        geoLocation.setName(city.length() == 0 ? name : city + ", " + name);
        return geoLocation;
    }

    @Override
    protected String nameSearchSql(String name) {
        name = escapeQuotes(name);
        // Uses the same filter as the count query but returns whole rows, sorted by name and
        // limited to 20.
        return "SELECT * FROM observatories WHERE " + "name LIKE '%" + name + "%' OR " + "city LIKE '%" + name + "%' OR " + "country LIKE '%" + name
                + "%' " + "ORDER BY name ASC LIMIT 20;";
    }
}
