package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;

/**
 * Makes the object of a key ("ID10SolarSystem4" is Mars, "ID80Moon..." a natural satellite) and keeps one
 * instance of each body of the solar system for the code that only reads positions.
 */
public final class CelestialObjectFactory {
    /** The kinds of object the pictures and lists tell apart. */
    public enum ObjectType {
        SolarSystem, Star, DeepSky, Constellation, MinorPlanet, Comet, MeteorShower
    }

    private static final String SOLAR_SYSTEM_PREFIX = "ID10SolarSystem";
    private static final String NATURAL_SATELLITE_PREFIX = "ID80Moon";
    private static final String STAR_PREFIX = "ID40Star";
    private static final String CONSTELLATION_PREFIX = "ID70Constellation";

    private static SunCalculator sun;
    private static MoonCalculator moon;
    private static Mercury mercury;
    private static MarsPlanet mars;
    private static Jupiter jupiter;
    private static SaturnPlanet saturn;
    private static Uranus uranus;
    private static PlutoPlanet pluto;
    private static DefaultObjectProvider venus;
    private static NeptuneObject neptune;

    private CelestialObjectFactory() {
    }

    /** Whether the key is that of a body of the solar system ("ID10SolarSystem..."). */
    public static boolean isPlanetary(String objectId) {
        return objectId != null && objectId.startsWith("ID10SolarSystem");
    }

    public static synchronized SunCalculator getSun() {
        if (sun == null) {
            sun = new SunCalculator();
        }
        return sun;
    }

    public static synchronized MoonCalculator getMoon() {
        if (moon == null) {
            moon = new MoonCalculator();
        }
        return moon;
    }

    public static synchronized Mercury getMercury() {
        if (mercury == null) {
            mercury = new Mercury();
        }
        return mercury;
    }

    public static synchronized MarsPlanet getMars() {
        if (mars == null) {
            mars = new MarsPlanet();
        }
        return mars;
    }

    public static synchronized Jupiter getJupiter() {
        if (jupiter == null) {
            jupiter = new Jupiter();
        }
        return jupiter;
    }

    public static synchronized SaturnPlanet getSaturn() {
        if (saturn == null) {
            saturn = new SaturnPlanet();
        }
        return saturn;
    }

    public static synchronized Uranus getUranus() {
        if (uranus == null) {
            uranus = new Uranus();
        }
        return uranus;
    }

    public static synchronized PlutoPlanet getPluto() {
        if (pluto == null) {
            pluto = new PlutoPlanet();
        }
        return pluto;
    }

    public static synchronized DefaultObjectProvider getVenus() {
        if (venus == null) {
            venus = new DefaultObjectProvider();
        }
        return venus;
    }

    public static synchronized NeptuneObject getNeptune() {
        if (neptune == null) {
            neptune = new NeptuneObject();
        }
        return neptune;
    }

    /** Index of a solar-system key ("ID10SolarSystem4" gives 4), or -1. */
    public static int solarSystemIndex(String key) {
        if (key == null || !key.startsWith(SOLAR_SYSTEM_PREFIX)) {
            return -1;
        }
        try {
            return Integer.parseInt(key.substring(SOLAR_SYSTEM_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A new object for the key, its position computed for the date when one is given; null for an unknown key. */
    public static CelestialObject create(Context context, String key, DatePosition date) {
        CelestialObject object = null;
        switch (solarSystemIndex(key)) {
            case 0:
                object = new SunCalculator();
                break;
            case 1:
                object = new MoonCalculator();
                break;
            case 2:
                object = new Mercury();
                break;
            case 3:
                object = new DefaultObjectProvider();
                break;
            case 4:
                object = new MarsPlanet();
                break;
            case 5:
                object = new Jupiter();
                break;
            case 6:
                object = new SaturnPlanet();
                break;
            case 7:
                object = new Uranus();
                break;
            case 8:
                object = new NeptuneObject();
                break;
            case 9:
                object = new PlutoPlanet();
                break;
            case 10:
                object = new Earth(context);
                break;
            default:
                if (key != null && key.startsWith(NATURAL_SATELLITE_PREFIX)) {
                    object = ObjectDescriptionDatabase.getInstance(context)
                            .getObjectByName(context, key.substring(NATURAL_SATELLITE_PREFIX.length()));
                } else if (key != null && key.startsWith(STAR_PREFIX)) {
                    // "ID40Star" + ("" or "ASU") + the catalogue's row id
                    String id = key.substring(STAR_PREFIX.length()).replaceAll("[^0-9]", "");
                    if (!id.isEmpty()) {
                        object = DataBaseStarsHelper.Companion.getInstance(context).getStarById(Integer.parseInt(id), date);
                    }
                } else if (key != null && key.startsWith(CONSTELLATION_PREFIX)) {
                    Constellation constellation = DataBaseStarsHelper.Companion.getInstance(context)
                            .getConstellationByAbbrev(key.substring(CONSTELLATION_PREFIX.length()));
                    if (!constellation.isEmpty()) {
                        object = new ConstellationObject(constellation);
                    }
                }
        }
        if (object != null && date != null) {
            object.prepare(date);
        }
        return object;
    }

    public static CelestialObject getObject(Context context, String key, DatePosition date) {
        return create(context, key, date);
    }

    public static CelestialObject getCelestialObject(Context context, String key, DatePosition date) {
        return create(context, key, date);
    }

    public static CelestialObject fromKey(Context context, String key, DatePosition date) {
        return create(context, key, date);
    }

    /** Whether the key is a body of the solar system. */
    public static boolean isBody(String key) {
        return solarSystemIndex(key) >= 0;
    }

    /** Whether the solar-system view has a stored orbit for the key (Venus and Neptune have none). */
    public static boolean hasOrbit(String key) {
        int index = solarSystemIndex(key);
        return index >= 2 && index <= 10 && index != 3 && index != 8;
    }

    // --- added for draw ---
    /**
     * Whether only the path against the stars is offered for the object (PathSelectDialog): an artificial satellite,
     * which circles the Earth many times a day, so that its daily and horizontal paths say nothing.
     */
    public static boolean isCircumpolar(String key) {
        return key != null && key.startsWith("ID90ArtificialSatellite");
    }

    /**
     * Whether the object moves among the stars, so that its path against them (RA/Dec) is offered besides the others:
     * the Sun, the Moon and the planets, the planets' moons, minor planets and comets.
     */
    public static boolean isNearPole(String key) {
        return key != null && (key.startsWith(SOLAR_SYSTEM_PREFIX) || key.startsWith("ID80Moon")
                || key.startsWith("ID20MinorPlanet") || key.startsWith("ID30Comet"));
    }
    // --- end draw ---
}
