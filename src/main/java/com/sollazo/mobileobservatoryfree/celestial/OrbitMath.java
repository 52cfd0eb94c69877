/*
 * Static helpers that convert between DatePosition or Joda MutableDateTime values and Julian day
 * numbers through Joda's DateTimeUtils, where each Julian day begins at noon UTC.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class OrbitMath
{
	/**
	 * Sets the instant of reference.copy()'s date-time to the given Julian day and keeps the rest
	 * of that copy's state.
	 */
	public static DatePosition cloneAtEpoch(double epoch, DatePosition reference)
	{
		DatePosition newTime = reference.copy();
		MutableDateTime time = newTime.getDateTime();
		time.setMillis(DateTimeUtils.fromJulianDay(epoch));
		return newTime;
	}

	public static double getEpochValue(DatePosition time)
	{
		return DateTimeUtils.toJulianDay(time.getDateTime().getMillis());
	}

	public static double getJulianDayOf(DatePosition time)
	{
		return getJulianDayOfTime(time.getDateTime());
	}

	/**
	 * Works on a copy of time2. setZoneRetainFields keeps the local calendar fields but
	 * reinterprets them as UTC, and setTime clears the clock, so the result is UTC midnight of the
	 * local date and always ends in .5. For example, 23:30 local time yields midnight of that same
	 * date, not of the next day.
	 */
	public static double getJulianDayOfTime(MutableDateTime time2)
	{
		MutableDateTime time = time2.copy();
		time.setZoneRetainFields(DateTimeZone.UTC);
		time.setTime(0, 0, 0, 0);
		return DateTimeUtils.toJulianDay(time.getMillis());
	}

	/** Julian day of the date's instant */
	public static double toJulianDay(DatePosition time)
	{
		return DateTimeUtils.toJulianDay(time.getMillis());
	}

	/** a copy of the reference at the Julian day */
	public static DatePosition fromJulianDay(double julianDay, DatePosition reference)
	{
		return cloneAtEpoch(julianDay, reference);
	}

	/** Julian day (UT) of the date's instant */
	public static double toUniversalTime(DatePosition time)
	{
		return toJulianDay(time);
	}
}
