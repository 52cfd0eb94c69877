package com.sollazo.mobileobservatoryfree.celestial;

public class Interpolation
{
    public static double linearClamp(double x, double x1,
                                     double y1, double x2, double y2)
    {
        double min = Math.min(y1, y2);
        double max = Math.max(y1, y2);
        return Math.min(max, Math.max(min, y1 + (y2 - y1) * (x - x1) / (x2 - x1)));
    }

    /*
     * Position of x between x1 and x2, clamped to [0, 1]
     */
    public static float clampedFraction(float x, float x1, float x2)
    {
        return Math.min(1f, Math.max(0f, (x - x1) / (x2 - x1)));
    }

    /*
     * One minus the position of x between x1 and x2, clamped to [0, 1]
     */
    public static float clampedInverseFraction(float x, float x1, float x2)
    {
        return Math.min(1f, Math.max(0f, 1f - (x - x1) / (x2 - x1)));
    }

    public static double quadraticPoint(double x, double y0, double y1, double y2)
    {
        double a = y1 - y0;
        double b = y2 - y1;
        return y1 + 0.5 * x * ((a + b) + x * (b - a));
    }

    /*
     * Extremum of the parabola through three equally spaced values
     */
    public static SkyCoordinate quadraticVertex(double dx,
                                                double x1, double y0, double y1, double y2)
    {
        double a = y1 - y0;
        double b = y2 - y1;

        double x = x1 - (dx * (a + b) / (2 * (b - a)));
        double y = y1 - (Math.pow(a + b, 2) / (8 * (b - a)));

        return new SkyCoordinate(x, y);
    }

    /*
     * Position of the extremum of the curve through five equally spaced values
     */
    public static double solveCubicX(double dx, double x1, double y0,
                                     double y1, double y2, double y3, double y4)
    {
        double a = y2 - y1;
        double b = y3 - y2;
        double c = b - a;
        double dd = c - (a - (y1 - y0));
        double e = y4 - y3 - b - c;
        double h = e - dd;

        double x = 0d;
        double lastX;
        double tolerance = 0.0001;
        int count = 0;
        int limit = 100;
        do
        {
            lastX = x;
            x = (a * 6 + 6 * b - dd - e + Math.pow(x, 2) * 3 * (dd + e) + Math.pow(x, 3) * 2 * h) / (h - 12 * c);
            count++;
        }
        while (Math.abs(lastX - x) > tolerance && count < limit);
        return x1 + dx * x;
    }

    /*
     * Position where the curve through five equally spaced values crosses zero
     */
    public static double solveCubicY(double dx, double x1, double y0,
                                     double y1, double y2, double y3, double y4)
    {

        double a = y2 - y1;
        double b = y3 - y2;
        double c = b - a;
        double d = c - (a - (y1 - y0));
        double e = y4 - y3 - b - c;
        double h = e - d;

        double x = 0d;
        double lastX;
        double tolerance = 0.0001;
        int count = 0;
        int limit = 100;
        do
        {
            lastX = x;
            x = (-24 * y2 + Math.pow(x, 2) * (h - 12 * c)
                    - Math.pow(x, 3) * 2 * (d + e)
                    - Math.pow(x, 4) * h) / ((a * 6 + 6 * b - d - e) * 2);
            count++;
        }
        while (Math.abs(lastX - x) > tolerance && count < limit);

        return x1 + dx * x;
    }

    /*
     * Position where the parabola through three equally spaced values crosses zero
     */
    public static SkyCoordinate quadraticRoot(double dx, double x1,
                                              double y0, double y1, double y2)
    {
        double a = y1 - y0;
        double b = y2 - y1;
        double c = b - a;

        double x = 0d;
        double lastX;
        double tolerance = 0.0001;
        int count = 0;
        int limit = 100;
        do
        {
            lastX = x;
            x = (-2 * y1) / (a + b + c * x);
            count++;
        }
        while (Math.abs(lastX - x) > tolerance && count < limit);

        return new SkyCoordinate(x1 + dx * x, 0);
    }

