package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;

import java.nio.IntBuffer;

/**
 * A body of the solar system: its heliocentric position from the VSOP87 series (Meeus, Astronomical
 * Algorithms, chapter 32), the Earth's, and from them the geocentric, equatorial and topocentric positions,
 * distance, phase angle, magnitude and apparent diameter. A planet supplies its series in computeOrbit,
 * its size, pole and rotation; bodies with their own theory (Sun, Moon) override setup.
 * Positions are (longitude, latitude, distance in AU), angles in radians.
 */
public abstract class CelestialBody extends CelestialObject {

    /** The bodies of the solar system, in the order of the solar-system table. */
    public enum PlanetType {
        Sun(R.string.Sun), Moon(R.string.Moon), Mercury(R.string.Mercury), Venus(R.string.Venus), Mars(R.string.Mars),
        Jupiter(R.string.Jupiter), Saturn(R.string.Saturn), Uranus(R.string.Uranus), Neptune(R.string.Neptune),
        Pluto(R.string.Pluto), Earth(R.string.Earth);

        private final int nameResource;

        PlanetType(int nameResource) {
            this.nameResource = nameResource;
        }

        /** The body's name, as a string resource. */
        public int getNameResource() {
            return nameResource;
        }

        // --- added for lists ---
        /** The body's small picture, shown beside its events. */
        public int getIconResource() {
            switch (this) {
                case Sun:
                    return R.drawable.raw_sun;
                case Moon:
                    return R.drawable.image_moon_full_small;
                case Mercury:
                    return R.drawable.map_mercury;
                case Venus:
                    return R.drawable.small_image_venus;
                case Mars:
                    return R.drawable.small_image_mars;
                case Jupiter:
                    return R.drawable.small_image_jupiter;
                case Saturn:
                    return R.drawable.small_image_saturn;
                case Uranus:
                    return R.drawable.small_image_uranus;
                case Neptune:
                    return R.drawable.small_image_neptune;
                case Pluto:
                    return R.drawable.small_image_pluto;
                default:
                    return R.drawable.small_image_earth;
            }
        }
        // --- end lists ---
    }

    /** Light time for one AU, days. */
    private static final double LIGHT_TIME_DAYS = 0.0057755183;
    /** Terrestrial minus universal time, days. */
    protected static final double DELTA_T_DAYS = 69.0 / 86400.0;
    private static final double KM_PER_AU = 149597870.7;

    /** Julian ephemeris day of the last setup. */
    protected double julianDate;
    protected DatePosition observationDate;
    /** Heliocentric ecliptic position of the body and of the Earth. */
    protected Vector3 heliocentricPosition = new Vector3();
    protected final Vector3 earthPosition = new Vector3();
    /** Geocentric ecliptic position. */
    protected Vector3 geocentricPosition = new Vector3();
    /** Geocentric equatorial position, and the same as a rectangular vector. */
    protected Vector3 equatorialPosition = new Vector3();
    protected final Vector3 equatorialAngles = new Vector3();
    /** Topocentric equatorial position at the observer's place. */
    protected Vector3 topocentricPosition = new Vector3();

    /** Sums of the VSOP87 series L0..L5, B0..B5, R0..R5, filled by computeOrbit. */
    protected double l0Sum, l1Sum, l2Sum, l3Sum, l4Sum, l5Sum;
    protected double b0Sum, b1Sum, b2Sum, b3Sum, b4Sum, b5Sum;
    protected double r0Sum, r1Sum, r2Sum, r3Sum, r4Sum, r5Sum;
    /** The same sums under the names Mercury and Uranus (sumL0..sumR5) and Saturn (lon, lat, rad) write to. */
    protected double sumL0, sumL1, sumL2, sumL3, sumL4, sumL5, sumB0, sumB1, sumB2, sumB3, sumB4, sumB5;
    protected double sumR0, sumR1, sumR2, sumR3, sumR4, sumR5;
    protected double lon0, lon1, lon2, lon3, lon4, lon5, lat0, lat1, lat2, lat3, lat4, lat5;
    protected double rad0, rad1, rad2, rad3, rad4, rad5;

    /** The date of the last setup, its Julian ephemeris day and Julian centuries from J2000 (T and T squared). */
    protected DatePosition datePosition;
    protected double julianDay;
    protected double centuries, centuriesSquared;
    /** The geocentric ecliptic position under the name the Earth, minor planets and comets set and read. */
    protected Vector3 eclipticPosition = geocentricPosition;
    /** The observer's place of the last event search. */
    protected GeoLocation location;
    /** The Sun's geocentric position (the Earth's heliocentric one turned by 180 degrees), under the name the Earth, Saturn's rings and the satellites read. */
    protected final Vector3 orientation = new Vector3();

