package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;

/**
 * Jupiter's four great moons (Meeus, Astronomical Algorithms, chapter 44, lower accuracy): their places beside
 * Jupiter seen from the Earth, transits, occultations, eclipses and shadow transits, with the longitude of the
 * central meridian (System II, chapter 43) for the Great Red Spot. update computes the state for a date.
 */
public class BodyCatalog {
    public static final double JUPITER_RADIUS_KM = 71492.0;
    /** Radii of Io, Europa, Ganymede and Callisto, km. */
    public static final double[] radii = {1821.6, 1560.8, 2631.2, 2410.3};
    /** Jupiter's polar radius in equatorial radii: the disk is flattened. */
    private static final double POLAR_RATIO = 0.9351;

    /** The four great moons, with their pictures. */
    public enum BodyType {
        Io(R.drawable.map_io, 0xFFFFD54F, R.string.Io), Europa(R.drawable.map_europa, 0xFF4FC3F7, R.string.Europa),
        Ganymede(R.drawable.map_ganymede, 0xFFE57373, R.string.Ganymede),
        Callisto(R.drawable.map_callisto, 0xFF81C784, R.string.Callisto),
        // Saturn's great moons (MoonsModel), shown with the natural satellites' icon
        Enceladus(R.drawable.icon_natural_satellites, 0xFFE0F7FA, R.string.Enceladus),
        Tethys(R.drawable.icon_natural_satellites, 0xFFFFF59D, R.string.Tethys),
        Dione(R.drawable.icon_natural_satellites, 0xFFCE93D8, R.string.Dione),
        Rhea(R.drawable.icon_natural_satellites, 0xFF90CAF9, R.string.Rhea),
        Titan(R.drawable.icon_natural_satellites, 0xFFFFB74D, R.string.Titan);

        private final int imageResource;
        // the colour of the moon's line and label in the moon diagrams
        private final int color;
        // the moon's name
        private final int nameResource;

        BodyType(int imageResource, int color, int nameResource) {
            this.imageResource = imageResource;
            this.color = color;
            this.nameResource = nameResource;
        }

        /** The moon's name, a string resource (the tables, the event rows and the diagrams' labels read it). */
        public int getNameResource() {
            return nameResource;
        }

        public int getNameResId() {
            return nameResource;
        }

        public int getTitle() {
            return nameResource;
        }

        public int getColor() {
            return color;
        }

        public int getImageResource() {
            return imageResource;
        }

        public int getIconResource() {
            return imageResource;
        }

        // --- added for lists ---
        public int getIconResId() {
            return imageResource;
        }
        // --- end lists ---
    }

    /** System II longitude of the Great Red Spot, degrees. */
    private double redSpotLongitude = 50.0;
    /**
     * Holds an empty four-moon state until the first update. update builds a fresh object and
     * swaps it in, so a reader holding the old state never sees a half-filled one.
     */
    protected MoonPosition2 state = new MoonPosition2(4);

    public void setRedSpotLongitude(double longitude) {
        this.redSpotLongitude = longitude;
    }

    public MoonPosition2 getState() {
        return state;
    }

    /**
     * Only the four Galilean moons are listed. getItem indexes values(), so Saturn's moons
     * (ordinals 4 to 8) are never reached through these two methods.
     */
    public int getItemCount() {
        return 4;
    }

    public BodyType getItem(int index) {
        return BodyType.values()[index];
    }

