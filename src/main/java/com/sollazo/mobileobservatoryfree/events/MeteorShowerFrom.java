/*
 * Announces the start of a meteor shower's activity, with the radiant value carried in value.
 * createView casts the object to MeteorShower2 to reach its parent's peak date. It picks a
 * description with the radiant when value is positive, and a variable-radiant wording otherwise.
 * It passes the same 22 to the base as MeteorShowerMax.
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
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower2;

public class MeteorShowerFrom extends EventItem {

    /**
     * rah becomes value. shower must be a MeteorShower2, because createView casts it and any other
     * CelestialObject throws ClassCastException when the view is built.
     */
    public MeteorShowerFrom(Context context2, DatePosition date, double rah, CelestialObject shower) {
        super(context2, 22, date, rah, shower);
    }

    public static final Parcelable.Creator<MeteorShowerFrom> CREATOR
    = new Parcelable.Creator<MeteorShowerFrom>() {
        @Override
        public MeteorShowerFrom createFromParcel(Parcel in) {
            return new MeteorShowerFrom(in);
        }

        @Override
        public MeteorShowerFrom[] newArray(int size) {
            return new MeteorShowerFrom[size];
        }
    };

    protected MeteorShowerFrom(Parcel in) {
        super(in);
    }

    @Override
    public void applyIcon(ImageView view1, ImageView view2) {
        // The icon is the shower's sort-rank resource at datePosition.
        view1.setImageResource(primary.getSortRank(datePosition, context));
        return;
    }

    @Override
    public TextView createView() {
        ObserverDateFormatters df = ObserverDateFormatters.getInstance(context, datePosition);
        CelestialObject primary = this.primary;
        MeteorShower2 shower = (MeteorShower2) primary;
        String objectName = primary.getName(context);
        String weekday = df.formatWeekdayDate(datePosition.getDateTime());
        // The peak weekday comes from the shower's parent, so the text names both this start date
        // and the date of maximum.
        String weekdayMax = df.formatWeekdayDate(shower.getParent().getPeak().getDateTime());
        String radiant = getValueText();

        NiceTextView view = new NiceTextView(context, null);
        // A value of 0 or below selects the variable description, which takes no radiant argument.
        view.setTextHtml(value > 0.0 ? context.getString(R.string.MeteorShowerFromDescription, objectName, weekday,
                weekdayMax, radiant) : context.getString(R.string.MeteorShowerFromVariableDescription, objectName,
                        weekday, weekdayMax));
        view.setTextAppearance(context, R.style.TextViewNormal);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        String objectName = primary.getName(context);

        return context.getString(R.string.MeteorShowerFromTitle, objectName);
    }

    @Override
    public String getValueText() {
        return Formatter.formatRadiant(context, (float) value);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
