/*
 * Builds the list of celestial objects for one ObjectListType by calling the catalogue that holds
 * that kind of object. Most cases fill a fresh ObjectList. The solar system, comet and default
 * cases instead replace it with a list from ObjectCoordinatesManager for the observer state.
 * TONIGHTS_BEST calls the method again for four tabs and appends their results. Deep sky types
 * become a SQL condition in deepSkyRows, which is handed to DeepSkyCatalog.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatelliteTable;
import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower2;
import com.sollazo.mobileobservatoryfree.celestial.Moon2;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.PlutoPlanet;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;
import com.sollazo.mobileobservatoryfree.database.MeteorShowerDatabase;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;

import java.util.List;

/**
 * Factory class providing object lists
 */
public class ObjectListProvider extends BaseLoader {

    /**
     * @param context context
     * @param observerState observer place and time
     * @param objectListType type of object list
     * @return list of objects according to type
     */
    public static List<CelestialObject> createObjectList(Context context,
                                                         DatePosition observerState,
                                                         ObjectListLauncher.ObjectListType objectListType) {
        ObjectList objects = new ObjectList();

        MinorPlanetCatalog db = MinorPlanetCatalog.getInstance(context);
        switch (objectListType) {
            case MINOR_PLANETS_BRIGHT:
                db.populate(ObjectCoordinatesManager.starIndexes, objects, null, context);
                break;
            case MINOR_PLANETS_NEAR:
                db.populate(ObjectCoordinatesManager.deepSkyIndexes, objects, null, context);
                break;
            case MINOR_PLANETS_FAR:
                db.populate(ObjectCoordinatesManager.meteorIndexes, objects, null, context);
                // Pluto goes at the front of the far minor planet and dwarf planet lists, ahead of
                // the catalogue rows.
                objects.insertAt(0, new PlutoPlanet());
                break;
            case DWARF_PLANETS:
                db.populate(ObjectCoordinatesManager.earthSkyIndexes, objects, null, context);
                objects.insertAt(0, new PlutoPlanet());
                break;
            case SOLAR_SYSTEM:
            case TONIGHTS_BEST_SOLARSYSTEM:
                // Replaces the empty ObjectList with the manager's default list for the observer
                // state.
                objects = ObjectCoordinatesManager.getInstance(context, observerState).createDefaultObjectList(context);
                break;
            case NATURAL_SATELLITES:
            case NATURAL_SATELLITES_EARTH:
            case NATURAL_SATELLITES_MARS:
            case NATURAL_SATELLITES_JUPITER:
            case NATURAL_SATELLITES_SATURN:
            case NATURAL_SATELLITES_URANUS:
            case NATURAL_SATELLITES_NEPTUNE:
            case NATURAL_SATELLITES_PLUTO:
                // the moons of the planet whose list it is, all of them for null
                String planet = ObjectListLauncher.getSatellitePlanetKey(objectListType);
                for (BasisObject moon : ObjectDescriptionDatabase.getInstance(context).getMoonsOfPlanet(context, planet))
                    objects.add(new Moon2(moon));
                break;
            case COMETS:
                // the comets, brightest first at the date (ObjectCoordinatesManager.updateCachedPosition), as many as the
                // sky view draws
                objects = ObjectCoordinatesManager.getInstance(context, observerState).getObjectSublist(20);
                break;
            case TONIGHTS_BEST:
                // the objects of the page's other tabs and the brightest comets; TonightsBestFilter keeps those up tonight
                for (ObjectListLauncher.ObjectListType tab : new ObjectListLauncher.ObjectListType[]{
                        ObjectListLauncher.ObjectListType.TONIGHTS_BEST_SOLARSYSTEM, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_DEEPSKY,
                        ObjectListLauncher.ObjectListType.TONIGHTS_BEST_CONSTELLATIONS, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_STARS})
                    for (CelestialObject object : createObjectList(context, observerState, tab))
                        objects.add(object);
                // Adds the first five of the comet sublist after the four tabs' objects, where
                // COMETS takes twenty.
                objects.addAllFrom(ObjectCoordinatesManager.getInstance(context, observerState).getObjectSublist(5));
                break;
            case STARS_BRIGHT:
            case TONIGHTS_BEST_STARS:
                // Reads stars by magnitude using the limits -30 and 2.5.
                DataBaseStarsHelper.Companion.getInstance(context).getStarsByMagnitude(observerState, -30f, 2.5f, objects);
                break;
            case STARS_NEARBY:
                DataBaseStarsHelper.Companion.getInstance(context).getParallaxStars(objects, observerState);
                break;
            case CONSTELLATIONS:
            case TONIGHTS_BEST_CONSTELLATIONS:
                DataBaseStarsHelper.Companion.getInstance(context).getConstellations(objects);
                break;
            case METEOR_SHOWERS:
                for (BasisObject shower : MeteorShowerDatabase.getInstance(context).getAllShowers(observerState))
                    objects.add(new MeteorShower2((MeteorShower) shower));
                break;
            case ARTIFICIAL_SATELLITES:
                // the satellites the catalogue load read from the elements file (only where FeatureAccess allows it)
                ArtificialSatelliteTable satellites = ObjectCoordinatesManager.getInstance(context, observerState).artificialSatelliteArray;
                // Only the first getSize entries of the satellite array are read.
                for (int i = 0; i < satellites.getSize(); i++)
                    objects.add(satellites.artificialSatelliteObject[i]);
                break;
            case MESSIER:
            case CALDWELL:
            case TONIGHTS_BEST_DEEPSKY:
            case NGC:
            case NGC0001:
            case NGC2001:
            case NGC4001:
            case NGC6001:
            case OPEN_CLUSTER:
            case GLOBULAR_CLUSTER:
            case NEBULA_OPEN_CLUSTER:
            case GAS_NEBULA:
            case PLANETARY_NEBULA:
            case SUPERNOVA_REMNANT:
            case SPIRAL_GALAXY:
            case ELLIPTICAL_GALAXY:
            case IRR_GALAXY:
            case TONIGHTS_BEST_DEEPSKY_CLUSTERS:
            case TONIGHTS_BEST_DEEPSKY_NEBULAE:
            case TONIGHTS_BEST_DEEPSKY_GALAXIES:
                // One DeepSkyCatalog call serves every deep sky type; only the condition from
                // deepSkyRows differs.
                DeepSkyCatalog.getInstance(context).fillList(deepSkyRows(objectListType), objects, observerState);
                break;
            default:
                // Any type not listed gets the manager's full object list.
                objects = ObjectCoordinatesManager.getInstance(context, observerState).getObjects();
                break;
        }

        return objects.getItems();
    }

