/*
 * Builds and holds, as one shared instance, the data the sky view draws. The constructor computes
 * fixed reference curves and coordinate grids, tinted glow images and the Earth maps. loadCatalog
 * fills the star, constellation, deep-sky, meteor-shower, comet, minor-planet and satellite tables
 * from their databases and the downloaded elements file. initRenderScript must run before
 * uploadArrays (reached through loadIcons), because each table's init receives renderScript and
 * saturationScript. The comet list objectList is re-prepared for a new date only after the date
 * moves outside a 30-day window. Many loading methods are synchronized on the instance, but
 * uploadArrays, initRenderScript and the background satellite task are not.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.renderscript.RenderScript;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollazo.mobileobservatoryfree.celestial.PlutoPlanet;
import com.sollazo.mobileobservatoryfree.celestial.Uranus;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShowerSink;
import com.sollazo.mobileobservatoryfree.celestial.SaturnPlanet;
import com.sollazo.mobileobservatoryfree.celestial.MinorPlanetList;
import com.sollazo.mobileobservatoryfree.celestial.DefaultObjectProvider;
import com.sollazo.mobileobservatoryfree.celestial.ViewUpdater;
import com.sollazo.mobileobservatoryfree.celestial.SolarSystemTable;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.celestial.NeptuneObject;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Mercury;
import com.sollazo.mobileobservatoryfree.celestial.MarsPlanet;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;
import com.sollazo.mobileobservatoryfree.celestial.Projection;
import com.sollazo.mobileobservatoryfree.celestial.AlternativeProjection;
import com.sollazo.mobileobservatoryfree.celestial.DefaultProjection;
import com.sollazo.mobileobservatoryfree.celestial.MoonRanking;
import com.sollazo.mobileobservatoryfree.celestial.DeepSkyPositionTable;
import com.sollazo.mobileobservatoryfree.celestial.DeepSkyTable;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectList;
import com.sollazo.mobileobservatoryfree.celestial.CometBuffer;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatelliteTable;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectBuffer;
import com.sollazo.mobileobservatoryfree.celestial.IntPairStore;
import com.sollazo.mobileobservatoryfree.celestial.ConstellationTable;
import com.sollazo.mobileobservatoryfree.celestial.SaturnRings;
import com.sollazo.mobileobservatoryfree.celestial.Obliquity;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Comet;
import com.sollazo.mobileobservatoryfree.celestial.Comet2;
import com.sollazo.mobileobservatoryfree.database.StarCatalogDatabase;
import com.sollazo.mobileobservatoryfree.database.StarCatalog14Helper;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.database.CometCatalog;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;
import com.sollazo.mobileobservatoryfree.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.skyview.TraceRecorder;

import com.sollazo.mobileobservatoryfree.astro.AstroException;
import com.sollazo.mobileobservatoryfree.astro.SpaceObject;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite;
import com.sollazo.mobileobservatoryfree.celestial.SatelliteModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Only one instance exists per process: the constructor is private, and callers reach the instance
 * through getInstance or peekInstance.
 */
public class ObjectCoordinatesManager {

    /**
     * Assigned once by getInstance while holding the class lock; peekInstance reads it without
     * ever creating it.
     */
    private static ObjectCoordinatesManager instance;

    public static final int[] hiddenObjectIds = {25544, 20580};

    /**
     * Keys passed to MinorPlanetCatalog.fillObjects by refreshLookups, loadCatalog and
     * loadTopObjects. loadTopObjects passes only a leading slice, so the order of the entries
     * decides which ones load when the count is small.
     */
    public static final String[] starIndexes = {
            "1", "2", "3", "4", "5", "6", "7", "8",
            "9", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "192", "349", "532", "704",
            "194", "444", "679", "354", "230"};

    public static final String[] deepSkyIndexes = {
            "433", "719", "887", "1036", "1221", "1566", "1580", "1620",
            "1627", "1685", "1862", "1863", "1864", "1865", "1866", "1915",
            "1916", "1917", "1943", "1980", "1981", "2059", "2061", "2062",
            "2063", "2100", "2101", "2102", "99942"};

    public static final String[] meteorIndexes = {
            "136199", "136472", "136108", "90377", "90482",
            "50000", "28978", "20000", "944", "2060", "5145",
            "5335", "7066", "8405", "10199", "10370", "19521",
            "20461", "31824", "32532", "37117", "38083", "38628",
            "42355", "49036", "52872", "52975", "53311", "54598",
            "55576", "58534", "60558", "65489", "66652", "79360",
            "83982", "88611", "120347", "148780"
    };

    public static final int[] minorPlanetIndexes = {
            183912, 4614, 12534, 17506, 37022, 45725, 60178, 74739, 89484,
            112413, 116842, 131156, 173582, 201091, 197964, 206267, 213306, 128620
    };

    public static final String[] earthSkyIndexes = {"1", "136199", "136472", "136108"};

    public static final Projection alternativeProjection = new AlternativeProjection();

    // the projection of the ephemerides for classes without the manager at hand; follows setEphemerisSource
    public static Projection ephemerisSourceB = new DefaultProjection();
    /**
     * ephemerisSourceA and observerLocation both point to this same instance, so the two names
     * share one object.
     */
    public static final Projection defaultProjection = new DefaultProjection();

