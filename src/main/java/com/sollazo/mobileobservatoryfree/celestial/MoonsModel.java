package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;

/**
 * Saturn's five great moons (Enceladus, Tethys, Dione, Rhea, Titan) for the Saturn moon pages: their places
 * beside Saturn seen from the Earth (x to the west along Saturn's equator and y towards its north pole, in
 * Saturn's equatorial radii), transits, occultations, eclipses and shadow transits, as BodyCatalog gives them
 * for Jupiter's moons. Longitudes and radii after Meeus (Astronomical Algorithms, chapter 46: B1950 ecliptic and
 * equinox, the main periodic terms and the equations of the centre); the moons are placed in Saturn's equatorial
 * plane, their small inclinations to it (at most a tenth of a Saturn radius here) left out.
 */
public class MoonsModel extends MoonPositions {
    /**
     * Equatorial radius, km; the positions below are in multiples of it.
     */
    public static final double SATURN_RADIUS_KM = 60268.0;
    /** Saturn's polar radius in equatorial radii. */
    private static final double POLAR_RATIO = 54364.0 / 60268.0;
    /**
     * Index i in MOONS, RADII, the rows of orbits() and the depth array is the same moon;
     * drawOrder numbers this moon i + 1.
     */
    private static final BodyType[] MOONS = {BodyType.Enceladus, BodyType.Tethys, BodyType.Dione, BodyType.Rhea,
            BodyType.Titan};
    /** Mean orbit radii, Saturn radii. */
    private static final double[] RADII = {3.94118, 4.880998, 6.24871, 8.725924, 20.216193};
    /** Saturn's equator on the B1950 ecliptic: inclination and longitude of the ascending node, degrees. */
    private static final double INCLINATION_1950 = 28.0817;
    private static final double NODE_1950 = 168.8112;

    public MoonsModel() {
        state = new MoonPosition2(MOONS.length);
    }

    @Override
    public int getItemCount() {
        return MOONS.length;
    }

    @Override
    public BodyType getItem(int index) {
        return MOONS[index];
    }

