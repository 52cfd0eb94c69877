package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.fragments.NewObjectListFragment;
import com.sollazo.mobileobservatoryfree.mylistview.ColumnSet;
import com.sollazo.mobileobservatoryfree.mylistview.MyListView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

// The app's object lists: which lists there are, the page that shows one, and the column sets its list view offers
public class ObjectListLauncher {

    public enum ObjectListType {
        DEFAULT_OBJECTS, FAVORITES, SEENIT, PREVIOUS_OBJECTS,
        SOLAR_SYSTEM, MINOR_PLANETS_BRIGHT, MINOR_PLANETS_NEAR, MINOR_PLANETS_FAR, DWARF_PLANETS, COMETS,
        NATURAL_SATELLITES, NATURAL_SATELLITES_EARTH, NATURAL_SATELLITES_MARS, NATURAL_SATELLITES_JUPITER,
        NATURAL_SATELLITES_SATURN, NATURAL_SATELLITES_URANUS, NATURAL_SATELLITES_NEPTUNE, NATURAL_SATELLITES_PLUTO,
        ARTIFICIAL_SATELLITES, METEOR_SHOWERS,
        STARS_BRIGHT, STARS_NEARBY, CONSTELLATIONS, CONSTELLATION_STARS, CONSTELLATION_DEEPSKY,
        MESSIER, CALDWELL, NGC, NGC0001, NGC2001, NGC4001, NGC6001, TREASURES,
        SPIRAL_GALAXY, ELLIPTICAL_GALAXY, IRR_GALAXY, OPEN_CLUSTER, GLOBULAR_CLUSTER, NEBULA_OPEN_CLUSTER,
        GAS_NEBULA, PLANETARY_NEBULA, SUPERNOVA_REMNANT,
        TONIGHTS_BEST, TONIGHTS_BEST_SOLARSYSTEM, TONIGHTS_BEST_STARS, TONIGHTS_BEST_CONSTELLATIONS,
        TONIGHTS_BEST_DEEPSKY, TONIGHTS_BEST_DEEPSKY_CLUSTERS, TONIGHTS_BEST_DEEPSKY_GALAXIES,
        TONIGHTS_BEST_DEEPSKY_NEBULAE
    }

    // Sets up a list view with the column sets that suit one kind of list, the first one shown
    public static final class ListBinder {
        private final ColumnSet[] columnSets;
        private ObjectListType type;

        ListBinder(ColumnSet... columnSets) {
            this.columnSets = columnSets;
        }

        public void bind(MyListView listView) {
            for (ColumnSet set : columnSets)
                listView.addColumnSet(set);
        }

        // The objects of the list, at the model's date and place
        public ObjectList createList(Context context, DatePositionModel model) {
            ObjectList list = new ObjectList();
            for (CelestialObject object : ObjectListProvider.createObjectList(context, model.getDatePosition(), type))
                list.add(object);
            return list;
        }

        public void applyTo(MyListView listView) {
            bind(listView);
        }

        public void configureListView(MyListView listView) {
            bind(listView);
        }
    }

    public static ListBinder forType(ObjectListType type) {
        ListBinder binder = columnsFor(type);
        binder.type = type;
        return binder;
    }