    /**
     * Null until initRenderScript builds it from renderScript. It is passed, together with
     * renderScript, to every table's init in uploadArrays and in the background task.
     */
    public SkyRenderer saturationScript;
    /**
     * Written by loadDatabases and uploadArrays, which may run on different threads. Because the
     * field is volatile, isLoaded on another thread sees the newest reference.
     */
    public volatile StarCatalogDatabase asuStarDatabase;
    public volatile StarCatalog14Helper asuStar14Database;
    /**
     * Null until the first loadCatalog. Each loadCatalog rebuilds it after the constellation names
     * are read into constellationNamesArray.
     */
    public MoonRanking moonRankingFinder;
    /**
     * Filled by loadStarDatabase. getInstance treats a size of 0 as "not loaded yet" and runs
     * loadCatalog again.
     */
    public final StarCatalog starArray = new StarCatalog();
    public final DeepSkyPositionTable deepSkyArray = new DeepSkyPositionTable();
    public final DeepSkyTable deepSkyImageArray = new DeepSkyTable();
    /**
     * fillDeepSky fills this list together with deepSkyArray, both in updateEphemerides and in
     * refreshPositions.
     */
    private final SkyObjectList deepSkyObjectList;
    public final CometBuffer cometArray = new CometBuffer();
    public final MinorPlanetList minorPlanetArray = new MinorPlanetList();
    /**
     * Resized and refilled by loadCatalog and by LoadObjectsTask. Its ready flag is cleared when
     * reading the elements file fails.
     */
    public ArtificialSatelliteTable artificialSatelliteArray = new ArtificialSatelliteTable();
    /**
     * MinorPlanetCatalog fills this list in fillObjects and fillNamedObjects. loadObjectsByName
     * and getObjects return this very field, so a later fill changes what earlier callers hold.
     */
    private final ObjectList planetPlaceholder = new ObjectList();
    /**
     * Holds comets as Comet2 entries. loadArtificialSatellites replaces the whole list, and
     * updateOverlays sorts it by magnitude. getObjectSublist, getMinorPlanet and fillPlanetArray
     * all index into it by position.
     */
    private ObjectList objectList = new ObjectList();
    public final MeteorShowerSink meteorShowersArray = new MeteorShowerSink();
    /**
     * The constructor gives each of these five buffers 181 points, 2 degrees apart. horizonArray,
     * skyObjectBuffer9, horizontalGridArray and the others set with setAzAlt are uploaded with
     * uploadAzAltMag; the RA/Dec ones use uploadRaDecMag.
     */
    public final SkyObjectBuffer horizonArray = new SkyObjectBuffer();
    public final SkyObjectBuffer eclipticArray = new SkyObjectBuffer();
    public final SkyObjectBuffer celestialEquatorArray = new SkyObjectBuffer();
    /**
     * Its 181 points share an azimuth of pi, with the second coordinate running from 0 to 2 pi in
     * 2-degree steps.
     */
    public final SkyObjectBuffer skyObjectBuffer9 = new SkyObjectBuffer();
    public final SkyObjectBuffer galacticPlaneArray = new SkyObjectBuffer();
    public final SkyObjectBuffer equatorialGridArray = new SkyObjectBuffer();
    public final SkyObjectBuffer horizontalGridArray = new SkyObjectBuffer();
    public final ViewUpdater skyPathArray = new ViewUpdater();
    /**
     * Not final, because loadCatalog replaces it with whatever object
     * ConstellationLineCatalog.getLines returns.
     */
    public IntPairStore constellationLinesArray = new IntPairStore();
    public final ConstellationTable constellationNamesArray = new ConstellationTable();
    public final SolarSystemTable solarSystemArray = new SolarSystemTable();
    /**
     * Copy of the date at which updateCachedPosition last re-prepared the comets. A new
     * re-preparation happens only once a date falls outside 30 days of this one.
     */
    public DatePosition lastOverlayPosition = null;
    /**
     * A separate 30-day anchor kept by updateDateIfChanged. It runs independently of
     * lastOverlayPosition, so each keeps its own clock.
     */
    public DatePosition lastCheckPosition = null;
    private ShaderProgram deepSkyShaderLookupList = new ShaderProgram();
    private ShaderProgram auxiliaryLookupList = new ShaderProgram();
    private ShaderProgram satelliteLookupList = new ShaderProgram();
    private ShaderProgram starLookupList = new ShaderProgram();
    // the Earth's shadow at the moon's distance (umbra and penumbra), for the lunar eclipses the sky view draws
    public final SaturnRings earthShadow;
    /**
     * Both arrays hold seven entries built from the same seven blended colours, in the same order.
     * Valid indexes for getGlowBitmap and getGlowColor are 0 to 6; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Bitmap[] glowBitmaps = new Bitmap[7];
    private final int[] glowColors = new int[7];
    /**
     * Set from the comet image: [0] is 95% of its width and [1] is half its height. For a 200x100
     * image that gives 190 and 50.
     */
    public final float[] al_max = new float[2];
    /**
     * Keyed by name. loadIcons fills it and getOrLoadBitmap adds to it on first use of a key;
     * loadResourceBitmap overwrites an existing entry with the same name.
     */
    private final HashMap<String, Bitmap> bitmapCache;
    private Projection ephemerisSource;
    /**
     * Cleared at the start of loadArtificialSatellites and set only once a non-null comet list has
     * been prepared. While false, updateCachedPosition and updateDateIfChanged return false.
     */
    private boolean cometsLoaded;
    private final TraceRecorder traceRecorder;
    /**
     * The most recently started satellite task. startBackgroundLoad cancels it before starting a
     * new one.
     */
    LoadObjectsTask task;
    public RenderScript renderScript;
    /**
     * Left at the number of points in one row of the grid (360, for ra 0 to 359). The equatorial
     * grid sets majorGridStepX and the horizontal grid sets majorGridStepY.
     */
    public int majorGridStepX;
    public int majorGridStepY;
    private final Bitmap cometBitmap;
    public final Bitmap coronaBitmap;
    public final Bitmap earth_map;
    public final Bitmap earth_night;
    public final Bitmap earth_clouds;
    private final Bitmap sparkleBitmap;
    /**
     * Half the width of the first glow image.
     */
    public final float glowRadius;