    @Override
    public void update(DatePosition date, boolean skipVisibility) {
        SaturnPlanet saturn = CelestialObjectFactory.getSaturn();
        Vector3 geocentric, heliocentric;
        boolean aboveHorizon;
        // getCoordinates refills the shared Saturn object's position vectors, so they are copied
        // under its lock before another thread can refill them.
        synchronized (saturn) {
            SkyCoordinate coord = saturn.getCoordinates(date);
            geocentric = new Vector3(saturn.geocentricPosition);
            heliocentric = new Vector3(saturn.heliocentricPosition);
            Vector3 horizontal = new Vector3();
            AstroMath.toHorizontal(date, coord, horizontal, ObjectCoordinatesManager.defaultProjection);
            aboveHorizon = horizontal.getAltitude() > saturn.getRefraction();
        }
        // A fixed 69 s (69 / 86400 = 0.000799 d) is added to the Julian day. The light time below
        // is distance × 0.0057755 d per AU: at 9.5 AU, 0.0549 d, about 79 min.
        double jde = AstroMath.julianDay(date) + 69.0 / 86400.0;
        // light time from Saturn, days
        double t = jde - geocentric.z * 0.0057755183;
        // general precession in longitude from B1950 to the date
        double precession = Math.toRadians(1.3969713 * (t - 2433282.4235) / 36525.0);
        // The B1950 inclination and node stay fixed; only the pole built from them is carried to
        // the date by the precession rotation.
        double inclination = Math.toRadians(INCLINATION_1950);
        double node = Math.toRadians(NODE_1950);

        // Normal of Saturn's equator in B1950 ecliptic axes, turned about the ecliptic pole to the
        // equinox of the date.
        Vector3 pole = rotate(new Vector3(Math.sin(inclination) * Math.sin(node), -Math.sin(inclination) * Math.cos(node),
                Math.cos(inclination)), precession);
        // The lines of sight run from the Earth and from the Sun to Saturn; the latitudes are
        // used, not just the longitudes.
        Frame fromEarth = new Frame(unit(geocentric.x, geocentric.y), pole);
        Frame fromSun = new Frame(unit(heliocentric.x, heliocentric.y), pole);

        MoonPosition2 result = new MoonPosition2(MOONS.length);
        double[] depth = new double[MOONS.length];
        double[][] orbits = orbits(t);
        for (int i = 0; i < MOONS.length; i++) {
            // u is measured along Saturn's equator from its ascending node, because orbits()
            // counts from the equinox along the ecliptic up to the node.
            double u = orbits[i][0] - node;
            double r = orbits[i][1];
            // Moon's offset from Saturn in Saturn radii, ecliptic axes, precessed like the pole so
            // both frames agree.
            Vector3 d = rotate(new Vector3(
                    r * (Math.cos(u) * Math.cos(node) - Math.sin(u) * Math.sin(node) * Math.cos(inclination)),
                    r * (Math.cos(u) * Math.sin(node) + Math.sin(u) * Math.cos(node) * Math.cos(inclination)),
                    r * Math.sin(u) * Math.sin(inclination)), precession);
            float angle = (float) Math.toDegrees(AstroMath.normalizeAngle(u));

            float x = (float) d.dot(fromEarth.west);
            float y = (float) d.dot(fromEarth.north);
            // Positive when the moon is nearer the Earth than Saturn's centre.
            depth[i] = -d.dot(fromEarth.lineOfSight);
            MoonPosition2.Point position = new MoonPosition2.Point();
            position.set(x, y, (float) r, angle, (float) depth[i]);
            // The test uses the oblate disk only; the rings are not counted.
            boolean onDisk = onDisk(x, y);

            // seen from the Sun: behind Saturn the moon is eclipsed, in front its shadow falls on the disk
            float xs = (float) d.dot(fromSun.west);
            float ys = (float) d.dot(fromSun.north);
            double towardsSun = -d.dot(fromSun.lineOfSight);
            boolean inShadowLine = onDisk(xs, ys);
            MoonPosition2.Point shadow = new MoonPosition2.Point();
            shadow.set(xs, ys, (float) r, angle, 0f);
            // The flags are: in front of the disk, behind it, in Saturn's shadow (behind it seen
            // from the Sun), and casting its shadow on the disk.
            result.setMoon(i, position, shadow, depth[i] > 0 && onDisk, depth[i] < 0 && onDisk,
                    towardsSun < 0 && inShadowLine, towardsSun > 0 && inShadowLine);
        }
        result.setDrawOrder(drawOrder(depth));
        if (!skipVisibility) {
            result.setVisible(aboveHorizon);
        }
        // The new set is fully built before it replaces state, so the old set is never changed
        // part way.
        state = result;
    }

    /** Longitude (radians, from the B1950 equinox along the ecliptic and Saturn's equator) and radius of each moon. */
    private static double[][] orbits(double jde) {
        // Day and year counts from the epochs of the series. At JD 2451545.0: t1 = 40452 d, t2 =
        // 110.75 yr, t3 = 2000.0.
        double t1 = jde - 2411093.0;
        double t2 = t1 / 365.25;
        double t3 = (jde - 2433282.423) / 365.25 + 1950.0;
        double t5 = (jde - 2411368.0) / 365.25;
        double w0 = Math.toRadians(5.095 * (t3 - 1866.39));
        double w1 = Math.toRadians(74.4 + 32.39 * t2);
        double w2 = Math.toRadians(134.3 + 92.62 * t2);
        double w3 = Math.toRadians(42.0 - 0.5118 * t5);
        double w4 = Math.toRadians(276.59 + 0.5118 * t5);
        double[][] result = new double[MOONS.length][];
        // Enceladus
        result[0] = withCentre(200.317 + 262.7319002 * t1 + 0.25667 * Math.sin(w1) + 0.20883 * Math.sin(w2),
                Math.toRadians(309.107 + 123.44121 * t2), 0.00485, RADII[0]);
        // Tethys: no eccentricity, the libration with Mimas
        result[1] = new double[]{Math.toRadians(285.306 + 190.69791226 * t1 + 2.063 * Math.sin(w0)
                + 0.03409 * Math.sin(3 * w0) + 0.001015 * Math.sin(5 * w0)), RADII[1]};
        // Dione
        result[2] = withCentre(254.712 + 131.53493193 * t1 - 0.0215 * Math.sin(w1) - 0.01733 * Math.sin(w2),
                Math.toRadians(174.8 + 30.82 * t2), 0.002157, RADII[2]);
        // Rhea: eccentricity and periapsis from the forced and free terms
        double p = Math.toRadians(342.7 + 10.057 * t2);
        // Forced and free terms added as vectors: atan2 gives the periapsis and hypot the
        // eccentricity, at most 0.000265 + 0.001 = 0.001265.
        double a1 = 0.000265 * Math.sin(p) + 0.001 * Math.sin(w4);
        double a2 = 0.000265 * Math.cos(p) + 0.001 * Math.cos(w4);
        double n = Math.toRadians(345.0 - 10.057 * t2);
        result[3] = withCentre(359.244 + 79.6900472 * t1 + 0.086754 * Math.sin(n), Math.atan2(a1, a2),
                Math.hypot(a1, a2), RADII[3]);
        // Titan: periapsis moving with W4
        result[4] = withCentre(261.1582 + 22.57697855 * (jde - 2411368.0) + 0.074025 * Math.sin(w3), w4, 0.029092,
                RADII[4]);
        return result;
    }

