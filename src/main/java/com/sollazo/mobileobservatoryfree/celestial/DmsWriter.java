package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

public class DmsWriter
{
    /**
     * Returns a copy of the event's date, or of the given date if the event has none,
     * with the event's decimal value split into whole units, minutes and seconds.
     * Returns null for an invalid event.
     */
    public static DatePosition applyDegreesMinutesSeconds(DatePosition datePosition, PlanetEvent planetEvent)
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

        result.setFieldSafely(j.a.a.d_2.l(), degrees);
        result.setFieldSafely(j.a.a.d_2.q(), intMinutes);
        result.setFieldSafely(j.a.a.d_2.t(), intSeconds);

        return result;
    }
}