    /**
     * Computes every fixed curve and grid before any image is decoded. It needs the context's
     * resources, and it reads the GL integer that chooses the Earth map size.
     */
    private ObjectCoordinatesManager(Context context) {
        new WeakHashMap<>();
        new HashMap<>();
        this.deepSkyObjectList = new SkyObjectList();
        this.bitmapCache = new HashMap<>();
        ephemerisSource = new DefaultProjection();
        cometsLoaded = false;
        traceRecorder = new TraceRecorder();
        Log.d("ObjectCoordinatesManager:", "constructor");
        traceRecorder.start("ObjectCoordinatesManager");
        // The obliquity comes from one fixed argument and is computed once. The ecliptic points
        // built from it are never recomputed in this class.
        double obliquity = Obliquity.obliquityAt(2455954);
        Vector3 enu = new Vector3();
        Vector3 vector3 = new Vector3();
        Vector3 vector32 = new Vector3();
        // 181 points at 2-degree steps run from 0 to 360 degrees inclusive, so the first and last
        // points coincide and each curve closes.
        horizonArray.resize(181);
        skyObjectBuffer9.resize(181);
        eclipticArray.resize(181);
        celestialEquatorArray.resize(181);
        galacticPlaneArray.resize(181);
        for (int step = 0; step < 181; step++) {
            // step * (pi/180) * 2 is step * 2 degrees in radians. For example, step 45 gives 90
            // degrees, which is pi/2.
            double radians = (step * 0.017453292519943295) * 2.0D;
            enu.set(radians, 0);
            // The point on the unit circle is rotated by the obliquity to make the ecliptic entry,
            // and passed through AstroMath.convert to make the galactic-plane entry.
            AstroMath.rotate(enu, obliquity, vector3);
            AstroMath.convert(enu, vector32);
            eclipticArray.setRaDec(step, (float) vector3.getLongitude(), (float) vector3.getLatitude());
            galacticPlaneArray.setRaDec(step, (float) vector32.getLongitude(), (float) vector32.getLatitude());
            float raRad = (float) radians;
            // The horizon stays at altitude 0 and the celestial equator at declination 0; both
            // take the step angle as their longitude.
            horizonArray.setAzAlt(step, raRad, 0);
            skyObjectBuffer9.setAzAlt(step, (float) (Math.PI), raRad);
            celestialEquatorArray.setRaDec(step, raRad, 0);
        }

        // Rows start at 89.9999 and step down one degree at a time. In exact arithmetic the
        // equatorial grid has 180 rows, ending near -89.0001, which makes 64800 points.
        float dec = 89.9999f;

        // Count the grid points first so the buffer can be sized before filling
        int constellations = 0;

        // This counting pass must use exactly the same loop bounds and float steps as the filling
        // pass below; otherwise the buffer size would not match the number of points written.
        do {
            for (float ra = 0; ra < 360; ra += 1.0f) {
                constellations++;
            }
            dec--;
        } while (dec > -90.0f);
        equatorialGridArray.resize(constellations);
        constellations = 0;

        dec = 89.9999f;
        do {
            majorGridStepX = 0;
            for (float ra = 0; ra < 360; ra += 1.0f) {
                // Converts degrees to radians with the factor 0.017453292. Points go in row-major
                // order, so each block of majorGridStepX points is one declination.
                equatorialGridArray.setRaDec(constellations, ra * 0.017453292f, dec * 0.017453292f);
                constellations++;
                majorGridStepX++;
            }
            dec--;
        } while (dec > -90.0f);
        constellations = 0;
        dec = 89.9999F;
        // The horizontal grid only covers the sky above the horizon. The loop stops once dec drops
        // to -1 or below, so in exact arithmetic it has 91 rows, ending near -0.0001, which makes
        // 32760 points.
        do {
            for (float ra = 0; ra < 360; ra += 1.0F) {
                constellations++;
            }
            dec--;
        } while (dec > -1.0f);
        horizontalGridArray.resize(constellations);
        constellations = 0;

        dec = 89.9999f;
        do {
            majorGridStepY = 0;
            for (float ra = 0; ra < 360; ra += 1.0f) {
                // Uses setAzAlt, which is why uploadArrays sends this grid with uploadAzAltMag.
                horizontalGridArray.setAzAlt(constellations, ra * 0.017453292f, dec * 0.017453292f);
                constellations++;
                majorGridStepY++;
            }
            dec--;
        } while (dec > -1.0f);
        cometBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.small_image_comet_3);

        al_max[0] = cometBitmap.getWidth() * 0.95f;
        al_max[1] = ((float) cometBitmap.getHeight() / 2);