    public CelestialBody(String key) {
        super(key);
    }

    public CelestialBody(Context context, String key) {
        super(key);
    }

    public CelestialBody(String key, double scale, double size) {
        super(key, scale, size);
    }

    protected CelestialBody(CelestialBody source) {
        super(source);
        this.julianDate = source.julianDate;
        this.observationDate = source.observationDate;
        this.datePosition = source.datePosition;
        this.julianDay = source.julianDay;
        this.centuries = source.centuries;
        this.centuriesSquared = source.centuriesSquared;
        // Vectors are copied into the copy's own instances, so later setups of either body do not
        // move the other. orientation, location and the series sums are not carried over; the copy
        // gets them from its first setup.
        this.heliocentricPosition.set(source.heliocentricPosition);
        this.earthPosition.set(source.earthPosition);
        this.geocentricPosition.set(source.geocentricPosition);
        this.equatorialPosition.set(source.equatorialPosition);
        this.equatorialAngles.set(source.equatorialAngles);
        this.topocentricPosition = source.topocentricPosition.copy();
    }

    // ---------------------------------------------------------------- the planet's own data

    /** Radius of the body, km. */
    public abstract float getRadiusKm();

    /**
     * Magnitude part that depends on the phase angle, for the distances r (Sun), delta (Earth) and R (Earth - Sun)
     * in AU, from which the planet takes its phase angle (computePhaseAngle).
     */
    public abstract double getMagnitudeAt(double distanceSun, double distanceEarth, double earthSunDistance);

    /** Right ascension and declination of the north pole (IAU), radians. */
    public abstract Vector3 getPoleOrientation();

    /** Rotation angle W of the prime meridian (IAU), radians. */
    public abstract double getSiderealAngle();

    /** Raw resource of the orbit drawn in the solar-system view. */
    public abstract int getOrbitResId();

    /** The catalogue entry (key, names, images) of the body. */
    public abstract BasisObject getOrbitData();

    /**
     * Adds the VSOP87 series of the body at tau (Julian millennia from J2000) to the sums. The Earth's series,
     * which every body needs for its geocentric position, is the default.
     */
    protected void computeOrbit(double tau) {
        // A planet overrides this to add its own series with addPlanetTerms. Without an override
        // the body's heliocentric position is the Earth's.
        addEarthTerms(tau);
    }

    private void addEarthTerms(double tau) {
        VsopData.EarthTerms terms = VsopData.getInstance().earthTerms;
        l0Sum += sum(terms.l0Terms, terms.l0Count, tau);
        l1Sum += sum(terms.l1Terms, terms.l1Count, tau);
        l2Sum += sum(terms.l2Terms, terms.l2Count, tau);
        l3Sum += sum(terms.l3Terms, terms.l3Count, tau);
        l4Sum += sum(terms.l4Terms, terms.l4Count, tau);
        l5Sum += sum(terms.l5Terms, terms.l5Count, tau);
        b0Sum += sum(terms.b0Terms, terms.b0Count, tau);
        b1Sum += sum(terms.b1Terms, terms.b1Count, tau);
        b2Sum += sum(terms.b2Terms, terms.b2Count, tau);
        b3Sum += sum(terms.b3Terms, terms.b3Count, tau);
        b4Sum += sum(terms.b4Terms, terms.b4Count, tau);
        r0Sum += sum(terms.r0Terms, terms.r0Count, tau);
        r1Sum += sum(terms.r1Terms, terms.r1Count, tau);
        r2Sum += sum(terms.r2Terms, terms.r2Count, tau);
        r3Sum += sum(terms.r3Terms, terms.r3Count, tau);
        r4Sum += sum(terms.r4Terms, terms.r4Count, tau);
        r5Sum += sum(terms.r5Terms, terms.r5Count, tau);
    }

