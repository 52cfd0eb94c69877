/*
 * Represents a close approach of two celestial objects as a list event. At construction it can
 * measure their separation and angular diameters, and it can search for a moment when both are
 * visible. Titles, views, summaries and a value text are then built from those results. When
 * eventMoment is set, getObsDate, getDateAngle and getSummary use it in place of the base
 * datePosition. If the search finds nothing, the event is marked not visible. The measured fields
 * travel through a Parcel in the order writeToParcel puts them, and the Parcel constructor reads
 * them back in that same order.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.tools.TooltipString;

public class Conjunction extends EventItem {

    /**
     * Common visibility moment found by RiseSetFinder. It stays null when findMoment was false or
     * no such moment exists, and the base datePosition is used instead.
     */
    private DatePosition eventMoment;
    private double separation;
    /**
     * Angular diameters of primary and secondary. The overlap tests add their halves to
     * separation, so they are compared in the same unit as separation.
     */
    private double sunDiameter;
    private double moonDiameter;

    public Conjunction(Context context2, DatePosition date, double melongation, CelestialObject sun, CelestialObject moon,
            boolean findMoment) {
        super(context2, 17, date, melongation, sun, moon);

        // getObsDate runs here while eventMoment is still null, so the separation is measured at
        // datePosition, not at the visible moment found below. The radian result is turned to
        // degrees and then multiplied by 3600.
        if (findMoment) {
            // separation in arc seconds
            separation = Math.abs(Math.toDegrees(DistanceMath.angularSeparation(
                    secondary.getCoordinates(getObsDate()), primary.getCoordinates(getObsDate())))) * 3600.0;
            sunDiameter = primary.getAngularDiameter();
            moonDiameter = secondary.getAngularDiameter();
            // Searches the inherited earliest to latest window for a time when both objects are
            // visible, with 10 passed to findCommonVisible as given.
            eventMoment = new RiseSetFinder(datePosition, earliest, latest).findCommonVisible(primary, secondary, 10);
            if (eventMoment == null) {
                visible = false;
            }
        }
    }

    public static final Parcelable.Creator<Conjunction> CREATOR
    = new Parcelable.Creator<Conjunction>() {
        @Override
        public Conjunction createFromParcel(Parcel in) {
            return new Conjunction(in);
        }

        @Override
        public Conjunction[] newArray(int size) {
            return new Conjunction[size];
        }
    };

    /**
     * Must read in the exact order writeToParcel writes after super: separation, sunDiameter,
     * moonDiameter, then eventMoment. Any change in order misreads every following value.
     */
    protected Conjunction(Parcel in) {
        super(in);
        separation = in.readDouble();
        sunDiameter = in.readDouble();
        moonDiameter = in.readDouble();
        eventMoment = in.readParcelable(DatePosition.class.getClassLoader());
    }

    /**
     * True when separation is below the sum of the two radii. For example, diameters 1920 and 1860
     * give 960 + 930 = 1890, so a separation of 1500 counts as an overlap.
     */
    public boolean isUmbralOverlap() {
        if (separation < sunDiameter / 2 + moonDiameter / 2) {
            return true;
        }
        return false;
    }

    /**
     * Widens the umbral limit by 7200, which is two degrees in arc seconds. With a radii sum of
     * 1890 the limit becomes 9090, so a separation of 5000 passes here but fails isUmbralOverlap.
     */
    private boolean isPenumbralOverlap() {
        if (separation < sunDiameter / 2 + moonDiameter / 2 + 3600 * 2) {
            return true;
        }
        return false;
    }

    @Override
    public TextView createDialogView() {
        String sunName = primary.getName(context);
        String moonName = secondary.getName(context);
        String separationstring = Formatter.formatSeparation(context,
                secondary.getCoordinates(datePosition), primary.getCoordinates(datePosition), 1);
        TextView view = createView();
        view.append(" " + context.getString(R.string.ConjuctionMoreDescription, sunName, separationstring, moonName));

        return view;
    }

    @Override
    public TextView createView() {
        String sunName = primary.getName(context);
        String moonName = secondary.getName(context);
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, datePosition);
        String weekday = df.formatWeekdayDate(datePosition.getDateTime());
        String timestring = df.formatShortTime(datePosition.getDateTime());
        String separationstring = Formatter.formatSeparation(context, secondary.getCoordinates(datePosition),
                primary.getCoordinates(datePosition), 1);

        NiceTextView view = new NiceTextView(context, null);
        view.setTextHtml(context.getString(R.string.ConjunctionDescription, sunName, moonName, weekday, timestring) + " "
                + context.getString(R.string.ConjunctionMoreDescription, sunName, separationstring, moonName));
        view.setTextAppearance(context, R.style.TextViewNormal);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DatePosition getObsDate() {
        if (eventMoment != null) {
            return eventMoment.copy();
        }
        return datePosition.copy();
    }

    @Override
    public String getTitle() {
        String sunName = primary.getName(context);
        String moonName = secondary.getName(context);

        return context.getString(R.string.ConjunctionTitle, sunName, moonName);
    }

    @Override
    public double getDateAngle() {
        if (eventMoment != null) {
            return eventMoment.getDecimalHours();
        }
        return datePosition.getDecimalHours();
    }

    @Override
    public TooltipString getSummary() {
        DatePosition date = eventMoment != null ? eventMoment.copy() : datePosition.copy();
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, date);
        return new TooltipString(Html.fromHtml(
                "" + df.formatWeekdayDate(date.getDateTime())));
    }

    @Override
    public String getValueText() {
        String additionalInfo = isUmbralOverlap() ? " <b>!!</b>"
                : isPenumbralOverlap() ? " <b>!</b>" : "";

        return Formatter.formatSeparation(context, secondary.getCoordinates(getObsDate()),
                primary.getCoordinates(getObsDate()), 2) + additionalInfo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes after the base fields, in the order the Parcel constructor reads them.
        super.writeToParcel(out, flags);
        out.writeDouble(separation);
        out.writeDouble(sunDiameter);
        out.writeDouble(moonDiameter);
        out.writeParcelable(eventMoment, flags);
    }
}
