package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Moon2;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.PlutoPlanet;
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
                objects.insertAt(0, new PlutoPlanet());
                break;
            case DWARF_PLANETS:
                db.populate(ObjectCoordinatesManager.earthSkyIndexes, objects, null, context);
                objects.insertAt(0, new PlutoPlanet());
                break;
            case SOLAR_SYSTEM:
            case TONIGHTS_BEST_SOLARSYSTEM:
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
            default:
                objects = ObjectCoordinatesManager.getInstance(context, observerState).getObjects();
                break;
        }

        return objects.getItems();
    }

    protected ObjectListProvider() {
        super(null);
    }
}