    /** Adds a planet's VSOP87 series (L, B and R, degrees 0 to 5) at tau to the sums. */
    protected void addPlanetTerms(VsopData.PlanetTerms terms, double tau) {
        l0Sum += sum(terms.l0Terms, terms.l0Count, tau);
        l1Sum += sum(terms.l1Terms, terms.l1Count, tau);
        l2Sum += sum(terms.l2Terms, terms.l2Count, tau);
        l3Sum += sum(terms.l3Terms, terms.l3Count, tau);
        l4Sum += sum(terms.l4Terms, terms.l4Count, tau);
        l5Sum += sum(terms.l5Terms, terms.l5Count, tau);
        b0Sum += sum(terms.b0Terms, terms.b0Count, tau);
        b1Sum += sum(terms.b1Terms, terms.b1Count, tau);
        b2Sum += sum(terms.b2Terms, terms.b2Count, tau);
        b3Sum += sum(terms.b3Terms, terms.b3Count, tau);
        b4Sum += sum(terms.b4Terms, terms.b4Count, tau);
        b5Sum += sum(terms.b5Terms, terms.b5Count, tau);
        r0Sum += sum(terms.r0Terms, terms.r0Count, tau);
        r1Sum += sum(terms.r1Terms, terms.r1Count, tau);
        r2Sum += sum(terms.r2Terms, terms.r2Count, tau);
        r3Sum += sum(terms.r3Terms, terms.r3Count, tau);
        r4Sum += sum(terms.r4Terms, terms.r4Count, tau);
        r5Sum += sum(terms.r5Terms, terms.r5Count, tau);
    }

    /** Sum of A cos(B + C tau) over the (A, B, C) triples of a series. */
    protected static double sum(float[] terms, int count, double tau) {
        double total = 0;
        for (int i = 0; i < count; i++) {
            // Terms are stored flat as (A, B, C) triples, so the array needs at least 3 * count
            // elements.
            total += terms[3 * i] * Math.cos(terms[3 * i + 1] + terms[3 * i + 2] * tau);
        }
        return total;
    }

    /** Heliocentric ecliptic longitude, latitude and radius (AU) of the body's series at the ephemeris day. */
    protected void computeHeliocentricPosition(double jde, Vector3 position) {
        // tau is in Julian millennia. Example: jde 2451545 + 365250 gives tau = 1.
        double tau = (jde - 2451545.0) / 365250.0;
        // The sums accumulate with +=. Without clearing, a second position would be added onto the
        // first. Every naming scheme is cleared because combineSums adds all three.
        clearSums();
        computeOrbit(tau);
        combineSums(tau, position);
    }

    /** The Earth's heliocentric position at the ephemeris day. */
    protected void computeEarthPosition(double jde, Vector3 position) {
        double tau = (jde - 2451545.0) / 365250.0;
        clearSums();
        addEarthTerms(tau);
        combineSums(tau, position);
    }

    private void clearSums() {
        l0Sum = l1Sum = l2Sum = l3Sum = l4Sum = l5Sum = 0;
        b0Sum = b1Sum = b2Sum = b3Sum = b4Sum = b5Sum = 0;
        r0Sum = r1Sum = r2Sum = r3Sum = r4Sum = r5Sum = 0;
        sumL0 = sumL1 = sumL2 = sumL3 = sumL4 = sumL5 = sumB0 = sumB1 = sumB2 = sumB3 = sumB4 = sumB5 = 0;
        sumR0 = sumR1 = sumR2 = sumR3 = sumR4 = sumR5 = 0;
        lon0 = lon1 = lon2 = lon3 = lon4 = lon5 = lat0 = lat1 = lat2 = lat3 = lat4 = lat5 = 0;
        rad0 = rad1 = rad2 = rad3 = rad4 = rad5 = 0;
    }

    /** L, B, R = (S0 + S1 tau + ... + S5 tau^5) / 1e8 of the series' units. */
    private void combineSums(double tau, Vector3 position) {
        // All three naming schemes are added; a body writes only one of them, so the others add
        // zero.
        double l = polynomial(tau, l0Sum + sumL0 + lon0, l1Sum + sumL1 + lon1, l2Sum + sumL2 + lon2,
                l3Sum + sumL3 + lon3, l4Sum + sumL4 + lon4, l5Sum + sumL5 + lon5) / 1e8;
        double b = polynomial(tau, b0Sum + sumB0 + lat0, b1Sum + sumB1 + lat1, b2Sum + sumB2 + lat2,
                b3Sum + sumB3 + lat3, b4Sum + sumB4 + lat4, b5Sum + sumB5 + lat5) / 1e8;
        double r = polynomial(tau, r0Sum + sumR0 + rad0, r1Sum + sumR1 + rad1, r2Sum + sumR2 + rad2,
                r3Sum + sumR3 + rad3, r4Sum + sumR4 + rad4, r5Sum + sumR5 + rad5) / 1e8;
        // Only longitude is wrapped into 0..2pi. Latitude and radius are kept as the series give
        // them.
        position.set(AstroMath.normalizeAngle(l), b, r);
    }

