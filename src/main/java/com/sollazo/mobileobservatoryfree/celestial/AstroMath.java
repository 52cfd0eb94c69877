package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;

/**
 * Time and coordinate arithmetic shared by the ephemerides: Julian day and centuries, sidereal time,
 * hour angle, ecliptic/equatorial/horizontal conversion, precession, rise/transit/set interpolation
 * (Meeus, Astronomical Algorithms, chapters 7, 12, 13, 15, 21).
 * Angles are in radians; a Vector3 holds (longitude, latitude, distance).
 */
public class AstroMath {
    /**
     * Julian day of the J2000.0 epoch.
     */
    public static final double J2000 = 2451545.0;
    public static final double TWO_PI = 2.0 * Math.PI;
    /** Marks an event that does not happen on the day, as PlanetEvent reads it. */
    public static final double NO_EVENT = -9.999999E06;
    /** Terrestrial minus universal time, about 69 s in these years, in days. */
    private static final double DELTA_T_DAYS = 69.0 / 86400.0;

    private AstroMath() {
    }

    // ---------------------------------------------------------------- time

    public static double toJulianCenturies(double jd) {
        // One Julian century is 36525 days: jd 2488070.0 gives 1.0.
        return (jd - J2000) / 36525.0;
    }

    public static double julianCenturies(double jd) {
        return toJulianCenturies(jd);
    }

    /** Julian years since J2000 (for proper motion). */
    public static double yearsSinceEpoch(double jd) {
        return (jd - J2000) / 365.25;
    }

    public static double julianDayOfMillis(long millis) {
        // Millisecond 0 of the Unix epoch is Julian day 2440587.5; 86400000 gives 2440588.5.
        return millis / 86400000.0 + 2440587.5;
    }

    public static double julianDay(DatePosition date) {
        return julianDayOfMillis(date.getMillis());
    }

    /** Julian day (UT) of a Julian ephemeris day (TT), as the phase and eclipse series give them. */
    public static double toDays(double julianEphemerisDay) {
        // 69 s is about 0.000799 days.
        return julianEphemerisDay - DELTA_T_DAYS;
    }

    public static double adjustJulianDay(double julianEphemerisDay) {
        return toDays(julianEphemerisDay);
    }

    /** Hours of the day as a fraction of the day. */
    public static double fromHours(double hours) {
        return hours / 24.0;
    }

    public static double normalizeAngle(double angle) {
        // Java's % keeps the sign, so a negative result is lifted: -0.5 becomes 2π - 0.5.
        angle %= TWO_PI;
        return angle < 0 ? angle + TWO_PI : angle;
    }

    public static double normalizeHours(double hours) {
        hours %= 24.0;
        return hours < 0 ? hours + 24.0 : hours;
    }

    /** Greenwich mean sidereal time in radians (Meeus 12.4). */
    public static double greenwichSiderealTime(double jd) {
        double t = toJulianCenturies(jd);
        // Degrees; at J2000 it gives 280.46061837. The large day term is reduced by
        // normalizeAngle.
        double degrees = 280.46061837 + 360.98564736629 * (jd - J2000) + 0.000387933 * t * t - t * t * t / 38710000.0;
        return normalizeAngle(Math.toRadians(degrees));
    }

    /** Greenwich sidereal time of the date, radians. */
    public static double getSiderealTime(DatePosition date) {
        return greenwichSiderealTime(julianDay(date));
    }

    /** Local sidereal time of the date and place, radians. */
    public static double getLocalSiderealTime(DatePosition date) {
        // The longitude is added, so east must be positive.
        return normalizeAngle(getSiderealTime(date) + Math.toRadians(date.getPlaceLongitude()));
    }

    public static double siderealTimeOf(DatePosition date) {
        return getLocalSiderealTime(date);
    }

    /** Local sidereal time, radians (TimeDataLoader turns it into hours with toDegrees(.. / 15)). */
    public static double computeSiderealTime(DatePosition date) {
        return getLocalSiderealTime(date);
    }

    /** Local hour angle of a right ascension, radians in [0, 2pi). */
    public static double getHourAngle(DatePosition date, double rightAscension) {
        // A body just past the meridian gives a small positive value, one just before it a value
        // near 2π.
        return normalizeAngle(getLocalSiderealTime(date) - rightAscension);
    }

    public static double hourAngle(DatePosition date, double rightAscension) {
        return getHourAngle(date, rightAscension);
    }

    public static double computeHourAngle(DatePosition date, double rightAscension) {
        return getHourAngle(date, rightAscension);
    }

    // ---------------------------------------------------------------- horizontal coordinates

    /** Geometric altitude for a local sidereal time, latitude, right ascension and declination (radians). */
    public static double altitudeOf(double localSiderealTime, double latitude, double rightAscension, double declination) {
        double h = localSiderealTime - rightAscension;
        return Math.asin(Math.sin(latitude) * Math.sin(declination)
                + Math.cos(latitude) * Math.cos(declination) * Math.cos(h));
    }

