/*
 * Lists the day with the earliest sunrise, using a new SunPosition as the object and 0.0 as the
 * value. Unlike the node and brightness events it runs no visibility search, so visible is left as
 * the base constructor sets it. The view shows only the weekday and time of datePosition, and the
 * title takes no arguments.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

public class EarliestSunrise extends EventItem {

    public EarliestSunrise(Context context2, DatePosition date) {
        // Callers supply only the date; the object is always a new SunPosition and 13 is passed as
        // given.
        super(context2, 13, date, 0.0, new SunPosition());
    }

    public static final Parcelable.Creator<EarliestSunrise> CREATOR
    = new Parcelable.Creator<EarliestSunrise>() {
        @Override
        public EarliestSunrise createFromParcel(Parcel in) {
            return new EarliestSunrise(in);
        }

        @Override
        public EarliestSunrise[] newArray(int size) {
            return new EarliestSunrise[size];
        }
    };

    protected EarliestSunrise(Parcel in) {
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

        NiceTextView view = new NiceTextView(context, null);
        view.setTextHtml(context.getString(R.string.EarliestSunRiseDescription, weekday, timestring));
        view.setTextAppearance(context, R.style.TextViewNormal);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.EarliestSunRiseTitle);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_sunrise_early;
    }
}
