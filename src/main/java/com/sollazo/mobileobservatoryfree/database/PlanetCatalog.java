package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;

/**
 * Whether the minor planets and comets catalogue (minor_planets.db, copied from the assets or downloaded)
 * is installed with its minor planets.
 */
public class PlanetCatalog {

    private PlanetCatalog() {
    }

    /**
     * Only the minor planets count: a catalogue file without any is reported as not installed.
     */
    public static boolean isInstalled(Context context) {
        return MinorPlanetCatalog.hasMinorPlanets(context);
    }
}
