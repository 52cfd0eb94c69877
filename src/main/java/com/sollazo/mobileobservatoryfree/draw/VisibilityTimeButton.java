/*
 * Builds a row that shows a date, a time and an object's azimuth and altitude at that moment, plus
 * an optional description string. The constructor does all the work: it formats the date and time
 * with ObserverDateFormatters and converts the object's coordinates to horizontal ones through
 * AstroMath. The row then writes the texts into the inflated views.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.util.Locale;

public class VisibilityTimeButton extends LinearLayout {

    public VisibilityTimeButton(Context context, DatePosition date, CelestialObject obj, int descriptionId) {
        super(context);

        // Inflates the layout straight into this LinearLayout, so the text views are found as its
        // children.
        View view = LayoutInflater.from(context).inflate(R.layout.visibility_time_button, this);

        TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
        TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
        TextView textViewAzAIt = (TextView) view.findViewById(R.id.textViewAzAlt);


        ObserverDateFormatters observerDateFormatters = ObserverDateFormatters.getInstance(context, date);

        String dateText = observerDateFormatters.formatNumericDate(date.getDateTime());
        textViewDate.setText(dateText);

        Vector3 coordinates = obj.getCoordinates(date);
        Vector3 res = new Vector3();
        // Converts the object's coordinates at this date to horizontal ones in res, with longitude
        // used as azimuth and latitude as altitude, both in radians.
        AstroMath.toHorizontal(date, coordinates, res, ObjectCoordinatesManager.ephemerisSourceB);

        String timeText = observerDateFormatters.formatTime(date.getDateTime());
        textViewTime.setText(timeText);

        String azText = AstroMath.formatAzimuth(context, res.getLongitude());
        // Altitude goes from radians to degrees with one decimal; a latitude of 0.5236 rad gives
        // "30.0".
        String altText = Formatter.formatDecimal(Math.toDegrees(res.getLatitude()), 1);
        // Joins azimuth and altitude with a comma and appends a degree sign, for example
        // "<azimuth>, 30.0°"; Locale.ENGLISH fixes how the format itself is applied.
        String text = String.format(Locale.ENGLISH, "%s, %s\u00B0", azText, altText);
        textViewAzAIt.setText(text);

        // Only positive resource ids replace the description; otherwise the layout's own text
        // stays.
        if (descriptionId > 0)
            textViewDescription.setText(descriptionId);


    }
}
