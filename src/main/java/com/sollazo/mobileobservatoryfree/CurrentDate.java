package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import androidx.preference.PreferenceManager;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

import java.util.Calendar;

// The app's present moment: now, in the zone of the chosen place, with the user's clock format
public class CurrentDate {
    private static CurrentDate instance;
    private MutableDateTime dateTime;
    private boolean use24HourFormat;

    private CurrentDate(Context context) {
        // Joda's time zone data must be set up before the first MutableDateTime is made.
        JodaTimeAndroid.init(context);
        dateTime = MutableDateTime.now();
        // The 24 hour clock unless the preference says otherwise; set24HourFormat changes only
        // this value, not the preference.
        use24HourFormat = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference24Hour", true);
    }

    public static synchronized CurrentDate getInstance(Context context) {
        if (instance == null)
            instance = new CurrentDate(context.getApplicationContext());
        return instance;
    }

    // A copy: callers change it and hand it back through setDateTime
    public MutableDateTime getDateTime() {
        return dateTime.copy();
    }

    public void setDateTime(MutableDateTime dateTime) {
        // Copied in, so later changes by the caller do not move the app's time.
        this.dateTime = dateTime.copy();
    }

    public Calendar getDate() {
        return dateTime.toGregorianCalendar();
    }

    // Back to the present moment, in the same zone
    public void refresh() {
        // The zone stays; only the instant moves to now.
        dateTime.setMillis(DateTimeUtils.currentTimeMillis());
    }

    // The present moment in the zone of the place
    public void setPlace(GeoLocation place) {
        // Any date the user had set is replaced by now.
        dateTime = MutableDateTime.now(place.getZone());
    }

    // Summer time is in force at this moment in this zone
    public boolean isDaylight() {
        return !dateTime.getZone().isStandardOffset(dateTime.getMillis());
    }

    public boolean isUniversalTime() {
        return DateTimeZone.UTC.equals(dateTime.getZone());
    }

    public boolean is24HourFormat() {
        return use24HourFormat;
    }

    public boolean is24Hour() {
        return use24HourFormat;
    }

    public boolean is24HourClock() {
        return use24HourFormat;
    }

    public void set24HourFormat(boolean use24HourFormat) {
        this.use24HourFormat = use24HourFormat;
    }
}
