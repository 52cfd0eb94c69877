package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

import java.util.Locale;

// Text forms of numbers, angles, times and durations shown across the app (many of them as HTML)
public class Formatter {
    private static final String DASH = "-";

    private static boolean invalid(double value) {
        // NaN or infinity: each formatter that checks this shows a dash.
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    public static String formatDecimal(double value, int decimals) {
        if (invalid(value))
            return DASH;
        // The default locale sets the decimal separator (3,5 in German); a negative count of
        // decimals counts as 0.
        return String.format(Locale.getDefault(), "%." + Math.max(0, decimals) + "f", value);
    }

    public static String format(double value, int decimals) {
        return formatDecimal(value, decimals);
    }

    // At most the given number of decimals: trailing zeros are dropped
    public static String formatDecimals(float value, int decimals) {
        String text = formatDecimal(value, decimals);
        // The separator is a comma only when the text has a comma and no point. Zeros are stripped
        // only when there is a separator, so 100 keeps its zeros: 2.500 gives 2.5, and 3.000 gives
        // 3.
        char separator = text.indexOf(',') >= 0 && text.indexOf('.') < 0 ? ',' : '.';
        if (text.indexOf(separator) >= 0) {
            while (text.endsWith("0"))
                text = text.substring(0, text.length() - 1);
            if (text.charAt(text.length() - 1) == separator)
                text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    // With grouping of thousands
    public static String formatNumber(double value, int decimals) {
        if (invalid(value))
            return DASH;
        // The comma flag groups thousands in the default locale: 12345.6 with 1 decimal is
        // 12,345.6 in English.
        return String.format(Locale.getDefault(), "%,." + Math.max(0, decimals) + "f", value);
    }

    public static String formatNumber(double value, int decimals, String unit) {
        return formatNumber(value, decimals) + unit;
    }

    public static String formatNumberWithUnit(double value, int decimals, String unit) {
        return formatNumber(value, decimals) + " " + unit;
    }

    // An apparent diameter in degrees, written in arc seconds (its callers: Saturn's description, a satellite's popup)
    public static String formatValue(double value, int decimals) {
        // Degrees times 3600 are arc seconds: 0.005° gives 18″.
        return formatDecimal(value * 3600.0, decimals) + "″";
    }

    public static String formatValue(double value, int decimals, String unit) {
        return formatDecimal(value, decimals) + unit;
    }

    public static String formatValueWithUnit(double value, int decimals, String unit) {
        return formatDecimal(value, decimals) + " " + unit;
    }

    public static String formatWithUnit(double value, int decimals, String unit) {
        return formatDecimal(value, decimals) + unit;
    }

    // Rounded to a whole number, padded with zeros to the given number of digits
    public static String formatWholeNumber(float value, int digits) {
        long rounded = Math.round(value);
        // Example: 7.6 with 3 digits gives 008; with digits 0 or less there is no padding.
        return digits > 0 ? String.format(Locale.getDefault(), "%0" + digits + "d", rounded) : Long.toString(rounded);
    }

    public static String formatMagnitude(float magnitude, int decimals) {
        return formatDecimal(magnitude, decimals);
    }

    public static String formatAltitude(float metres, int decimals) {
        return formatNumber(metres, decimals) + " m";
    }

    public static String formatHtml(double value) {
        return "<b>" + formatDecimal(value, 1) + "</b>";
    }

    public static String formatAngle(double degrees) {
        return formatDecimal(degrees, 1) + "°";
    }

    public static String formatAngle(double degrees, int decimals) {
        return formatDecimal(degrees, decimals) + "°";
    }

    public static String formatDegrees(int degrees) {
        return degrees + "°";
    }

    public static String formatDegrees(double degrees) {
        return formatDegreesDms(degrees);
    }

    public static String formatDegrees(double degrees, int decimals, String suffix) {
        return formatDecimal(degrees, decimals) + suffix;
    }

    public static String formatDeclination(double degrees, int decimals) {
        // The sign is written apart from the number, so zero gets a plus.
        return (degrees < 0 ? "-" : "+") + formatDecimal(Math.abs(degrees), decimals) + "°";
    }

    // splits |value| into whole units, minutes and seconds (seconds rounded), carrying 60 upwards
    private static long[] sexagesimal(double value) {
        // Rounding the total seconds first carries into minutes and units: 1.99999 gives 2, 0, 0,
        // never 1, 59, 60. The sign is dropped; callers write it.
        long totalSeconds = Math.round(Math.abs(value) * 3600.0);
        return new long[]{totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60};
    }

    private static long[] sexagesimalMinutes(double value) {
        long totalMinutes = Math.round(Math.abs(value) * 60.0);
        return new long[]{totalMinutes / 60, totalMinutes % 60};
    }

    public static String formatDegreesDms(double degrees) {
        if (invalid(degrees))
            return DASH;
        long[] dms = sexagesimal(degrees);
        return String.format(Locale.getDefault(), "%s%d°%02d′%02d″", degrees < 0 ? "-" : "", dms[0], dms[1], dms[2]);
    }

    public static String formatDegreesMinutesSeconds(double degrees) {
        return formatDegreesDms(degrees);
    }

    public static String formatDegreesDm(double degrees) {
        if (invalid(degrees))
            return DASH;
        long[] dm = sexagesimalMinutes(degrees);
        return String.format(Locale.getDefault(), "%s%d°%02d′", degrees < 0 ? "-" : "", dm[0], dm[1]);
    }

    // A small angle in arc minutes and seconds
    public static String formatDegreesMs(double degrees) {
        if (invalid(degrees))
            return DASH;
        long totalSeconds = Math.round(Math.abs(degrees) * 3600.0);
        return String.format(Locale.getDefault(), "%s%d′%02d″", degrees < 0 ? "-" : "", totalSeconds / 60, totalSeconds % 60);
    }

    public static void appendFloat(StringBuilder builder, float value, int decimals) {
        builder.append(formatDecimal(value, decimals));
    }

    // hours (or degrees) as 12h34m56s, the seconds left out when not wanted
    public static void appendAngle(StringBuilder builder, double hours, boolean withSeconds) {
        // The sign is written first, since sexagesimal works on the absolute value: -1.5 with
        // seconds gives -1h30m00s.
        if (hours < 0) {
            builder.append('-');
            hours = -hours;
        }
        long[] hms = sexagesimal(hours);
        builder.append(hms[0]).append('h');
        if (hms[1] < 10)
            builder.append('0');
        builder.append(hms[1]).append('m');
        if (withSeconds) {
            if (hms[2] < 10)
                builder.append('0');
            builder.append(hms[2]).append('s');
        }
    }

    // Right ascension style: 12h 34m 56s
    public static String formatHours(double hours) {
        if (invalid(hours))
            return DASH;
        long[] hms = sexagesimal(hours);
        return String.format(Locale.getDefault(), "%s%dh %02dm %02ds", hours < 0 ? "-" : "", hms[0], hms[1], hms[2]);
    }

    public static String formatHours(double hours, int decimals) {
        return formatDecimal(hours, decimals) + " h";
    }

    // A time of day in hours, with seconds when asked
    public static String formatHours(double hours, boolean withSeconds) {
        return formatTime(hours, withSeconds);
    }

    public static String formatRaHoursMinutes(double hours) {
        if (invalid(hours))
            return DASH;
        double minutes = (Math.abs(hours) - Math.floor(Math.abs(hours))) * 60.0;
        // Minutes that would round to 60.0 carry into the hour: 1.9999 h gives 2h 00.0m, not 1h
        // 60.0m. %04.1f pads to four characters, as in 05.5m.
        if (Math.round(minutes * 10.0) >= 600)
            return String.format(Locale.getDefault(), "%s%dh 00.0m", hours < 0 ? "-" : "", (long) Math.floor(Math.abs(hours)) + 1);
        return String.format(Locale.getDefault(), "%s%dh %04.1fm", hours < 0 ? "-" : "", (long) Math.floor(Math.abs(hours)), minutes);
    }

    public static String formatRaHoursMinutesSeconds(double hours) {
        return formatHours(hours);
    }

    public static String formatRaHoursMinutesSecondsPositive(double hours) {
        // Java's % keeps the sign of the dividend, so -1 h stays -1 here and then becomes 23 h.
        double h = hours % 24.0;
        if (h < 0)
            h += 24.0;
        return formatHours(h);
    }

    public static String formatHoursMinutes(double hours) {
        if (invalid(hours))
            return DASH;
        long[] hm = sexagesimalMinutes(hours);
        return String.format(Locale.getDefault(), "%s%d:%02d", hours < 0 ? "-" : "", hm[0], hm[1]);
    }

    public static String formatHoursMinutesSeconds(double hours) {
        if (invalid(hours))
            return DASH;
        long[] hms = sexagesimal(hours);
        return String.format(Locale.getDefault(), "%s%d:%02d:%02d", hours < 0 ? "-" : "", hms[0], hms[1], hms[2]);
    }

    // hours shown as minutes and seconds: 12m 05s
    public static String formatMinutesSeconds(double hours) {
        if (invalid(hours))
            return DASH;
        long totalSeconds = Math.round(Math.abs(hours) * 3600.0);
        return String.format(Locale.getDefault(), "%s%dm %02ds", hours < 0 ? "-" : "", totalSeconds / 60, totalSeconds % 60);
    }

    // wraps an hour of the day into 0..24
    private static double wrapHours(double hours) {
        double h = hours % 24.0;
        return h < 0 ? h + 24.0 : h;
    }

    // A time of day given in hours; a negative hour (no event) is shown as a dash
    public static String formatTime(double hours, boolean withSeconds) {
        // A negative hour shows a dash. An hour of 24 or more wraps into the day: 25.5 gives
        // 01:30.
        if (invalid(hours) || hours < 0)
            return DASH;
        double h = wrapHours(hours);
        long[] hms = sexagesimal(h);
        // % 24 shows a time that rounds up to 24:00 as 00:00: 23.99999 h gives 00:00:00.
        if (withSeconds)
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hms[0] % 24, hms[1], hms[2]);
        long[] hm = sexagesimalMinutes(h);
        return String.format(Locale.getDefault(), "%02d:%02d", hm[0] % 24, hm[1]);
    }

    // in the 24 hour or the 12 hour (AM/PM) clock
    private static String formatClock(double hours, boolean is24Hour) {
        if (invalid(hours) || hours < 0)
            return DASH;
        long[] hm = sexagesimalMinutes(wrapHours(hours));
        int hour = (int) (hm[0] % 24);
        if (is24Hour)
            return String.format(Locale.getDefault(), "%02d:%02d", hour, hm[1]);
        // Hours 0 and 12 show as 12: 00:30 is 12:30 AM, and 12:30 is 12:30 PM.
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.getDefault(), "%d:%02d %s", hour12, hm[1], hour < 12 ? "AM" : "PM");
    }

    public static String formatEventTime(double hours, boolean is24Hour) {
        return formatClock(hours, is24Hour);
    }

    public static String formatJulianTime(double hours, boolean is24Hour) {
        return formatClock(hours, is24Hour);
    }

    // the time in bold, or a dash
    public static String formatEventHtml(double hours, boolean is24Hour) {
        String time = formatClock(hours, is24Hour);
        return DASH.equals(time) ? time : "<b>" + time + "</b>";
    }

    // A Julian Day as a UTC date and time
    public static String formatDateTime(double julianDay, boolean withSeconds) {
        if (invalid(julianDay))
            return DASH;
        // The Julian Day becomes milliseconds since 1970 UTC; the text is in UT whatever the
        // place's zone.
        MutableDateTime dateTime = new MutableDateTime(DateTimeUtils.fromJulianDay(julianDay), DateTimeZone.UTC);
        return dateTime.toString(withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm") + " UT";
    }

    // durations given in days
    public static String formatShortDuration(double days) {
        // Days times 24 are hours: 0.5 days gives 12:00 h.
        return formatHoursMinutes(days * 24.0) + " h";
    }

    public static String formatDuration(float days) {
        if (invalid(days))
            return DASH;
        long[] hm = sexagesimalMinutes(days * 24.0);
        return String.format(Locale.getDefault(), "%dh %02dm", hm[0], hm[1]);
    }

    public static String formatDaysDuration(double days) {
        return formatDecimal(days, 1) + " d";
    }

    public static String formatDaysHours(double days) {
        if (invalid(days))
            return DASH;
        long totalHours = Math.round(Math.abs(days) * 24.0);
        // Whole hours are rounded first: 1.5 days gives 1d 12h.
        return String.format(Locale.getDefault(), "%s%dd %dh", days < 0 ? "-" : "", totalHours / 24, totalHours % 24);
    }

    public static String formatYearsDaysHours(double days) {
        if (invalid(days))
            return DASH;
        long totalHours = Math.round(Math.abs(days) * 24.0);
        // A year counts as 365.25 days, or 8766 hours, not as a calendar year: 400 days are 9600
        // h, so 1y 34d 18h.
        long hoursPerYear = Math.round(365.25 * 24.0);
        long years = totalHours / hoursPerYear;
        long rest = totalHours - years * hoursPerYear;
        return String.format(Locale.getDefault(), "%s%dy %dd %dh", days < 0 ? "-" : "", years, rest / 24, rest % 24);
    }

    public static String formatLongDuration(double days) {
        return formatDecimal(days / 365.25, 1) + " y";
    }

    private static final double KM_PER_AU = 149597870.7;

    // A distance in AU: in kilometres below 0.01 AU
    public static String formatDistanceValue(Context context, double au) {
        if (invalid(au) || au < 0)
            return DASH;
        // Below 0.01 AU, about 1.5 million km, the distance is shown in km. Below 10 AU it has 3
        // decimals, and from there 2.
        if (au < 0.01)
            return formatNumber(au * KM_PER_AU, 0) + " km";
        return formatDecimal(au, au < 10 ? 3 : 2) + " AU";
    }

    public static String formatHtmlValue(Context context, double au) {
        return "<b>" + formatDistanceValue(context, au) + "</b>";
    }

    // A distance in kilometres
    public static String formatDistance(Context context, double km) {
        if (invalid(km) || km < 0)
            return DASH;
        return formatNumber(km, 0) + " km";
    }

    // First coordinate of a pair (right ascension) from radians, in hours
    public static String formatFirstCoordinate(Context context, double radians, int decimals) {
        // 15° of right ascension per hour: π radians is 180°, so 12h.
        double hours = Math.toDegrees(radians) / 15.0;
        hours = wrapHours(hours);
        long[] hms = sexagesimal(hours);
        if (decimals <= 0)
            return String.format(Locale.getDefault(), "%dh %02dm %02ds", hms[0] % 24, hms[1], hms[2]);
        // With decimals, the seconds keep their fraction. The width 3 + decimals fits two digits,
        // the separator and the decimals: 5.25 s with 2 decimals is 05.25s.
        double seconds = (hours * 3600.0) % 60.0;
        long wholeMinutes = (long) Math.floor(hours * 60.0);
        return String.format(Locale.getDefault(), "%dh %02dm %0" + (3 + decimals) + "." + decimals + "fs",
                (wholeMinutes / 60) % 24, wholeMinutes % 60, seconds);
    }

    // Second coordinate of a pair (declination) from radians, in degrees
    public static String formatSecondCoordinate(Context context, double radians, int decimals) {
        double degrees = Math.toDegrees(radians);
        if (decimals <= 0)
            return (degrees >= 0 ? "+" : "") + formatDegreesDms(degrees);
        return formatDeclination(degrees, decimals);
    }

    // --- added for core ---
    // Equatorial position (x = right ascension, y = declination, radians) as "α 12h 34m 56s  δ +12°34′56″ "
    public static android.text.Spanned formatPosition(com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate position) {
        return android.text.Html.fromHtml(equatorialText(Math.toDegrees(position.x), Math.toDegrees(position.y)));
    }

    public static android.text.Spanned formatCoordinates(com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate position) {
        return formatPosition(position);
    }

    // the same from degrees
    public static android.text.Spanned formatEquatorial(com.sollazo.mobileobservatoryfree.celestial.Vector3 degrees) {
        return android.text.Html.fromHtml(equatorialText(degrees.x, degrees.y));
    }

    private static String equatorialText(double raDegrees, double decDegrees) {
        // (x % 360 + 360) % 360 brings any angle into 0 to 360: -30° gives 330°, shown as 22h 00m
        // 00s.
        double ra = (raDegrees % 360.0 + 360.0) % 360.0;
        return "&alpha; " + formatHours(ra / 15.0) + "&nbsp;&nbsp;&delta; " + (decDegrees >= 0 ? "+" : "")
                + formatDegreesDms(decDegrees) + " ";
    }

    // Horizontal position (x = azimuth, y = altitude, radians) as "Az 123°45′ Alt +12°34′ "
    public static String formatPositionText(com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate horizontal) {
        return horizontalText(Math.toDegrees(horizontal.x), Math.toDegrees(horizontal.y));
    }

    public static String formatPosition(Context context, com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate horizontal) {
        // The azimuth is wrapped into 0 to 360 like the right ascension; the altitude keeps its
        // sign.
        return context.getString(R.string.AzimuthAbbrev) + " " + formatDegreesDm((Math.toDegrees(horizontal.x) % 360.0 + 360.0) % 360.0)
                + " " + context.getString(R.string.AltitudeAbbrev) + " " + (horizontal.y >= 0 ? "+" : "")
                + formatDegreesDm(Math.toDegrees(horizontal.y)) + " ";
    }

    // the same from degrees
    public static String formatHorizontal(com.sollazo.mobileobservatoryfree.celestial.Vector3 degrees) {
        return horizontalText(degrees.x, degrees.y);
    }

    private static String horizontalText(double azDegrees, double altDegrees) {
        return "Az " + formatDegreesDm((azDegrees % 360.0 + 360.0) % 360.0) + " Alt " + (altDegrees >= 0 ? "+" : "")
                + formatDegreesDm(altDegrees) + " ";
    }

    // --- end core ---

    // --- added for events ---
    /**
     * The angular separation of two positions (longitude and latitude in radians): in degrees, below one degree
     * in arc minutes.
     */
    public static String formatSeparation(Context context, SkyCoordinate first, SkyCoordinate second, int decimals) {
        double sinLat = Math.sin((second.getLatitude() - first.getLatitude()) / 2.0);
        double sinLon = Math.sin((second.getLongitude() - first.getLongitude()) / 2.0);
        double haversine = sinLat * sinLat
                + Math.cos(first.getLatitude()) * Math.cos(second.getLatitude()) * sinLon * sinLon;
        // The haversine form stays accurate for small separations. min(1, …) keeps rounding above
        // 1 from making asin NaN. Two points 0.5° apart show as 30'.
        double degrees = Math.toDegrees(2.0 * Math.asin(Math.min(1.0, Math.sqrt(haversine))));
        if (degrees < 1.0)
            return formatDecimal(degrees * 60.0, decimals) + "'";
        return formatAngle(degrees, decimals);
    }

    /** A latitude in degrees, north or south. */
    public static String formatLatitude(Context context, double degrees, int decimals) {
        // The hemisphere carries the sign, so the number is shown without it; 0 counts as north.
        return formatAngle(Math.abs(degrees), decimals) + " "
                + context.getString(degrees >= 0 ? R.string.North : R.string.South);
    }

    /** A longitude in degrees, east or west. */
    public static String formatLongitude(Context context, double degrees, int decimals) {
        // 0 counts as east.
        return formatAngle(Math.abs(degrees), decimals) + " "
                + context.getString(degrees >= 0 ? R.string.East : R.string.West);
    }

    public static String formatAngle(Context context, double degrees, int decimals) {
        return formatAngle(degrees, decimals);
    }

    /** The altitude of a meteor shower's radiant, whole degrees. */
    public static String formatRadiant(Context context, float altitude) {
        return formatAngle(altitude, 0);
    }

    public static String formatMagnitude(double magnitude, int decimals) {
        return formatMagnitude((float) magnitude, decimals);
    }
    // --- end events ---

    // --- added for draw ---
    public static String formatDegrees(double degrees, int decimals) {
        return formatDegrees(degrees, decimals, "°");
    }

    // A time of day given as a fraction of the day (local to the zone), hours and minutes in bold
    public static String formatHourHtml(double dayFraction, DateTimeZone zone) {
        // Example: a fraction of 0.75 is 18 h, shown as 18:00.
        return formatTimeHtml(dayFraction * 24.0, zone);
    }

    // A time of day in hours (local to the zone) in bold, or a dash
    public static String formatTimeHtml(double hours, DateTimeZone zone) {
        String time = formatTime(hours, false);
        return DASH.equals(time) ? time : "<b>" + time + "</b>";
    }

    // The label of an hour tick on a path: the hour in the 24 hour clock, or with a/p in the 12 hour clock
    public static String formatTickLabel(int hour, boolean is24Hour) {
        // In the 24 hour clock, the hour is written as given, without padding.
        if (is24Hour)
            return String.valueOf(hour);
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        // hour % 24 picks a or p: 0 gives 12a, 12 gives 12p, and 13 gives 1p.
        return hour12 + (hour % 24 < 12 ? "a" : "p");
    }
    // --- end draw ---

    // --- added for skyrest ---
    // a clock time held as (hours, minutes, seconds) in x, y, z: 23:04:05
    public static void appendTime(StringBuilder builder, com.sollazo.mobileobservatoryfree.celestial.Vector3 time) {
        // The int casts truncate rather than round: 4.9 minutes show as 04.
        builder.append(String.format(Locale.getDefault(), "%02d:%02d:%02d", (int) time.x, (int) time.y, (int) time.z));
    }
    // --- end skyrest ---
}
