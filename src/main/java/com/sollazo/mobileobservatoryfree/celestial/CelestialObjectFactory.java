package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;
import com.sollazo.mobileobservatoryfree.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;

/**
 * Makes the object of a key ("ID10SolarSystem4" is Mars, "ID80Moon..." a natural satellite) and keeps one
 * instance of each body of the solar system for the code that only reads positions.
 */
public final class CelestialObjectFactory {
    /** The kinds of object the pictures and lists tell apart. */
    public enum ObjectType {
        SolarSystem, Star, DeepSky, Constellation, MinorPlanet, Comet, MeteorShower, ArtificialSatellite
        // --- added for lists ---
        ;

        /** The group's title in the object lists, as a string resource. */
        public int getNameResource() {
            // MeteorShower and ArtificialSatellite both fall to the default, so both get the
            // meteor-showers title, as would any constant added later. getIconResource does the
            // same.
            switch (this) {
                case SolarSystem:
                    return R.string.TheSolarSystem;
                case Star:
                    return R.string.Stars;
                case DeepSky:
                    return R.string.DeepSky;
                case Constellation:
                    return R.string.Constellations;
                case MinorPlanet:
                    return R.string.MinorPlanets;
                case Comet:
                    return R.string.Comets;
                default:
                    return R.string.MeteorShowers;
            }
        }

        /**
         * Same value as getNameResource.
         */
        public int getNameId() {
            return getNameResource();
        }

        /** The group's icon in the object lists. */
        public int getIconResource() {
            switch (this) {
                case SolarSystem:
                    return R.drawable.icon_solarsystem;
                case Star:
                    return R.drawable.icon_star;
                case DeepSky:
                    return R.drawable.icon_deep_sky_types;
                case Constellation:
                    return R.drawable.icon_constellation;
                case MinorPlanet:
                    return R.drawable.icon_minorplanets;
                case Comet:
                    return R.drawable.icon_comet;
                default:
                    return R.drawable.icon_meteorshowers;
            }
        }
        // --- end lists ---
    }

    private static final String SOLAR_SYSTEM_PREFIX = "ID10SolarSystem";
    private static final String NATURAL_SATELLITE_PREFIX = "ID80Moon";
    private static final String STAR_PREFIX = "ID40Star";
    private static final String CONSTELLATION_PREFIX = "ID70Constellation";
    private static final String DEEP_SKY_PREFIX = "ID50DeepSky";