    private static double polynomial(double tau, double s0, double s1, double s2, double s3, double s4, double s5) {
        return s0 + tau * (s1 + tau * (s2 + tau * (s3 + tau * (s4 + tau * s5))));
    }

    /**
     * Computes the positions for the date: the Earth's heliocentric position, then the body's (corrected for
     * light time), the geocentric ecliptic and equatorial positions and the topocentric one.
     */
    public void setup(DatePosition date) {
        observationDate = date;
        datePosition = date;
        julianDate = AstroMath.julianDay(date) + DELTA_T_DAYS;
        julianDay = julianDate;
        centuries = (julianDate - 2451545.0) / 36525.0;
        centuriesSquared = centuries * centuries;
        // The Earth is computed first and stored, because each body computation below clears and
        // reuses the same sums. The Earth is taken at the observation time and is not light-time
        // corrected.
        computeEarthPosition(julianDate, earthPosition);
        // The Sun's geocentric place: the Earth's heliocentric longitude plus 180 degrees, with
        // latitude negated and the same distance.
        orientation.set(AstroMath.normalizeAngle(earthPosition.x + Math.PI), -earthPosition.y, earthPosition.z);
        // light time: the body is seen where it was when the light left it
        double lightTime = 0;
        // The first pass uses no light time. The second uses the light time from the first pass's
        // distance. Example: 5 AU gives 5 * 0.0057755 = 0.0289 days, about 41.6 minutes.
        for (int i = 0; i < 2; i++) {
            computeHeliocentricPosition(julianDate - lightTime, heliocentricPosition);
            AstroMath.heliocentricToGeocentric(heliocentricPosition, earthPosition, geocentricPosition);
            lightTime = geocentricPosition.z * LIGHT_TIME_DAYS;
        }
        // FK5 correction and nutation in longitude (Meeus 32.3, 22)
        geocentricPosition.x = AstroMath.normalizeAngle(geocentricPosition.x - Math.toRadians(0.09033 / 3600.0)
                + SunSeries.nutationInLongitude(julianDate));
        // Uses true obliquity, matching the nutated longitude. The topocentric step below depends
        // on this equatorial result, so the order is fixed.
        AstroMath.eclipticToEquatorial(geocentricPosition, SunSeries.trueObliquity(julianDate), equatorialPosition);
        AstroMath.toRectangular(equatorialPosition, equatorialAngles);
        AstroMath.toTopocentric(date, equatorialPosition, topocentricPosition);
    }

    public void updatePosition(DatePosition date) {
        setup(date);
    }

    public void compute(DatePosition date) {
        setup(date);
    }

    public double getEphemerisDate() {
        return julianDate;
    }

    /** Phase angle (Sun - body - Earth) for the distances r (Sun), delta (Earth) and R (Earth - Sun), radians. */
    public static double computePhaseAngle(double distanceSun, double distanceEarth, double earthSunDistance) {
        double cosI = (distanceSun * distanceSun + distanceEarth * distanceEarth - earthSunDistance * earthSunDistance)
                / (2 * distanceSun * distanceEarth);
        // Rounding can push cosI slightly beyond +-1 near conjunction or opposition. Without the
        // clamp, acos would return NaN. Example: r = 1, delta = 1, R = 2 give -1, which is pi.
        return Math.acos(Math.max(-1.0, Math.min(1.0, cosI)));
    }

    /** Phase angle of the last setup, radians. */
    public double getPhaseAngle() {
        return computePhaseAngle(heliocentricPosition.z, geocentricPosition.z, earthPosition.z);
    }

    /** Standard altitude of rise and set (refraction and semi-diameter), radians. */
    public double getHorizonAltitude() {
        // -0.5667 degrees is the usual 34 arcminutes of refraction at the horizon.
        return Math.toRadians(-0.5667);
    }

    public double getRefraction() {
        return getHorizonAltitude();
    }

    // ---------------------------------------------------------------- CelestialObject