    /** Azimuth, from north through east, radians in [0, 2pi). */
    public static double azimuthOf(double localSiderealTime, double latitude, double rightAscension, double declination) {
        double h = localSiderealTime - rightAscension;
        // This atan2 counts azimuth from the south; adding π counts it from the north.
        double az = Math.atan2(Math.sin(h), Math.cos(h) * Math.sin(latitude) - Math.tan(declination) * Math.cos(latitude));
        return normalizeAngle(az + Math.PI);
    }

    /** Geometric altitude at the place of the date, for a Greenwich sidereal time. */
    public static double computeAltitude(double greenwichSiderealTime, DatePosition date, double rightAscension, double declination) {
        return altitudeOf(greenwichSiderealTime + Math.toRadians(date.getPlaceLongitude()),
                Math.toRadians(date.getPlaceLatitude()), rightAscension, declination);
    }

    /** Altitude at a place given by latitude and longitude (radians) for a Greenwich sidereal time, from the projection. */
    public static double computeAltitude(double greenwichSiderealTime, double latitude, double longitude,
                                         double rightAscension, double declination, Projection projection) {
        // Argument order of Projection.evaluate: right ascension, declination, local sidereal
        // time, sin and cos of the latitude.
        return projection.evaluate(rightAscension, declination, greenwichSiderealTime + longitude,
                Math.sin(latitude), Math.cos(latitude));
    }

    /**
     * Altitude of a body for a Greenwich sidereal time and a place given by longitude (counted positive to the west, as
     * the Earth map's columns give it) and latitude, degrees to the projection.
     */
    public static double getAltitude(double greenwichSiderealTime, double longitude, double latitude,
                                     double rightAscension, double declination, Projection projection) {
        // The west-positive map longitude is negated into the east-positive one the projection
        // expects.
        return computeAltitude(greenwichSiderealTime, latitude, -longitude, rightAscension, declination, projection);
    }

    /**
     * Equatorial (right ascension, declination, distance) to horizontal (azimuth, altitude, distance) at the date and
     * place; the altitude comes from the projection (with or without refraction).
     */
    public static void toHorizontal(DatePosition date, double rightAscension, double declination, Vector3 horizontal,
                                    Projection projection) {
        double lst = getLocalSiderealTime(date);
        double latitude = Math.toRadians(date.getPlaceLatitude());
        // Without a projection this is the geometric altitude. This overload leaves horizontal.z
        // untouched.
        double altitude = projection != null
                ? projection.evaluate(rightAscension, declination, lst, Math.sin(latitude), Math.cos(latitude))
                : altitudeOf(lst, latitude, rightAscension, declination);
        horizontal.x = azimuthOf(lst, latitude, rightAscension, declination);
        horizontal.y = altitude;
    }

