package com.sollazo.mobileobservatoryfree.celestial;

/**
 * A position on the sphere (x = longitude, y = latitude in radians, z = distance) as the Earth map handles it:
 * the places of the Sun, the Moon and a satellite, and the points of the day-night line.
 */
public class Coordinates extends SkyCoordinate {

    public Coordinates() {
        super();
    }

    /** Longitude and latitude, radians; the distance is left as it was. */
    public void setCoordinates(double longitude, double latitude) {
        // Only x and y change, so a distance set earlier stays with the new place.
        this.x = longitude;
        this.y = latitude;
    }
}
