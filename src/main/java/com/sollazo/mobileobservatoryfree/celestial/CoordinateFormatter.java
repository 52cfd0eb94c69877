package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;

/**
 * One line for an equatorial position: right ascension in hours, minutes and seconds and declination in
 * degrees, arc minutes and seconds (both given in radians).
 */
public final class CoordinateFormatter {

    private CoordinateFormatter() {
    }

    public static String format(Context context, double rightAscension, double declination) {
        // The "RA" label is fixed text, while the declination label comes from the string
        // resources. Two spaces separate the two coordinates.
        return "RA " + Formatter.formatFirstCoordinate(context, rightAscension, 0) + "  "
                + context.getString(R.string.DeclinationShort) + " "
                + Formatter.formatSecondCoordinate(context, declination, 0);
    }
}