    @Override
    public int getEventKind() {
        // the body's number in the solar system, as the callers read it (its key's: the Sun 0, the Moon 1, Mercury 2 ...
        // Pluto 9, the Earth 10); a body without one answers its own (minor planets 300, comets 400)
        int index = getIndex();
        // A body whose key has no solar-system number falls back on getPriority.
        return index >= 0 ? index : getPriority();
    }

    @Override
    public void computePosition(DatePosition time, SkyCoordinate coord) {
        setup(time);
        coord.set(topocentricPosition);
    }

    /** Right ascension, declination and distance at the date, as computePosition(time, coord) gives them. */
    public Coordinates computePosition(DatePosition time) {
        Coordinates coordinates = new Coordinates();
        computePosition(time, coordinates);
        return coordinates;
    }

    @Override
    public SkyCoordinate getCoordinates(DatePosition time) {
        SkyCoordinate coord = new SkyCoordinate();
        computePosition(time, coord);
        return coord;
    }

    public SkyCoordinate getPosition(DatePosition time) {
        return getCoordinates(time);
    }

    /** Geocentric equatorial position at the date, as the ephemeris (which turns it topocentric) and the popup read it. */
    @Override
    public SkyCoordinate getPositionAt(DatePosition date) {
        setup(date);
        return getBaseCoordinates();
    }

    @Override
    public SkyCoordinate getBaseCoordinates() {
        // Geocentric, not topocentric. The caller turns it topocentric if needed.
        return new SkyCoordinate(equatorialPosition.x, equatorialPosition.y, equatorialPosition.z);
    }

    /** Geocentric ecliptic position (apparent longitude, latitude, distance in AU) of the last setup. */
    public SkyCoordinate getPosition() {
        return new SkyCoordinate(geocentricPosition.x, geocentricPosition.y, geocentricPosition.z);
    }

    /** Topocentric equatorial position of the last setup. */
    public Vector3 getCurrentPosition() {
        // Returns the live vector, which the next setup overwrites. Copy it to keep it.
        return topocentricPosition;
    }

    /** Heliocentric ecliptic position of the last setup. */
    public Vector3 getHeliocentricPosition() {
        return heliocentricPosition;
    }

    public Vector3 getEclipticPosition() {
        // Returns the same heliocentric vector as getHeliocentricPosition.
        return heliocentricPosition;
    }

    /** Standard altitude for rise and set, degrees. */
    @Override
    public double getTimeOffset() {
        return Math.toDegrees(getHorizonAltitude());
    }

    @Override
    public double getDistanceEarth() {
        return geocentricPosition.z;
    }

    public double getDistance() {
        return geocentricPosition.z;
    }

    @Override
    public double getDistanceSun() {
        return heliocentricPosition.z;
    }

    /** Apparent diameter, arcseconds. */
    @Override
    public double getAngularDiameter() {
        return diameterAt(getDistanceEarth());
    }

    /** Apparent diameter at the distance (AU) from the body, arcseconds. */
    @Override
    public double getFractionAt(double distance) {
        return diameterAt(distance);
    }

    private double diameterAt(double distance) {
        // A distance of zero or less gives 0 rather than a division by zero.
        if (distance <= 0) {
            return 0;
        }
        // Example: radius 71492 km at 4.2 AU gives 2 * atan(1.138e-4), about 46.9 arcseconds.
        return Math.toDegrees(2 * Math.atan(getRadiusKm() / (distance * KM_PER_AU))) * 3600.0;
    }

    public double getApparentDiameter() {
        return getAngularDiameter();
    }

    @Override
    public float getMagnitude() {
        double r = getDistanceSun(), delta = getDistanceEarth();
        // Reads the distances of the last setup, so call setup for the wanted date first.
        return (float) (getRingBrightness() + 5 * Math.log10(r * delta));
    }

    /** Illuminated fraction at the Julian day, 0..1. */
    @Override
    public double getIlluminatedFraction(double julianDay) {
        Vector3 body = new Vector3();
        Vector3 earth = new Vector3();
        Vector3 geocentric = new Vector3();
        // The argument is a UT Julian day, so DELTA_T_DAYS is added. The positions go into local
        // vectors and leave the last setup's positions alone, but the series sums are overwritten.
        // No light time is applied. Example: phase 90 degrees gives 0.5.
        computeEarthPosition(julianDay + DELTA_T_DAYS, earth);
        computeHeliocentricPosition(julianDay + DELTA_T_DAYS, body);
        AstroMath.heliocentricToGeocentric(body, earth, geocentric);
        return (1 + Math.cos(computePhaseAngle(body.z, geocentric.z, earth.z))) / 2.0;
    }

