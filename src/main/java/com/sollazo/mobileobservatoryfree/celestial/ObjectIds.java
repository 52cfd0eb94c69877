package com.sollazo.mobileobservatoryfree.celestial;

/** Kinds of object told by their keys ("ID10SolarSystem4", "ID90ArtificialSatellite25544", ...). */
public final class ObjectIds {
    private static final String ARTIFICIAL_SATELLITE_PREFIX = "ID90ArtificialSatellite";

    private ObjectIds() {
    }

    /** A body of the solar system (Sun, Moon, planets, Pluto). */
    public static boolean isCelestialBodyId(String id) {
        // Left to the factory so that the set of body keys stays in one place.
        return CelestialObjectFactory.isBody(id);
    }

    /** An artificial satellite. */
    public static boolean isSatelliteId(String id) {
        // Null gives false. Only the prefix is tested, so any satellite number may follow.
        return id != null && id.startsWith(ARTIFICIAL_SATELLITE_PREFIX);
    }
}