    /**
     * The rows of the deep sky table (CatalogID 1 Messier, 2 NGC, 3 IC, 4 Caldwell; Type 1 open cluster, 2 globular
     * cluster, 3 nebula, 4 planetary nebula, 5 cluster with nebula, 6 supernova remnant, 7 galaxy (lenticular or of no
     * known kind), 12 spiral, 13 elliptical, 14 irregular galaxy) a deep sky list shows; the Tonight page's deep sky tabs
     * show the Messier objects.
     */
    private static String deepSkyRows(ObjectListLauncher.ObjectListType objectListType) {
        switch (objectListType) {
            case NGC:
                // the NGC objects, those of the Messier rows too (their names hold their NGC numbers: "M 31, NGC 224")
                return "Name LIKE '%NGC %'";
            case NGC0001:
            case NGC2001:
            case NGC4001:
            case NGC6001:
                // The type name without its "NGC" prefix is the first number: NGC2001 gives 2001,
                // so the condition keeps NGC 2001 to 4000.
                int first = Integer.parseInt(objectListType.name().substring(3));
                // The text after the first "NGC " in Name is cast to an integer; for "M 31, NGC
                // 224", instr finds "NGC " and the cast reads 224.
                return "Name LIKE '%NGC %' AND CAST(substr(Name, instr(Name, 'NGC ') + 4) AS INTEGER) BETWEEN " + first
                        + " AND " + (first + 1999);
            case OPEN_CLUSTER:
                return "Type = 1";
            case GLOBULAR_CLUSTER:
                return "Type = 2";
            case GAS_NEBULA:
                return "Type = 3";
            case PLANETARY_NEBULA:
                return "Type = 4";
            case NEBULA_OPEN_CLUSTER:
                return "Type = 5";
            case SUPERNOVA_REMNANT:
                return "Type = 6";
            case SPIRAL_GALAXY:
                return "Type = 12";
            case ELLIPTICAL_GALAXY:
                return "Type = 13";
            case IRR_GALAXY:
                return "Type = 14";
            case CALDWELL:
                return "CatalogID = 4";
            case TONIGHTS_BEST_DEEPSKY_CLUSTERS:
                // The Tonight deep sky tabs split the Messier rows by type: clusters are 1 and 2,
                // nebulae 3 to 6, and galaxies 7 and 12 to 14.
                return "CatalogID = 1 AND Type IN (1, 2)";
            case TONIGHTS_BEST_DEEPSKY_NEBULAE:
                return "CatalogID = 1 AND Type IN (3, 4, 5, 6)";
            case TONIGHTS_BEST_DEEPSKY_GALAXIES:
                return "CatalogID = 1 AND Type IN (7, 12, 13, 14)";
            default:
                // MESSIER, TONIGHTS_BEST_DEEPSKY
                return "CatalogID = 1";
        }
    }

    protected ObjectListProvider() {
        // Passes null to the BaseLoader constructor; createObjectList is static and needs no
        // instance.
        super(null);
    }
}