    /** True longitude and radius from the mean longitude (degrees), periapsis (radians), eccentricity, semi-axis. */
    private static double[] withCentre(double meanLongitudeDegrees, double periapsis, double e, double a) {
        double l = Math.toRadians(meanLongitudeDegrees);
        double m = l - periapsis;
        // Equation of the centre to second order in e. For Titan (e = 0.029092) its largest term
        // is 2e = 0.0582 rad, about 3.3 degrees.
        double centre = 2 * e * Math.sin(m) + 1.25 * e * e * Math.sin(2 * m);
        return new double[]{l + centre, a * (1 - e * e) / (1 + e * Math.cos(m + centre))};
    }

    /** Directions on the sky seen along a line of sight: west along the projected equator, north to the pole. */
    private static final class Frame {
        final Vector3 lineOfSight;
        final Vector3 north;
        final Vector3 west;

        /**
         * The line of sight must be a unit vector not parallel to the pole; otherwise north has
         * length 0 and the scaling yields NaN.
         */
        Frame(Vector3 lineOfSight, Vector3 pole) {
            this.lineOfSight = lineOfSight;
            double along = pole.dot(lineOfSight);
            this.north = new Vector3(pole.x - along * lineOfSight.x, pole.y - along * lineOfSight.y,
                    pole.z - along * lineOfSight.z);
            this.north.scale(1.0 / this.north.length());
            // West comes from lineOfSight × north; swapping the operands mirrors every x.
            this.west = new Vector3().cross(lineOfSight, north);
        }
    }

    private static Vector3 unit(double longitude, double latitude) {
        return new Vector3(Math.cos(latitude) * Math.cos(longitude), Math.cos(latitude) * Math.sin(longitude),
                Math.sin(latitude));
    }

    /** Turns a vector about the ecliptic pole by the angle. */
    private static Vector3 rotate(Vector3 v, double angle) {
        return new Vector3(v.x * Math.cos(angle) - v.y * Math.sin(angle), v.x * Math.sin(angle) + v.y * Math.cos(angle), v.z);
    }

    private static boolean onDisk(double x, double y) {
        // Dividing y by the polar ratio (about 0.902) turns the disk into a unit circle. y = 0.95
        // gives 1.053, off the disk; the limb itself counts as off.
        double yScaled = y / POLAR_RATIO;
        return x * x + yScaled * yScaled < 1.0;
    }

    /** Back to front: Saturn is 0, moon i is i + 1. */
    private static int[] drawOrder(double[] depth) {
        // One slot more than the moons, for Saturn at depth 0. The sort is ascending, so the
        // farthest object comes first. Arrays.sort on objects is stable, so equal depths keep the
        // order of their index.
        Integer[] order = new Integer[depth.length + 1];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, (p, q) -> Double.compare(p == 0 ? 0 : depth[p - 1], q == 0 ? 0 : depth[q - 1]));
        int[] result = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            result[i] = order[i];
        }
        return result;
    }
}
