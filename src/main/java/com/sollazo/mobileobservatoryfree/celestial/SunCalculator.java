package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.AutumnEvent;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.SpringEvent;
import com.sollazo.mobileobservatoryfree.events.SummerEvent;
import com.sollazo.mobileobservatoryfree.events.WinterEvent;

/**
 * The Sun: its apparent position from the solar series (SunSeries), rise, transit and set, twilight for any
 * depression of the Sun, local midnight, the equation of time, the local apparent solar time and the
 * December solstice.
 */
public class SunCalculator extends CelestialBody {
    /**
     * The same key the constructor passes on, so getObjectId and the instance agree.
     */
    private static final BasisObject CATALOG_ENTRY = new BasisObject("ID10SolarSystem0");
    /** Standard altitude of the Sun's upper limb at rise and set, degrees. */
    private static final double SUN_HORIZON = -0.8333;

    private boolean useRefraction = true;
    /**
     * Starts at the J2000 mean obliquity. Only computeGeocentricEcliptic replaces it, and
     * eclipticToEquatorial uses whatever value was set last.
     */
    private double eclipticObliquity = SunSeries.meanObliquity(SunSeries.J2000);

    public SunCalculator() {
        super("ID10SolarSystem0");
    }

    protected SunCalculator(SunCalculator source) {
        super(source);
        this.useRefraction = source.useRefraction;
        this.eclipticObliquity = source.eclipticObliquity;
    }

    @Override
    public SunCalculator copy() {
        return new SunCalculator(this);
    }

    @Override
    public String getName(Context c) {
        return c.getString(R.string.Sun);
    }

    @Override
    public String getCategory(Context context) {
        return context.getString(R.string.Star);
    }

    @Override
    public com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory.PageType getActivityType() {
        return com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory.PageType.Sun;
    }

    /** The key of the Sun's catalogue entry. */
    public String getObjectId() {
        return CATALOG_ENTRY.getKeyValue();
    }

    @Override
    public int getIconResource(Context c) {
        return R.drawable.raw_sun;
    }

    @Override
    public BasisObject getOrbitData() {
        return CATALOG_ENTRY;
    }

    /** Seen from the Earth the Sun runs along the Earth's orbit. */
    @Override
    public int getOrbitResId() {
        return R.raw.orbit_earth_180;
    }

    @Override
    public float getRadiusKm() {
        return 696000.0F;
    }

    /** The Sun's magnitude at the Earth's distance from it (R, AU). */
    @Override
    public double getMagnitudeAt(double distanceSun, double distanceEarth, double earthSunDistance) {
        // Only the Earth–Sun distance is used. 1 AU gives -26.74, and 1.0167 AU gives -26.74 + 5 ×
        // 0.0072 = -26.70.
        return -26.74 + 5 * Math.log10(earthSunDistance);
    }

    @Override
    public float getMagnitude() {
        // The first two arguments are ignored, so zeros are passed.
        return (float) getMagnitudeAt(0, 0, getDistanceEarth());
    }

    /** North pole of the Sun (IAU). */
    @Override
    public Vector3 getPoleOrientation() {
        // Right ascension and declination of the pole in radians, as a unit vector.
        return new Vector3(Math.toRadians(286.13), Math.toRadians(63.87), 1.0);
    }

    /** Prime meridian of the Sun (IAU): W = 84.176 + 14.1844 d degrees. */
    @Override
    public double getSiderealAngle() {
        // d counts days from J2000 of the julianDate set in setup, so it includes DELTA_T_DAYS and
        // is stale until setup runs.
        return AstroMath.normalizeAngle(Math.toRadians(84.176 + 14.1844000 * (julianDate - 2451545.0)));
    }

    @Override
    public double getPhaseAngle() {
        return 0;
    }

    @Override
    public double getIlluminatedFraction(double julianDay) {
        return 1.0;
    }

    @Override
    public double getHorizonAltitude() {
        // 16' semi-diameter plus 34' refraction is 50', i.e. 0.8333 degrees. Without refraction
        // only the 16' (0.2667 degrees) remains.
        return Math.toRadians(useRefraction ? SUN_HORIZON : -0.2667);
    }

    /** Whether rise and set include the refraction at the horizon (else only the semi-diameter). */
    public void setUseRefraction(boolean useRefraction) {
        this.useRefraction = useRefraction;
    }