    /** Computes the moons' state for the date; with the horizon test, whether Jupiter is above the horizon. */
    public void update(DatePosition date, boolean skipVisibility) {
        // Days from J2000.0 in dynamical time; 69 s is the fixed TT - UT offset. Example: a Julian
        // day of exactly 2451545.0 gives d = 69/86400 = 0.000799.
        double d = AstroMath.julianDay(date) + 69.0 / 86400.0 - 2451545.0;
        MoonPosition2 result = new MoonPosition2(4);
        double v = Math.toRadians(172.74 + 0.00111588 * d);
        double m = Math.toRadians(357.529 + 0.9856003 * d);
        double n = Math.toRadians(20.020 + 0.0830853 * d + 0.329 * Math.sin(v));
        double j = Math.toRadians(66.115 + 0.9025179 * d - 0.329 * Math.sin(v));
        double a = Math.toRadians(1.915 * Math.sin(m) + 0.020 * Math.sin(2 * m));
        double b = Math.toRadians(5.555 * Math.sin(n) + 0.168 * Math.sin(2 * n));
        double k = j + a - b;
        double sunDistance = 1.00014 - 0.01671 * Math.cos(m) - 0.00014 * Math.cos(2 * m);
        double jupiterDistance = 5.20872 - 0.25208 * Math.cos(n) - 0.00611 * Math.cos(2 * n);
        double delta = Math.sqrt(jupiterDistance * jupiterDistance + sunDistance * sunDistance
                - 2 * jupiterDistance * sunDistance * Math.cos(k));
        // Phase angle of Jupiter seen from the Earth; it shifts the moons' angles from the Sun's
        // view to the Earth's.
        double psi = Math.asin(sunDistance / delta * Math.sin(k));
        // Light time: delta in AU over 173 AU per day. Example: delta 4.2 AU gives 0.0243 days,
        // about 35 minutes.
        double t = d - delta / 173.0;

        double[] u = {
                Math.toRadians(163.8069 + 203.4058646 * t) + psi - b,
                Math.toRadians(358.4140 + 101.2916335 * t) + psi - b,
                Math.toRadians(5.7176 + 50.2345180 * t) + psi - b,
                Math.toRadians(224.8092 + 21.4879800 * t) + psi - b};
        double g = Math.toRadians(331.18 + 50.310482 * t);
        double h = Math.toRadians(87.45 + 21.569231 * t);
        // The uncorrected angles are saved first, because the mutual perturbation terms below and
        // the radii r must all use the values from before any correction.
        double u1 = u[0], u2 = u[1], u3 = u[2];
        u[0] += Math.toRadians(0.473) * Math.sin(2 * (u1 - u2));
        u[1] += Math.toRadians(1.065) * Math.sin(2 * (u2 - u3));
        u[2] += Math.toRadians(0.165) * Math.sin(g);
        u[3] += Math.toRadians(0.843) * Math.sin(h);
        // Distances in Jupiter equatorial radii, so the disk test compares against 1.
        double[] r = {
                5.9054 - 0.0244 * Math.cos(2 * (u1 - u2)),
                9.3979 - 0.0889 * Math.cos(2 * (u2 - u3)),
                14.9894 - 0.0227 * Math.cos(g),
                26.3142 - 0.1944 * Math.cos(h)};

        double lambda = Math.toRadians(34.35 + 0.083091 * d + 0.329 * Math.sin(v)) + b;
        double ds = Math.toRadians(3.12) * Math.sin(lambda + Math.toRadians(42.8));
        double de = ds - Math.toRadians(2.22) * Math.sin(psi) * Math.cos(lambda + Math.toRadians(22))
                - Math.toRadians(1.30) * (jupiterDistance - delta) / delta * Math.sin(lambda - Math.toRadians(100.5));

        double[] depth = new double[4];
        for (int i = 0; i < 4; i++) {
            // seen from the Earth (x to the west, y to the north): u = 0 is inferior conjunction, in front of the
            // planet, where the moon moves westwards as the planet's near side does
            float x = (float) (r[i] * Math.sin(u[i]));
            // y is foreshortened by sin(de), the Earth's jovicentric declination. With de = 0 the
            // moons lie on a line through the centre.
            float y = (float) (-r[i] * Math.cos(u[i]) * Math.sin(de));
            depth[i] = r[i] * Math.cos(u[i]);
            MoonPosition2.Point position = new MoonPosition2.Point();
            position.set(x, y, (float) r[i], (float) Math.toDegrees(AstroMath.normalizeAngle(u[i])), (float) depth[i]);
            boolean onDisk = onDisk(x, y);
            // depth > 0 means nearer the Earth than Jupiter's centre: on the disk that is a
            // transit, behind it an occultation.
            boolean transit = depth[i] > 0 && onDisk;
            boolean occultation = depth[i] < 0 && onDisk;

            // seen from the Sun the moon stands at u - psi: behind the planet it is eclipsed, in front its
            // shadow falls on the disk
            double us = u[i] - psi;
            float xs = (float) (r[i] * Math.sin(us));
            float ys = (float) (-r[i] * Math.cos(us) * Math.sin(ds));
            boolean inShadowLine = onDisk(xs, ys);
            // The same test from the Sun's view, using ds: behind the planet (cos < 0) the moon is
            // eclipsed, in front its shadow is on the disk.
            boolean eclipse = Math.cos(us) < 0 && inShadowLine;
            boolean shadowTransit = Math.cos(us) > 0 && inShadowLine;
            MoonPosition2.Point shadow = new MoonPosition2.Point();
            // The shadow carries depth 0; only the moons' depths decide the drawing order.
            shadow.set(xs, ys, (float) r[i], (float) Math.toDegrees(AstroMath.normalizeAngle(us)), 0f);
            result.setMoon(i, position, shadow, transit, occultation, eclipse, shadowTransit);
        }
        result.setDrawOrder(drawOrder(depth));

        // central meridian, System II (Meeus 43, lower accuracy)
        double omega2 = 187.23 + 870.1869147 * (d - delta / 173.0) + Math.toDegrees(psi) - Math.toDegrees(b);
        // IEEEremainder folds the difference into -180..180 degrees. Example: spot 50 and omega2
        // 400 give -350, folded to 10.
        double angle = Math.IEEEremainder(redSpotLongitude - omega2, 360.0);
        result.setRedSpotAngle((float) angle);

        // With skipVisibility the new state keeps whatever visibility a fresh MoonPosition2 has;
        // it is not carried over from the previous state.
        if (!skipVisibility) {
            result.setVisible(jupiterAboveHorizon(date));
        }
        state = result;
    }