    private static ListBinder columnsFor(ObjectListType type) {
        switch (type) {
            case METEOR_SHOWERS:
                return new ListBinder(ColumnSet.MeteorShower, ColumnSet.RiseSet, ColumnSet.RADecConstellation,
                        ColumnSet.Description);
            case ARTIFICIAL_SATELLITES:
                return new ListBinder(ColumnSet.AltitudeVelocity, ColumnSet.AzAltRADec, ColumnSet.RiseSet,
                        ColumnSet.DayVisibilityBar);
            case NATURAL_SATELLITES:
            case NATURAL_SATELLITES_EARTH:
            case NATURAL_SATELLITES_MARS:
            case NATURAL_SATELLITES_JUPITER:
            case NATURAL_SATELLITES_SATURN:
            case NATURAL_SATELLITES_URANUS:
            case NATURAL_SATELLITES_NEPTUNE:
            case NATURAL_SATELLITES_PLUTO:
                return new ListBinder(ColumnSet.NaturalSatellite, ColumnSet.RiseSet, ColumnSet.AzAltMag,
                        ColumnSet.Description);
            case SOLAR_SYSTEM:
            case TONIGHTS_BEST_SOLARSYSTEM:
            case MINOR_PLANETS_BRIGHT:
            case MINOR_PLANETS_NEAR:
            case MINOR_PLANETS_FAR:
            case DWARF_PLANETS:
            case COMETS:
                return new ListBinder(ColumnSet.DefaultSorting, ColumnSet.RiseSet, ColumnSet.ElonPhaseDiameterDistance,
                        ColumnSet.ElonDistance, ColumnSet.AzAltMag, ColumnSet.RADecMagConstellation,
                        ColumnSet.DayVisibilityBar, ColumnSet.YearVisibilityBar);
            case STARS_BRIGHT:
            case STARS_NEARBY:
            case CONSTELLATION_STARS:
            case TONIGHTS_BEST_STARS:
                return new ListBinder(ColumnSet.DefaultSorting, ColumnSet.RiseSet, ColumnSet.AzAltMag,
                        ColumnSet.RADecMagConstellation, ColumnSet.Binary, ColumnSet.Variable,
                        ColumnSet.DayVisibilityBar, ColumnSet.YearVisibilityBar);
            case CONSTELLATIONS:
            case TONIGHTS_BEST_CONSTELLATIONS:
                return new ListBinder(ColumnSet.RiseSet, ColumnSet.AzAltRADec, ColumnSet.Description,
                        ColumnSet.DayVisibilityBar, ColumnSet.YearVisibilityBar);
            case TONIGHTS_BEST:
                return new ListBinder(ColumnSet.VisibilityReport, ColumnSet.ShortReport, ColumnSet.CompleteReport,
                        ColumnSet.CompactReport, ColumnSet.RiseSet, ColumnSet.AzAltMag);
            case FAVORITES:
                return new ListBinder(ColumnSet.FavoriteToggler, ColumnSet.DefaultSorting, ColumnSet.RiseSet,
                        ColumnSet.AzAltMag, ColumnSet.DayVisibilityBar);
            case DEFAULT_OBJECTS:
            case SEENIT:
            case PREVIOUS_OBJECTS:
                return new ListBinder(ColumnSet.DefaultSorting, ColumnSet.ObjectType, ColumnSet.RiseSet,
                        ColumnSet.AzAltMag, ColumnSet.DayVisibilityBar);
            default:
                // the deep sky catalogues and their kinds
                return new ListBinder(ColumnSet.DefaultSorting, ColumnSet.ObjectType, ColumnSet.RiseSet,
                        ColumnSet.AzAltMag, ColumnSet.RADecMagConstellation, ColumnSet.Description,
                        ColumnSet.DayVisibilityBar, ColumnSet.YearVisibilityBar);
        }
    }

    public static ListBinder getBinder(ObjectListType type) {
        return forType(type);
    }

    // The page that shows the list, on the host's model
    public static NewObjectListFragment createFragment(Context context, ObjectListType type, DatePositionModel model,
                                                       LayoutHost host) {
        NewObjectListFragment fragment = NewObjectListFragment.Companion.create(context, type);
        fragment.setModel(model);
        fragment.setFragmentManager(host);
        return fragment;
    }

    // The list of the moons of a planet (Earth ID10SolarSystem10, Mars 4 ... Neptune 8, Pluto 9)
    public static ObjectListType getSatelliteListType(CelestialObject planet) {
        switch (planet.getKey()) {
            case "ID10SolarSystem10":
                return ObjectListType.NATURAL_SATELLITES_EARTH;
            case "ID10SolarSystem4":
                return ObjectListType.NATURAL_SATELLITES_MARS;
            case "ID10SolarSystem5":
                return ObjectListType.NATURAL_SATELLITES_JUPITER;
            case "ID10SolarSystem6":
                return ObjectListType.NATURAL_SATELLITES_SATURN;
            case "ID10SolarSystem7":
                return ObjectListType.NATURAL_SATELLITES_URANUS;
            case "ID10SolarSystem8":
                return ObjectListType.NATURAL_SATELLITES_NEPTUNE;
            case "ID10SolarSystem9":
                return ObjectListType.NATURAL_SATELLITES_PLUTO;
            default:
                return ObjectListType.NATURAL_SATELLITES;
        }
    }
}