        BitmapUtils.decodeResource(context.getResources(), R.drawable.image_gaspra_top);
        coronaBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.corona_s);

        // A sample size of 1 decodes the maps at full size. Only the GL check below raises it to
        // 2.
        BitmapFactory.Options earthOptions = new BitmapFactory.Options();
        earthOptions.inSampleSize = 1;
        try {
            int[] glMaxSize = new int[1];
            // If the GL integer is below 2048, the maps are decoded at half width and half height;
            // for example, a 2048-pixel-wide image becomes 1024. If the call throws, the size
            // stays at 1. If the call leaves the array at 0, the test also picks 2.
            GLES20.glGetIntegerv(3379, glMaxSize, 0);
            if (glMaxSize[0] < 2048) {
                earthOptions.inSampleSize = 2;
            }
        } catch (Exception ignored) {
        }
        earth_map = BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.map_earth_2048, earthOptions);
        earth_night = BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.map_earth_night_2048, earthOptions);
        earth_clouds = BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.earth_cloud_map_2048, earthOptions);
        Bitmap airyDisc = BitmapUtils.decodeResource(context.getResources(), R.drawable.airy_disc_2);
        // Glow bitmaps tinted with colours lightened towards white
        float a = 0.75f;
        // blendColor keeps 75% of each channel's distance from white. For example, red 165 becomes
        // 255 - 90*0.75 = 187.5, which truncates to 187.
        glowBitmaps[0] = tintBitmap(airyDisc, blendColor(165, 185, 255, a));
        glowBitmaps[1] = tintBitmap(airyDisc, blendColor(170, 191, 255, a));
        glowBitmaps[2] = tintBitmap(airyDisc, blendColor(202, 216, 255, a));
        glowBitmaps[3] = tintBitmap(airyDisc, blendColor(251, 248, 255, a));
        glowBitmaps[4] = tintBitmap(airyDisc, blendColor(255, 244, 232, a));
        glowBitmaps[5] = tintBitmap(airyDisc, blendColor(255, 215, 174, a));
        glowBitmaps[6] = tintBitmap(airyDisc, blendColor(255, 187, 123, a));

        // These are the same colours the glow images were tinted with, so getGlowColor(i) matches
        // getGlowBitmap(i).
        glowColors[0] = blendColor(165, 185, 255, a);
        glowColors[1] = blendColor(170, 191, 255, a);
        glowColors[2] = blendColor(202, 216, 255, a);
        glowColors[3] = blendColor(251, 248, 255, a);
        glowColors[4] = blendColor(255, 244, 232, a);
        glowColors[5] = blendColor(255, 215, 174, a);
        glowColors[6] = blendColor(255, 187, 123, a);

        sparkleBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.star_sparkle_a);

        glowRadius = glowBitmaps[0].getWidth() / 2.0f;
        sparkleBitmap.getWidth();

        traceRecorder.stop("ObjectCoordinatesManager");
        earthShadow = solarSystemArray.getEarthObject();
    }

    /**
     * Prepares the star database, then fills starArray for the date. On any exception it resets
     * the helper and fills once more through the same database reference, outside the try. A
     * second failure therefore reaches loadCatalog and its caller. The crash log receives the
     * table size and the date.
     */
    private synchronized void loadStarDatabase(Context context, DatePosition datePosition) {
        DataBaseStarsHelper database = DataBaseStarsHelper.Companion.getInstance(context);
        try {
            database.fixStarData();
            database.fillStarList(datePosition, -20.0f, 20.0f, starArray);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("readStarDatabase");
            DataBaseStarsHelper.Companion.reset(context, true);
            database.fillStarList(datePosition, -20.0f, 20.0f, starArray);
            FirebaseCrashlytics.getInstance().log("starArray size " + starArray.getSize());
            FirebaseCrashlytics.getInstance().log("datePosition " + datePosition.toString());
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Prepares each comet for the date, then sorts them ascending by magnitude, so smaller
     * (brighter) magnitudes come first. It does nothing if the list is null.
     */
    private synchronized void updateOverlays(DatePosition datePosition) {
        if (objectList == null) {
            return;
        }
        Iterator<CelestialObject> iterator = objectList.iterator();
        while (iterator.hasNext()) {
            CelestialObject obj = iterator.next();
            obj.prepare(datePosition);
        }
        // brightest first: getObjectSublist hands the brightest comets on
        objectList.sort((a, b) -> Float.compare(a.getMagnitude(), b.getMagnitude()));
    }

    public static void initPlaceholder(Context context, DatePosition datePosition, ObjectList objectList) {
    }

    private void loadResourceBitmap(Context context, String name, int resId) {
        bitmapCache.put(name, BitmapUtils.decodeResource(context.getResources(), resId));
    }

    /**
     * Draws the image onto a new bitmap of the same size and config. LightingColorFilter with add
     * 0 scales each channel by color/255: white pixels take the colour, black stays black, and a
     * white pixel under red 187 becomes 187.
     */
    private static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(tinted);
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 0));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return tinted;
    }

    /**
     * Creates the instance from the application context on the first call, so a null context then
     * fails in getApplicationContext. On every later call with a context it reruns loadCatalog
     * while starArray is still empty. loadCatalog itself returns at once if datePosition is null.
     */
    public static synchronized ObjectCoordinatesManager getInstance(Context context, DatePosition datePosition) {
        if (instance == null) {
            instance = new ObjectCoordinatesManager(context.getApplicationContext());
        }
        if (context != null && instance.starArray.getSize() == 0) {
            instance.loadCatalog(context, datePosition, false);
        }
        return instance;
    }

    /**
     * Moves each channel toward 255 by (1 - alpha). With alpha 0.75: 255 stays 255, 0 becomes
     * 63.75 truncated to 63, and 123 becomes 156.
     */
    private int blendColor(int r, int g, int b, float alpha) {
        return Color.rgb(
                (int) (255.0f - (255 - r) * alpha),
                (int) (255.0f - (255 - g) * alpha),
                (int) (255.0f - (255 - b) * alpha));
    }

    /**
     * First lets updateCachedPosition re-prepare the comets if their own window has run out. It
     * then returns true at most once each time the date leaves the 30 days around
     * lastCheckPosition. It returns false without a date, without minor-planet data, or before
     * comets are loaded.
     */
    public boolean updateDateIfChanged(Context context, DatePosition datePosition) {
        updateCachedPosition(context, datePosition);
        if (datePosition == null || !MinorPlanetCatalog.hasData(context) || !cometsLoaded) {
            return false;
        }
        boolean needsUpdate = !datePosition.isWithinDays(lastCheckPosition, 30);
        if (needsUpdate) {
            lastCheckPosition = datePosition.copy();
        }
        return needsUpdate;
    }

    /**
     * Opens both star catalogues and initializes them. Unlike the end of uploadArrays, it does not
     * catch exceptions from initialize.
     */
    public synchronized void loadDatabases(Context context) {
        asuStarDatabase = StarCatalogDatabase.Companion.getInstance(context);
        asuStar14Database = StarCatalog14Helper.Companion.getInstance(context);
        asuStarDatabase.initialize(context);
        asuStar14Database.initialize(context);
    }

    // The downloaded star catalogue was opened and read (loadDatabases)
    public boolean isLoaded() {
        return asuStarDatabase != null && asuStarDatabase.isDataAvailable();
    }

    /**
     * Runs only when FeatureAccess allows it. execute() queues the task on AsyncTask's default
     * serial executor; the task reads the satellites off the calling thread.
     */
    public synchronized void startBackgroundLoad(Context context) {
        if (!FeatureAccess.isEnabled(context)) {
            return;
        }
        if (task != null) {
            task.cancel(true);
        }
        task = new LoadObjectsTask(context);
        task.execute();
    }

    // reads the comets of the catalogue into objectList, brightest first (all its callers load the comets with it;
    // the artificial satellites are read by loadCatalog and startBackgroundLoad)
    public synchronized void loadArtificialSatellites(Context context, DatePosition datePosition) {
        if (!MinorPlanetCatalog.hasData(context)) {
            return;
        }
        // Cleared before reading, so if getComets returns null the flag stays false and the old
        // objectList is kept but not refreshed.
        cometsLoaded = false;
        CometCatalog dataBase = CometCatalog.getInstance(context);
        ArrayList<Comet> comets = dataBase.getComets();
        if (comets != null) {
            objectList = new ObjectList();
            for (Comet entry : comets) {
                objectList.add(new Comet2(context, entry));
            }
            // The list is prepared and sorted before cometsLoaded becomes true, so the date checks
            // never see an unsorted list.
            updateOverlays(datePosition);
            cometsLoaded = true;
        }
    }

    /**
     * Refills deepSkyObjectList and deepSkyArray through fillDeepSky for the date, passing the
     * limit 99.0f.
     */
    public synchronized void updateEphemerides(Context context, DatePosition datePosition, boolean save) {
        DeepSkyCatalog database = DeepSkyCatalog.getInstance(context);
        database.fillDeepSky(context, datePosition, 99.0f, deepSkyObjectList, deepSkyArray, true);
    }

    public void onConfigChanged(Context context) {
    }

    /**
     * Clears minorPlanetArray's ready flag while it is refilled and allocated, so readers that
     * check the flag skip a half-filled table. forceRefresh clears the database's state first.
     */
    public synchronized void refreshLookups(Context context, boolean forceRefresh) {
        if (MinorPlanetCatalog.isReady(context)) {
            minorPlanetArray.setReady(false);
            MinorPlanetCatalog database = MinorPlanetCatalog.getInstance(context);
            if (forceRefresh) {
                database.clear();
            }
            database.fillObjects(starIndexes, planetPlaceholder, minorPlanetArray, context);
            minorPlanetArray.allocate();
            minorPlanetArray.setReady(true);
        }
    }

    /**
     * Sets the instance projection and the static one together, so both always point to the same
     * object.
     */
    public void setEphemerisSource(Projection projection) {
        ephemerisSource = projection;
        ephemerisSourceB = projection;
    }

    /**
     * Caches three icons, then uploads every table. renderScript must already exist from
     * initRenderScript; otherwise each init receives null.
     */
    public void loadIcons(Context context) {
        loadResourceBitmap(context, "bmMeteorShower", R.drawable.sign_meteor_shower_medium);
        loadResourceBitmap(context, "bmArtificialSatellite", R.drawable.artificial_satellite);
        loadResourceBitmap(context, "elongation_000", R.drawable.elongation_000);
        uploadArrays(context);
    }

    /**
     * Loads in a fixed order: constellation names, then moonRankingFinder (which needs the names),
     * then stars, lines, deep-sky positions and images, meteor showers, comets with minor planets,
     * and finally satellites. A failure in the star retry or in the line, deep-sky or meteor steps
     * propagates to the caller.
     */
    public synchronized void loadCatalog(Context context, DatePosition datePosition, boolean save) {
        if (datePosition == null) {
            return;
        }
        DataBaseStarsHelper database = DataBaseStarsHelper.Companion.getInstance(context);
        try {
            // On failure it resets the helper and reads once more through the same reference; a
            // second exception propagates.
            database.loadConstellationNames(constellationNamesArray);
        } catch (Exception exception) {
            DataBaseStarsHelper.Companion.reset(context, true);
            database.loadConstellationNames(constellationNamesArray);
        }
        moonRankingFinder = new MoonRanking(constellationNamesArray);
        loadStarDatabase(context, datePosition);
        ConstellationLineCatalog lineCatalog = ConstellationLineCatalog.getInstance();
        lineCatalog.load(context, datePosition);
        constellationLinesArray = lineCatalog.getLines();
        updateEphemerides(context, datePosition, false);
        // Refreshes the deep-sky image table only for the keys of DeepSkyDrawObject.drawObjects.
        DeepSkyCatalog.getInstance(context).refreshObjects(DeepSkyDrawObject.drawObjects.keySet(), deepSkyImageArray, false, datePosition);

        MeteorShowerDatabase meteorDatabase = MeteorShowerDatabase.getInstance(context);
        meteorDatabase.loadShowers(datePosition, true, meteorShowersArray);
        // Any exception from the comet or minor-planet loading is printed, and the satellites
        // below still load.
        try {
            if (MinorPlanetCatalog.isReady(context)) {
                loadArtificialSatellites(context, datePosition);
                MinorPlanetCatalog database2 = MinorPlanetCatalog.getInstance(context);
                database2.fillObjects(starIndexes, planetPlaceholder, minorPlanetArray, context);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (FeatureAccess.isEnabled(context)) {
            try {
                // Fills the table slot by slot in file order. Any exception clears its ready flag;
                // this path does not set the flag back to true.
                List<CelestialObject> objects = loadSatellites(context);
                int size = objects.size();
                artificialSatelliteArray.resize(size);
                int index = 0;
                for (CelestialObject object : objects) {
                    artificialSatelliteArray.addSatellite(index, object.getKey(), object.getName(context), object);
                    index++;
                }
            } catch (Exception exception) {
                artificialSatelliteArray.setReady(false);
            }
        }
    }

    // every satellite of the downloaded elements file (FeatureAccess.getDataFilePath): a name line, then the two
    // lines of the satellite's orbital elements; a set that does not read is left out
    private static List<CelestialObject> loadSatellites(Context context) throws IOException {
        List<CelestialObject> satellites = new ArrayList<>();
        // try-with-resources closes the reader even on failure. A missing file raises an
        // IOException that reaches the caller.
        try (BufferedReader reader = new BufferedReader(new FileReader(FeatureAccess.getDataFilePath(context)))) {
            String name = null;
            String line1 = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // A line starting "1 " is held until a "2 " line follows. Any other line,
                // including a "2 " line with no pending "1 " line, becomes the name and drops a
                // pending "1 " line. For example, "ISS", "1 …", "2 …" gives one satellite named
                // ISS. A pair without its own name line reuses the previous name, and a missing
                // name becomes "".
                if (line.startsWith("1 ")) {
                    line1 = line;
                } else if (line.startsWith("2 ") && line1 != null) {
                    try {
                        SpaceObject elements = new SpaceObject(name == null ? "" : name.trim(), line1, line);
                        satellites.add(new ArtificialSatellite(context, new SatelliteModel(context, elements)));
                    } catch (AstroException ignored) {
                    }
                    line1 = null;
                } else {
                    name = line;
                    line1 = null;
                }
            }
        }
        return satellites;
    }

    /**
     * Rereads constellation names, deep-sky positions and meteor showers for the date, with no
     * reset or retry, so any exception reaches the caller.
     */
    public synchronized void refreshPositions(Context context, DatePosition datePosition) {
        DataBaseStarsHelper.Companion.getInstance(context).loadConstellationNames(constellationNamesArray);
        DeepSkyCatalog.getInstance(context).fillDeepSky(context, datePosition, 99.0f, deepSkyObjectList, deepSkyArray, true);
        MeteorShowerDatabase.getInstance(context).loadShowers(datePosition, true, meteorShowersArray);
    }

    // the daylight in the sky from the sun's altitude: 0 in astronomical night (the sun 18 degrees or more below
    // the horizon), 1 from sunrise on, rising linearly through the twilight
    public double getTwilightFactor() {
        double sunAltitude = Math.toDegrees(solarSystemArray.getAltitude(0));
        // For example, a sun altitude of -9 degrees gives (−9+18)/18 = 0.5. At -30 degrees the
        // value is clamped to 0, and at +5 degrees it is clamped to 1.
        return Math.max(0.0, Math.min(1.0, (sunAltitude + 18.0) / 18.0));
    }

    public Projection getEphemerisSource() {
        return ephemerisSource;
    }

    public Bitmap getGlowBitmap(int index) {
        // Indexes 0 to 6 follow the tint order used in the constructor.
        return glowBitmaps[index];
    }

    // the brightest comets
    public ObjectList getObjectSublist(int count) {
        // Copies the first min(count, size) references without copying the objects. A count of 0
        // or less gives an empty list; asking for 10 with 4 comets gives 4. The result is
        // brightest first only if updateOverlays has sorted the list.
        ObjectList sublist = new ObjectList();
        for (int i = 0; i < Math.min(count, objectList.size()); i++) {
            sublist.add(objectList.get(i));
        }
        return sublist;
    }

    /**
     * A count of 0 means 10. The table is resized to that number even when there are fewer comets,
     * so only the first objectList-many slots are set here. The cast holds because
     * loadArtificialSatellites only ever adds Comet2 entries to objectList. The ready flag stays
     * false until allocate has run.
     */
    public synchronized void fillPlanetArray(Context context, int count, DatePosition datePosition) {
        int i;
        if (count == 0) {
            i = 10;
        } else {
            i = count;
        }
        int index = 0;
        cometArray.setReady(false);
        // Uses the static instance, which is this object once getInstance has created it.
        Iterator<CelestialObject> sublistIterator = instance.getObjectSublist(i).iterator();
        this.cometArray.resize(i);
        while (sublistIterator.hasNext()) {
            CelestialObject planetObject = sublistIterator.next();
            this.cometArray.setEntry(index, planetObject.getKey(), planetObject.getTitle(context), (Comet2) planetObject);
            index++;
        }

        this.cometArray.allocate();
        this.cometArray.setReady(true);
    }

    public ShaderProgram getStarLookupList() {
        return starLookupList;
    }

    public int getGlowColor(int index) {
        return glowColors[index];
    }

    // the comet at the place of objectList (brightest first)
    public CelestialObject getMinorPlanet(int index) {
        return objectList.get(index);
    }

    public ShaderProgram getSatelliteLookupList() {
        return satelliteLookupList;
    }

    public SkyObjectBuffer getConstellationNames() {
        return constellationNamesArray;
    }

    public ShaderProgram getDeepSkyLookupList() {
        return deepSkyShaderLookupList;
    }

    public ShaderProgram getAuxiliaryLookupList() {
        return auxiliaryLookupList;
    }

    /**
     * Keeps only the first count names; a negative count makes Arrays.copyOfRange throw
     * IllegalArgumentException. Returns the shared planetPlaceholder list, or null when the
     * minor-planet catalogue is not ready.
     */
    public synchronized ObjectList loadObjectsByName(Context context, int count, String[] objectNames) {
        if (MinorPlanetCatalog.isReady(context)) {
            objectNames = Arrays.copyOfRange(objectNames, 0, Math.min(count, objectNames.length));
            MinorPlanetCatalog database = MinorPlanetCatalog.getInstance(context);
            database.fillNamedObjects(objectNames, planetPlaceholder, context);
            return planetPlaceholder;
        }
        return null;
    }

    /**
     * Loads the first count keys of starIndexes (count 5 gives "1" to "5") without clearing the
     * database, then allocates the table and marks it ready.
     */
    public synchronized void loadTopObjects(Context context, int count) {
        if (MinorPlanetCatalog.isReady(context)) {
            minorPlanetArray.setReady(false);
            String[] indices = Arrays.copyOfRange(starIndexes, 0, Math.min(count, starIndexes.length));

            MinorPlanetCatalog database = MinorPlanetCatalog.getInstance(context);
            database.fillObjects(indices, planetPlaceholder, minorPlanetArray, context);
            minorPlanetArray.allocate();
            minorPlanetArray.setReady(true);
        }
    }

    /**
     * Reads from the list left by the most recent fillObjects or fillNamedObjects.
     */
    public CelestialObject getObject(int position) {
        return planetPlaceholder.get(position);
    }

    public ObjectList getObjects() {
        return planetPlaceholder;
    }

    /**
     * Builds new objects on every call, in the order listed.
     */
    public ObjectList createDefaultObjectList(Context context) {
        ObjectList objects = new ObjectList();
        objects.add(new SunCalculator());
        objects.add(new MoonCalculator());
        objects.add(new Mercury());
        objects.add(new DefaultObjectProvider());
        objects.add(new MarsPlanet());
        objects.add(new Jupiter());
        objects.add(new SaturnPlanet());
        objects.add(new Uranus());
        objects.add(new NeptuneObject());
        objects.add(new PlutoPlanet());
        return objects;
    }

    /**
     * Decodes each key only once. A null decode result is stored too, so later calls keep
     * returning null for that key, because containsKey is already true.
     */
    public Bitmap getOrLoadBitmap(Context context, String key, int resId) {
        if (bitmapCache.containsKey(key)) {
            return bitmapCache.get(key);
        }
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), resId);
        bitmapCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Returns null for a key that was never loaded.
     */
    public Bitmap getCachedBitmap(String key) {
        return this.bitmapCache.get(key);
    }

    /**
     * Each table sits in its own try, so one failure is logged and the others still upload. The
     * minor-planet, comet, satellite and sky-path tables are only initialised here; their
     * allocation happens when they are filled. At the end the star catalogues are opened as in
     * loadDatabases, but failures are logged instead of thrown.
     */
    public void uploadArrays(Context context) {
        try {
            this.starArray.init(this.renderScript, saturationScript);
            this.starArray.allocate();
            this.starArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("starArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        try {
            this.deepSkyArray.init(this.renderScript, saturationScript);
            this.deepSkyArray.allocate();
            this.deepSkyArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("deepSkyArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        try {
            this.deepSkyImageArray.init(this.renderScript, saturationScript);
            this.deepSkyImageArray.allocate();
            this.deepSkyImageArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("deepSkyImageArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.meteorShowersArray.init(this.renderScript, saturationScript);
            this.meteorShowersArray.allocate();
            this.meteorShowersArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("meteorShowersArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.minorPlanetArray.init(this.renderScript, saturationScript);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("minorPlanetArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.cometArray.init(this.renderScript, saturationScript);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("cometArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            if (artificialSatelliteArray != null) {
                artificialSatelliteArray.init(this.renderScript, saturationScript);
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("artificialSatelliteArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.galacticPlaneArray.init(this.renderScript, saturationScript);
            this.galacticPlaneArray.allocate();
            this.galacticPlaneArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("galacticPlaneArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.eclipticArray.init(this.renderScript, saturationScript);
            this.eclipticArray.allocate();
            this.eclipticArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("eclipticArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.celestialEquatorArray.init(this.renderScript, saturationScript);
            this.celestialEquatorArray.allocate();
            this.celestialEquatorArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("celestialEquatorArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.equatorialGridArray.init(this.renderScript, saturationScript);
            this.equatorialGridArray.allocate();
            this.equatorialGridArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("equatorialGridArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.horizontalGridArray.init(this.renderScript, saturationScript);
            this.horizontalGridArray.allocate();
            // The horizon-frame buffers were filled with setAzAlt, so they upload azimuth and
            // altitude instead of RA/Dec.
            this.horizontalGridArray.uploadAzAltMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("horizontalGridArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.horizonArray.init(this.renderScript, saturationScript);
            this.horizonArray.allocate();
            this.horizonArray.uploadAzAltMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("horizonArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.skyObjectBuffer9.init(this.renderScript, saturationScript);
            this.skyObjectBuffer9.allocate();
            this.skyObjectBuffer9.uploadAzAltMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("skyObjectBuffer9");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.skyPathArray.init(this.renderScript, saturationScript);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("skyPathArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.constellationLinesArray.init(this.renderScript, saturationScript);
            this.constellationLinesArray.allocate();
            this.constellationLinesArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("constellationLinesArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.constellationNamesArray.init(this.renderScript, saturationScript);
            this.constellationNamesArray.allocate();
            this.constellationNamesArray.uploadRaDecMag();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("constellationNamesArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            this.solarSystemArray.init(this.renderScript, saturationScript);
            this.solarSystemArray.allocate();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("solarSystemArray");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        // Replaces both volatile references, so isLoaded afterwards reflects these instances.
        asuStarDatabase = StarCatalogDatabase.Companion.getInstance(context);
        asuStar14Database = StarCatalog14Helper.Companion.getInstance(context);

        try {
            asuStarDatabase.initialize(context);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("dataBaseASUStars");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        try {
            asuStar14Database.initialize(context);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("dataBaseASUStars14");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Returns true only on the call that creates renderScript and saturationScript. Later calls
     * change nothing and return false. This must run before uploadArrays, whose table inits take
     * both objects.
     */
    public boolean initRenderScript(Context context) {
        if (renderScript != null) {
            return false;
        } else {
            traceRecorder.start("ObjectCoordinatesManager:RenderScript.create");
            renderScript = RenderScript.create(context);
            traceRecorder.stop("ObjectCoordinatesManager:RenderScript.create");
            traceRecorder.start("ObjectCoordinatesManager:ScriptC_saturation");
            saturationScript = new SkyRenderer(renderScript);
            traceRecorder.stop("ObjectCoordinatesManager:ScriptC_saturation");
            return true;
        }
    }

    /**
     * Re-prepares and resorts the comets only when data is present, comets are loaded, and
     * isWithinDays reports the date outside 30 days of lastOverlayPosition. It then stores a copy
     * of the date as the new anchor and returns true.
     */
    public boolean updateCachedPosition(Context context, DatePosition datePosition) {
        if (datePosition == null || !MinorPlanetCatalog.hasData(context) || !cometsLoaded) {
            return false;
        }
        if (datePosition.isWithinDays(lastOverlayPosition, 30)) {
            return false;
        }
        lastOverlayPosition = datePosition.copy();
        updateOverlays(datePosition);
        return true;
    }

    /**
     * Rebuilds the satellite table on AsyncTask's background thread, using the outer instance's
     * fields without taking its lock.
     */
    private class LoadObjectsTask extends AsyncTask<Void, Void, Void> {
        Context context;

        private LoadObjectsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The ready flag stays false while the table is resized and refilled. An empty
                // file returns early, leaving the flag false.
                artificialSatelliteArray.setReady(false);
                List<CelestialObject> objects = loadSatellites(context);
                int count = objects.size();
                artificialSatelliteArray.resize(count);
                int index = 0;
                for (CelestialObject object : objects) {
                    artificialSatelliteArray.addSatellite(index, object.getKey(), object.getName(context), object);
                    index++;
                }
                if (count == 0) {
                    return null;
                }
            } catch (Exception exception) {
                artificialSatelliteArray.setReady(false);
            }

            if (artificialSatelliteArray != null) {
                // With at least one satellite, the table is initialised with the RenderScript
                // objects, allocated, uploaded and then marked ready.
                artificialSatelliteArray.init(renderScript, saturationScript);
                artificialSatelliteArray.allocate();
                artificialSatelliteArray.uploadRaDecMag();
                artificialSatelliteArray.setReady(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    // --- added for events ---
    // the projection with atmospheric refraction that the event searches, eclipse contacts, visibility texts and the
    // lists' sorting use whatever the sky view is set to (ephemerisSourceB follows setEphemerisSource)
    public static final Projection ephemerisSourceA = defaultProjection;
    /** The projection of the horizontal places on the object pages: the apparent altitude, with refraction. */
    public static final Projection observerLocation = defaultProjection;
    // --- end events ---

    // --- added for events ---
    /** The manager the app created at its start with the catalogues, or null before (no context needed). */
    public static synchronized ObjectCoordinatesManager peekInstance() {
        return instance;
    }
    // --- end events ---

    // --- added for draw ---
    // The object descriptions file was replaced by a download: close the open connection, the next query opens the new file.
    public synchronized void reloadObjectDescriptions(Context context) {
        com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase.getInstance(context).close();
    }
    // --- end draw ---
}
