/*
 * Builds event type 18 from an Earth object as primary and a minor planet as secondary, passing
 * the orthogonal distance to the base class. The constructor checks whether the minor planet
 * climbs high enough within the event's window. The title, dialog text and value text come from
 * the secondary's name, the event date and the separation of the two geocentric positions.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

public class SolarConjunctionEvent extends EventItem {
    public static final Parcelable.Creator<SolarConjunctionEvent> CREATOR = new Parcelable.Creator<SolarConjunctionEvent>() {

        @Override
        public SolarConjunctionEvent createFromParcel(Parcel in) {
            return new SolarConjunctionEvent(in);
        }

        @Override
        public SolarConjunctionEvent[] newArray(int size) {
            return new SolarConjunctionEvent[size];
        }
    };

    /**
     * The event is marked not visible when no time is found, between the base class's earliest and
     * latest limits, at which the minor planet reaches altitude 10. Otherwise visible stays as the
     * base constructor left it.
     */
    public SolarConjunctionEvent(Context context, DatePosition datePosition, double orthogonalDistance,
                                 CelestialObject earth, CelestialObject minorPlanet) {
        super(context, 18
                , datePosition, orthogonalDistance, earth, minorPlanet);
        DatePosition visibleDatePosition = new RiseSetFinder(this.datePosition,earliest
                , latest).findAltitudeTime(secondary, 10);
        if (visibleDatePosition == null) {
            visible = false;
        }
    }

    /**
     * Restores through the base class only; writeToParcel adds nothing either, so the two stay in
     * step.
     */
    protected SolarConjunctionEvent(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TextView createDialogView() {
        // Date and time come from the observer formatters for this event's position, and the
        // details repeat getValueText, separation included.
        ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
        String minorPlanetName = secondary.getName(context);
        String date = formatters.formatDate(datePosition.getDateTime());
        String time = formatters.formatTime(datePosition.getDateTime());
        String details = getValueText();

        NiceTextView textView = new NiceTextView(context, null);
        textView.setTextHtml(context.getString(R.string.SolarConjunctionDescription, minorPlanetName,
                date, time, details));
        textView.setTextAppearance(context, R.style.TextViewNormal);

        return textView;
    }

    @Override
    public String getTitle() {
        String minorPlanetName = secondary.getName(context);

        return context.getString(R.string.SolarConjunctionTitle, minorPlanetName);
    }

    @Override
    public String getValueText() {
        // Appends to the base text the formatted separation between the primary and secondary
        // geocentric positions at the event date, with 1 as the formatter's last argument.
        String result = super.getValueText();

        result += Formatter.formatSeparation(context, primary.getGeocentricPosition(getDate())
                , secondary.getGeocentricPosition(getDate()), 1);

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
