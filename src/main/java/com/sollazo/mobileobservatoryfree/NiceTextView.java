/*
 * Formats astronomical values such as times, angles, distances, masses and magnitudes into text
 * for a TextView, mostly through Formatter and Html.fromHtml. Many setters write "-" instead of a
 * number when given an exact sentinel: -99.9990005493164 for numeric values, or -9.999999E06 for
 * times and hour-based values. The metric or imperial choice is read once from the default shared
 * preferences when the view is inflated. Several setters put a secondary line in small grey text
 * when rightnedText is true, and an inline parenthesis otherwise. The tooltip setters attach or
 * clear a click listener along with the text.
 */
package com.sollazo.mobileobservatoryfree;

import org.joda.time.DateTimeZone;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.Constellation;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.Vector32;
import com.sollazo.mobileobservatoryfree.table.CellRenderer;
import com.sollazo.mobileobservatoryfree.tools.TooltipHelper;
import com.sollazo.mobileobservatoryfree.tools.TooltipString;

public class NiceTextView extends AppCompatTextView {

    /**
     * Fixed at construction; toggling the preference later only affects views created afterwards.
     */
    private final boolean imperialUnits;

    public NiceTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Defaults to false, so distances and speeds are metric unless the user has opted in.
        imperialUnits = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("preferenceImperialUnits", false);
    }

    /**
     * Appends rather than replaces, so it adds to text a setter has already written, as
     * setText1024kgEarthUnits does.
     */
    private void appendValueWithUnit(final double value, final int digits, final String unit) {
        append(Html.fromHtml(Formatter.formatNumber(value, digits) + " " + unit));
    }

    /**
     * Converts the object's position at the given date to horizontal coordinates. The compass
     * direction comes from the horizontal longitude, and the number in degrees from the latitude.
     * Both sit on a grey second line under the observer-formatted time.
     */
    public void setAltitudeText(final CelestialObject celestialObject, final DatePosition datePosition, final int digits) {
        final Vector3 vector3 = celestialObject.getPosition(datePosition);
        final Vector3 matrix = new Vector3();
        AstroMath.toHorizontal(datePosition, vector3, matrix, ObjectCoordinatesManager.ephemerisSourceB);
        setText(Html.fromHtml(ObserverDateFormatters.getInstance(getContext(), datePosition).formatTime(datePosition.getTime())
                + "<br><small><font color=\"#AAAAAA\">" + AstroMath.getCompassDirection(getContext(), matrix.getLongitude()) + ", "
                + Formatter.formatNumber(Math.toDegrees(matrix.getLatitude()), digits) + "\u00b0"));
    }

    /**
     * The time is on the first line, and the altitude follows either inline as "(h=...)" or, when
     * rightnedText, on a grey second line. An altitude of 0.5236 rad prints as 30° with zero
     * digits.
     */
    public void setAltAzimuthText(final PlanetEvent event, final boolean withSign, final boolean rightnedText) {
        final String prefix, postfix;
        if (!rightnedText) {
            prefix = " (h=";
            postfix = ")";
        } else {
            prefix = "<br><small><font color=\"#AAAAAA\">";
            postfix = "";
        }
        // An exact comparison against the sentinel; any other time, even one close to it, is
        // formatted.
        if (event.getTime() == -9.999999E06) {
            setText("-");
        } else {
            setText(Html.fromHtml(Formatter.formatTime(event.getTime(), withSign) + prefix + Formatter.formatNumber(Math.toDegrees(event.getAltitude()), 0) + "\u00b0" + postfix));
        }
    }

    /**
     * The sentinel must match exactly; otherwise the value is formatted with a space and the unit,
     * and the unit may contain HTML.
     */
    public void setValueWithUnit(final double value, final int digits, final String unit) {
        if (value == -99.9990005493164) {
            setText("-");
        } else {
            setText(Html.fromHtml(Formatter.formatNumber(value, digits) + " " + unit));
        }
    }

    /**
     * Kilometres per hour are multiplied by 0.621371192237 for imperial units, so 100 with one
     * digit shows 62.1 in the Unitmih unit.
     */
    public void setSpeedText(final float speedInKilometers, final int digits) {
        if (imperialUnits) {
            setValueWithUnit(speedInKilometers * 0.621371192237, digits, getContext().getString(R.string.Unitmih));
        } else {
            setValueWithUnit(speedInKilometers, digits, getContext().getString(R.string.Unitkmh));
        }
    }

    /**
     * Uses the kms unit string and applies no imperial conversion.
     */
    public void setKilometersText(final double speedInKilometers, final int digits) {
        if (speedInKilometers == -99.9990005493164) {
            setText("-");
        } else {
            setText(Html.fromHtml(Formatter.formatNumber(speedInKilometers, digits) + " " + getContext().getString(R.string.kms)));
        }
    }

    public void appendLineBreak() {
        append(Html.fromHtml("<br>"));
    }

    public void appendHtml(final String htmlText) {
        append(Html.fromHtml(htmlText));
    }


    public void setDegreeSymbolText(final double degree, final int digits) {
        setText(Formatter.formatNumber(degree, digits) + "\u00b0");
    }

    /**
     * Values above 1 are shown in degrees, values in (1/30, 1] in arcminutes, and smaller values
     * in arcseconds. For example, 0.5 shows 30' and 0.02 shows 72".
     */
    public void setArcAngleText(final double angle, final int digits) {
        if (angle == -99.9990005493164) {
            setText("-");
        } else if (angle > 1.0) {
            setText(Formatter.formatNumber(angle, digits) + "\u00b0");
        } else if (angle <= 1.0 && angle > 0.03333333333333333) {
            setText(Formatter.formatNumber(angle * 60.0, digits) + "'");
        } else {
            setText(Formatter.formatNumber(angle * 3600.0, digits) + "\"");
        }
    }

    /**
     * Only the width picks the unit, and the height is scaled the same way. The minute threshold
     * is 1/60, so width 0.5 with height 0.2 prints 30'x12'.
     */
    public void setSizeText(final String prefix, final double sizeWidth, final double sizeHeight, final int digits) {
        if (sizeWidth > 1.0) {
            setText(prefix + Formatter.formatNumber(sizeWidth, digits) + "\u00b0x" + Formatter.formatNumber(sizeHeight, digits) + "\u00b0");
        } else if (sizeWidth <= 1.0 && sizeWidth > 0.016666666666666666) {
            setText(prefix + Formatter.formatNumber(sizeWidth * 60.0, digits) + "'x" + Formatter.formatNumber(sizeHeight * 60.0, digits) + "'");
        } else {
            setText(prefix + Formatter.formatNumber(sizeWidth * 3600.0, digits) + "\"x" + Formatter.formatNumber(sizeHeight * 3600.0, digits) + "\"");
        }
    }

    /**
     * The angle is shown in degrees but converted to radians for getCompassDirection.
     */
    public void setAngleWithRadians(final double angle, final int digits, boolean rightnedText) {
        final String prefix, postfix;
        if (!rightnedText) {
            prefix = "  <small>(";
            postfix = ")";
        } else {
            prefix = "<br><small><font color=\"#AAAAAA\">";
            postfix = "";
        }
        setText(Html.fromHtml(Formatter.formatNumber(angle, digits) + "\u00b0" + prefix + AstroMath.getCompassDirection(getContext(), Math.toRadians(angle)) + postfix));
    }

    /**
     * Same layout as setAngleWithRadians, but the number is written in degrees, minutes and
     * seconds.
     */
    public void setDmsWithRadians(final double degrees, boolean rightnedText) {
        final String prefix, postfix;
        if (!rightnedText) {
            prefix = "  <small>(";
            postfix = ")";
        } else {
            prefix = "<br><small><font color=\"#AAAAAA\">";
            postfix = "";
        }
        setText(Html.fromHtml(Formatter.formatDegreesDms(degrees) + prefix + AstroMath.getCompassDirection(getContext(), Math.toRadians(degrees)) + postfix));
    }

    public void setPlainNumber(final double number, final int digits) {
        setText(Formatter.formatNumber(number, digits));
    }

    public void setDegreeValue(final double degrees, final int digits) {
        setText(Formatter.formatNumber(degrees, digits) + "\u00b0");
    }

    /**
     * The sign only chooses DirectionW or DirectionE, and the magnitude is printed. So -12.5 with
     * one digit becomes "12.5° " followed by the DirectionW text, and zero counts as east.
     */
    public void setCompassDirection(final double degrees, final int digits) {
        if (degrees == -99.9990005493164) {
            setText("-");
            return;
        }
        String direction = getResources().getString(R.string.DirectionE);
        if (degrees < 0.0) {
            direction = getResources().getString(R.string.DirectionW);
        }
        setText(Formatter.formatNumber(Math.abs(degrees), digits) + "\u00b0 " + direction);
    }

    /**
     * The value goes to Formatter.formatTime, with rightnedText passed as its second argument.
     */
    public void setSignedDegrees(final double degrees, final boolean rightnedText) {
        if (degrees == -9.999999E06) {
            setText("-");
        } else {
            setText(Html.fromHtml(Formatter.formatTime(degrees, rightnedText)));
        }
    }

    /**
     * Like setSignedDegrees, but the value goes to Formatter.formatDateTime.
     */
    public void setUnsignedDegrees(final double degrees, final boolean rightnedText) {
        if (degrees == -9.999999E06) {
            setText("-");
        } else {
            setText(Html.fromHtml(Formatter.formatDateTime(degrees, rightnedText)));
        }
    }

    /**
     * Zero and negative percentages both show "-".
     */
    public void setPercentText(final double percent, final int digits) {
        if (percent <= 0.0) {
            setText("-");
        } else {
            setValueWithUnit(percent, digits, "%");
        }
    }

    /**
     * super.setText skips this class's overloads. The listener is replaced or cleared on every
     * call so a reused header does not keep an earlier column's tooltip.
     */
    public void setHeaderText(final ColumnField column) {
        super.setText(column.getTitle(getContext()));
        if (column.hasTooltip()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    TooltipHelper.showColumnTooltip(getContext(), NiceTextView.this, column);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * Wraps the cell in a TooltipString and goes through the tooltip path so the click behaviour
     * is set the same way.
     */
    public void setText(final CellRenderer cellText) {
        final TooltipString tooltip = new TooltipString(getContext(), cellText);
        setText(tooltip);
    }

    /**
     * Setting a click listener makes a view clickable. So when there is no tooltip the listener is
     * cleared and setClickable(false) is called so the cell stops taking taps.
     */
    public void setText(final TooltipString tooltip) {
        super.setText(tooltip);
        if (tooltip.hasTooltip()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    TooltipHelper.showTooltip(getContext(), NiceTextView.this, tooltip);
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
    }

    /**
     * Values above 1 use the Unit1024kg string. Values at or below 1 are multiplied by 1000 and
     * use Unit1021kg, so 0.07 shows as 70 with two digits.
     */
    public void setText1024kg(final float gram) {
        if (gram > 1) {
            setValueWithUnit(gram, 2, getContext().getString(R.string.Unit1024kg));
        } else {
            setValueWithUnit(gram * 1000f, 2, getContext().getString(R.string.Unit1021kg));
        }
    }

    /**
     * A second line divides the value by 5.9722 in the UnitEarthMasses unit with three digits; an
     * input of 5.9722 gives 1.000.
     */
    public void setText1024kgEarthUnits(final float gram) {
        if (gram > 1) {
            setValueWithUnit(gram, 2, getContext().getString(R.string.Unit1024kg));
        } else {
            setValueWithUnit(gram * 1000f, 2, getContext().getString(R.string.Unit1021kg));
        }
        appendLineBreak();
        appendValueWithUnit(gram / 5.9722f, 3, getContext().getString(R.string.UnitEarthMasses));
    }

    public void setTextAU(final double au) {
        setValueWithUnit(au, 6, getContext().getString(R.string.AU));
    }

    public void setTextAltitudeLong(final double a) {
        setText(Formatter.formatDegreesDms(a));
    }

    public void setTextAngularVelocity(final double omega) {
        final String str_perday = getResources().getString(R.string.perday);
        setText(Formatter.formatDegreesDms(omega) + " " + str_perday);
    }

    public void setTextConstellation(final Constellation constellation) {
        setText(constellation.getName() + "\n(" + constellation.getAbbreviation() + ")");
    }

    public void setTextDH(final double hours) {
        if (hours == -9.999999E06) {
            setText("-");
        } else {
            setText(Html.fromHtml(Formatter.formatDaysHours(hours)));
        }
    }

    public void setTextDegreesDM(final double degrees) {
        setText(Formatter.formatDegreesDm(degrees));
    }

    public void setTextDegreesDMS(final double degrees) {
        setText(Formatter.formatDegreesDms(degrees));
    }

    public void setTextDegreesMS(final double degrees) {
        setText(Formatter.formatDegreesMs(degrees));
    }

    public void setTextDensitykgm3(final float densitykgm3) {
        setValueWithUnit(densitykgm3, 0, getContext().getString(R.string.Unitkgm3));
    }

    /**
     * Years at or below zero show "-"; otherwise the year is shown with no decimals and an empty
     * unit after the space.
     */
    public void setTextDiscoveryYear(final float taxYear) {
        if (taxYear <= 0f) {
            setText("-");
        } else {
            setValueWithUnit(taxYear, 0, "");
        }
    }

    /**
     * Durations of one hour or more use hours, minutes and seconds; shorter ones drop the hours.
     */
    public void setTextHMSDuration(final double hours) {
        if (hours == -9.999999E06) {
            setText("-");
        } else {
            setText(Html.fromHtml((hours >= 1.0) ? Formatter.formatHoursMinutesSeconds(hours) : Formatter.formatMinutesSeconds(hours)));
        }
    }

    public void setTextHtml(final String text) {
        setText(Html.fromHtml(text));
    }

    /**
     * For imperial units the value is converted to miles, and at 1e6 or more it is scaled to
     * millions with the miomi unit. For metric units, values below 1e6 are shown in km with no
     * decimals, and larger ones in millions with the miokm unit. For example, 2,500,000 km shows
     * 2.50 (miokm) for metric, and about 1,553,428 mi becomes 1.55 (miomi) for imperial.
     */
    public void setTextKmMi(final double kilometer) {
        double d;
        String s;
        if (imperialUnits) {
            d = kilometer * 0.621371192237;
            if (d < 1e6) s = getContext().getString(R.string.mi);
            else {
                d *= 1.0e-6;
                s = getContext().getResources().getString(R.string.miomi);
            }
        } else {
            if (kilometer < 1e6) {
                setValueWithUnit(kilometer, 0, getContext().getString(R.string.km));
                return;
            }
            d = kilometer * 1.0e-6;
            s = getContext().getResources().getString(R.string.miokm);
        }
        setValueWithUnit(d, 2, s);
    }

    /**
     * The factors are kilometres and miles per astronomical unit. For metric, 0.005 AU is about
     * 747,989 km with no decimals, while 1 AU crosses 1e6 and shows 149.60 in the miokm unit.
     */
    public void setTextKmMiFromAU(final double au) {
        double d;
        String s;
        if (imperialUnits) {
            d = au * 9.295580727297556e7;
            if (d < 1e6) s = getContext().getString(R.string.mi);
            else {
                d *= 1.0e-6;
                s = getContext().getResources().getString(R.string.miomi);
            }
        } else {
            d = au * 1.495978707e8;
            if (d < 1e6) {
                setValueWithUnit(d, 0, getContext().getString(R.string.km));
                return;
            }
            d *= 1.0e-6;
            s = getContext().getResources().getString(R.string.miokm);
        }
        setValueWithUnit(d, 2, s);
    }

    /**
     * Zero also shows "-". Distances above 100 drop the decimals, and distances from 1e6 up are
     * divided by 1e6 with the Mly unit, so 2,500,000 shows 2.50.
     */
    public void setTextLightyears(final double lightyear) {
        if (lightyear == -99.9990005493164 || lightyear == 0.0) {
            setText("-");
        } else {
            final int digits = lightyear > 100 ? 0 : 2;
            if (lightyear < 1e6) {
                setValueWithUnit(lightyear, digits, getContext().getResources().getString(R.string.ly));
            } else {
                setValueWithUnit(lightyear / 1e6, 2, getContext().getResources().getString(R.string.Mly));
            }
        }
    }

    // the equation of time, minutes (SunCalculator.getEquationOfTime), as minutes and seconds
    public void setTextMS(final double hours) {
        if (hours == -9.999999E06) {
            setText("-");
        } else {
            // Dividing by 60 turns minutes into hours before formatting, so 7.5 minutes is passed
            // as 0.125.
            setText(Html.fromHtml(Formatter.formatMinutesSeconds(hours / 60.0)));
        }
    }

    /**
     * Dividing by 15 turns degrees of right ascension into hours, so 180 prints as α=12.00.
     */
    public void setTextRADec(final Vector32 v32) {
        // right ascension is given in degrees
        setText("\u03B1=" + Formatter.formatNumber(v32.getRightAscension() / 15., 2)
                + ", \u03B4=" + Formatter.formatDegreesDm(v32.getDeclination()));
    }

    public void setTextRAHM(final double degrees) {
        if (degrees == -9.999999E06) setText("-");
        else setText(Html.fromHtml(Formatter.formatRaHoursMinutes(degrees)));
    }

    public void setTextRAHMS(final double degrees) {
        if (degrees == -9.999999E06) setText("-");
        else setText(Html.fromHtml(Formatter.formatRaHoursMinutesSeconds(degrees)));
    }

    public void setTextRAHMSPositive(final double degrees) {
        if (degrees == -9.999999E06) setText("-");
        else setText(Html.fromHtml(Formatter.formatRaHoursMinutesSecondsPositive(degrees)));
    }

    /**
     * Zero pressure is shown; only negative values show "-".
     */
    public void setTextUnitBar(final float bar) {
        if (bar >= 0f) setValueWithUnit(bar, 2, getContext().getString(R.string.UnitBar));
        else setText("-");
    }

    public void setTextUnitCelsius(final float celsius) {
        setValueWithUnit(celsius, 0, getContext().getString(R.string.UnitCelsius));
    }

    public void setTextUnitkms(final float kms) {
        setValueWithUnit(kms, 1, getContext().getString(R.string.Unitkms));
    }

    public void setTextUnitms2(final float g) {
        setValueWithUnit(g, 2, getContext().getString(R.string.Unitms2));
    }

    /**
     * The format depends on the absolute value. Above 365 it uses years, days and hours; above 2
     * it uses days and hours; otherwise hours and minutes. So 48 uses days and hours, and -1.5
     * uses hours and minutes.
     */
    public void setTextYDHMAuto(final double hours) {
        if (hours == -9.999999E06) setText("-");
        else {
            final String hms;
            if (Math.abs(hours) > 365.0) hms = Formatter.formatYearsDaysHours(hours);
            else if (Math.abs(hours) > 2.0) hms = Formatter.formatDaysHours(hours);
            else hms = Formatter.formatHoursMinutes(hours);
            setText(Html.fromHtml(hms));
        }
    }

    /**
     * A rate of zero or below shows the var string instead of a number.
     */
    public void setTextZHR(final float zhr) {
        if (zhr > 0f) setPlainNumber(zhr, 0);
        else setText(getContext().getString(R.string.var));
    }

    public void setTextZHRUnit(final double zhr) {
        if (zhr > 0.0) setValueWithUnit(zhr, 0, getContext().getString(R.string.perh));
        else setText(getContext().getString(R.string.var));
    }

    /**
     * Both coordinates are formatted with zero digits, one per line.
     */
    public void setTwoLineCoordinates(final double radians1, final double radians2) {
        setText(Formatter.formatFirstCoordinate(getContext(), radians1, 0) + "\n" + Formatter.formatSecondCoordinate(getContext(), radians2, 0));
    }

    public void setFirstTimeText(final double radians1, final int digits) {
        setText(Formatter.formatFirstCoordinate(getContext(), radians1, digits));
    }

    public void setSecondTimeText(final double radians2, final int digits) {
        setText(Formatter.formatSecondCoordinate(getContext(), radians2, digits));
    }

    /**
     * Magnitudes outside [-30, 30], and the sentinel, show "-".
     */
    public void setNumberIfVisible(final double mag, final int digits) {
        if (mag == -99.9990005493164 || mag < -30.0 || mag > 30.0) setText("-");
        else setText(Formatter.formatNumber(mag, digits));
    }

    /**
     * Unlike setNumberIfVisible, an invalid or NaN magnitude hides the view with GONE, so it also
     * takes no layout space. A valid value sets VISIBLE again because an earlier call may have
     * hidden it.
     */
    public void setMagnitudeText(final double magnitude, final int digits) {
        if (magnitude == -99.9990005493164 || magnitude < -30.0 || magnitude > 30.0 || Double.isNaN(magnitude)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setText(Html.fromHtml(getContext().getString(R.string.mag) + "=" + Formatter.formatNumber(magnitude, digits)));
        }
    }

    /**
     * Like setAltAzimuthText, but it shows the azimuth in degrees with its compass direction. An
     * azimuth of π/2 rad prints as "90° " followed by the direction text.
     */
    public void setAzimuthAltitudeText(final PlanetEvent event, final boolean withSign, final boolean rightnedText) {
        final String prefix, postfix;
        if (!rightnedText) {
            prefix = " (";
            postfix = ")";
        } else {
            prefix = "<br><small><font color=\"#AAAAAA\">";
            postfix = "";
        }
        if (event.getTime() == -9.999999E06) {
            setText("-");
        } else {
            setText(Html.fromHtml(Formatter.formatTime(event.getTime(), withSign) + prefix + Formatter.formatNumber(Math.toDegrees(event.getAzimuth()), 0) + "\u00b0 " + AstroMath.getCompassDirection(getContext(), event.getAzimuth()) + postfix));
        }
    }

    /**
     * The same horizontal-coordinate line as setAltitudeText, but the first line is the
     * observer-formatted date instead of the time.
     */
    public void setAzimuthText(final CelestialObject celestialObject, final DatePosition datePosition, final int digits) {
        final Vector3 vector3 = celestialObject.getPosition(datePosition);
        final Vector3 matrix = new Vector3();
        AstroMath.toHorizontal(datePosition, vector3, matrix, ObjectCoordinatesManager.ephemerisSourceB);
        setText(Html.fromHtml(ObserverDateFormatters.getInstance(getContext(), datePosition).formatDate(datePosition.getTime())
                + "<br><small><font color=\"#AAAAAA\">" + AstroMath.getCompassDirection(getContext(), matrix.getLongitude()) + ", "
                + Formatter.formatNumber(Math.toDegrees(matrix.getLatitude()), digits) + "\u00b0"));
    }

    // --- added for fragments ---
    // a time of day in hours as Formatter.formatTime writes it (a dash where there is none)
    public void setValue(final double hours, final boolean daylight) {
        setText(Html.fromHtml(Formatter.formatTime(hours, daylight)));
    }

    // the Moon's libration in longitude and in latitude, degrees, signed, one a line
    public void setTextLibration(final double longitude, final double latitude) {
        // %+ always writes the sign, and the default locale picks the decimal separator. So 3.14
        // and -0.26 give "+3.1°" and "-0.3°" on two lines.
        setText(String.format(java.util.Locale.getDefault(), "%+.1f\u00b0\n%+.1f\u00b0", longitude, latitude));
    }
    // --- end fragments ---

    // --- added for events ---
    // The times of PlanetEvent are hours of the local time of the event's place (the zone of the table's date).

    /** The time of a twilight, "-" where the Sun does not reach the depression that day. */
    public void setTextTime(final double hours, final DateTimeZone zone) {
        // A time equal to the -9.999999E06 sentinel shows "-"; the zone argument is not used in
        // formatting.
        setSignedDegrees(hours, false);
    }

    /** The time of a rise or set with its azimuth, on a second line where rightnedText. */
    public void setTextRiseSet(final PlanetEvent event, final DateTimeZone zone, final boolean rightnedText) {
        // withSign is false, so the time is formatted without a sign.
        setAzimuthAltitudeText(event, false, rightnedText);
    }

    /** The time of a transit with its altitude, on a second line where rightnedText. */
    public void setTextTransit(final PlanetEvent event, final DateTimeZone zone, final boolean rightnedText) {
        setAltAzimuthText(event, false, rightnedText);
    }

    /** The time of a rise or set with its azimuth (see setTextRiseSet). */
    public void setEventTime(final PlanetEvent event, final DateTimeZone zone, final boolean rightnedText) {
        setTextRiseSet(event, zone, rightnedText);
    }

    /** The time of a transit with its altitude (see setTextTransit). */
    public void setTransitTime(final PlanetEvent event, final DateTimeZone zone, final boolean rightnedText) {
        setTextTransit(event, zone, rightnedText);
    }
    // --- end events ---
}