    /**
     * The body's disc at the date in a width x height image (the given bitmap and buffer where they fit): an
     * orthographic sphere, its pole up, coloured from its map (light grey where it has none), lit from the Sun by
     * its phase at the date (Lambert: the bright limb at the position angle of Meeus 48.5, the terminator from the phase angle)
     * and scaled by brightness. clip is the field (degrees) the image spans, 0 for the disc alone.
     */
    @Override
    public Bitmap renderImage(Context context, DatePosition pos, Bitmap original, IntBuffer colorBuffer, int tex,
            int sizing, float fov, float zoom, boolean edgeOnly, boolean templ) {
        setup(pos);
        // The given bitmap is reused only if it is mutable and exactly tex x sizing; otherwise a
        // new one is returned.
        Bitmap bitmap = original != null && original.isMutable() && original.getWidth() == tex && original.getHeight() == sizing
                ? original : Bitmap.createBitmap(tex, sizing, Bitmap.Config.ARGB_8888);
        // A new buffer is made if the given one does not hold tex * sizing pixels. The caller's
        // reference still points to its old buffer. setPixels reads array(), so a buffer that is
        // passed in must be array-backed and start at offset 0.
        if (colorBuffer == null || colorBuffer.capacity() != tex * sizing) {
            colorBuffer = IntBuffer.allocate(tex * sizing);
        }
        Bitmap map = getMapImageId(context) != 0 ? BitmapFactory.decodeResource(context.getResources(), getMapImageId(context)) : null;
        // the Sun seen from the Earth, and the position angle of the bright limb from the pole
        Vector3 sun = new Vector3();
        AstroMath.eclipticToEquatorial(new Vector3(earthPosition.x + Math.PI, -earthPosition.y, earthPosition.z),
                SunSeries.trueObliquity(julianDate), sun);
        double ra = equatorialPosition.x, dec = equatorialPosition.y;
        double limb = Math.atan2(Math.cos(sun.y) * Math.sin(sun.x - ra),
                Math.sin(sun.y) * Math.cos(dec) - Math.cos(sun.y) * Math.sin(dec) * Math.cos(sun.x - ra)) - getPositionAngle();
        double phase = getPhaseAngle();
        // towards the Sun in the image (x to the right, i.e. west at position angle 0; y up; z towards the observer)
        double sunX = -Math.sin(phase) * Math.sin(limb), sunY = Math.sin(phase) * Math.cos(limb), sunZ = Math.cos(phase);
        // With fov > 0 the disc is sized to the apparent diameter within the field; with fov 0 it
        // fills the shorter side. Example: 200 x 100 with fov 0 gives radius 50 px.
        double radius = Math.min(tex, sizing) / 2.0 * (fov > 0 ? getAngularDiameter() / 3600.0 / fov : 1.0);
        for (int row = 0; row < sizing; row++) {
            for (int column = 0; column < tex; column++) {
                // +0.5 samples each pixel at its centre, and y grows upwards.
                double x = (column + 0.5 - tex / 2.0) / radius, y = (sizing / 2.0 - row - 0.5) / radius;
                double z = 1 - x * x - y * y;
                int color = 0;
                if (z >= 0) {
                    z = Math.sqrt(z);
                    int surface = Color.LTGRAY;
                    if (map != null) {
                        // The disc centre maps to the middle of the map (longitude 0.5), and the
                        // top edge of the map is the north pole.
                        double longitude = Math.atan2(x, z) / (2 * Math.PI) + 0.5, latitude = 0.5 - Math.asin(y) / Math.PI;
                        // Math.min keeps the index at width - 1 when longitude reaches exactly
                        // 1.0.
                        surface = map.getPixel(Math.min(map.getWidth() - 1, (int) (longitude * map.getWidth())),
                                Math.min(map.getHeight() - 1, (int) (latitude * map.getHeight())));
                    }
                    // zoom scales brightness, and each channel is capped at 255. The night side
                    // gives opaque black pixels, while pixels outside the disc stay 0
                    // (transparent).
                    double light = Math.max(0, x * sunX + y * sunY + z * sunZ) * zoom;
                    color = Color.argb(255, (int) Math.min(255, Color.red(surface) * light),
                            (int) Math.min(255, Color.green(surface) * light), (int) Math.min(255, Color.blue(surface) * light));
                }
                // An absolute put, so the buffer position does not move.
                colorBuffer.put(row * tex + column, color);
            }
        }
        bitmap.setPixels(colorBuffer.array(), 0, tex, 0, 0, tex, sizing);
        return bitmap;
    }

