/*
 * Reports the moment an object reaches its greatest brightness, holding the magnitude as the event
 * value. The constructor marks the event not visible when no visible time is found in the
 * inherited window. getValueText supplies the magnitude string. createView combines that string
 * with the object's night visibility text.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

public class MaxBrightness extends EventItem {

    public MaxBrightness(Context context2, DatePosition date, double magnitude, CelestialObject object) {
        // The magnitude is handed to the base as value and later read by getValueText, with 4
        // passed as given. Visibility is then checked by findFirstVisible over earliest to latest.
        super(context2, 4, date, magnitude, object);
        RiseSetFinder finder = new RiseSetFinder(datePosition, earliest, latest);
        if (finder.findFirstVisible(primary, 10) == null) {
            visible = false;
        }
    }

    public static final Parcelable.Creator<MaxBrightness> CREATOR
    = new Parcelable.Creator<MaxBrightness>() {
        @Override
        public MaxBrightness createFromParcel(Parcel in) {
            return new MaxBrightness(in);
        }

        @Override
        public MaxBrightness[] newArray(int size) {
            return new MaxBrightness[size];
        }
    };

    protected MaxBrightness(Parcel in) {
        super(in);
    }

    @Override
    public void applyIcon(ImageView view1, ImageView view2) {
        // The only icon is the object's sort-rank resource at datePosition; view2 is not touched.
        view1.setImageResource(primary.getSortRank(datePosition, context));
        return;
    }

    @Override
    public TextView createView() {
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, datePosition);
        String objectName = primary.getName(context);
        String weekday = df.formatWeekdayDate(datePosition.getDateTime());
        String timestring = df.formatShortTime(datePosition.getDateTime());
        // getValueText returns HTML, so it is turned into a Spanned before being placed into the
        // description format.
        Spanned magnitudeDisplay = Html.fromHtml(getValueText());

        NiceTextView view = new NiceTextView(context, null);
        view.setTextHtml(context.getString(R.string.MaxBrightnessDescription, objectName, weekday, timestring,
                magnitudeDisplay));
        view.setTextAppearance(context, R.style.TextViewNormal);

        primary.getCoordinates(datePosition);

        // Night visibility text for datePosition is appended after the description.
        String info = primary.getNightVisibility(context, datePosition);
        view.append(" " + info);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        String objectName = primary.getName(context);

        return context.getString(R.string.MaxBrightnessTitle, objectName);
    }

    @Override
    public String getValueText() {
        if ((value < -30) || (value > 30)) {
            return "-";
        } else
        return "m<sub><small>v</small></sub> = " + Formatter.formatMagnitude(value, 1);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
