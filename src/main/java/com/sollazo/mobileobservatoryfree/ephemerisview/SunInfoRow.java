/*
 * Computes the Sun's values for one ephemeris row: its equatorial position at the current time and
 * from the base coordinates, horizontal coordinates, rise, set and transit times, transit altitude
 * and a night-length value. computeValue creates one SunInfo on first use and overwrites it on
 * later calls. Angles arrive from the ephemeris in radians and are stored in degrees, and right
 * ascension is stored in hours.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

public class SunInfoRow extends
        EphemerisLoader<SunInfoRow.SunInfo> {

    /**
     * Plain holder for the computed values; the three times are the getTime() results of the rise,
     * set and transit events.
     */
    public class SunInfo extends EphemerisData {
        public double rightAscensionHours;
        public double declination;
        public double rightAscensionHoursNext;
        public double declinationNext;

        public double azimuthRise;
        public double altitudeRise;

        public double sunriseTime;
        public double sunsetTime;
        public double transitTime;
        public double transitAltitude;
        public double nightLength;
    }

    public SunInfoRow(Context context, CelestialObject ephemeris,
                      DatePositionModel observerData2) {
        super(context, ephemeris, observerData2);
    }

    @Override
    public void computeValue() {
        if (result == null)
            result = new SunInfo();

        Vector3 coordinatesDay = ephemeris.getPositionAt(time);
        Vector3 coordinatesTomorrow = ephemeris.getBaseCoordinates();

        // Right ascension in hours is degrees divided by 15, so a longitude of π/2 rad gives 90°
        // and then 6 h.
        result.rightAscensionHours = Math.toDegrees(coordinatesDay.getLongitude())
                / 15d;
        result.declination = Math.toDegrees(coordinatesDay
                .getLatitude());

        result.rightAscensionHoursNext = Math.toDegrees(coordinatesTomorrow.getLongitude())
                / 15d;
        result.declinationNext = Math.toDegrees(coordinatesTomorrow.getLatitude());

        Vector3 coordinatesRise = new Vector3();
        // Converts the base coordinates to horizontal ones at the same time, giving the rise
        // azimuth and altitude used below.
        AstroMath.equatorialToHorizontal(time, coordinatesTomorrow, coordinatesRise,
                ObjectCoordinatesManager.ephemerisSourceB);

        result.sunriseTime = ephemeris.computeRiseTime(time).getTime();
        result.sunsetTime = ephemeris.computeSetTime(time).getTime();
        result.transitTime = ephemeris.computeTransitTime(time).getTime();
        result.azimuthRise = Math.toDegrees(coordinatesRise.getAzimuth());
        result.altitudeRise = Math.toDegrees(coordinatesRise.getAltitude());
        result.transitAltitude = Math.toDegrees(ephemeris.getSpecialValue());
        // 99 marks an object below the horizon
        result.nightLength = result.altitudeRise < 0 ? 99 : ephemeris
                .getMagnitude();
    }
}
