/*
 * Static helpers that turn numbers into Spanned HTML for display, taking number and time text from
 * Formatter and compass names from AstroMath. Most methods first check for a marker value and
 * return a single dash instead; the marker is -9999999 for times, angles and durations, -99.999F
 * for unit values, and zero or below for percentages.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;

public class HtmlFormatter {
    public static Spanned dash() {
        return Html.fromHtml("-");
    }

    public static Spanned plain(String text) {
        return Html.fromHtml(text);
    }

    public static Spanned degreesSymbol(double value, int precision) {
        return Html.fromHtml(Formatter.formatDecimal(value, precision) + "°");
    }

    /**
     * Picks the unit by size: above 1 it prints degrees, between 2/60 and 1 it multiplies by 60
     * for minutes, e.g. 0.5 gives 30', and below that it multiplies by 3600 for seconds, e.g. 0.02
     * gives 72"; negatives give a dash.
     */
    public static Spanned dms(double hours, int precision) {
        if (hours < 0.0D)

            return dash();

        if (hours > 1.0D)

            return Html.fromHtml(Formatter.formatDecimal(hours, precision) + "°");

        else if (hours <= 1.0D && hours > 2D / 60)

            return Html.fromHtml(Formatter.formatDecimal(hours * 60, precision) + "'");

        else

            return Html.fromHtml(Formatter.formatDecimal(hours * 3600.0, precision) + "\"");
    }

    public static Spanned degreesWithRadians(Context context, double value, int precision, boolean newLine) {
        // With newLine the compass name goes on a second, small grey line; otherwise it follows in
        // parentheses. The name is looked up from the value turned into radians.
        String t1 = newLine ? "<br><small><font color=\"#AAAAAA\">" : "  <small>(",
                t2 = newLine ? "" : ")";

        return Html.fromHtml(Formatter.formatDecimal(value, precision) + "°" + t1
                + AstroMath.directionName(context, Math.toRadians(value))
                + t2);
    }

    public static Spanned decimal(double value, int precision) {
        return Html.fromHtml(Formatter.formatDecimal(value, precision));
    }

    public static Spanned hours(double hour) {
        return Html.fromHtml(Formatter.formatHours(hour));
    }

    public static Spanned direction(Context context, double angle, int precision) {

        if (Math.toRadians(angle) == -99.999F) {
            return dash();
        } else {
            String vzeter = context.getString(R.string.DirectionE);

            // The sign picks the east or west string and only the magnitude is printed, e.g. -12.3
            // with precision 1 gives 12.3° followed by the west string.
            if (angle < 0) {
                vzeter = context.getString(R.string.DirectionW);
            }

            return Html.fromHtml(Formatter.formatDecimal(Math.abs(angle), precision) + "° " + vzeter);
        }
    }

    // -9999999 marks a missing value
    public static Spanned rightAscension(double value, boolean newLine) {
        if (value == -9999999)
            return dash();

        return Html.fromHtml(Formatter.formatTime(value, newLine));
    }

    public static Spanned percent(double value, int precision) {
        // Zero and negative values show a dash.
        if (value <= 0.0D)

            return dash();

        return withUnit(value, precision, "%");
    }

    public static Spanned distance(Context context, boolean imperial, double distance) {
        if (imperial) {
            // 0.621371192237 turns kilometres into miles; from one million upwards the value is
            // divided by a million and shown with the larger unit string, e.g. 2000000 km becomes
            // about 1242742 mi and shows as 1.24.
            distance *= 0.621371192237;

            if (distance < 1000000)
                return withUnit(distance, 2, context.getString(R.string.mi));
            else
                return withUnit(distance* 0.000001, 2, context.getResources().getString(R.string.miomi));
        } else {
            // Below a million kilometres no decimals are shown; 1500000 km shows as 1.50 with the
            // million-kilometre unit.
            if (distance < 1000000)
                return withUnit(distance, 0, context.getString(R.string.km));
            else
                return withUnit(distance * 0.000001, 2, context.getResources().getString(R.string.miokm));
        }
    }

    public static Spanned declination(double declination, int precision) {
        // Values outside -30 to 30 show a dash as well as the marker.
        if (declination == -99.999F || declination < -30D || declination > 30D)

            return dash();

        return Html.fromHtml(Formatter.formatDecimal(declination, precision));
    }

    public static Spanned declinationDms(double declination) {
        if (declination == -9999999)
            return dash();

        return Html.fromHtml(Formatter.formatDegreesMinutesSeconds(declination));
    }

    public static Spanned hourAngle(double hour) {
        if (hour == -9999999)
            return dash();

        return Html.fromHtml(Formatter.formatHoursMinutesSeconds(hour));
    }

    public static Spanned positionWithAzimuth(Context context, PlanetEvent event, boolean includeRadians, boolean newLine, boolean showAngle) {
        // The time text comes from the event angle; with showAngle the node is shown in whole
        // degrees with its compass name, on a new line or in parentheses.
        String t1 = newLine ? "<br><small><font color=\"#AAAAAA\">" : " (",
                t2 = newLine ? "" : ")";

        if (event.getAngle() == -9999999)

            return dash();
        else
            return Html.fromHtml(Formatter.formatTime(event.getAngle(), includeRadians) +
                    (showAngle ? t1 + Formatter.formatDecimal(Math.toDegrees(event.getNode()), 0) + "° "
                            + AstroMath.directionName(context, event.getNode()) + t2
                            : ""));
    }

    public static Spanned positionWithHeight(PlanetEvent event, boolean includeRadians, boolean newLine, boolean showHeight) {
        // Like positionWithAzimuth, but the extra part is the inclination in whole degrees,
        // labelled h= when kept on the same line.
        String t1 = newLine ? "<br><small><font color=\"#AAAAAA\">" : " (h=",
                t2 = newLine ? "" : ")";

        if (event.getAngle() == -9999999)

            return dash();
        else
            return Html.fromHtml(Formatter.formatTime(event.getAngle(), includeRadians) +
                    (showHeight ? t1 + Formatter.formatDecimal(Math.toDegrees(event.getInclination()), 0) + "°" + t2
                            : ""));
    }

    // -99.999 marks a missing value
    public static Spanned withUnit(double value, int precision, String unit) {
        if (value == -99.999F)
            return dash();
        return Html.fromHtml(Formatter.formatDecimal(value, precision) + " " + unit);
    }

    public static Spanned variation(Context context, float variation) {
        // Only positive values are shown as numbers, with no decimals; zero or below shows the var
        // string.
        if (variation > 0)
            return decimal(variation, 0);

        return Html.fromHtml(context.getString(R.string.var));
    }

    public static Spanned durationText(double duration) {
        if (duration == -9999999)

            return dash();

        // The magnitude picks the form: above 365 the long format, above 2 the days format,
        // otherwise the short format, so -400 uses the long one.
        return Html.fromHtml(Math.abs(duration) > 365.0D ? Formatter.formatLongDuration(duration)

                : Math.abs(duration) > 2D ? Formatter.formatDaysDuration(duration)

                : Formatter.formatShortDuration(duration));
    }
}
