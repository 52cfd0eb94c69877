package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.Formatter;

/**
 * One line for a place on the Earth: latitude north or south and longitude east or west (both given in degrees).
 */
public final class CoordinateFormatter {

    private CoordinateFormatter() {
    }

    public static String format(Context context, double latitude, double longitude) {
        return Formatter.formatLatitude(context, latitude, 2) + "  "
                + Formatter.formatLongitude(context, longitude, 2);
    }
}
