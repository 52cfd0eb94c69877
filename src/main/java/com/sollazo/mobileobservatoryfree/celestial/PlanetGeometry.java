package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

/**
 * Physical ephemeris of Mars (Meeus, Astronomical Algorithms, chapter 42): planetocentric declinations of the
 * Earth and of the Sun, position angle of the axis and longitude of the central meridian, in radians.
 */
public class PlanetGeometry {
    private final MarsPlanet mars = new MarsPlanet();
    private double earthDeclination;
    private double sunDeclination;
    private double positionAngle;
    private double centralMeridian;

    public void compute(DatePosition date) {
        // setup must run first: it fills the positions read below.
        mars.setup(date);
        double jde = mars.getEphemerisDate();
        double t = (jde - 2451545.0) / 36525.0;
        // north pole of Mars in ecliptic coordinates of the date
        double lambda0 = Math.toRadians(352.9065 + 1.17330 * t);
        double beta0 = Math.toRadians(63.2818 - 0.00394 * t);
        Vector3 geocentric = mars.geocentricPosition;
        Vector3 heliocentric = mars.heliocentricPosition;
        // Geocentric longitude, latitude (radians) and distance (AU).
        double lambda = geocentric.x, beta = geocentric.y, delta = geocentric.z;

        // Planetocentric declination of the Earth, from the pole and the geocentric direction.
        earthDeclination = Math.asin(-Math.sin(beta0) * Math.sin(beta)
                - Math.cos(beta0) * Math.cos(beta) * Math.cos(lambda0 - lambda));

        double node = Math.toRadians(49.5581 + 0.7721 * t);
        double r = heliocentric.z;
        // Both corrections shrink with distance from the Sun: at r = 1.5 AU the longitude shift is
        // 0.00697 / 1.5 = 0.0046 degrees.
        double l = heliocentric.x - Math.toRadians(0.00697) / r;
        double b = heliocentric.y - Math.toRadians(0.000225) * Math.cos(heliocentric.x - node) / r;
        sunDeclination = Math.asin(-Math.sin(beta0) * Math.sin(b)
                - Math.cos(beta0) * Math.cos(b) * Math.cos(lambda0 - l));

        // pole and planet in equatorial coordinates
        Vector3 pole = new Vector3();
        // The pole is taken to equatorial coordinates with the true obliquity of the date.
        AstroMath.eclipticToEquatorial(new Vector3(lambda0, beta0, 1.0), SunSeries.trueObliquity(jde), pole);
        Vector3 planet = mars.equatorialPosition;
        double x = Math.cos(pole.y) * Math.sin(pole.x - planet.x);
        double y = Math.sin(pole.y) * Math.cos(planet.y) - Math.cos(pole.y) * Math.sin(planet.y) * Math.cos(pole.x - planet.x);
        // atan2(x, y) measures the angle from the north towards the east.
        double xi = Math.atan2(x, y);
        positionAngle = AstroMath.normalizeAngle(xi);

        // prime meridian at the time the light left Mars
        double w = Math.toRadians(11.504 + 350.89200025 * (jde - 0.0057755183 * delta - 2433282.5));
        double meridianXi = Math.atan2(Math.sin(pole.y) * Math.cos(planet.y) * Math.cos(pole.x - planet.x)
                - Math.sin(planet.y) * Math.cos(pole.y), Math.cos(planet.y) * Math.sin(pole.x - planet.x));
        centralMeridian = AstroMath.normalizeAngle(w - meridianXi);
    }

    public double getEarthDeclination() {
        return earthDeclination;
    }

    public double getSunDeclination() {
        return sunDeclination;
    }

    public double getPositionAngle() {
        return positionAngle;
    }

    public double getCentralMeridian() {
        return centralMeridian;
    }
}
