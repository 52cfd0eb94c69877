/*
 * Holds two static lookup tables that turn an ObjectPages.CelestialType constant's ordinal into a
 * small case number, so code can switch on ordinal-indexed ints. Each table has one slot per enum
 * constant and is filled once when the class initializes, and constants not listed keep Java's
 * default of 0. The first table numbers nineteen constants 1 to 19, while the second numbers only
 * thirteen, so the same constant can get different numbers in the two tables.
 */
package com.sollazo.mobileobservatoryfree.activities;

// Ordinal lookup tables for switch statements over ObjectPages.CelestialType.
public final class CelestialTypeSwitchMap {
    /**
     * Sized from values().length, so a constant added to the enum later still has a slot and reads
     * 0 here until a line below assigns it.
     */
    public static final int[] $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType = new int[ObjectPages.CelestialType.values().length];
    /**
     * Declared final with no initializer, so the static block must assign it exactly once before
     * any line writes into it.
     */
    public static final int[] $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$;

    static {
        // Slots are keyed by ordinal() read at class initialization, so reordering the enum's
        // constants keeps each constant's case number; only the numbers written here decide them.
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Comet.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Constellation.ordinal()] = 2;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.DeepSky.ordinal()] = 3;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.MeteorShower.ordinal()] = 4;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.MinorPlanet.ordinal()] = 5;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.SolarSystem.ordinal()] = 6;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Earth.ordinal()] = 7;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Star.ordinal()] = 8;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Sun.ordinal()] = 9;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.ArtificialSatellite.ordinal()] = 10;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.NaturalSatellite.ordinal()] = 11;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.GalileanSatellites.ordinal()] = 12;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.SaturnSatellites.ordinal()] = 13;
        // Tonight gets 14 here, whereas the second table leaves Tonight at 0, as it also does for
        // GalileanSatellites, SaturnSatellites, ArtificialSatelliteList, NGCList and Events.
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Tonight.ordinal()] = 14;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.ArtificialSatelliteList.ordinal()] = 15;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.NGCList.ordinal()] = 16;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.DeepSkyList.ordinal()] = 17;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Events.ordinal()] = 18;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType[ObjectPages.CelestialType.Locations.ordinal()] = 19;
        // Allocated inside the block, after the first table is filled, so both tables are ready
        // when class initialization ends.
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$ = new int[ObjectPages.CelestialType.values().length];
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.Comet.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.Constellation.ordinal()] = 2;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.DeepSky.ordinal()] = 3;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.MeteorShower.ordinal()] = 4;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.MinorPlanet.ordinal()] = 5;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.SolarSystem.ordinal()] = 6;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.Earth.ordinal()] = 7;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.Star.ordinal()] = 8;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.Sun.ordinal()] = 9;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.ArtificialSatellite.ordinal()] = 10;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.NaturalSatellite.ordinal()] = 11;
        // The numbering diverges from here: DeepSkyList is 17 in the first table but 12 in this
        // one, and Locations is 19 there but 13 here, so a case number is only meaningful with the
        // table it came from.
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.DeepSkyList.ordinal()] = 12;
        $SwitchMap$com$zima$mobileobservatoryfree$activities$ObjectPages$CelestialType$[ObjectPages.CelestialType.Locations.ordinal()] = 13;
    }
}
