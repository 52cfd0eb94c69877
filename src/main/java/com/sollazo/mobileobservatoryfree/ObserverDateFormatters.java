package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.skyview.DateFormatStyle;

import java.util.Locale;

/**
 * Date formatters for observer, depending on locale and date/time format
 */
public class ObserverDateFormatters {

    /** date formatter */
    private j.a.a.s.b_2 dateFormatter;

    /** second date formatter, replaced by the short pattern of a format style */
    private j.a.a.s.b_2 isoFormatter;

    /** formatter for 24h format */
    private final j.a.a.s.b_2 time24Formatter;

    /** formatter for 12h format */
    private final j.a.a.s.b_2 time12Formatter;

    /** formatter for short (hour, minute -only) 24h format */
    private final j.a.a.s.b_2 time24ShortFormatter;

    /** formatter for short (hour, minute -only) 12h format */
    private final j.a.a.s.b_2 time12ShortFormatter;

    /** formatter for displaying day and month */
    private final j.a.a.s.b_2 dayMonthFormatter;

    /** formatter for displaying month and year */
    private final j.a.a.s.b_2 monthYearFormatter;

    /** formatter for displaying days of the week */
    private final j.a.a.s.b_2 weekdayFormatter;

    /** 24 hour clock on (true) or off (false) */
    private final boolean use24HourClock;

    private static ObserverDateFormatters instance;

    /**
     *  Singleton
     *
     * @param context the context
     * @return instance
     */
    @SuppressWarnings("unused")
    public static synchronized ObserverDateFormatters getInstance(Context context, DatePosition observerState) {
        CurrentDate cd =
                CurrentDate.getInstance(context.getApplicationContext());

        if (instance == null || instance.use24HourClock != cd.is24HourClock()) {
            instance = new ObserverDateFormatters(context.getApplicationContext(), observerState);
        }
        return instance;
    }

    /**
     * @param value value of the date field to set
     * @return abbreviated month name
     */
    public static String formatMonthAbbrev(Context context, int value) {
        j.a.a.m mdt = (CurrentDate.getInstance(context)).getDateTime();
        mdt = mdt.Y();
        try {
            mdt.h0(j.a.a.d_2.r(), value);
        } catch (Exception e) {
            int year = mdt.B();
            mdt.h0(j.a.a.d_2.l(), year + 1);
            mdt.h0(j.a.a.d_2.r(), value);
        }
        return mdt
                .w(j.a.a.s.a_2.d("MMM").o(LanguageSetting.getDisplayLocale()));
    }

    /**
     * Customizes general formatter for observer
     *
     * @param context the context
     * @param observerState the current observer place and time
     */
    private ObserverDateFormatters(Context context, DatePosition observerState) {
        j.a.a.s.a_2.f().o(LanguageSetting.getDisplayLocale());
        dateFormatter = j.a.a.s.a_2.d("MM/dd/YYY").o(LanguageSetting.getDisplayLocale());
        isoFormatter = j.a.a.s.a_2.i().o(LanguageSetting.getDisplayLocale());
        time24Formatter = j.a.a.s.a_2.d("H:mm:ss");
        time12Formatter = j.a.a.s.a_2.d("h:mm:ss a").o(Locale.US);
        time24ShortFormatter = j.a.a.s.a_2.d("H:mm");
        time12ShortFormatter = j.a.a.s.a_2.d("h:mm a").o(Locale.US);
        dayMonthFormatter = j.a.a.s.a_2.d("dd/MM").o(LanguageSetting.getDisplayLocale());
        monthYearFormatter = j.a.a.s.a_2.d("MMM/YYY").o(LanguageSetting.getDisplayLocale());
        weekdayFormatter = j.a.a.s.a_2.d("EEE, ").o(LanguageSetting.getDisplayLocale());

        CurrentDate cd =
                CurrentDate.getInstance(context);
        use24HourClock = cd.is24HourClock();
    }

    /**
     * @param mdt date and time
     * @return for example, "09/09"
     */
    public String formatDayMonth(j.a.a.m mdt) {
        return mdt.w(dayMonthFormatter);
    }

    /**
     * @param mdt date and time
     * @return for example, "Tue, 09/09/2018"
     */
    public String formatWeekdayDate(j.a.a.m mdt) {
        return formatWeekdayAndDate(mdt);
    }

    /**
     * @param mdt date and time
     * @return for example, "09/09/2018"
     */
    public String formatDate(j.a.a.m mdt) {
        return mdt.w(dateFormatter);
    }

    /**
     * @param mdt date and time
     * @return for example, "Sep/2018"
     */
    public String formatMonthYear(j.a.a.m mdt) {
        return mdt.w(monthYearFormatter);
    }

    /**
     * @param mdt date and time
     * @return formatted date
     */
    public String formatNumericDate(j.a.a.m mdt) {
        return mdt.w(dateFormatter);
    }

    /**
     * @param mdt date and time
     * @return formatted with the second date formatter
     */
    @SuppressWarnings("unused")
    public String formatIsoDate(j.a.a.m mdt) {
        return mdt.w(isoFormatter);
    }

    /**
     * @param mdt date and time
     * @return weekday and date
     */
    public String formatWeekdayAndDate(j.a.a.m mdt) {
        if (mdt == null) return "";
        return mdt.w(weekdayFormatter) + mdt.w(dateFormatter);
    }

    /**
     * Formats the time
     *
     * @param mdt date and time to format
     * @return hours, minutes and seconds
     */
    public String formatTime(j.a.a.m mdt) {
        return mdt == null ? "" : mdt.w(use24HourClock ? time24Formatter : time12Formatter);
    }

    /**
     * @param mdt date and time
     * @return short form with hour and minute without seconds
     */
    public String formatShortTime(j.a.a.m mdt) {
        return mdt.w(
                use24HourClock ? time24ShortFormatter : time12ShortFormatter);
    }

    public void applyFormatPatterns(DateFormatStyle style) {
        dateFormatter = j.a.a.s.a_2.d(style.getPattern())
                .o(LanguageSetting.getDisplayLocale());
        isoFormatter = j.a.a.s.a_2.d(style.getShortPattern())
                .o(LanguageSetting.getDisplayLocale());
    }
}