    /** The Sun's positions for the date from the solar series; the Earth is opposite it. */
    @Override
    public void setup(DatePosition date) {
        observationDate = date;
        // The solar series take ephemeris days, so DELTA_T_DAYS is added to the civil Julian day.
        julianDate = AstroMath.julianDay(date) + DELTA_T_DAYS;
        SunSeries.geocentricEcliptic(julianDate, geocentricPosition);
        heliocentricPosition.set(0, 0, 0);
        // The heliocentric Earth is the Sun's geocentric position reversed: longitude plus pi,
        // latitude negated, same distance.
        earthPosition.set(AstroMath.normalizeAngle(geocentricPosition.x + Math.PI), -geocentricPosition.y,
                geocentricPosition.z);
        SunSeries.geocentricEquatorial(julianDate, equatorialPosition);
        AstroMath.toRectangular(equatorialPosition, equatorialAngles);
        // Depends on equatorialPosition from the line above, so the order must stay.
        AstroMath.toTopocentric(date, equatorialPosition, topocentricPosition);
    }

    public void setDate(DatePosition date) {
        setup(date);
    }

    public void update(DatePosition date) {
        setup(date);
    }

    /** Geocentric apparent ecliptic position for the Julian centuries from J2000 (TT). */
    public void computeGeocentricEcliptic(double julianCenturies, Vector3 ecliptic) {
        // For example, T = 0.5 gives 2451545 + 18262.5 days.
        double jde = SunSeries.J2000 + julianCenturies * 36525.0;
        SunSeries.geocentricEcliptic(jde, ecliptic);
        // Store the obliquity matching this apparent longitude for eclipticToEquatorial; call this
        // method first.
        eclipticObliquity = SunSeries.apparentObliquity(jde);
    }

    /** Rectangular geocentric equatorial coordinates (AU) of an ecliptic position of the Sun last computed. */
    public void eclipticToEquatorial(Vector3 ecliptic, Vector3 rectangularEquatorial) {
        Vector3 equatorial = new Vector3();
        AstroMath.eclipticToEquatorial(ecliptic, eclipticObliquity, equatorial);
        AstroMath.toRectangular(equatorial, rectangularEquatorial);
    }

    /** Topocentric right ascension, declination and distance for the date and place. */
    @Override
    public SkyCoordinate getTopocentricEquatorialCoordinates(DatePosition date) {
        // Runs a full setup, so the body's date and all positions change to this date as a side
        // effect.
        setup(date);
        return new SkyCoordinate(topocentricPosition.x, topocentricPosition.y, topocentricPosition.z);
    }

    /** The Sun's geocentric ecliptic position of the last setup. */
    public Vector3 getSunPosition() {
        // Returns the field itself. Changes made by the caller change the body's state until the
        // next setup.
        return geocentricPosition;
    }

    @Override
    public Vector3 getEclipticPosition() {
        return geocentricPosition;
    }

    /** Apparent diameter of the last setup, arcseconds. */
    public double getSemiDiameter() {
        // Twice the semi-diameter: at 1 AU, 2 × 959.63 = 1919.26 arcseconds.
        return 2 * SunSeries.semiDiameter(getDistanceEarth());
    }

    // ---------------------------------------------------------------- rise, set and twilight

    public PlanetEvent computeSunrise(DatePosition date) {
        return computeRiseTime(date);
    }

