/*
 * Looks up places in a prebuilt city database copied from the app's assets, joining cities to
 * countries for the admin and country names. Nearest-city search first counts cities in a
 * longitude band around a point, doubling the band until it holds one, then scans that band for
 * the shortest ground distance. Name search matches a prefix against alternative city names and
 * returns an adapter. One shared helper on the application context serves all callers. onCreate
 * and onUpgrade do nothing, so the tables exist only once createDatabase has copied the file into
 * place.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.events.ValueComparator;
import com.sollazo.mobileobservatoryfree.tools.DatabaseCopier;
import com.sollazo.mobileobservatoryfree.tools.GeoLocationAdapter;

import org.joda.time.DateTimeZone;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocationDatabase2 extends SQLiteOpenHelper {
    private static LocationDatabase2 instance;

    LocationDatabase2(Context context) {
        super(context, "locations_15000.db", null, 1);
    }

    /**
     * The column order is name, admin, country, longitude, latitude, timezone, elevation, and
     * findNearestCity and readCity read the columns by these indexes.
     */
    private String citiesSelectSql() {
        return "SELECT name, admin, country,longitude,latitude,timezone,elevation "
                + "FROM cities JOIN countries ON cities.country_code=countries.country_code";
    }

    /**
     * Builds 25 fixed-offset zones from UTC-12 to UTC+12 in whole hours; for i = -12 the offset is
     * -12 * 3,600,000 = -43,200,000 ms.
     */
    public static ArrayList<DateTimeZone> getUtcOffsets(final Context context) {
        final ArrayList<DateTimeZone> offsets = new ArrayList<>();
        for (int i = -12; i < 13; i++)
            offsets.add(DateTimeZone.forOffsetMillis(i * 60 * 60 * 1000));
        return offsets;
    }

    private static boolean databaseExists(Context context) {
        return new File(databaseFilePath(context)).exists();
    }

    /**
     * Copies the asset database when the file is missing or a rebuild is requested, and returns
     * true only then; an existing file with recreate false is left as it is.
     */
    public static boolean createDatabase(Context context, boolean recreate) {
        boolean exists = databaseExists(context);
        Log.d("static createDataBase", exists+" "+recreate);
        if (!exists || recreate) {
            DatabaseCopier.getInstance().copyDatabaseFromAssets(context, "locations_15000.db");
            return true;
        } else
            return false;
    }

    public static synchronized LocationDatabase2 getInstance(Context context) {

        if (instance == null)
            instance = new LocationDatabase2(context.getApplicationContext());
        return instance;
    }

    private static String databaseFilePath(final Context context) {
        return context.getDatabasePath("locations_15000.db").toString();
    }

    private String cityCountSql() {
        return "SELECT count(*) "
                + "FROM cities JOIN countries ON cities.country_code=countries.country_code";
    }

    public ArrayList<DateTimeZone> getSortedTimezones() {
        final SQLiteDatabase db = getReadableDatabase();
        final ArrayList<DateTimeZone> timezones = new ArrayList<>();
        final Cursor c = db.rawQuery("SELECT timezone FROM timezones;", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            if (DateTimeZone.getAvailableIDs().contains(c.getString(0))) // zones newer than the bundled tz data are left out
            timezones.add(DateTimeZone.forID(c.getString(0)));
        c.close();
        db.close();
        Collections.sort(timezones, new ValueComparator(1, System.currentTimeMillis()));
        return timezones;
    }

    /**
     * Adds a case-insensitive index on city_names.name, the column that name search filters by
     * prefix; IF NOT EXISTS makes repeated calls harmless.
     */
    public void createNameIndex() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("create index if not exists index_name on city_names(name COLLATE NOCASE);");
        db.close();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
    }

    public GeoLocation findNearestCity(final Context context, final float longitude, final float latitude, boolean useCityCoordinates) {
        SQLiteDatabase db = getReadableDatabase();
        final GeoLocation city = new GeoLocation();
        // determine timezone and find name of city
        String timezone = "NOTIMEZONE";
        double longitude1;
        double longitude2;
        float cityLongitude;
        float latitude1;
        float elevation = 0.0f;
        // deltaLon is the half-width of the longitude band in degrees, starting at 1.
        double deltaLon = 1;
        String sql;
        String cityName;
        Cursor c;
        int cityCount;
        // widen the longitude band until it contains at least one city
        do {
            longitude1 = longitude - deltaLon;
            longitude2 = longitude + deltaLon;
            sql = cityCountSql() + " WHERE longitude > " + longitude1 + " AND longitude < " + longitude2 + ";";
            // Near the antimeridian the band wraps: for longitude -175 and deltaLon 8, longitude1
            // = -183, and the query becomes (longitude >= -180 AND longitude < -167) OR longitude
            // > 177.
            if (longitude1 <= -180) {
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append(cityCountSql()).append(" WHERE (").append("longitude").append(" >= ").append(-180)
                        .append(" AND ").append("longitude").append(" < ").append(longitude2).append(")").append(" OR (")
                        .append("longitude").append(" > ").append(longitude1 + 360).append(");");
                sql = stringBuilder1.toString();
            } else if (longitude2 > 180) {
                // Mirror case: for longitude 175 and deltaLon 8 the bounds are 167 and 183, giving
                // (longitude > 167 AND longitude <= 180) OR longitude < -177.
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append(cityCountSql()).append(" WHERE (").append("longitude").append(" > ").append(longitude1)
                        .append(" AND ").append("longitude").append(" <= ").append(180).append(")").append(" OR (")
                        .append("longitude").append(" < ").append(longitude2 - 360).append(");");
                sql = stringBuilder1.toString();
            }
            c = db.rawQuery(sql, null);
            // Doubling happens after the bounds are built, so longitude1 and longitude2 keep the
            // band just counted, and the city query below reuses that band.
            deltaLon *= 2;
            c.moveToFirst();
            // Half-widths 1, 2, 4, 8 and 16 are tried; after the 16-degree query deltaLon becomes
            // 32 and the loop ends even with a zero count.
            cityCount = c.getInt(0);
        } while (cityCount == 0 && deltaLon < 20);
        c.close();
        // With no city within 16 degrees of longitude, the result carries the unknown name, the
        // NOTIMEZONE marker and the given coordinates.
        if (cityCount == 0) {
            cityName = context.getString(R.string.unknown);
            return new GeoLocation(cityName, timezone, longitude, latitude);
        }
        // Uses the same band and wrap rules as the count loop but fetches full rows; latitude is
        // not filtered, so every city in the strip is measured.
        sql = citiesSelectSql() + " WHERE longitude > " + longitude1 + " AND longitude < " + longitude2 + ";";
        if (longitude1 <= -180) {
            StringBuilder stringBuilder1 = new StringBuilder();
            stringBuilder1.append(citiesSelectSql()).append(" WHERE (").append("longitude").append(" >= ").append(-180)
                    .append(" AND ").append("longitude").append(" < ").append(longitude2).append(") OR (")
                    .append("longitude").append(" > ").append(longitude1 + 360).append(");");
            sql = stringBuilder1.toString();
        } else if (longitude2 > 180) {
            StringBuilder stringBuilder1 = new StringBuilder();
            stringBuilder1.append(citiesSelectSql()).append(" WHERE (").append("longitude").append(" > ").append(longitude1)
                    .append(" AND ").append("longitude").append(" <= ").append(180).append(") OR (").append("longitude")
                    .append(" < ").append(longitude2 - 360).append(");");
            sql = stringBuilder1.toString();
        }
        c = db.rawQuery(sql, null);
        c.moveToFirst();
        // The start value is larger than any distance on Earth in metres, so the first row always
        // becomes the candidate.
        double minDistance = 9999999999.0;
        cityName = context.getResources().getString(R.string.unknown);
        float lon = 0.0f, lat = 0.0f;
        float[] dist = new float[1];
        while (!c.isAfterLast()) {
            cityLongitude = c.getFloat(3);
            latitude1 = c.getFloat(4);
            // distanceBetween takes latitude before longitude and writes the distance in metres
            // into dist[0].
            Location.distanceBetween(latitude, longitude, latitude1, cityLongitude, dist);
            // Strict less-than keeps the earlier row when two cities are equally far.
            if (dist[0] < minDistance) {
                cityName = c.getString(0);
                timezone = c.getString(5);
                elevation = c.getFloat(6);
                lon = cityLongitude;
                lat = latitude1;
                minDistance = dist[0];
            }
            c.moveToNext();
        }
        c.close();
        city.setName(cityName);
        // When the flag is true the result keeps the given coordinates and takes only the name,
        // zone and elevation from the city; otherwise it takes the city's coordinates too.
        if (useCityCoordinates) {
            city.setLongitude(longitude);
            city.setLatitude(latitude);
        } else {
            city.setLongitude(lon);
            city.setLatitude(lat);
        }
        city.setTimezoneId(timezone);
        city.setAltitude(elevation);
        db.close();
        return city;
    }

    /**
     * Doubles single quotes and appends %, so "St" counts names that begin with St; SQLite's LIKE
     * ignores ASCII case by default.
     */
    String nameCountSql(String cityName) {
        return "SELECT count(*) "
                + "FROM city_names,cities  WHERE city_names.city_id=cities.city_id AND city_names.name LIKE '" + cityName.replace("'", "''") + "%' "
                + "ORDER BY " + "is_canonical DESC," + "population DESC," + "city_names.name " + "LIMIT " + 20;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public GeoLocationAdapter searchCities(final Context context, final String cityName) {

        // Null or empty input and a prefix with no matching name both return null, not an empty
        // adapter.
        if (cityName == null || cityName.length() == 0)
            return null;
        final SQLiteDatabase db = getReadableDatabase();
        final ArrayList<GeoLocation> cities = new ArrayList<>();
        // determine number of cities still suitable
        Cursor c = db.rawQuery(nameCountSql(cityName), null);
        c.moveToFirst();
        int cityCount = c.getInt(0);
        if (cityCount == 0) {
            return null;
        }
        c.close();
        c = db.rawQuery(nameSearchSql(cityName), null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            cities.add(readCity(c));
            c.moveToNext();
        }
        c.close();
        db.close();
        return new GeoLocationAdapter(context, cities, R.style.TextViewNormal);
    }

    /**
     * Reads a row in the shared seven-column order, and the description joins the admin and
     * country columns with a comma and a space.
     */
    GeoLocation readCity(Cursor c) {
        String name = c.getString(0);
        String description = c.getString(1) + ", " + c.getString(2);
        float longitude = c.getFloat(3);
        float latitude = c.getFloat(4);
        String timezone = c.getString(5);
        float elevation = c.getFloat(6);

        GeoLocation city = new GeoLocation(name, timezone, longitude, latitude);
        city.setAltitude(elevation);
        city.setDescription(description);

        return city;
    }

    /**
     * Returns at most 20 rows: canonical names first, then larger population, then name order.
     * Rows come from city_names, so a city that matches through several names can appear once per
     * name.
     */
    String nameSearchSql(String cityName) {
        return "SELECT city_names.name, admin, country,longitude,latitude,timezone,elevation "
                + "FROM city_names,cities JOIN countries ON cities.country_code=countries.country_code "
                + "WHERE city_names.city_id=cities.city_id AND city_names.name LIKE '" + cityName.replace("'", "''") + "%' "
                + "ORDER BY " + "is_canonical DESC," + "population DESC," + "city_names.name " + "LIMIT " + 20;
    }

}
