package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

public class DmsWriter
{
    /**
     * Returns a copy of the event's date, or of the given date if the event has none,
     * with the event's decimal value split into whole units, minutes and seconds.
     * Returns null for an invalid event.
     */
    public static DatePosition getEventTime(DatePosition datePosition, PlanetEvent planetEvent)
    {
        if (planetEvent.isInvalid())
        {
            return null;
        }

        DatePosition display = planetEvent.getObserver() != null ? planetEvent.getObserver() : datePosition;
        DatePosition result = display.copy();
        double angle = planetEvent.getAngle();

        int degrees = (int) angle;
        double minutes = 60d * (angle - degrees);
        int intMinutes = (int) minutes;
        double seconds = 60d * (minutes - intMinutes);
        int intSeconds = (int) seconds;

        result.setFieldSafely(org.joda.time.DateTimeFieldType.hourOfDay(), degrees);
        result.setFieldSafely(org.joda.time.DateTimeFieldType.minuteOfHour(), intMinutes);
        result.setFieldSafely(org.joda.time.DateTimeFieldType.secondOfMinute(), intSeconds);

        return result;
    }

    /** The same, under the name the twilight page calls. */
    public static DatePosition applyDegreesMinutesSeconds(DatePosition datePosition, PlanetEvent planetEvent)
    {
        return getEventTime(datePosition, planetEvent);
    }
}