    /** Size on the screen, pixels, for the apparent diameter. */
    public float getPixelDiameter(ScaleProvider scaleProvider) {
        // Arcseconds to degrees to radians, times the pixels per radian.
        return (float) (getAngularDiameter() / 3600.0 * (Math.PI / 180.0) * scaleProvider.getCurrentPixelScale());
    }

    @Override
    public float getPlotSize(ScaleProvider sp) {
        return getPixelDiameter(sp);
    }

    @Override
    public String getShortName(Context c) {
        return getName(c);
    }

    @Override
    public String getTitle(Context c) {
        return getName(c);
    }

    @Override
    public CelestialPageFactory.PageType getActivityType() {
        return CelestialPageFactory.PageType.SolarSystem;
    }

    @Override
    public String getCategory(Context context) { // the kind its catalogue entry names (a comet, a minor planet, ...), not every body a planet
        return getCatalogEntry() != null ? getCatalogEntry().getTypeName(context) : context.getString(R.string.Planet);
    }

    @Override
    public int getIconResource(Context c) {
        return getOrbitData().getSmallImage();
    }

    /** The planet's own columns of the details table (pole, central meridian and the like). */
    public void registerColumns(Context context, TableColumns columns) {
    }

    @Override
    public void populateDetails(Context context, TableColumns columns) {
        super.populateDetails(context, columns);
        registerColumns(context, columns);
    }

    @Override
    public CelestialObjectFactory.ObjectType getImageType() {
        return CelestialObjectFactory.ObjectType.SolarSystem;
    }

    @Override
    public void prepare(DatePosition time) {
        setup(time);
    }

    @Override
    public BasisObject getCatalogEntry() {
        return getOrbitData();
    }

    /**
     * The elongation at the date last computed, radians: the angle from the Sun, positive east of it (evening sky),
     * negative west of it (morning sky), as getVisibilityText (beyond 120 degrees: the whole night) and
     * ObservingVisibilityText (below 10 and 20 degrees: close to the Sun) read it.
     */
    @Override
    public double getAltitude() {
        // Before the first setup there is no date, and the answer is 0.
        if (observationDate == null) {
            return 0;
        }
        return elongation(observationDate, topocentricPosition.getRightAscension(), topocentricPosition.getDeclination());
    }

    /** The signed elongation (see getAltitude) of the right ascension and declination at the date, radians. */
    static double elongation(DatePosition date, double ra, double dec) {
        Vector3 sun = CelestialObjectFactory.getSun().getPositionAt(date);
        double elongation = DistanceMath.greatCircleAngle(ra, dec, sun.getRightAscension(), sun.getDeclination());
        // The sign comes from sin(ra - sun ra). Example: 15 degrees east of the Sun gives sin 15 >
        // 0, so the result is positive.
        return Math.sin(ra - sun.getRightAscension()) < 0 ? -elongation : elongation;
    }

    public int getOrbitResourceId() {
        return getOrbitResId();
    }

    public Vector3 getRotationAxis() {
        return getPoleOrientation();
    }

    public Vector3 getRotationPole() {
        return getPoleOrientation();
    }

    public double getRotationAngle() {
        return getSiderealAngle();
    }

    /** Position angle of the pole, from the north point of the disk through east (Meeus 42.1 form), radians. */
    public double getPositionAngle() {
        Vector3 pole = getPoleOrientation();
        double ra = equatorialPosition.x, dec = equatorialPosition.y;
        // The same position-angle formula renderImage uses for the bright limb, here aimed at the
        // pole.
        return AstroMath.normalizeAngle(Math.atan2(Math.cos(pole.y) * Math.sin(pole.x - ra),
                Math.sin(pole.y) * Math.cos(dec) - Math.cos(pole.y) * Math.sin(dec) * Math.cos(pole.x - ra)));
    }

    /** The sentence that gives the apparent diameter. */
    public String describeDiameter(Context context, double diameter, DatePosition date) {
        return context.getString(R.string.TheAngularDiameterIs, Formatter.formatNumber(diameter, 1));
    }

    public String getDisplayName(Context context) {
        return getName(context);
    }

    // ---------------------------------------------------------------- hooks the planets supply under their names