    /**
     * The shared instances, made on first request by the getters below and kept for the life of
     * the class; create() never hands these out.
     */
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
        // Checks the prefix only, so "ID10SolarSystemX" counts here while isBody gives false for
        // it.
        return objectId != null && objectId.startsWith("ID10SolarSystem");
    }

    /**
     * Synchronized on the class, so callers racing on the first request still all get the one
     * instance. The same holds for every getter below.
     */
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
        // A bare prefix, "ID10SolarSystem", reaches parseInt as an empty string, which throws and
        // gives -1.
        if (key == null || !key.startsWith(SOLAR_SYSTEM_PREFIX)) {
            return -1;
        }
        try {
            // parseInt also takes a sign, so "ID10SolarSystem+4" gives 4 and "ID10SolarSystem-1"
            // gives -1. An index above 10 passes here but create() returns null for it.
            return Integer.parseInt(key.substring(SOLAR_SYSTEM_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A new object for the key, its position computed for the date when one is given; null for an unknown key. */
    public static CelestialObject create(Context context, String key, DatePosition date) {
        // Every path builds or looks up the object anew; the shared instances of the getters are
        // not used. A non-solar key has index -1 and goes to the default branch.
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
                // Index 3 is the class getVenus() returns.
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
                // Earth alone needs the context to be built.
                object = new Earth(context);
                break;
            default:
                if (key != null && key.startsWith(NATURAL_SATELLITE_PREFIX)) {
                    object = ObjectDescriptionDatabase.getInstance(context)
                            .getObjectByName(context, key.substring(NATURAL_SATELLITE_PREFIX.length()));
                } else if (key != null && key.startsWith(STAR_PREFIX)) {
                    // "ID40Star" + ("" or "ASU") + the catalogue's row id
                    String id = key.substring(STAR_PREFIX.length()).replaceAll("[^0-9]", "");
                    // Stripping every non-digit can leave nothing, for a key like "ID40StarASU".
                    // The result then stays null and no lookup is made.
                    if (!id.isEmpty()) {
                        object = DataBaseStarsHelper.Companion.getInstance(context).getStarById(Integer.parseInt(id), date);
                    }
                } else if (key != null && key.startsWith(METEOR_SHOWER_PREFIX)) {
                    // The shower is looked up for the current date and place when no date is
                    // given. The prepare() call at the end still runs only with a date.
                    DatePosition at = date != null ? date : new DatePosition(CurrentDate.getInstance(context),
                            LocationHolder.getInstance(context, true));
                    // The suffix must be a whole number here; unlike solarSystemIndex, parsing is
                    // not wrapped.
                    MeteorShower shower = MeteorShowerDatabase.getInstance(context)
                            .getShowerById(at, Integer.parseInt(key.substring(METEOR_SHOWER_PREFIX.length())));
                    if (shower != null) {
                        object = new MeteorShower2(shower);
                    }
                } else if (key != null && key.startsWith(MINOR_PLANET_PREFIX)) {
                    // a bright minor planet (the events list's), as the object manager has read it
                    object = getMinorPlanet(key.substring(MINOR_PLANET_PREFIX.length()));
                } else if (key != null && key.startsWith("ID30Comet") && ObjectCoordinatesManager.peekInstance() != null) {
                    // a comet of the object manager's list (the events list's comets)
                    for (CelestialObject comet : ObjectCoordinatesManager.peekInstance().getObjectSublist(Integer.MAX_VALUE)) {
                        // The loop does not stop at a match, so with repeated keys the last one
                        // wins. The object comes from the manager's list rather than being built.
                        if (key.equals(comet.getKey())) {
                            object = comet;
                        }
                    }
                } else if (key != null && key.startsWith(DEEP_SKY_PREFIX)) {
                    object = DeepSkyCatalog.getInstance(context).getObject(key);
                } else if (key != null && key.startsWith(CONSTELLATION_PREFIX)) {
                    Constellation constellation = DataBaseStarsHelper.Companion.getInstance(context)
                            .getConstellationByAbbrev(key.substring(CONSTELLATION_PREFIX.length()));
                    // An empty constellation leaves the result null.
                    if (!constellation.isEmpty()) {
                        object = new ConstellationObject(constellation);
                    }
                }
        }
        // Without a date the object comes back with no position computed.
        if (object != null && date != null) {
            object.prepare(date);
        }
        return object;
    }

    /**
     * Like the three methods below, a plain alias of create(), giving a new object on each call.
     */
    public static CelestialObject getObject(Context context, String key, DatePosition date) {
        return create(context, key, date);
    }

    public static CelestialObject getCelestialObject(Context context, String key, DatePosition date) {
        return create(context, key, date);
    }

    public static CelestialObject fromKey(Context context, String key, DatePosition date) {
        return create(context, key, date);
    }

    // the name Moon gives it: the object of a key (a moon's record names its object so)
    public static CelestialObject forName(Context context, String key, DatePosition date) {
        return create(context, key, date);
    }

    /** Whether the key is a body of the solar system. */
    public static boolean isBody(String key) {
        return solarSystemIndex(key) >= 0;
    }

    /** Whether the solar-system view has a stored orbit for the key (Venus and Neptune have none). */
    public static boolean hasOrbit(String key) {
        int index = solarSystemIndex(key);
        // Keeps 2, 4, 5, 6, 7, 9 and 10. The Sun (0), the Moon (1), index 3 and index 8 get no
        // orbit.
        return index >= 2 && index <= 10 && index != 3 && index != 8;
    }

    // --- added for events ---
    // The objects of the events list come from the catalogues the object manager (ObjectCoordinatesManager) has
    // read at the app's start; before it has, the lists are empty and the single objects null.
    private static final String MINOR_PLANET_PREFIX = "ID20MinorPlanet";
    private static final String METEOR_SHOWER_PREFIX = "ID60MeteorShower";
    /** The stars of the events list: those of the first magnitude. */
    private static final float BRIGHT_STAR_LIMIT = 1.5f;
    /** Ecliptic latitude up to which the planets pass a star, radians (the zodiac's half width). */
    private static final double ZODIAC_HALF_WIDTH = Math.toRadians(7.0);
    /** Obliquity of the ecliptic at J2000, radians. */
    private static final double OBLIQUITY_J2000 = Math.toRadians(23.4392911);

    // the bright minor planets read from the minor planets database (ObjectCoordinatesManager.starIndexes)
    private static ObjectList brightMinorPlanets() {
        ObjectCoordinatesManager manager = ObjectCoordinatesManager.peekInstance();
        // An empty list, never null, both before the manager exists and while it has no objects.
        // Callers can iterate it without checks.
        return manager != null && manager.getObjects() != null ? manager.getObjects() : new ObjectList();
    }

    private static CelestialObject getMinorPlanet(String number) {
        for (CelestialObject planet : brightMinorPlanets()) {
            // Exact key match, so "1" finds "ID20MinorPlanet1" but not "ID20MinorPlanet10".
            if ((MINOR_PLANET_PREFIX + number).equals(planet.getKey())) {
                return planet;
            }
        }
        return null;
    }

    /** (1) Ceres, or null before the minor planets are read. */
    public static CelestialObject getCeres() {
        return getMinorPlanet("1");
    }

    /** (2) Pallas, or null before the minor planets are read. */
    public static CelestialObject getPallas() {
        return getMinorPlanet("2");
    }

    /** (3) Juno, or null before the minor planets are read. */
    public static CelestialObject getJuno() {
        return getMinorPlanet("3");
    }

    /** (4) Vesta, or null before the minor planets are read. */
    public static CelestialObject getVesta() {
        return getMinorPlanet("4");
    }

    /** The other bright minor planets, after the first four, which the events list searches on their own. */
    public static ObjectList getMinorPlanetCatalog() {
        ObjectList others = new ObjectList();
        for (CelestialObject planet : brightMinorPlanets()) {
            String key = planet.getKey();
            // Exact comparisons, so "ID20MinorPlanet10" through "...14" stay in the list.
            if (!(MINOR_PLANET_PREFIX + "1").equals(key) && !(MINOR_PLANET_PREFIX + "2").equals(key)
                    && !(MINOR_PLANET_PREFIX + "3").equals(key) && !(MINOR_PLANET_PREFIX + "4").equals(key)) {
                others.add(planet);
            }
        }
        return others;
    }

    /** The stars of the first magnitude from the star catalogue the object manager has read. */
    public static ObjectList getStars() {
        ObjectList stars = new ObjectList();
        ObjectCoordinatesManager manager = ObjectCoordinatesManager.peekInstance();
        if (manager == null) {
            return stars;
        }
        StarCatalog catalog = manager.starArray;
        for (int i = 0; i < catalog.getSize(); i++) {
            String key = catalog.getObjectIds()[i];
            // Smaller magnitudes are brighter, so 1.5 and below are kept and 1.6 is dropped.
            if (key != null && key.startsWith(STAR_PREFIX) && catalog.getMagnitude(i) <= BRIGHT_STAR_LIMIT) {
                // "ID40Star" + catalogue name + catalogue number
                String type = key.substring(STAR_PREFIX.length()).replaceAll("[0-9]", "");
                stars.add(new StarObject(new Star(type, catalog.identifier[i], catalog.getRa(i), catalog.getDec(i),
                        0f, 0f, catalog.getMagnitude(i), catalog.specTypeCode[i], catalog.name[i], catalog.isBinary[i],
                        catalog.isVariable[i], "")));
            }
        }
        return stars;
    }

    /** The planets, which pass the bright stars of the zodiac (getParentBodies). */
    public static ObjectList getSatellites() {
        // Only the shared instances are added, so the list holds the same objects that
        // getMercury() and the others return. The Sun, the Moon and Pluto are left out.
        ObjectList planets = new ObjectList();
        planets.add(getMercury());
        planets.add(getVenus());
        planets.add(getMars());
        planets.add(getJupiter());
        planets.add(getSaturn());
        planets.add(getUranus());
        planets.add(getNeptune());
        return planets;
    }

    /** The stars of the first magnitude near the ecliptic, which the Moon and the planets pass. */
    public static ObjectList getParentBodies() {
        ObjectList zodiacStars = new ObjectList();
        // One vector is reused for every star; equatorialToEcliptic writes into it on each pass.
        Vector3 ecliptic = new Vector3();
        for (CelestialObject star : getStars()) {
            SkyCoordinate position = star.getBaseCoordinates();
            AstroMath.equatorialToEcliptic(position, OBLIQUITY_J2000, ecliptic);
            // Both sides of the ecliptic count: a star at -5° is kept and one at 8° is dropped.
            // Seven degrees is about 0.122 rad.
            if (Math.abs(ecliptic.getLatitude()) <= ZODIAC_HALF_WIDTH) {
                zodiacStars.add(star);
            }
        }
        return zodiacStars;
    }

    /** The 88 constellations from the object manager's constellation table. */
    public static ObjectList getConstellations() {
        ObjectList constellations = new ObjectList();
        ObjectCoordinatesManager manager = ObjectCoordinatesManager.peekInstance();
        if (manager == null) {
            return constellations;
        }
        ConstellationTable table = manager.constellationNamesArray;
        for (int i = 0; i < table.getRowCount(); i++) {
            // A row without an object id is skipped, so the list can hold fewer than the table's
            // rows.
            if (table.getObjectIds()[i] == null) {
                continue;
            }
            // the table keeps the abbreviation (1), Latin (2) and local (3) names
            constellations.add(new ConstellationObject(new Constellation(table.getField(i, 2), table.getField(i, 3),
                    table.getField(i, 1), table.getRa(i), table.getDec(i))));
        }
        return constellations;
    }

    /** Whether the key is a constellation's, whose figure the sky view draws as art. */
    public static boolean hasConstellationArt(String key) {
        return key != null && key.startsWith(CONSTELLATION_PREFIX);
    }

    /** Whether the key is a meteor shower's. */
    public static boolean isMeteorShower(String key) {
        return key != null && key.startsWith(METEOR_SHOWER_PREFIX);
    }
    // --- end events ---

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