    public static void toHorizontal(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial.x, equatorial.y, horizontal, projection);
        // Copied after the call, which does not set it.
        horizontal.z = equatorial.z;
    }

    // The names below are the ones the app's callers use for toHorizontal; each hands on to it.
    public static void transformPosition(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void transformCoordinates(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void equatorialToHorizontal(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void equatorialToHorizontal(DatePosition date, double rightAscension, double declination,
                                              Vector3 horizontal, Projection projection) {
        toHorizontal(date, rightAscension, declination, horizontal, projection);
    }

    public static void computeHorizontal(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void convertToHorizontal(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void computePositionFrom(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void computeAltAz(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void computeCoordinates(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void computeSourcePosition(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void computePositions(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void transform(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void projectToVector(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }

    public static void computePosition(DatePosition date, double rightAscension, double declination, Vector3 horizontal,
                                       Projection projection) {
        toHorizontal(date, rightAscension, declination, horizontal, projection);
    }

    public static void convertCoordinates(DatePosition date, double rightAscension, double declination, Vector3 horizontal,
                                          Projection projection) {
        toHorizontal(date, rightAscension, declination, horizontal, projection);
    }

    /** Topocentric equatorial position from the geocentric one (parallax, Meeus 40.6); distance in AU. */
    public static void toTopocentric(DatePosition date, Vector3 geocentric, Vector3 topocentric) {
        double latitude = Math.toRadians(date.getPlaceLatitude());
        // u is the reduced latitude; 0.99664719 is the ratio of the Earth's polar to equatorial
        // radius.
        double u = Math.atan(0.99664719 * Math.tan(latitude));
        // Elevation in metres as a fraction of the equatorial radius.
        double height = date.getPlaceElevation() / 6378140.0;
        double rhoSin = 0.99664719 * Math.sin(u) + height * Math.sin(latitude);
        double rhoCos = Math.cos(u) + height * Math.cos(latitude);
        double distance = geocentric.z;
        // A zero or negative distance gets no parallax; the position is copied.
        if (distance <= 0) {
            topocentric.set(geocentric);
            return;
        }
        // 8.794 arcseconds is the solar parallax at 1 AU, so the distance must be in AU; at 1 AU
        // sinPi ≈ 4.26e-5.
        double sinPi = Math.sin(Math.toRadians(8.794 / 3600.0)) / distance;
        double h = getHourAngle(date, geocentric.x);
        double cosDec = Math.cos(geocentric.y);
        double deltaRa = Math.atan2(-rhoCos * sinPi * Math.sin(h), cosDec - rhoCos * sinPi * Math.cos(h));
        double dec = Math.atan2((Math.sin(geocentric.y) - rhoSin * sinPi) * Math.cos(deltaRa),
                cosDec - rhoCos * sinPi * Math.cos(h));
        double x = cosDec * Math.cos(h) - rhoCos * sinPi;
        double y = cosDec * Math.sin(h);
        double z = Math.sin(geocentric.y) - rhoSin * sinPi;
        // The distance is scaled by the length of the shifted direction vector.
        topocentric.set(normalizeAngle(geocentric.x + deltaRa), dec, distance * Math.sqrt(x * x + y * y + z * z));
    }

    /** Apparent motion of an object on the sky over one day from the date (great circle), radians. */
    public static double getDailyMotion(CelestialObject object, DatePosition date) {
        SkyCoordinate now = object.getCoordinates(date);
        double longitude = now.getLongitude(), latitude = now.getLatitude();
        DatePosition next = date.copy();
        next.addToField(org.joda.time.DurationFieldType.days(), 1);
        SkyCoordinate later = object.getCoordinates(next);
        // leave the object's positions at the date asked for
        object.getCoordinates(date);
        return DistanceMath.greatCircleAngle(longitude, latitude, later.getLongitude(), later.getLatitude());
    }

    /** Angular velocity of an object on the sky, radians per day. */
    public static double computeAngularVelocity(CelestialObject object, DatePosition date) {
        return getDailyMotion(object, date);
    }

    // ---------------------------------------------------------------- ecliptic and equatorial

    /**
     * Topocentric equatorial position of a point given by its geocentric ecliptic longitude and latitude (radians)
     * and distance (AU), for the true obliquity of the date: the Earth's shadow at the Moon's distance.
     */
    public static void computeTopocentric(DatePosition date, double longitude, double latitude, double distance,
                                          Vector3 topocentric) {
        Vector3 equatorial = new Vector3();
        eclipticToEquatorial(new Vector3(longitude, latitude, distance),
                SunSeries.trueObliquity(julianDay(date) + 69.0 / 86400.0), equatorial);
        toTopocentric(date, equatorial, topocentric);
    }

    /** Ecliptic (longitude, latitude) to equatorial (right ascension, declination) for the obliquity (Meeus 13.3, 13.4). */
    public static void eclipticToEquatorial(Vector3 ecliptic, double obliquity, Vector3 equatorial) {
        double lon = ecliptic.x, lat = ecliptic.y;
        // atan2 keeps the quadrant that a plain arctangent would lose.
        double ra = Math.atan2(Math.sin(lon) * Math.cos(obliquity) - Math.tan(lat) * Math.sin(obliquity), Math.cos(lon));
        double dec = Math.asin(Math.sin(lat) * Math.cos(obliquity) + Math.cos(lat) * Math.sin(obliquity) * Math.sin(lon));
        equatorial.set(normalizeAngle(ra), dec, ecliptic.z);
    }

    /** Equatorial (right ascension, declination) to ecliptic (longitude, latitude) for the obliquity (Meeus 13.1, 13.2). */
    public static void equatorialToEcliptic(Vector3 equatorial, double obliquity, Vector3 ecliptic) {
        double ra = equatorial.x, dec = equatorial.y;
        double lon = Math.atan2(Math.sin(ra) * Math.cos(obliquity) + Math.tan(dec) * Math.sin(obliquity), Math.cos(ra));
        double lat = Math.asin(Math.sin(dec) * Math.cos(obliquity) - Math.cos(dec) * Math.sin(obliquity) * Math.sin(ra));
        ecliptic.set(normalizeAngle(lon), lat, equatorial.z);
    }

    /** Equatorial right ascension, declination (radians) and distance to ecliptic (longitude, latitude, distance). */
    public static void equatorialToEcliptic(double rightAscension, double declination, double distance, float obliquity,
                                            Vector3 ecliptic) {
        equatorialToEcliptic(new Vector3(rightAscension, declination, distance), obliquity, ecliptic);
    }

    /** Rotates spherical coordinates about the x axis by the angle (ecliptic to equatorial for the obliquity). */
    public static void rotate(Vector3 input, double angle, Vector3 output) {
        eclipticToEquatorial(input, angle, output);
    }

    public static void rotateByObliquity(Vector3 input, double obliquity, Vector3 output) {
        eclipticToEquatorial(input, obliquity, output);
    }

    public static void setSpherical(double longitude, double latitude, double radius, Vector3 output) {
        output.set(longitude, latitude, radius);
    }

    public static void copyCoordinates(Vector3 from, Vector3 to) {
        to.set(from);
    }

    /** Spherical (longitude, latitude, r) to rectangular (x, y, z). */
    public static void toRectangular(Vector3 spherical, Vector3 rectangular) {
        double cosLat = Math.cos(spherical.y);
        rectangular.set(spherical.z * cosLat * Math.cos(spherical.x), spherical.z * cosLat * Math.sin(spherical.x),
                spherical.z * Math.sin(spherical.y));
    }

    /** Rectangular (x, y, z) to spherical (longitude in [0, 2pi), latitude, r). */
    public static void toSpherical(Vector3 rectangular, Vector3 spherical) {
        spherical.set(rectangular.toSpherical());
    }

    /** Heliocentric position of a body and of the Earth (both spherical, AU) to the geocentric one. */
    public static void heliocentricToGeocentric(Vector3 body, Vector3 earth, Vector3 geocentric) {
        Vector3 b = body.toCartesian();
        Vector3 e = earth.toCartesian();
        geocentric.set(new Vector3(b.x - e.x, b.y - e.y, b.z - e.z).toSpherical());
    }

    /** Precession angles zeta, z, theta (radians) from J2000 to the Julian day (Meeus 21.2). */
    public static Vector3 precessionAngles(double jd) {
        double t = toJulianCenturies(jd);
        // Arcseconds to degrees; t is in Julian centuries from J2000, so the result precesses from
        // J2000 to the day.
        double zeta = (2306.2181 * t + 0.30188 * t * t + 0.017998 * t * t * t) / 3600.0;
        double z = (2306.2181 * t + 1.09468 * t * t + 0.018203 * t * t * t) / 3600.0;
        double theta = (2004.3109 * t - 0.42665 * t * t - 0.041833 * t * t * t) / 3600.0;
        return new Vector3(Math.toRadians(zeta), Math.toRadians(z), Math.toRadians(theta));
    }

    /** Precesses J2000 right ascension and declination with the angles zeta, z, theta (Meeus 21.4). */
    public static void precess(double zeta, double z, double theta, double rightAscension, double declination, Vector3 output) {
        double cosDec = Math.cos(declination);
        double a = cosDec * Math.sin(rightAscension + zeta);
        double b = Math.cos(theta) * cosDec * Math.cos(rightAscension + zeta) - Math.sin(theta) * Math.sin(declination);
        double c = Math.sin(theta) * cosDec * Math.cos(rightAscension + zeta) + Math.cos(theta) * Math.sin(declination);
        output.x = normalizeAngle(Math.atan2(a, b) + z);
        // The clamp stops rounding from pushing asin past ±1 into NaN.
        output.y = Math.asin(Math.max(-1.0, Math.min(1.0, c)));
    }

    public static void transformCoordinates(double zeta, double z, double theta, double rightAscension, double declination,
                                            Vector3 output) {
        precess(zeta, z, theta, rightAscension, declination, output);
    }

    /** The same for the float columns of the star catalogues. */
    public static void transformCoordinates(double zeta, double z, double theta, float rightAscension, float declination,
                                            Vector3 output) {
        precess(zeta, z, theta, rightAscension, declination, output);
    }

    public static void precess(double zeta, double z, double theta, float rightAscension, float declination,
                               Vector3 output) {
        // The casts select the double overload; passing the floats unchanged would call this
        // method again without end.
        precess(zeta, z, theta, (double) rightAscension, (double) declination, output);
    }

    // ---------------------------------------------------------------- visibility

    /** Whether a declination never sets at the latitude (degrees of the place) for the horizon altitude (degrees, as getTimeOffset gives it). */
    public static boolean isCircumpolar(GeoLocation place, Vector3 equatorial, double horizon) {
        double latitude = Math.toRadians(place.getLatitude());
        // lowest altitude, at lower culmination
        double lowest = Math.asin(Math.sin(latitude) * Math.sin(equatorial.y)
                - Math.cos(latitude) * Math.cos(equatorial.y));
        return lowest > Math.toRadians(horizon);
    }

    /** Whether the body stays below the horizon altitude (degrees) all day at the place. */
    public static boolean isNeverVisible(GeoLocation place, Vector3 equatorial, double horizon) {
        double latitude = Math.toRadians(place.getLatitude());
        // highest altitude, at upper culmination
        double highest = Math.asin(Math.sin(latitude) * Math.sin(equatorial.y)
                + Math.cos(latitude) * Math.cos(equatorial.y));
        return highest < Math.toRadians(horizon);
    }

    public static boolean isAlwaysBelowHorizon(GeoLocation place, Vector3 equatorial, double horizon) {
        return isNeverVisible(place, equatorial, horizon);
    }

    public static boolean isNeverRising(GeoLocation place, Vector3 equatorial, double horizon) {
        return isNeverVisible(place, equatorial, horizon);
    }

    public static boolean isAboveHorizon(GeoLocation place, Vector3 equatorial, double horizon) {
        return !isNeverVisible(place, equatorial, horizon);
    }

    /** Whether the body rises above the horizon altitude (radians) at the place at all. */
    public static boolean isVisibleFromPlace(GeoLocation place, Vector3 equatorial, double horizon) {
        return !isNeverVisible(place, equatorial, horizon);
    }

    /** The altitude is above the limit. */
    public static boolean isAboveAltitude(double limit, double altitude) {
        return altitude > limit;
    }

    /** The altitude is above both the limit and the object's horizon angle (the twilight angle is the Sun's, not tested here). */
    public static boolean isAboveAltitude(double limit, double altitude, double twilightAngle, double horizonAngle) {
        return altitude > limit && altitude > horizonAngle;
    }

    /** The Sun is below the twilight angle while the body is above the horizon angle (radians). */
    public static boolean isWithinLimits(double sunAltitude, double altitude, double twilightAngle, double horizonAngle) {
        return sunAltitude < twilightAngle && altitude > horizonAngle;
    }

    /** As isWithinLimits, for the horizontal positions (azimuth, altitude) of the Sun and of the body. */
    public static boolean isWithinAngle(Vector3 sunHorizontal, Vector3 horizontal, double twilightAngle, double horizonAngle) {
        return isWithinLimits(sunHorizontal.y, horizontal.y, twilightAngle, horizonAngle);
    }

    public static boolean isVisibleAt(Vector3 sunHorizontal, Vector3 horizontal, double twilightAngle, double horizonAngle) {
        return isWithinAngle(sunHorizontal, horizontal, twilightAngle, horizonAngle);
    }

    public static boolean isVisibleTwilight(Vector3 sunHorizontal, Vector3 horizontal, double twilightAngle, double horizonAngle) {
        return isWithinAngle(sunHorizontal, horizontal, twilightAngle, horizonAngle);
    }

    // ---------------------------------------------------------------- rise, transit and set (Meeus chapter 15)

    public static PlanetEvent computeRise(DatePosition date, double ra1, double dec1, double ra2, double dec2,
                                          double ra3, double dec3, double standardAltitude) {
        return riseTransitSet(date, ra1, dec1, ra2, dec2, ra3, dec3, standardAltitude, 0);
    }

    public static PlanetEvent computeTransit(DatePosition date, double ra1, double dec1, double ra2, double dec2,
                                             double ra3, double dec3, double standardAltitude) {
        return riseTransitSet(date, ra1, dec1, ra2, dec2, ra3, dec3, standardAltitude, 1);
    }

    public static PlanetEvent computeSet(DatePosition date, double ra1, double dec1, double ra2, double dec2,
                                         double ra3, double dec3, double standardAltitude) {
        return riseTransitSet(date, ra1, dec1, ra2, dec2, ra3, dec3, standardAltitude, 2);
    }

    /** The lower culmination: twelve sidereal hours from the transit. */
    public static PlanetEvent computeCulmination(DatePosition date, double ra1, double dec1, double ra2, double dec2,
                                                 double ra3, double dec3, double standardAltitude) {
        return riseTransitSet(date, ra1, dec1, ra2, dec2, ra3, dec3, standardAltitude, 3);
    }

    /**
     * Time of rise (kind 0), transit (1), set (2) or lower culmination (3) on the local day of the date, from the
     * right ascensions and declinations (radians) at 0h UT of the day before, the day and the day after; the standard
     * altitude is in degrees (-0.8333 for the Sun, -0.5667 for stars, +0.125 for the Moon). The event holds the local
     * time in hours, the azimuth and the altitude; NO_EVENT where the body does not rise or set that day.
     */
    public static PlanetEvent riseTransitSet(DatePosition date, double ra1, double dec1, double ra2, double dec2,
                                             double ra3, double dec3, double standardAltitude, int kind) {
        // The zone offset at the date's instant, in hours, so summer time is included.
        double offsetHours = date.getZone().getOffset(date.getMillis()) / 3600000.0;
        // 0h UT of the local calendar day
        double jd0 = Math.floor(julianDayOfMillis(date.getMillis()) + offsetHours / 24.0 - 0.5) + 0.5;
        double[] event = Interpolation.riseTransitSet(jd0, offsetHours, Math.toRadians(date.getPlaceLongitude()),
                Math.toRadians(date.getPlaceLatitude()), ra1, dec1, ra2, dec2, ra3, dec3,
                Math.toRadians(standardAltitude), kind, DELTA_T_DAYS);
        // NaN means no event; the reason code in event[3] is passed on, and the other fields take
        // NO_EVENT.
        if (Double.isNaN(event[0])) {
            return new PlanetEvent(NO_EVENT, NO_EVENT, NO_EVENT, kind, (int) event[3]);
        }
        return new PlanetEvent(event[0], event[1], event[2], kind, 0);
    }

    /** Hours from sunrise to sunset on the local day of the date: 24 under the midnight Sun, 0 in the polar night. */
    public static double getLengthOfDay(DatePosition date) {
        double offsetHours = date.getZone().getOffset(date.getMillis()) / 3600000.0;
        double jd0 = Math.floor(julianDayOfMillis(date.getMillis()) + offsetHours / 24.0 - 0.5) + 0.5;
        Vector3[] sun = {new Vector3(), new Vector3(), new Vector3()};
        for (int i = 0; i < 3; i++) {
            // Sun positions at 0h UT of the day before, the day and the day after, taken at TT by
            // adding ΔT.
            SunSeries.geocentricEquatorial(jd0 - 1 + i + DELTA_T_DAYS, sun[i]);
        }
        double longitude = Math.toRadians(date.getPlaceLongitude()), latitude = Math.toRadians(date.getPlaceLatitude());
        // -0.8333 degrees allows for refraction and the Sun's semi-diameter at the horizon.
        double h0 = Math.toRadians(-0.8333);
        double[] rise = Interpolation.riseTransitSet(jd0, offsetHours, longitude, latitude, sun[0].x, sun[0].y,
                sun[1].x, sun[1].y, sun[2].x, sun[2].y, h0, 0, DELTA_T_DAYS);
        // Code 1 is treated as the Sun staying up all day, code 2 as it staying down.
        if (rise[3] == 1) {
            return 24.0;
        }
        if (rise[3] == 2) {
            return 0.0;
        }
        double[] set = Interpolation.riseTransitSet(jd0, offsetHours, longitude, latitude, sun[0].x, sun[0].y,
                sun[1].x, sun[1].y, sun[2].x, sun[2].y, h0, 2, DELTA_T_DAYS);
        if (Double.isNaN(rise[0]) || Double.isNaN(set[0])) {
            // With a single event the day is cut at midnight. A rise at 3.5 h and no set gives
            // 20.5 h; a set alone counts from 0 h.
            return Double.isNaN(rise[0]) ? set[0] : 24.0 - rise[0];
        }
        // normalizeHours handles a set after midnight: a rise at 22 h and a set at 2 h give 4 h.
        return normalizeHours(set[0] - rise[0]);
    }

    /** Puts the hours of a valid event into [0, 24). */
    public static PlanetEvent normalizeEvent(PlanetEvent event) {
        if (event.isValid()) {
            event.setAngle(normalizeHours(event.getAngle()));
        }
        return event;
    }

    /** Three-point interpolation (Meeus 3.3) for n days from the middle value. */
    public static double interpolate(double y1, double y2, double y3, double n) {
        double a = y2 - y1;
        double b = y3 - y2;
        double c = b - a;
        // y = 1, 2, 4 and n = 0.5 give a = 1, b = 2, c = 1, so 2 + 0.25 × 3.5 = 2.875.
        return y2 + n / 2.0 * (a + b + n * c);
    }

    // ---------------------------------------------------------------- directions

    // the eight points the app's strings name (whole words: "North", "North-east" ...)
    private static final int[] COMPASS_POINTS = {R.string.DirectionN, R.string.DirectionNE, R.string.DirectionE,
            R.string.DirectionSE, R.string.DirectionS, R.string.DirectionSW, R.string.DirectionW, R.string.DirectionNW};

    /** Index 0..7 of the compass point (N, NE, ... NW) nearest to the azimuth in radians. */
    public static int compassPoint(double azimuth) {
        // 45-degree sectors centred on each point. The + 0.5 rounds and % 8 wraps, so 350 degrees
        // gives 8, which becomes 0 (N), and 30 degrees gives 1 (NE).
        return (int) Math.floor(normalizeAngle(azimuth) / (TWO_PI / 8.0) + 0.5) % 8;
    }

    /** The name of the compass point of the azimuth (radians from north through east). */
    public static String getCompassDirection(Context context, double azimuth) {
        // The array must stay in the index order N, NE, E, SE, S, SW, W, NW.
        return context.getString(COMPASS_POINTS[compassPoint(azimuth)]);
    }

    public static String formatAzimuth(Context context, double azimuth) {
        return getCompassDirection(context, azimuth);
    }

    public static String formatDirection(Context context, double azimuth) {
        return getCompassDirection(context, azimuth);
    }

    public static String directionName(Context context, double azimuth) {
        return getCompassDirection(context, azimuth);
    }

    // --- added for skyview ---
    /**
     * The right ascension and declination (radians, into out) of the point a view looks at: azimuth (from north
     * through east) and altitude plus altitudeOffset, radians, at the date's place and local sidereal time.
     */
    public static void computeCenter(DatePosition date, float altitudeOffset, double azimuth, double altitude, Vector3 out) {
        double alt = altitude + altitudeOffset;
        double sinLat = date.getSinLatitude();
        double cosLat = date.getCosLatitude();
        double declination = Math.asin(Math.sin(alt) * sinLat + Math.cos(alt) * cosLat * Math.cos(azimuth));
        // An azimuth east of the meridian gives a negative hour angle.
        double hourAngle = Math.atan2(-Math.sin(azimuth) * Math.cos(alt),
                cosLat * Math.sin(alt) - sinLat * Math.cos(alt) * Math.cos(azimuth));
        // Right ascension is local sidereal time minus hour angle.
        out.set(normalizeAngle(getLocalSiderealTime(date) - hourAngle), declination);
    }

    /** The right ascension and declination (radians) a view looks at: direction (azimuth, altitude) raised by altitudeOffset. */
    public static Vector3 getRADecCenter(DatePosition date, float altitudeOffset, Vector3 direction) {
        Vector3 center = new Vector3();
        computeCenter(date, altitudeOffset, direction.getAzimuth(), direction.getAltitude(), center);
        return center;
    }

    /** Galactic longitude/latitude (radians) to J2000 right ascension/declination (radians). */
    public static void convert(Vector3 galactic, Vector3 equatorial) {
        // The J2000 north galactic pole, and the galactic longitude of the north celestial pole.
        double poleRa = Math.toRadians(192.85948);
        double poleDec = Math.toRadians(27.12825);
        double ascendingNode = Math.toRadians(122.93192);
        double l = galactic.getLongitude();
        double b = galactic.getLatitude();
        double sinDec = Math.sin(b) * Math.sin(poleDec) + Math.cos(b) * Math.cos(poleDec) * Math.cos(ascendingNode - l);
        double y = Math.cos(b) * Math.sin(ascendingNode - l);
        double x = Math.sin(b) * Math.cos(poleDec) - Math.cos(b) * Math.sin(poleDec) * Math.cos(ascendingNode - l);
        equatorial.set(normalizeAngle(Math.atan2(y, x) + poleRa), Math.asin(sinDec));
    }
    // --- end skyview ---

    // --- added for events ---
    /** The length in days of the season that begins at the date (an equinox or solstice): up to the next one. */
    public static double seasonalValue(DatePosition date) {
        DatePosition after = date.copy();
        after.addToField(org.joda.time.DurationFieldType.days(), 1);
        // Searching from one day later keeps the date's own season start from being found again;
        // the earliest of the four is the next one.
        long next = Long.MAX_VALUE;
        for (int quarter = 0; quarter < 4; quarter++) {
            next = Math.min(next, SunCalculator.findSeasonStart(after, quarter).getMillis());
        }
        return (next - date.getMillis()) / 86400000.0;
    }

    /** The equatorial place seen from the date's place (topocentric, see toTopocentric) of a geocentric one. */
    public static void convertToEquatorial(DatePosition date, Vector3 geocentric, Vector3 equatorial, Projection projection) {
        toTopocentric(date, geocentric, equatorial);
    }

    /** Horizontal position (azimuth, altitude, distance) of an equatorial one, see toHorizontal. */
    public static void computeVector(DatePosition date, Vector3 equatorial, Vector3 horizontal, Projection projection) {
        toHorizontal(date, equatorial, horizontal, projection);
    }
    // --- end events ---

    // --- added for draw ---
    /** Hours of the day (local) of the date, with the minutes and seconds as a fraction. */
    public static double getHourOfDay(DatePosition date) {
        return date.getHoursOfDay();
    }

    /**
     * Spherical coordinates (longitude, latitude) given in a frame whose pole lies at (poleLongitude, poleLatitude)
     * of the output frame, turned first by the twist about that pole, into the output frame (the great circle of
     * latitude 0 around the sub-solar point is the terminator).
     */
    public static void rotate(Vector3 input, double twist, double poleLongitude, double poleLatitude, Vector3 output) {
        double lon = input.x + twist, lat = input.y;
        double x = Math.cos(lat) * Math.cos(lon), y = Math.cos(lat) * Math.sin(lon), z = Math.sin(lat);
        double tilt = Math.PI / 2 - poleLatitude;
        double x1 = x * Math.cos(tilt) + z * Math.sin(tilt);
        double z1 = -x * Math.sin(tilt) + z * Math.cos(tilt);
        double x2 = x1 * Math.cos(poleLongitude) - y * Math.sin(poleLongitude);
        double y2 = x1 * Math.sin(poleLongitude) + y * Math.cos(poleLongitude);
        output.set(normalizeAngle(Math.atan2(y2, x2)), Math.asin(Math.max(-1.0, Math.min(1.0, z1))), input.z);
    }

    /** Right ascension and declination (radians) at the distance to ecliptic (longitude, latitude, distance) for the obliquity. */
    public static void transformRaDec(float rightAscension, float declination, double distance, double obliquity, Vector3 output) {
        equatorialToEcliptic(new Vector3(rightAscension, declination, distance), obliquity, output);
    }
    // --- end draw ---

    // --- added for skyrest ---
    // A point of a Milky Way panorama (longitude from its left edge, latitude, in radians; galactic centre in the
    // middle, longitude growing to the left) as galactic longitude (x) and latitude (y), the latitude raised by
    // the image's offset.
    public static void toPlanar(double imageLongitude, double imageLatitude, double latitudeOffset, Vector3 galactic) {
        // The left edge (0) becomes longitude π and the middle (π) becomes 0, the galactic centre.
        galactic.set(normalizeAngle(Math.PI - imageLongitude), imageLatitude + latitudeOffset, 0.0);
    }

    // Aligns a galactic direction (x longitude, y latitude) of a panorama: turned by the longitude offset, then
    // rolled about the direction of the galactic centre and tilted about the axis towards longitude 90 degrees.
    public static void projectPlanar(Vector3 galactic, double longitudeOffset, double roll, double tilt, Vector3 aligned) {
        double lon = galactic.x + longitudeOffset;
        double x = Math.cos(galactic.y) * Math.cos(lon);
        double y = Math.cos(galactic.y) * Math.sin(lon);
        double z = Math.sin(galactic.y);
        double y1 = y * Math.cos(roll) - z * Math.sin(roll);
        double z1 = y * Math.sin(roll) + z * Math.cos(roll);
        double x2 = x * Math.cos(tilt) + z1 * Math.sin(tilt);
        double z2 = -x * Math.sin(tilt) + z1 * Math.cos(tilt);
        aligned.set(normalizeAngle(Math.atan2(y1, x2)), Math.asin(Math.max(-1.0, Math.min(1.0, z2))), 0.0);
    }
    // --- end skyrest ---

    /*
     * Entries of 4 floats (right ascension, declination in radians, magnitude, extra) to (azimuth from north
     * through east, geometric altitude, magnitude, extra) for the sine and cosine of the latitude and the local
     * sidereal time (radians).
     */
    public static void raDecToAzAlt(float[] raDecMag, float[] azAltMag, float sinLat, float cosLat, float lst) {
        // Stops at the last full group of four in the shorter array.
        for (int i = 0; i + 3 < raDecMag.length && i + 3 < azAltMag.length; i += 4) {
            double hourAngle = lst - raDecMag[i];
            double sinDec = Math.sin(raDecMag[i + 1]);
            double cosDec = Math.cos(raDecMag[i + 1]);
            double cosH = Math.cos(hourAngle);
            double sinAlt = sinLat * sinDec + cosLat * cosDec * cosH;
            // Azimuth from the north through the east, put into [0, 2π).
            azAltMag[i] = (float) normalizeAngle(Math.atan2(-cosDec * Math.sin(hourAngle), sinDec * cosLat - cosDec * sinLat * cosH));
            // The clamp keeps rounding from giving asin a NaN.
            azAltMag[i + 1] = (float) Math.asin(Math.max(-1.0, Math.min(1.0, sinAlt)));
            azAltMag[i + 2] = raDecMag[i + 2];
            azAltMag[i + 3] = raDecMag[i + 3];
        }
    }

    /* As raDecToAzAlt, the altitude raised by the mean atmospheric refraction (Saemundsson, 10 degC, 1010 hPa). */
    public static void fillPositions(float[] raDecMag, float[] azAltMag, float sinLat, float cosLat, float lst) {
        raDecToAzAlt(raDecMag, azAltMag, sinLat, cosLat, lst);
        // Indices 1, 5, 9, … are the altitudes.
        for (int i = 1; i < azAltMag.length; i += 4) {
            double h = Math.toDegrees(azAltMag[i]);
            // Applied from -1 degree up. At the horizon it adds about 29 arcminutes.
            if (h > -1.0)
                azAltMag[i] += (float) Math.toRadians(1.02 / Math.tan(Math.toRadians(h + 10.3 / (h + 5.11))) / 60.0);
        }
    }

    /*
     * The quick form the buffers ask for when drawing approximately (SolarSystemTable calls the flag
     * "approximate"): refraction by Bennett's short formula, applied from the horizon up.
     */
    public static void fillPositionsWithParallax(float[] raDecMag, float[] azAltMag, float sinLat, float cosLat, float lst) {
        raDecToAzAlt(raDecMag, azAltMag, sinLat, cosLat, lst);
        for (int i = 1; i < azAltMag.length; i += 4) {
            double h = Math.toDegrees(azAltMag[i]);
            // Applied only above the horizon. Just above 0 degrees it adds about 34.5 arcminutes.
            if (h > 0.0)
                azAltMag[i] += (float) Math.toRadians(1.0 / Math.tan(Math.toRadians(h + 7.31 / (h + 4.4))) / 60.0);
        }
    }

    /*
     * Horizontal position (azimuth, altitude; distance 1) of a right ascension and declination for a Greenwich
     * sidereal time computed once by the caller, at the place of the date; the altitude from the projection.
     */
    public static void computeCoordinate(double greenwichSiderealTime, DatePosition date, double rightAscension,
                                         double declination, SkyCoordinate horizontal, Projection projection) {
        double lst = greenwichSiderealTime + Math.toRadians(date.getPlaceLongitude());
        double latitude = Math.toRadians(date.getPlaceLatitude());
        horizontal.x = azimuthOf(lst, latitude, rightAscension, declination);
        // The projection takes the local sidereal time, so the Greenwich one is shifted by the
        // place's longitude first.
        horizontal.y = projection.evaluate(rightAscension, declination, lst, Math.sin(latitude), Math.cos(latitude));
        // A unit distance: only the direction is kept.
        horizontal.z = 1.0;
    }
}
