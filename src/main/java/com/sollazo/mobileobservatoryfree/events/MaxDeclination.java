/*
 * Marks an extreme of declination for the Moon, built with a fresh MoonCalculator and the
 * declination as the value. The sign of that value picks north or south in the title, description
 * and icon. The constructor hides the event when no visible time is found in the inherited window.
 * getValueText formats the declination and is also reused inside the description.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

public class MaxDeclination extends EventItem {

    /**
     * Only the date and declination are supplied; the object is always a new MoonCalculator and 28
     * is passed as given.
     */
    public MaxDeclination(Context context2, DatePosition date, double declination) {
        super(context2, 28, date, declination, new MoonCalculator());
        RiseSetFinder finder = new RiseSetFinder(datePosition, earliest, latest);
        if (finder.findFirstVisible(primary, 10) == null) {
            visible = false;
        }
    }

    public static final Parcelable.Creator<MaxDeclination> CREATOR
    = new Parcelable.Creator<MaxDeclination>() {
        @Override
        public MaxDeclination createFromParcel(Parcel in) {
            return new MaxDeclination(in);
        }

        @Override
        public MaxDeclination[] newArray(int size) {
            return new MaxDeclination[size];
        }
    };

    protected MaxDeclination(Parcel in) {
        super(in);
    }

    @Override
    public void applyIcon(ImageView view1, ImageView view2) {
        view1.setImageResource(getIconResource());
        return;
    }

    @Override
    public TextView createView() {
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, datePosition);
        String weekday = df.formatWeekdayDate(datePosition.getDateTime());
        String timestring = df.formatShortTime(datePosition.getDateTime());
        // Zero or a negative declination reads as south, the same split getTitle and
        // getIconResource use. For example, -28.5 gives South.
        String northSouth = value > 0 ? context.getString(R.string.North) : context.getString(R.string.South);

        NiceTextView view = new NiceTextView(context, null);
        view.setTextHtml(context.getString(R.string.DeclinationExtremumDescriptionTable, weekday, timestring,
                getValueText(), northSouth));
        view.setTextAppearance(context, R.style.TextViewNormal);

        primary.getCoordinates(datePosition);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        // Uses the short direction letters rather than the full words createView uses.
        String north = value > 0 ? context.getString(R.string.DirectionN)
                : context.getString(R.string.DirectionS);

        return context.getString(R.string.DeclinationExtremumTitle, north);
    }

    @Override
    public String getValueText() {
        return context.getString(R.string.DeclinationShort) + "=" + Formatter.formatDeclination(value, 1);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int getIconResource() {
        // A value of exactly 0 falls to the south icon.
        if (value > 0) {
            return R.drawable.icon_max_declination_n;
        } else {
            return R.drawable.icon_max_declination_s;
        }
    }
}