    public PlanetEvent computeSunset(DatePosition date) {
        return computeSetTime(date);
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

    public PlanetEvent getRising(DatePosition date) {
        return computeRiseTime(date);
    }

    public PlanetEvent getSetting(DatePosition date) {
        return computeSetTime(date);
    }

    public PlanetEvent getSunrise(DatePosition date) {
        return computeRiseTime(date);
    }

    public PlanetEvent getSunset(DatePosition date) {
        return computeSetTime(date);
    }

    /** The Sun's lower culmination (local midnight). */
    public PlanetEvent getAntiTransit(DatePosition date) {
        return computeCulmination(date);
    }

    public PlanetEvent getCulmination(DatePosition date) {
        return computeCulmination(date);
    }

    /** Local midnight: the Sun's lower culmination. */
    public PlanetEvent computeLocalMidnight(DatePosition date) {
        return computeCulmination(date);
    }

    /** Morning twilight: the Sun rises through the altitude (radians, such as -6, -12, -18 degrees). */
    public PlanetEvent computeTwilightBegin(DatePosition date, double altitude) {
        return twilight(date, altitude, 0);
    }

    /** Evening twilight: the Sun sets through the altitude (radians). */
    public PlanetEvent computeTwilightEnd(DatePosition date, double altitude) {
        return twilight(date, altitude, 2);
    }

    public PlanetEvent getMorningTwilight(DatePosition date, double altitude) {
        return computeTwilightBegin(date, altitude);
    }

    public PlanetEvent getEveningTwilight(DatePosition date, double altitude) {
        return computeTwilightEnd(date, altitude);
    }

    /** The twilight times under the names the twilight table and page call them. */
    public PlanetEvent getMorningAltitudeTime(DatePosition date, double altitude) {
        return twilight(date, altitude, 0);
    }

    public PlanetEvent getEveningAltitudeTime(DatePosition date, double altitude) {
        return twilight(date, altitude, 2);
    }

    public PlanetEvent getRiseAtAltitude(DatePosition date, double altitude) {
        return twilight(date, altitude, 0);
    }

    public PlanetEvent getSetAtAltitude(DatePosition date, double altitude) {
        return twilight(date, altitude, 2);
    }

    private PlanetEvent twilight(DatePosition date, double altitude, int kind) {
        setCalculating(true);
        double offsetHours = date.getZone().getOffset(date.getMillis()) / 3600000.0;
        // jd0 is 0h UT of the local civil date. For example, jd 2451545.3 in zone UTC+6 gives
        // floor(2451545.05) + 0.5 = 2451545.5, the next UT day, because local time is already past
        // midnight.
        double jd0 = Math.floor(AstroMath.julianDay(date) + offsetHours / 24.0 - 0.5) + 0.5;
        Vector3 before = new Vector3(), day = new Vector3(), after = new Vector3();
        // Positions at the previous, same and next 0h, in ephemeris days, for the three-point
        // interpolation of riseTransitSet.
        SunSeries.geocentricEquatorial(jd0 - 1 + DELTA_T_DAYS, before);
        SunSeries.geocentricEquatorial(jd0 + DELTA_T_DAYS, day);
        SunSeries.geocentricEquatorial(jd0 + 1 + DELTA_T_DAYS, after);
        // riseTransitSet takes the altitude in degrees. kind is 0 for the morning crossing and 2
        // for the evening one.
        PlanetEvent event = AstroMath.riseTransitSet(date, before.x, before.y, day.x, day.y, after.x, after.y,
                Math.toDegrees(altitude), kind);
        setCalculating(false);
        return AstroMath.normalizeEvent(event);
    }

    // ---------------------------------------------------------------- time

    /** Equation of time (apparent minus mean solar time) at the date, minutes. */
    public static double getEquationOfTime(DatePosition date) {
        // Takes the ephemeris day, like the other series calls.
        return SunSeries.equationOfTime(AstroMath.julianDay(date) + DELTA_T_DAYS);
    }

    /** The date moved to the local apparent solar time of its place (longitude and equation of time). */
    public DatePosition calculate(DatePosition date) {
        DatePosition solar = date.copy();
        // 4 minutes per degree of longitude, plus the equation of time, minus the zone offset. For
        // example, 15 degrees east, +3 min, in UTC+1 gives 60 + 3 - 60 = +3 min.
        double offsetMinutes = date.getPlaceLongitude() * 4.0 + getEquationOfTime(date)
                - date.getZone().getOffset(date.getMillis()) / 60000.0;
        solar.setMillis(date.getMillis() + Math.round(offsetMinutes * 60000.0));
        return solar;
    }

    /** The first start of the given season (0 March equinox, 1 June solstice, 2 September equinox, 3 December solstice) after the date, as a copy of it. */
    public static DatePosition findSeasonStart(DatePosition after, int quarter) {
        double jd = AstroMath.julianDay(after);
        // Estimated from Gregorian years of 365.2425 days since J2000; only the year number is
        // needed.
        int year = (int) Math.floor(2000.0 + (jd - SunSeries.J2000) / 365.2425);
        double jde = SunSeries.seasonStart(year, quarter);
        // If this year's instant is already before the date, next year's is used. An equal instant
        // is kept.
        if (AstroMath.toDays(jde) < jd) {
            jde = SunSeries.seasonStart(year + 1, quarter);
        }
        DatePosition result = after.copy();
        // 2440587.5 is the Julian day of 1970-01-01 0h UT, so this converts days to epoch
        // milliseconds.
        result.setMillis(Math.round((AstroMath.toDays(jde) - 2440587.5) * 86400000.0));
        return result;
    }

    /** The December solstice within the coming days, or null. */
    public static WinterEvent findDecemberSolstice(Context context, DatePosition date, int days) {
        DatePosition solstice = findSeasonStart(date, 3);
        // The long literal keeps the product from overflowing: 30 days is 2,592,000,000 ms, beyond
        // the int maximum. With an int argument, this overload is chosen over the double one
        // below.
        if (solstice.getMillis() - date.getMillis() > days * 86400000L) {
            return null;
        }
        return new WinterEvent(context, solstice);
    }

    // --- added for fragments ---
    /**
     * The Sun page's events in the year after the date: the starts of the seasons, the Earth's perihelion and
     * aphelion (the Sun's perigee and apogee), the earliest and latest sunrise and sunset and the solar
     * eclipses. The progress bar, where given, counts the three steps.
     */
    public EventList loadEvents(Context context, DatePosition date, boolean onlyValid, TextProgressBar progress) {
        EventList rows = new EventList(onlyValid);
        if (progress != null) {
            // Three steps, matching the three increments below.
            progress.setMax(3);
            progress.setText(R.string.Sun);
        }
        rows.addEvent(new SpringEvent(context, findSeasonStart(date, 0)));
        rows.addEvent(new SummerEvent(context, findSeasonStart(date, 1)));
        rows.addEvent(new AutumnEvent(context, findSeasonStart(date, 2)));
        rows.addEvent(new WinterEvent(context, findSeasonStart(date, 3)));
        // Every search runs 366 days from its own copy, so no search moves the caller's date.
        rows.addEvent(EclipseFinder.findEvent(2, 0, context, this, null, date.copy(), 366, null));
        rows.addEvent(EclipseFinder.findEvent(3, 0, context, this, null, date.copy(), 366, null));
        if (progress != null)
            progress.incrementProgress();
        // Four searches, types 13 to 16 inclusive.
        for (int type = 13; type <= 16; type++)
            rows.addEvent(EclipseFinder.findSunEvent(context, type, 0, date.copy(), 366));
        if (progress != null)
            progress.incrementProgress();
        DatePosition from = date.copy();
        // Up to three eclipses, stopping at the first search that finds none.
        for (int i = 0; i < 3; i++) {
            EventItem eclipse = new EclipseInfo().createEclipseView(context, from, 366);
            if (eclipse == null)
                break;
            rows.addEvent(eclipse);
            from = eclipse.getDate().copy();
            // Restart two days after the eclipse found, so the same eclipse is not found again.
            // Each window is 366 days from its new start, so later eclipses can lie more than a
            // year after the date.
            from.addToField(org.joda.time.DurationFieldType.days(), 2);
        }
        if (progress != null)
            progress.incrementProgress();
        // Rows were added in search order, not by date.
        rows.sortAndReset();
        return rows;
    }
    // --- end fragments ---

    // --- added for events ---
    // the start of the season (see findSeasonStart) when it falls within the coming days
    private static DatePosition findSeasonWithin(DatePosition date, int quarter, double days) {
        DatePosition start = findSeasonStart(date, quarter);
        // Fractional days are allowed, and an instant exactly at the limit still counts.
        return start.getMillis() - date.getMillis() > (long) (days * 86400000.0) ? null : start;
    }

    /** The March equinox (apparent solar longitude 0) within the coming days, or null. */
    public static SpringEvent findMarchEquinox(Context context, DatePosition date, double days) {
        DatePosition equinox = findSeasonWithin(date, 0, days);
        return equinox == null ? null : new SpringEvent(context, equinox);
    }

    /** The June solstice (apparent solar longitude 90 degrees) within the coming days, or null. */
    public static SummerEvent findJuneSolstice(Context context, DatePosition date, double days) {
        DatePosition solstice = findSeasonWithin(date, 1, days);
        return solstice == null ? null : new SummerEvent(context, solstice);
    }

    /** The September equinox (apparent solar longitude 180 degrees) within the coming days, or null. */
    public static AutumnEvent findSeptemberEquinox(Context context, DatePosition date, double days) {
        DatePosition equinox = findSeasonWithin(date, 2, days);
        return equinox == null ? null : new AutumnEvent(context, equinox);
    }

    /** The December solstice (apparent solar longitude 270 degrees) within the coming days, or null. */
    public static WinterEvent findDecemberSolstice(Context context, DatePosition date, double days) {
        DatePosition solstice = findSeasonWithin(date, 3, days);
        return solstice == null ? null : new WinterEvent(context, solstice);
    }
    // --- end events ---
}
