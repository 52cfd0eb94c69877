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
        do
        {
            lastX = x;
            x = (-24 * y2 + Math.pow(x, 2) * (h - 12 * c)
                    - Math.pow(x, 3) * 2 * (d + e)
                    - Math.pow(x, 4) * h) / ((a * 6 + 6 * b - d - e) * 2);
        }
        while (Math.abs(lastX - x) > tolerance);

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
        do
        {
            lastX = x;
            x = (-2 * y1) / (a + b + c * x);
        }
        while (Math.abs(lastX - x) > tolerance);

        return new SkyCoordinate(x1 + dx * x, 0);
    }
}