    private static boolean onDisk(double x, double y) {
        // The polar axis is shorter, so y is stretched by 1/0.9351 before the unit-circle test.
        // Example: x = 0, y = 0.93 gives 0.9945 and is on the disk. The test is strict, so a point
        // exactly on the limb counts as off the disk.
        double yScaled = y / POLAR_RATIO;
        return x * x + yScaled * yScaled < 1.0;
    }

    /** Back to front: Jupiter is 0, moon i is i + 1. */
    private static int[] drawOrder(double[] depth) {
        Integer[] order = {0, 1, 2, 3, 4};
        // Jupiter sorts at depth 0, and ascending depth puts the farthest first. Arrays.sort on
        // objects is stable, so a tie keeps index order. Example: depths {2, -3, 5, -10} give [4,
        // 2, 0, 1, 3].
        java.util.Arrays.sort(order, (p, q) -> Double.compare(p == 0 ? 0 : depth[p - 1], q == 0 ? 0 : depth[q - 1]));
        int[] result = new int[5];
        for (int i = 0; i < 5; i++) {
            result[i] = order[i];
        }
        return result;
    }

    private static boolean jupiterAboveHorizon(DatePosition date) {
        Jupiter jupiter = CelestialObjectFactory.getJupiter();
        // getCoordinates writes the shared Jupiter's fields. The lock keeps other holders of the
        // same lock from interleaving until the altitude has been read.
        synchronized (jupiter) {
            SkyCoordinate coord = jupiter.getCoordinates(date);
            Vector3 horizontal = new Vector3();
            AstroMath.toHorizontal(date, coord, horizontal, ObjectCoordinatesManager.defaultProjection);
            return horizontal.getAltitude() > jupiter.getRefraction();
        }
    }
}
