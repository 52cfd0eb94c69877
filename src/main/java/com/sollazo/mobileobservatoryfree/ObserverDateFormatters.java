package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.skyview.DateFormatStyle;

import org.joda.time.DateTimeFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Date formatters for observer, depending on locale and date/time format
 */
public class ObserverDateFormatters {

    /** date formatter */
    private DateTimeFormatter dateFormatter;

    /** second date formatter, replaced by the short pattern of a format style */
    private DateTimeFormatter isoFormatter;

    /** formatter for 24h format */
    private final DateTimeFormatter time24Formatter;

    /** formatter for 12h format */
    private final DateTimeFormatter time12Formatter;

    /** formatter for short (hour, minute -only) 24h format */
    private final DateTimeFormatter time24ShortFormatter;

    /** formatter for short (hour, minute -only) 12h format */
    private final DateTimeFormatter time12ShortFormatter;

    /** formatter for displaying day and month */
    private final DateTimeFormatter dayMonthFormatter;

    /** formatter for displaying month and year */
    private final DateTimeFormatter monthYearFormatter;

    /** formatter for displaying days of the week */
    private final DateTimeFormatter weekdayFormatter;

    /** 24 hour clock on (true) or off (false) */
    private final boolean use24HourClock;

    /**
     * One instance is shared across the app.
     */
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

        // The cache is rebuilt only when the 24-hour setting differs from the one it was built
        // with. A later change of display language keeps the old formatters, and observerState is
        // passed on but the constructor does not read it.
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
        MutableDateTime mdt = (CurrentDate.getInstance(context)).getDateTime();
        // Works on a copy so the shared date in CurrentDate is not changed.
        mdt = mdt.copy();
        try {
            mdt.set(DateTimeFieldType.monthOfYear(), value);
        } catch (Exception e) {
            // If the month cannot be set at this time of day, the hour is moved on by one and the
            // month is set again. A value outside 1 to 12 throws from the retry as well.
            int year = mdt.getHourOfDay();
            mdt.set(DateTimeFieldType.hourOfDay(), year + 1);
            mdt.set(DateTimeFieldType.monthOfYear(), value);
        }
        return mdt
                .toString(DateTimeFormat.forPattern("MMM").withLocale(LanguageSetting.getDisplayLocale()));
    }

    /**
     * Customizes general formatter for observer
     *
     * @param context the context
     * @param observerState the current observer place and time
     */
    private ObserverDateFormatters(Context context, DatePosition observerState) {
        DateTimeFormat.fullDate().withLocale(LanguageSetting.getDisplayLocale());
        dateFormatter = DateTimeFormat.forPattern("MM/dd/YYY").withLocale(LanguageSetting.getDisplayLocale());
        isoFormatter = DateTimeFormat.longDate().withLocale(LanguageSetting.getDisplayLocale());
        time24Formatter = DateTimeFormat.forPattern("H:mm:ss");
        // The 12-hour formatters are fixed to the US locale, so the AM/PM marker is always in
        // English. The 24-hour ones print digits only and need no locale.
        time12Formatter = DateTimeFormat.forPattern("h:mm:ss a").withLocale(Locale.US);
        time24ShortFormatter = DateTimeFormat.forPattern("H:mm");
        time12ShortFormatter = DateTimeFormat.forPattern("h:mm a").withLocale(Locale.US);
        dayMonthFormatter = DateTimeFormat.forPattern("dd/MM").withLocale(LanguageSetting.getDisplayLocale());
        monthYearFormatter = DateTimeFormat.forPattern("MMM/YYY").withLocale(LanguageSetting.getDisplayLocale());
        // The pattern ends in ", ", so formatWeekdayAndDate can join it straight to the date:
        // "Tue, " + "09/09/2018".
        weekdayFormatter = DateTimeFormat.forPattern("EEE, ").withLocale(LanguageSetting.getDisplayLocale());

        CurrentDate cd =
                CurrentDate.getInstance(context);
        // Captured once; getInstance compares it with the current setting to decide whether to
        // rebuild.
        use24HourClock = cd.is24HourClock();
    }

    /**
     * @param mdt date and time
     * @return for example, "09/09"
     */
    public String formatDayMonth(MutableDateTime mdt) {
        return mdt.toString(dayMonthFormatter);
    }

    /**
     * @param mdt date and time
     * @return for example, "Tue, 09/09/2018"
     */
    public String formatWeekdayDate(MutableDateTime mdt) {
        return formatWeekdayAndDate(mdt);
    }

    /**
     * @param mdt date and time
     * @return for example, "09/09/2018"
     */
    public String formatDate(MutableDateTime mdt) {
        return mdt.toString(dateFormatter);
    }

    /**
     * @param mdt date and time
     * @return for example, "Sep/2018"
     */
    public String formatMonthYear(MutableDateTime mdt) {
        return mdt.toString(monthYearFormatter);
    }

    /**
     * @param mdt date and time
     * @return formatted date
     */
    public String formatNumericDate(MutableDateTime mdt) {
        return mdt.toString(dateFormatter);
    }

    /**
     * @param mdt date and time
     * @return formatted with the second date formatter
     */
    @SuppressWarnings("unused")
    public String formatIsoDate(MutableDateTime mdt) {
        return mdt.toString(isoFormatter);
    }

    /**
     * @param mdt date and time
     * @return weekday and date
     */
    public String formatWeekdayAndDate(MutableDateTime mdt) {
        // Null gives "", while formatDate and formatShortTime throw on null.
        if (mdt == null) return "";
        return mdt.toString(weekdayFormatter) + mdt.toString(dateFormatter);
    }

    /**
     * Formats the time
     *
     * @param mdt date and time to format
     * @return hours, minutes and seconds
     */
    public String formatTime(MutableDateTime mdt) {
        return mdt == null ? "" : mdt.toString(use24HourClock ? time24Formatter : time12Formatter);
    }

    /**
     * @param mdt date and time
     * @return short form with hour and minute without seconds
     */
    public String formatShortTime(MutableDateTime mdt) {
        return mdt.toString(
                use24HourClock ? time24ShortFormatter : time12ShortFormatter);
    }

    /**
     * Changes the shared instance, so every user of it sees the new style. The change is lost when
     * getInstance rebuilds after the 24-hour setting changes.
     */
    public void setDateFormat(DateFormatStyle style) {
        dateFormatter = DateTimeFormat.forPattern(style.getPattern())
                .withLocale(LanguageSetting.getDisplayLocale());
        isoFormatter = DateTimeFormat.forPattern(style.getShortPattern())
                .withLocale(LanguageSetting.getDisplayLocale());
    }

    // --- added for core ---
    /**
     * @param mdt date and time
     * @return the date in the long form of the display language, for example "September 9, 2018"
     */
    public String getDateLong(MutableDateTime mdt) {
        if (mdt == null) return "";
        // A new formatter is built on each call, so this follows the current display locale,
        // unlike the cached formatters.
        return mdt.toString(DateTimeFormat.longDate().withLocale(LanguageSetting.getDisplayLocale()));
    }
    // --- end core ---
}