    /** Phase angle for the distances r (Sun), delta (Earth) and R (Earth - Sun), radians. */
    public double getPhaseAngle(double distanceSun, double distanceEarth, double earthSunDistance) {
        return computePhaseAngle(distanceSun, distanceEarth, earthSunDistance);
    }

    public double getPhaseAngleAt(double distanceSun, double distanceEarth, double earthSunDistance) {
        return computePhaseAngle(distanceSun, distanceEarth, earthSunDistance);
    }

    public double getJulianDay() {
        return julianDate;
    }

    /** Kind of body for the drawings: 2 inner planet, 3 gas giant. */
    public byte getType() {
        return 2;
    }

    /** Order of the body from the Sun (Mercury 1 ... Pluto 9). */
    public int getPlanetId() {
        return 0;
    }

    public int getOrder() {
        return getPlanetId();
    }

    public int getSmallImageId() {
        return getOrbitData().getSmallImage();
    }

    public int getImageId(DatePosition date, Context context) {
        return getOrbitData().getImage(context);
    }

    /** Map (texture) of the surface, a drawable resource; 0 where there is none. */
    public int getMapImageId(Context context) {
        return 0;
    }

    /** Polar flattening: polar over equatorial radius. */
    public float getFlattening() {
        return 1.0f;
    }

    /** The texture of the body in the 3D views: its cache key and its map (drawable). */
    public String getTextureName() {
        return getKey();
    }

    public int getTextureVariant(Context context) {
        return getMapImageId(context);
    }

    /**
     * Number of the body in the solar system, as the sky views and the solar-system table (SolarSystemTable) index
     * their bodies: the number of its key ("ID10SolarSystem4" is Mars, 4; the Sun 0, the Moon 1).
     */
    public int getIndex() {
        return CelestialObjectFactory.solarSystemIndex(getKey());
    }

    /** Aspect of the globe the 3D views draw: polar over equatorial radius. */
    public float getAspect() {
        return getFlattening();
    }

    /** Size of the body in the solar-system view relative to its true radius. */
    public double getSizeFactor() {
        return 1.0;
    }

    /** Longitude of the central meridian, radians: the rotation angle W seen from the Earth. */
    public double getCentralMeridian() {
        return AstroMath.normalizeAngle(getSiderealAngle());
    }

    /** Magnitude at unit distances for the current phase angle (V(1,0) plus the phase term). */
    public double getAngularCorrection() {
        return getMagnitudeAt(getDistanceSun(), getDistanceEarth(), earthPosition.z);
    }

    /** A value of the body's own the drawings read (Jupiter's and Saturn's); 0 where a body has none. */
    public double getAltitudeOffset() {
        return 0;
    }

    /** Magnitude at unit distances including what the body adds to its phase law (Saturn's rings). */
    public double getRingBrightness() {
        return getAngularCorrection();
    }

    /** The kind of body as the drawings and lists group it (same numbers as getType). */
    public byte getCategory() {
        return getType();
    }

    public int getSubtype() {
        return getType();
    }

    /** Position of the body in the lists of the solar system. */
    public int getRank() {
        return getOrder();
    }

    /** A magnitude constant of the body its tables read; 0 where the body gives none. */
    public double getMagnitudeLimit() {
        return 0;
    }

    public double angleAt(double distanceSun, double distanceEarth, double earthSunDistance) {
        return computePhaseAngle(distanceSun, distanceEarth, earthSunDistance);
    }

    /** Magnitude V(1,0): the phase law at zero phase (distances 2, 1 and 1 AU put the Earth between Sun and body). */
    public double getBaseMagnitude() {
        // r = 2, delta = 1 and R = 1 make cosI = (4 + 1 - 1) / 4 = 1, so the phase angle is 0.
        return getMagnitudeAt(2.0, 1.0, 1.0);
    }

    /** Visual magnitude for the distances r (Sun), delta (Earth) and R (Earth - Sun), AU. */
    public float getVisualMagnitude(double distanceSun, double distanceEarth, double earthSunDistance) {
        // Example: r = 5.2 and delta = 4.2 add 5 * log10(21.84), about 6.70.
        return (float) (getMagnitudeAt(distanceSun, distanceEarth, earthSunDistance)
                + 5 * Math.log10(distanceSun * distanceEarth));
    }

    /** The body's catalogue designation; its name where it has no other. */
    public String getDesignation() {
        return getKey();
    }

    /** Julian day of the elements the position is computed from: the date of the last setup. */
    public double getEpochDay() {
        return julianDate;
    }
}
