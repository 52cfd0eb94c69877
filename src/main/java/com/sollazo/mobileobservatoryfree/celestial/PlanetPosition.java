/*
 * For a date, computes Saturn's ring geometry as seen from Earth: the ring-plane latitudes of
 * Earth and Sun, the pole's position angle, and a parallax and semi-diameter. computePosition
 * takes the ring tilt and node and the Sun's position. It evaluates Saturn twice, forms the
 * geocentric vector, and converts it to equatorial coordinates. Results go into inherited and
 * private fields, so the getters are meaningful only after computePosition.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

public class PlanetPosition extends OrbitVector {
    private double eclipticLongitude;
    private double eclipticLatitude;
    private double node;
    private double rightAscension;
    private double declination;
    private double parallax;
    private double semiDiameter;
    private double eclipticLongitudePlanet;
    private double eclipticLatitudePlanet;
    private double nodeRightAscension;
    private double obliquity;
    private double poleDeclination;
    /** Saturnicentric latitude of the Sun referred to the ring plane (B'), radians. */
    private double solarLatitude;

    /** Saturnicentric latitude of the Earth referred to the ring plane (B), radians. */
    public double getDeclinationEarth() {
        return latitude;
    }

    public double getDeclinationSun() {
        return solarLatitude;
    }

    /** Position angle of Saturn's north pole (P), radians. */
    public double getPositionAngle() {
        return longitude;
    }

    public double getParallax() {
        return parallax;
    }

    public double getSemiDiameter() {
        return semiDiameter;
    }

    public void computePosition(DatePosition datePosition) {
        // Here distance holds the epoch value, which feeds the century count and obliquityAt
        // below.
        this.distance = OrbitMath.getEpochValue(datePosition);
        double epoch = AstroMath.toJulianCenturies(this.distance);
        // Tilt and node are quadratics in centuries, converted from degrees to radians; at t = 0
        // they are 28.075216° and 169.50847°.
        obliquity = (28.075216 - 0.012998 * epoch + 0.000004 * epoch * epoch) * 0.01745329251994329577;
        node = (169.50847 + 1.394681 * epoch + 0.000412 * epoch * epoch) * 0.01745329251994329577;
        SunCalculator sunCalculator = new SunCalculator();
        sunCalculator.calculate(datePosition);
        Vector3 sunPosition = sunCalculator.getEclipticPosition();
        // Adding half a turn and negating latitude reverses the Sun's direction, and this reversed
        // vector is subtracted from Saturn's below.
        double sunLongitude = (sunPosition.getLongitude() + Math.PI) % (2 * Math.PI);
        double sunLatitude = -sunPosition.getLatitude();
        double sunRadius = sunPosition.getRadius();
        SaturnPlanet saturn = new SaturnPlanet();
        DatePosition d2 = datePosition.copy();
        // The net offset becomes -r × 0.0057755183 hours, with r from the first pass. For example,
        // r = 10 gives -0.057755 hours, and the second compute is the one used.
        d2.addHours(-0.0519796647);
        saturn.compute(d2);
        d2.addHours(0.0519796647 /*aberration time*/ - saturn.getHeliocentricPosition().getRadius() * 0.0057755183);
        saturn.compute(d2);
        Vector3 saturnPosition = saturn.getHeliocentricPosition();
        double saturnLongitude /* l */ = saturnPosition.getLongitude();
        double saturnLatitude /*b*/ = saturnPosition.getLatitude();
        double saturnRadius /*r*/ = saturnPosition.getRadius();
        this.x = saturnRadius * Math.cos(saturnLatitude /*b*/) * Math.cos(saturnLongitude/*l*/) - sunRadius * Math.cos(sunLongitude);
        this.y = saturnRadius * Math.cos(saturnLatitude /*b*/) * Math.sin(saturnLongitude/*l*/) - sunRadius * Math.sin(sunLongitude);
        this.z = saturnRadius * Math.sin(saturnLatitude /*b*/) - sunRadius * Math.sin(sunLatitude);
        double delta = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        this.eclipticLongitudePlanet = Math.atan2(this.y, this.x);
        this.eclipticLatitudePlanet = Math.atan2(this.z, Math.sqrt(this.x * this.x + this.y * this.y));
        this.latitude = Math.asin(
                Math.cos(eclipticLatitudePlanet) * Math.sin(obliquity)
                        * Math.sin(eclipticLongitudePlanet - node)
                        - Math.cos(obliquity) * Math.sin(eclipticLatitudePlanet));
        this.parallax = 6.551093347360716 / (delta * 3600.0);
        // This is scaled by sin|B|, so it is zero when B is zero.
        this.semiDiameter = parallax * Math.sin(Math.abs(this.latitude));
        // These are corrected by terms divided by r before B' is formed from them.
        this.eclipticLongitude = saturnLongitude - 0.0003070034154258026 / saturnRadius;
        this.eclipticLatitude = saturnLatitude
                - Math.cos(saturnLongitude - (epoch * 0.8771 + 113.6655) * 0.017453292519943295)
                * 1.3334315485236678e-05 / saturnRadius;
        this.solarLatitude = Math.asin(Math.sin(obliquity) * Math.cos(eclipticLatitude) * Math.sin(eclipticLongitude - node)
                - Math.cos(obliquity) * Math.sin(eclipticLatitude));
        // Node and tilt are shifted by about a quarter turn for the pole's equatorial conversion
        // below.
        double M = node - 1.5707963705062866;
        double I = 1.5707963705062866 - obliquity;
        // Small correction of the geocentric longitude and latitude depending on the sun's longitude
        eclipticLongitudePlanet += Math.cos(sunLongitude - eclipticLongitudePlanet) * 9.936159431603718e-05
                / Math.cos(eclipticLatitudePlanet);
        // This uses the longitude already corrected on the previous statement.
        eclipticLatitudePlanet += Math.sin(sunLongitude - eclipticLongitudePlanet) * 9.936159431603718e-05
                * Math.sin(eclipticLatitudePlanet);
        double e = Obliquity.obliquityAt(distance);
        rightAscension = Math.atan2(
                Math.sin(eclipticLongitudePlanet) * Math.cos(e) - Math.tan(eclipticLatitudePlanet) * Math.sin(e),
                Math.cos(eclipticLongitudePlanet));
        // atan2 yields -π to π; adding a full turn gives 0 to 2π, so -0.5 becomes about 5.783.
        if (rightAscension < 0) rightAscension += 2 * Math.PI;
        declination = Math.asin(
                Math.sin(eclipticLatitudePlanet) * Math.cos(e) + Math.cos(eclipticLatitudePlanet) * Math.sin(e)
                        * Math.sin(eclipticLongitudePlanet));
        nodeRightAscension = Math.atan2(Math.sin(M) * Math.cos(e) - Math.tan(I) * Math.sin(e), Math.cos(M));
        if (nodeRightAscension < 0) nodeRightAscension += 2 * Math.PI;
        poleDeclination = Math.asin(Math.sin(I) * Math.cos(e) + Math.cos(I) * Math.sin(e) * Math.sin(M));
        // The position angle comes from the equatorial coordinates of the pole and of Saturn; it
        // stays in -π to π.
        longitude = Math.atan2(Math.cos(poleDeclination) * Math.sin(nodeRightAscension - rightAscension),
                Math.sin(poleDeclination) * Math.cos(declination) - Math.cos(poleDeclination)
                        * Math.sin(declination) * Math.cos(nodeRightAscension - rightAscension));
    }
}
