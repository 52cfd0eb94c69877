/*
 * Names each object list with its title and header resources, and picks the column sets its list
 * view offers. forType builds a ListBinder from the type's column sets and records the type; bind
 * hands the sets to a MyListView, and createList fills an ObjectList for the model's date and
 * position. createFragment builds the page for a type on a model and host. The moons lists map to
 * and from planet keys by position, which ties the SATELLITE_LIST_PLANETS array to the order of
 * the enum constants.
 */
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

    // Each list with its title (tab and page) and the text above its rows
    public enum ObjectListType {
        /**
         * Several entries share resources: DEFAULT_OBJECTS, SOLAR_SYSTEM and
         * TONIGHTS_BEST_SOLARSYSTEM use the same pair, and FAVORITES, SEENIT and PREVIOUS_OBJECTS
         * use one id for both title and header.
         */
        DEFAULT_OBJECTS(R.string.TheSolarSystem, R.string.SolarSystemDescription),
        FAVORITES(R.string.FavoriteObjectList, R.string.FavoriteObjectList),
        SEENIT(R.string.SeenItList, R.string.SeenItList),
        PREVIOUS_OBJECTS(R.string.PreviousObjects, R.string.PreviousObjects),
        SOLAR_SYSTEM(R.string.TheSolarSystem, R.string.SolarSystemDescription),
        MINOR_PLANETS_BRIGHT(R.string.BrightMinorPlanets, R.string.BrightMinorPlanetsDescription),
        MINOR_PLANETS_NEAR(R.string.NearEarthAsteroids, R.string.NearEarthAsteroidsDescription),
        MINOR_PLANETS_FAR(R.string.Transneptunians, R.string.TransneptuniansDescription),
        DWARF_PLANETS(R.string.DwarfPlanets, R.string.DwarfPlanetsDescription),
        COMETS(R.string.Comets, R.string.CometsDescription),
        /**
         * NATURAL_SATELLITES through NATURAL_SATELLITES_PLUTO must stay next to each other and in
         * this order: getSatelliteListType and getSatellitePlanetKey work by counting ordinals
         * from NATURAL_SATELLITES.
         */
        NATURAL_SATELLITES(R.string.AllNaturalSatellites, R.string.AllNaturalSatellitesDescription),
        NATURAL_SATELLITES_EARTH(R.string.NaturalSatellites, R.string.NaturalSatellitesDescription),
        NATURAL_SATELLITES_MARS(R.string.NaturalSatellites, R.string.NaturalSatellitesDescription),
        NATURAL_SATELLITES_JUPITER(R.string.JupiterMoons, R.string.NaturalSatellitesDescription),
        NATURAL_SATELLITES_SATURN(R.string.SaturnMoons, R.string.NaturalSatellitesDescription),
        NATURAL_SATELLITES_URANUS(R.string.NaturalSatellites, R.string.NaturalSatellitesDescription),
        NATURAL_SATELLITES_NEPTUNE(R.string.NaturalSatellites, R.string.NaturalSatellitesDescription),
        NATURAL_SATELLITES_PLUTO(R.string.NaturalSatellites, R.string.NaturalSatellitesDescription),
        ARTIFICIAL_SATELLITES(R.string.ArtificialSatellites, R.string.ArtificialSatellitesDescription),
        METEOR_SHOWERS(R.string.MeteorShowers, R.string.MeteorShowersDescription),
        STARS_BRIGHT(R.string.BrightStars, R.string.BrightStarsDescription),
        STARS_NEARBY(R.string.NearbyStars, R.string.NearbyStarsLongDescription),
        CONSTELLATIONS(R.string.Constellations, R.string.ConstellationsDescription),
        CONSTELLATION_STARS(R.string.Stars, R.string.StarsDescription),
        CONSTELLATION_DEEPSKY(R.string.DeepSky, R.string.DeepSkyTypesDescription),
        MESSIER(R.string.Messier, R.string.MessierDescription),
        CALDWELL(R.string.Caldwell, R.string.CaldwellDescription),
        /**
         * The NGC entries all share one title and one header text.
         */
        NGC(R.string.NGC, R.string.NGCDescription0001),
        NGC0001(R.string.NGC, R.string.NGCDescription0001),
        NGC2001(R.string.NGC, R.string.NGCDescription0001),
        NGC4001(R.string.NGC, R.string.NGCDescription0001),
        NGC6001(R.string.NGC, R.string.NGCDescription0001),
        TREASURES(R.string.HiddenTreasures, R.string.HiddenTreasuresDescription),
        SPIRAL_GALAXY(R.string.SpiralGalaxies, R.string.SpiralGalaxiesDescription),
        ELLIPTICAL_GALAXY(R.string.EllipticalGalaxies, R.string.EllipticalGalaxiesDescription),
        IRR_GALAXY(R.string.IrregularGalaxies, R.string.IrregularGalaxiesDescription),
        OPEN_CLUSTER(R.string.OpenClusters, R.string.OpenClustersDescription),
        GLOBULAR_CLUSTER(R.string.GlobularClusters, R.string.GlobularClustersDescription),
        NEBULA_OPEN_CLUSTER(R.string.NebulaeClusters, R.string.NebulaeClustersDescription),
        GAS_NEBULA(R.string.GasNebulae, R.string.GasNebulaeDescription),
        PLANETARY_NEBULA(R.string.PlanetaryNebulae, R.string.PlanetaryNebulaeDescription),
        SUPERNOVA_REMNANT(R.string.SuperNovaRemnants, R.string.SuperNovaRemnantsDescription),
        TONIGHTS_BEST(R.string.Tonight, R.string.BestVisibility),
        TONIGHTS_BEST_SOLARSYSTEM(R.string.TheSolarSystem, R.string.SolarSystemDescription),
        TONIGHTS_BEST_STARS(R.string.BrightStars, R.string.BrightStarsDescription),
        TONIGHTS_BEST_CONSTELLATIONS(R.string.Constellations, R.string.ConstellationsDescription),
        TONIGHTS_BEST_DEEPSKY(R.string.DeepSky, R.string.DeepSkyTypesDescription),
        TONIGHTS_BEST_DEEPSKY_CLUSTERS(R.string.OpenClusters, R.string.OpenClustersDescription),
        TONIGHTS_BEST_DEEPSKY_GALAXIES(R.string.SpiralGalaxies, R.string.SpiralGalaxiesDescription),
        TONIGHTS_BEST_DEEPSKY_NEBULAE(R.string.GasNebulae, R.string.GasNebulaeDescription);

        private final int titleResId;
        private final int descriptionResId;

        ObjectListType(int titleResId, int descriptionResId) {
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        /**
         * Returns a string resource id, not text; the caller resolves it.
         */
        public int getHeaderText() {
            return descriptionResId;
        }
    }

    // Sets up a list view with the column sets that suit one kind of list, the first one shown
    public static final class ListBinder {
        /**
         * Kept in the order given, which is the order bind adds them.
         */
        private final ColumnSet[] columnSets;
        /**
         * Null in a binder made by the constructor alone; forType sets it, and createList passes
         * it to the provider.
         */
        private ObjectListType type;

        ListBinder(ColumnSet... columnSets) {
            this.columnSets = columnSets;
        }

        /**
         * Each call adds every set to the view again.
         */
        public void bind(MyListView listView) {
            for (ColumnSet set : columnSets)
                listView.addColumnSet(set);
        }

        // The objects of the list, at the model's date and place
        public ObjectList createList(Context context, DatePositionModel model) {
            // Copies each object the provider returns for the model's date and position into a new
            // ObjectList.
            ObjectList list = new ObjectList();
            for (CelestialObject object : ObjectListProvider.createObjectList(context, model.getDatePosition(), type))
                list.add(object);
            return list;
        }

        /**
         * applyTo and configureListView only call bind.
         */
        public void applyTo(MyListView listView) {
            bind(listView);
        }

        public void configureListView(MyListView listView) {
            bind(listView);
        }
    }

    /**
     * columnsFor makes a new binder on each call, so setting type here never affects another
     * caller's binder.
     */
    public static ListBinder forType(ObjectListType type) {
        ListBinder binder = columnsFor(type);
        binder.type = type;
        return binder;
    }

    /**
     * A switch on a null enum throws NullPointerException, so type must not be null.
     */
    private static ListBinder columnsFor(ObjectListType type) {
        switch (type) {
            // Meteor showers and artificial satellites lead with their own columns and have no
            // DefaultSorting set.
            case METEOR_SHOWERS:
                return new ListBinder(ColumnSet.MeteorShower, ColumnSet.RiseSet, ColumnSet.RADecConstellation,
                        ColumnSet.Description);
            case ARTIFICIAL_SATELLITES:
                return new ListBinder(ColumnSet.AltitudeVelocity, ColumnSet.AzAltRADec, ColumnSet.RiseSet,
                        ColumnSet.DayVisibilityBar);
            // All eight moons lists share one column layout.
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
            // Planets, minor bodies and comets add elongation, phase and distance columns and both
            // visibility bars.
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
            // Tonight's best opens on its report columns, VisibilityReport first.
            case TONIGHTS_BEST:
                return new ListBinder(ColumnSet.VisibilityReport, ColumnSet.ShortReport, ColumnSet.CompleteReport,
                        ColumnSet.CompactReport, ColumnSet.RiseSet, ColumnSet.AzAltMag);
            // Favorites put the toggler first, so it is the set shown.
            case FAVORITES:
                return new ListBinder(ColumnSet.FavoriteToggler, ColumnSet.DefaultSorting, ColumnSet.RiseSet,
                        ColumnSet.AzAltMag, ColumnSet.DayVisibilityBar);
            case DEFAULT_OBJECTS:
            case SEENIT:
            case PREVIOUS_OBJECTS:
                return new ListBinder(ColumnSet.DefaultSorting, ColumnSet.ObjectType, ColumnSet.RiseSet,
                        ColumnSet.AzAltMag, ColumnSet.DayVisibilityBar);
            // Every type not named above lands here, including CONSTELLATION_DEEPSKY and the
            // TONIGHTS_BEST_DEEPSKY kinds.
            default:
                // the deep sky catalogues and their kinds
                return new ListBinder(ColumnSet.DefaultSorting, ColumnSet.ObjectType, ColumnSet.RiseSet,
                        ColumnSet.AzAltMag, ColumnSet.RADecMagConstellation, ColumnSet.Description,
                        ColumnSet.DayVisibilityBar, ColumnSet.YearVisibilityBar);
        }
    }

    /**
     * Same as forType.
     */
    public static ListBinder getBinder(ObjectListType type) {
        return forType(type);
    }

    // The page that shows the list, on the host's model
    public static NewObjectListFragment createFragment(Context context, ObjectListType type, DatePositionModel model,
                                                       LayoutHost host) {
        // The model and host are set on the fragment before it is returned.
        NewObjectListFragment fragment = NewObjectListFragment.Companion.create(context, type);
        fragment.setModel(model);
        fragment.setFragmentManager(host);
        return fragment;
    }

    // The planet of each moons list (Earth ID10SolarSystem10, Mars 4 ... Neptune 8, Pluto 9), in the order
    // NATURAL_SATELLITES (all moons: null) .. NATURAL_SATELLITES_PLUTO
    private static final String[] SATELLITE_LIST_PLANETS = {null, "ID10SolarSystem10", "ID10SolarSystem4",
            "ID10SolarSystem5", "ID10SolarSystem6", "ID10SolarSystem7", "ID10SolarSystem8", "ID10SolarSystem9"};

    /**
     * A key not in the table gives indexOf -1, which Math.max turns into 0, the list of all moons;
     * a null key matches the null entry at index 0, with the same result. Example:
     * "ID10SolarSystem5" is at index 3, and NATURAL_SATELLITES plus 3 is
     * NATURAL_SATELLITES_JUPITER.
     */
    public static ObjectListType getSatelliteListType(CelestialObject planet) {
        int index = java.util.Arrays.asList(SATELLITE_LIST_PLANETS).indexOf(planet.getKey());
        return ObjectListType.values()[ObjectListType.NATURAL_SATELLITES.ordinal() + Math.max(index, 0)];
    }

    /** The planet key of a moons list (null for the list of all moons). */
    public static String getSatellitePlanetKey(ObjectListType type) {
        // The type must be one of the eight moons lists: for any other type the index falls
        // outside the array and an ArrayIndexOutOfBoundsException is thrown.
        return SATELLITE_LIST_PLANETS[type.ordinal() - ObjectListType.NATURAL_SATELLITES.ordinal()];
    }
}
