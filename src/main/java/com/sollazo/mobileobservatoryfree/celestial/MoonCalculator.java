package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;

/**
 * The Moon: its apparent position from the lunar series (MoonSeries), topocentric position, phase,
 * illumination, age, apparent diameter, rise, transit and set, and the fundamental arguments of the
 * lunar theory that the libration (MoonPosition) goes on from.
 */
public class MoonCalculator extends CelestialBody {
    private static final double KM_PER_AU = 149597870.7;
    private static final double EARTH_RADIUS_KM = 6378.14;

    /** Julian centuries from J2000 (TT) of the last setup. */
    public double centuries;
    private final Vector3 sunPosition = new Vector3();
    private final BasisObject catalogEntry = new MoonObject();
    /**
     * The mean distance is the start value, so distance-based values are finite before the first
     * setup.
     */
    private double distanceKm = 384400.0;

    public MoonCalculator() {
        super("ID10SolarSystem1");
    }

    protected MoonCalculator(MoonCalculator source) {
        super(source);
        this.centuries = source.centuries;
        this.sunPosition.set(source.sunPosition);
        this.distanceKm = source.distanceKm;
    }

    @Override
    public MoonCalculator copy() {
        return new MoonCalculator(this);
    }

    @Override
    public String getName(Context c) {
        return c.getString(R.string.Moon);
    }

    @Override
    public String getCategory(Context context) {
        return context.getString(R.string.Moon);
    }

    @Override
    public CelestialPageFactory.PageType getActivityType() {
        return CelestialPageFactory.PageType.SolarSystem;
    }

    @Override
    public int getIconResource(Context c) {
        return R.drawable.image_moon_full_small;
    }

    @Override
    public BasisObject getOrbitData() {
        return catalogEntry;
    }

    /** The Moon goes round the Sun along the Earth's orbit. */
    @Override
    public int getOrbitResId() {
        return R.raw.orbit_earth_180;
    }

    @Override
    public float getRadiusKm() {
        return 1737.4F;
    }

    /**
     * Phase part of the Moon's magnitude (Allen): 0.23 + 0.026 |i| + 4e-9 i^4, i the phase angle in degrees from
     * the distances r (Sun), delta (Earth) and R (Earth - Sun).
     */
    @Override
    public double getMagnitudeAt(double distanceSun, double distanceEarth, double earthSunDistance) {
        double i = Math.abs(Math.toDegrees(computePhaseAngle(distanceSun, distanceEarth, earthSunDistance)));
        // Example: i = 90 gives 0.23 + 2.34 + 0.26, about 2.83.
        return 0.23 + 0.026 * i + 4.0E-9 * i * i * i * i;
    }

    /** North pole of the Moon (IAU, without the periodic terms). */
    @Override
    public Vector3 getPoleOrientation() {
        // This uses the centuries of the last setup. Before any setup centuries is 0, giving the
        // J2000 pole.
        return new Vector3(Math.toRadians(269.9949 + 0.0031 * centuries), Math.toRadians(66.5392 + 0.0130 * centuries), 1.0);
    }

    /** Prime meridian of the Moon (IAU): W = 38.3213 + 13.17635815 d degrees. */
    @Override
    public double getSiderealAngle() {
        return AstroMath.normalizeAngle(Math.toRadians(38.3213 + 13.17635815 * (julianDate - 2451545.0)));
    }

    /** The Moon's positions for the date from the lunar series. */
    @Override
    public void setup(DatePosition date) {
        observationDate = date;
        // Every lunar series reads this day, with DELTA_T_DAYS added to the date's day. getMoonAge
        // and getIlluminatedFraction(double) add it the same way.
        julianDate = AstroMath.julianDay(date) + DELTA_T_DAYS;
        centuries = (julianDate - SunSeries.J2000) / 36525.0;
        // The series fills the geocentric position and returns the distance in kilometres. The
        // diameter and horizon methods use that distance.
        distanceKm = MoonSeries.geocentricEcliptic(julianDate, geocentricPosition);
        SunSeries.geocentricEcliptic(julianDate, sunPosition);
        // The Earth seen from the Sun lies opposite the Sun seen from the Earth. The longitude is
        // wrapped into one turn.
        earthPosition.set(AstroMath.normalizeAngle(sunPosition.x + Math.PI), -sunPosition.y, sunPosition.z);
        // heliocentric = Earth's heliocentric + geocentric
        Vector3 earth = earthPosition.toCartesian();
        Vector3 moon = geocentricPosition.toCartesian();
        // The sum is taken in rectangular form and turned back to spherical.
        heliocentricPosition.set(new Vector3(earth.x + moon.x, earth.y + moon.y, earth.z + moon.z).toSpherical());
        MoonSeries.geocentricEquatorial(julianDate, equatorialPosition);
        AstroMath.toRectangular(equatorialPosition, equatorialAngles);
        // The topocentric step reads the equatorial position computed just above, so it must come
        // last.
        AstroMath.toTopocentric(date, equatorialPosition, topocentricPosition);
    }

    public void setDate(DatePosition date) {
        setup(date);
    }

    /** The Sun's geocentric ecliptic position of the last setup. */
    public Vector3 getSunPosition() {
        // The field itself is handed out, and the next setup overwrites it.
        return sunPosition;
    }

