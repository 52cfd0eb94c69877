/*
 * Reads astronomical reference data from a prebuilt SQLite file that ensureDatabaseCopied copies
 * from the app's assets. onCreate and onUpgrade do nothing, so every query depends on the tables
 * in that copied file: Descriptions for texts and PhysicalParametersSolarSystem and
 * PhysicalParametersMoons for numbers. Names and descriptions come from columns chosen by
 * LanguageSetting.getLanguageCode(), and descriptions fall back to the English column when the
 * localized one is empty. Rows are turned into PlanetParams, Moon and Moon2 objects by column
 * position, so each select string must keep the column order its reader expects. Each public query
 * opens the database through the shared instance and closes it when done.
 */
package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Moon;
import com.sollazo.mobileobservatoryfree.celestial.Moon2;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.PlanetParams;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectList;
import com.sollazo.mobileobservatoryfree.tools.DatabaseCopier;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

public class ObjectDescriptionDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ObjectDescriptionDatabase instance = null;
    /**
     * Holds the description texts, one row per ObjectID with one column per language and length.
     */
    private final String tableName = "Descriptions";

    private ObjectDescriptionDatabase(Context context) {
        // Version 1 with empty onCreate and onUpgrade: the schema comes only from the copied asset
        // file.
        super(context, "object_descriptions_2.db", null, 1);
    }

    private Moon2 readSimpleObject(Context ctx, Cursor cursor) {
        // Wraps the Moon built by readObject, so it expects the same buildMoonSelect column order.
        return new Moon2(readObject(ctx, cursor));
    }

    public static String getDatabaseFilePath(Context c) {
        return c.getDatabasePath("object_descriptions_2.db").toString();
    }

    private PlanetParams readPhysicalParameters(Cursor cursor) {
        // Each index is the position of a column in solarSystemQueryById, so changing that select
        // means changing these indices too.
        PlanetParams parameters = new PlanetParams();
        parameters.setDiameter(cursor.getFloat(0));
        parameters.setSize(cursor.getFloat(1));
        parameters.setOffset(cursor.getFloat(2));
        parameters.setScale(cursor.getFloat(3));
        parameters.setBrightness(cursor.getFloat(4));
        parameters.setTilt(cursor.getFloat(5));
        parameters.setEccentricity(cursor.getFloat(6));
        // Indices 7, 8 and 9 are scaled by one million; a stored 149.6 becomes about 1.496E8.
        parameters.setRotation(cursor.getFloat(7) * 1E06F);
        parameters.setSpeed(cursor.getFloat(8) * 1E06F);
        parameters.setDistance(cursor.getFloat(9) * 1E06F);
        parameters.setRadius(cursor.getFloat(10));
        parameters.setHeight(cursor.getFloat(11));
        parameters.setDepth(cursor.getFloat(12));
        parameters.setAlpha(cursor.getFloat(13));
        parameters.setPeriod(cursor.getFloat(14));
        parameters.setLength(cursor.getFloat(15));
        parameters.setAngle(cursor.getFloat(16));
        parameters.setCount(cursor.getInt(17));
        // Indices 18 and 19 are read as flags: any nonzero value counts as true.
        if (cursor.getInt(18) == 0)
            parameters.setEnabled(false);
        else
            parameters.setEnabled(true);
        if (cursor.getInt(19) == 0)
            parameters.setHidden(false);
        else
            parameters.setHidden(true);
        parameters.setPadding(cursor.getFloat(20));
        parameters.setMargin(cursor.getFloat(21));
        parameters.setIndex(cursor.getInt(22));

        return parameters;
    }

    private String buildMoonSelect() {
        // The localized name column comes from the current language, for example "de" gives
        // Name_de. Name_en is also selected last so moons can be found by their English name.
        return "SELECT Name_" + LanguageSetting.getLanguageCode()
                + ", Diameter, MajorAxis, OrbitalPeriod, DiscoveryDate, PlanetID, ImageResource, Magnitude, Name_en FROM PhysicalParametersMoons";
    }

    private static boolean databaseExists(Context ctx) {
        try {
            java.io.File databaseFile = new java.io.File(getDatabaseFilePath(ctx));
            return databaseFile.exists();
        } catch (Exception e) {
            // Any error while checking the file counts as missing, which makes
            // ensureDatabaseCopied copy it.
            return false;
        }
    }

    private String solarSystemQueryById(String id) {
        // Selects 23 columns whose order readPhysicalParameters depends on.
        return "SELECT Mass, Diameter, Density, Gravity, EscapeVelocity, "
                + "RotationPeriod, LengthOfDay, MajorAxis, Perihelion, Aphelion, OrbitalPeriod, "
                + "OrbitalVelocity, OrbitalInclination, OrbitalEccentricity, AxialTilt, "
                + "MeanTemperature, SurfacePressure, NumberOfMoons, RingSystem, MagneticField, "
                + "MaxMagnitude, MaxDiameter, DiscoveryDate"
                + " FROM PhysicalParametersSolarSystem WHERE ID='"
                + id + "'";
    }

    private String moonQueryByName(String name) {
        return buildMoonSelect() + " WHERE Name_en='" + name + "'";
    }

    // Copy the database if it does not exist yet or if overwriting is requested
    public static void ensureDatabaseCopied(Context ctx, boolean overwrite) {
        // Copies when the file is missing or when overwrite is true; an existing file is otherwise
        // left untouched.
        if (!databaseExists(ctx) || overwrite) {
            DatabaseCopier.getInstance().copyDatabaseFromAssets(ctx, "object_descriptions_2.db");
        }
    }

    private String moonQueryByPlanetId(String planetId) {
        return buildMoonSelect() + " WHERE PlanetID='" + planetId + "'";
    }

    private SkyObjectList readAllMoons(Context ctx) {
        SQLiteDatabase database = getReadableDatabase();
        SkyObjectList moons = new SkyObjectList();
        Cursor cursor = database.rawQuery(buildMoonSelect(), null);
        // Reads every row of PhysicalParametersMoons with no filter and no ORDER BY.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            moons.add(readObject(ctx, cursor));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return moons;
    }

    private String lookupDescription(String objectId, String columnKey) {
        SQLiteDatabase database = getReadableDatabase();
        String description = null;
        try {
            String prefix = LanguageSetting.getLanguageCode();
            // The column is the language code followed by the key, for example "de" and "_short"
            // give de_short; the English column is read too as a fallback.
            String column = prefix + columnKey;
            String englishColumn = "en" + columnKey;
            String query = "SELECT " + column + "," + englishColumn + " FROM " + tableName
                    + " WHERE ObjectID= '" + objectId + "';";
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A null or blank localized text falls back to the English text. If several rows
                // share the ObjectID, the last one read wins.
                if (cursor.getString(0) == null || cursor.getString(0).trim().length() == 0)
                    description = cursor.getString(1);
                else
                    description = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            // Error during read
        }
        database.close();
        return description;
    }

    /**
     * Synchronized so two threads cannot each create an instance; the application context is kept
     * so the singleton holds no shorter-lived context.
     */
    public synchronized static ObjectDescriptionDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new ObjectDescriptionDatabase(ctx.getApplicationContext());
        }
        return instance;
    }

    private Moon readObject(Context ctx, Cursor cursor) {
        // Column positions follow buildMoonSelect: 0 localized name, 1 to 3 the numeric columns, 4
        // DiscoveryDate read as int, 5 PlanetID, 6 ImageResource, 7 Magnitude, 8 Name_en.
        PlanetParams params = new PlanetParams();
        params.setLabel(cursor.getString(0));
        params.setSize(cursor.getFloat(1));
        params.setRotation(cursor.getFloat(2));
        params.setRadius(cursor.getFloat(3));
        params.setIndex(cursor.getInt(4));
        params.withName(cursor.getString(8));

        Moon moon = new Moon(params);
        moon.setSatelliteName(ctx, cursor.getString(5));
        moon.setImageName(cursor.getString(6));
        moon.setMagnitude(cursor.getFloat(7));
        return moon;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public int countMoons(String planetId) {
        SQLiteDatabase database = getReadableDatabase();
        int count = 0;
        // A null planet id returns 0 without querying.
        if (planetId == null)
            return 0;
        Cursor cursor = null;
        try {
            // count(*) always yields one row, so the loop reads it once.
            cursor = database.rawQuery("SELECT count(*) FROM PhysicalParametersMoons WHERE PlanetID='" + planetId + "'", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        }

        cursor.close();
        database.close();

        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oversion, int nversion) {
    }

    public PlanetParams getPhysicalParameters(CelestialObject object) {
        SQLiteDatabase database = getReadableDatabase();
        PlanetParams parameters = new PlanetParams();

        // If no row has this key, the default PlanetParams from above is returned unchanged.
        Cursor cursor = database.rawQuery(solarSystemQueryById(object.getKey()), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            parameters = readPhysicalParameters(cursor);

            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return parameters;
    }

    public String getShortDescription(Context ctx, String objectId) {
        return lookupDescription(objectId, "_short");
    }

    /**
     * Fixed English names pick the moons; with no ORDER BY, they come back in the order SQLite
     * returns them.
     */
    public ObjectList getSaturnMajorMoons(Context ctx) {
        SQLiteDatabase database = getReadableDatabase();
        ObjectList moons = new ObjectList();

        Cursor cursor = database.rawQuery(buildMoonSelect()
                + " WHERE Name_en='Enceladus' OR Name_en='Tethys' OR Name_en='Dione' OR Name_en='Rhea' OR Name_en='Titan'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Moon2 moon = readSimpleObject(ctx, cursor);
            moons.add(moon);
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return moons;
    }

    /**
     * Fixed English names pick the four moons; with no ORDER BY, they come back in the order
     * SQLite returns them.
     */
    public ObjectList getJupiterMoons(Context ctx) {
        SQLiteDatabase database = getReadableDatabase();
        ObjectList moons = new ObjectList();
        Cursor cursor = database.rawQuery(buildMoonSelect()
                + " WHERE Name_en='Io' OR Name_en='Europa' OR Name_en='Ganymede' OR Name_en='Callisto'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Moon2 moon = readSimpleObject(ctx, cursor);
            moons.add(moon);
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return moons;
    }

    public String getLongDescription(Context ctx, String objectId, boolean fallbackToShort) {
        String description = lookupDescription(objectId, "_long");
        // With fallbackToShort set, a null or blank long text is replaced by the short text, which
        // may itself be null.
        boolean isEmpty = description == null || description.trim().length() == 0;
        if (isEmpty && fallbackToShort)
            description = lookupDescription(objectId, "_short");
        return description;
    }

    /**
     * Matches on Name_en, so the English name is needed whatever the language setting is. Returns
     * null when nothing matches, and the last row read when several match.
     */
    public Moon2 getObjectByName(Context ctx, String name) {
        SQLiteDatabase database = getReadableDatabase();
        String query = moonQueryByName(name);
        Moon2 moon = null;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            moon = new Moon2(readObject(ctx, cursor));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();

        return moon;
    }

    public SkyObjectList getMoonsOfPlanet(Context ctx, String planetId) {
        SQLiteDatabase database = getReadableDatabase();

        // A null planet id returns the moons of every planet.
        if (planetId == null)
            return readAllMoons(ctx);

        SkyObjectList moons = new SkyObjectList();
        Cursor cursor = database.rawQuery(moonQueryByPlanetId(planetId), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            moons.add(readObject(ctx, cursor));
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return moons;
    }

    // The number of natural satellites of the planet with this object id
    public int getNumberOfSatellites(String planetId) {
        // Uses the same count as countMoons, so a null id gives 0.
        return countMoons(planetId);
    }
}