    /**
     * Rise (kind 0), transit (1), set (2) or lower culmination (3) on a local day (Meeus, Astronomical Algorithms,
     * chapter 15): jd0 is 0h UT of the local calendar day, offsetHours the zone's offset, longitude (east positive)
     * and latitude in radians, the right ascensions and declinations at 0h UT of the day before, the day and the
     * day after, h0 the standard altitude in radians and deltaT in days. Returns {local hours, azimuth, altitude,
     * flag}; the hours are NaN where there is no such event that day, the flag 1 when the body stays above h0,
     * 2 when it stays below.
     */
    public static double[] riseTransitSet(double jd0, double offsetHours, double longitude, double latitude,
                                          double ra1, double dec1, double ra2, double dec2, double ra3, double dec3,
                                          double h0, int kind, double deltaT)
    {
        final double twoPi = 2 * Math.PI;
        double t = (jd0 - 2451545.0) / 36525.0;
        double theta0 = Math.toRadians(280.46061837 + 360.98564736629 * (jd0 - 2451545.0)
                + 0.000387933 * t * t - t * t * t / 38710000.0);
        ra1 = ra2 + Math.IEEEremainder(ra1 - ra2, twoPi);
        ra3 = ra2 + Math.IEEEremainder(ra3 - ra2, twoPi);

        double cosH0 = (Math.sin(h0) - Math.sin(latitude) * Math.sin(dec2)) / (Math.cos(latitude) * Math.cos(dec2));
        if ((kind == 0 || kind == 2) && (cosH0 < -1.0 || cosH0 > 1.0)) {
            return new double[]{Double.NaN, 0, 0, cosH0 < -1.0 ? 1 : 2};
        }
        double m = (ra2 - longitude - theta0) / twoPi;
        if (kind == 3) {
            m += 0.5;
        } else if (kind != 1) {
            double bigH0 = Math.acos(cosH0) / twoPi;
            m = kind == 0 ? m - bigH0 : m + bigH0;
        }
        // the local day runs from -offset to 24 - offset hours UT
        double startOfDay = -offsetHours / 24.0;
        m = startOfDay + ((m - startOfDay) - Math.floor(m - startOfDay));

        double altitude = 0, azimuth = 0;
        for (int i = 0; i < 5; i++) {
            double n = m + deltaT;
            double ra = ra2 + n / 2.0 * ((ra2 - ra1) + (ra3 - ra2) + n * ((ra3 - ra2) - (ra2 - ra1)));
            double dec = dec2 + n / 2.0 * ((dec2 - dec1) + (dec3 - dec2) + n * ((dec3 - dec2) - (dec2 - dec1)));
            double hourAngle = Math.IEEEremainder(theta0 + Math.toRadians(360.985647 * m) + longitude - ra, twoPi);
            altitude = Math.asin(Math.sin(latitude) * Math.sin(dec)
                    + Math.cos(latitude) * Math.cos(dec) * Math.cos(hourAngle));
            azimuth = Math.atan2(Math.sin(hourAngle),
                    Math.cos(hourAngle) * Math.sin(latitude) - Math.tan(dec) * Math.cos(latitude)) + Math.PI;
            double dm;
            if (kind == 1) {
                dm = -hourAngle / twoPi;
            } else if (kind == 3) {
                dm = -Math.IEEEremainder(hourAngle - Math.PI, twoPi) / twoPi;
            } else {
                dm = (altitude - h0) / (twoPi * Math.cos(dec) * Math.cos(latitude) * Math.sin(hourAngle));
            }
            m += dm;
            if (Math.abs(dm) < 1e-7) {
                break;
            }
        }
        double hours = m * 24.0 + offsetHours;
        if (hours < 0 || hours >= 24) {
            hours = Double.NaN;
        }
        return new double[]{hours, azimuth % twoPi, altitude, 0};
    }
}