    /** Mean longitude L' of the Moon, radians. */
    public double getMeanLongitude() {
        return MoonSeries.meanLongitude(julianDate);
    }

    /** Mean anomaly M' of the Moon, radians. */
    public double getMeanAnomaly() {
        return MoonSeries.meanAnomaly(julianDate);
    }

    public double getMoonMeanAnomaly() {
        return MoonSeries.meanAnomaly(julianDate);
    }

    /** Mean anomaly M of the Sun, radians. */
    public double getSunMeanAnomaly() {
        return MoonSeries.sunMeanAnomaly(julianDate);
    }

    /** Argument of latitude F, radians. */
    public double getArgLatitude() {
        return MoonSeries.argumentOfLatitude(julianDate);
    }

    /** Mean elongation D, radians. */
    public double getMeanElongation() {
        return MoonSeries.meanElongation(julianDate);
    }

    /** Longitude of the mean ascending node, radians. */
    public double getAscendingNode() {
        // At J2000 this is 125.0445 degrees, and it falls about 19.34 degrees a year. The value is
        // not wrapped into one turn.
        return Math.toRadians(125.0445479 - 1934.1362891 * centuries + 0.0020754 * centuries * centuries);
    }

    public double getEccentricity() {
        return MoonSeries.eccentricity(julianDate);
    }

    /** Distance from the Earth's centre of the last setup, AU. */
    public double getDistanceAu() {
        // The start distance of 384400 km is about 0.00257 AU.
        return distanceKm / KM_PER_AU;
    }

    public double getDistanceKm() {
        return distanceKm;
    }

    @Override
    public double getPhaseAngle() {
        return MoonSeries.phaseAngle(julianDate);
    }

    /** Illuminated fraction of the last setup, 0..1. */
    public double getIlluminatedFraction() {
        // A phase angle of 0 gives 1, 90 degrees gives 0.5, and 180 degrees gives 0.
        return (1 + Math.cos(getPhaseAngle())) / 2.0;
    }

    @Override
    public double getIlluminatedFraction(double julianDay) {
        return MoonSeries.illuminatedFraction(julianDay + DELTA_T_DAYS);
    }

    /** Apparent diameter seen from the observer at the Moon's altitude (radians), arcseconds. */
    @Override
    public double getFractionAt(double altitude) {
        return getDiameterAtAltitude(altitude);
    }

    /** Days since the last new moon. */
    public float getMoonAge(DatePosition date) {
        // As in setup, DELTA_T_DAYS is added to the date's Julian day.
        return (float) MoonSeries.age(AstroMath.julianDay(date) + DELTA_T_DAYS);
    }

    /** Apparent (geocentric) diameter of the last setup, arcseconds. */
    public double getSemiDiameter() {
        return 2 * MoonSeries.semiDiameter(distanceKm);
    }

    /** Apparent diameter seen from the observer at the altitude (radians): the Moon is nearer when high, arcseconds. */
    public double getDiameterAtAltitude(double altitude) {
        double parallax = Math.asin(EARTH_RADIUS_KM / distanceKm);
        // At 384400 km the parallax is about 0.0166 radians, so the diameter grows by about 1.7%
        // from horizon to zenith.
        return getSemiDiameter() * (1 + Math.sin(altitude) * Math.sin(parallax));
    }

    /** Standard altitude of rise and set for the topocentric position: refraction and semi-diameter. */
    @Override
    public double getHorizonAltitude() {
        // The semi-diameter in arc seconds is turned into degrees. For example, 900 arc seconds
        // lower the rise altitude to -0.8167 degrees.
        return Math.toRadians(-0.5667 - MoonSeries.semiDiameter(distanceKm) / 3600.0);
    }

    public PlanetEvent getRise(DatePosition date) {
        return computeRiseTime(date);
    }

    public PlanetEvent getTransit(DatePosition date) {
        return computeTransitTime(date);
    }

    public PlanetEvent getSet(DatePosition date) {
        return computeSetTime(date);
    }

    // --- added for fragments ---
    /**
     * The phase of the last setup in the words the phase events use (MoonPhaseEvent): the Moon's elongation
     * east of the Sun along the ecliptic, 0 degrees at new moon, 90 first quarter, 180 full, 270 last quarter.
     */
    public String getPhaseName(Context context) {
        // The elongation is wrapped into 0..2 pi, so the formatted angle runs from 0 to 360
        // degrees.
        double elongation = AstroMath.normalizeAngle(geocentricPosition.x - sunPosition.x);
        return context.getString(R.string.Phases) + " "
                + com.sollazo.mobileobservatoryfree.Formatter.formatAngle(Math.toDegrees(elongation), 0);
    }
    // --- end fragments ---

    // --- added for draw ---
    /** The phase image for the date: the new-Moon image (elongation 0 degrees) while less than half the disc is lit,
     *  the full-Moon image (elongation 180 degrees) otherwise. */
    public int getPhaseImageResource(DatePosition date) {
        // This replaces the state of the last setup with that of the given date.
        setup(date);
        return getPhaseImageId();
    }

    /** The phase image of the last setup (see getPhaseImageResource). */
    public int getPhaseImageId() {
        // A disc exactly half lit shows the full-Moon image.
        return getIlluminatedFraction() < 0.5 ? R.drawable.elongation_000 : R.drawable.elongation_180;
    }
    // --- end draw ---
}
