/*
 * Computes the position data for an object at the loader's current time. It finds the
 * constellation, the equatorial position, the horizontal position for the shared observer
 * location, and the hour angle. computeValue reads ephemeris, time and context from the
 * EphemerisLoader base and fills one CelestialPositionData that is reused across calls.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Constellation;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;

public class CelestialPositionLoader extends EphemerisLoader<CelestialPositionLoader.CelestialPositionData> {

    public CelestialPositionLoader(Context context, CelestialObject obj, DatePositionModel model) {
        super(context, obj, model);
    }

    @Override
    public void computeValue() {

        // result is allocated once and then overwritten in place on later calls.
        if (result == null)
            result = new CelestialPositionData();

        Vector3 v = ephemeris.getCoordinates(time);

        result.location = DataBaseStarsHelper.companion.findConstellation(context, ephemeris);
        // The right ascension is in radians; it is converted to degrees and divided by 15 degrees
        // per hour, so 90 degrees becomes 6.0 hours.
        result.rightAscensionHours = Math.toDegrees(v.getRightAscension()) / 15.0;
        result.declinationDegrees = Math.toDegrees(v.getDeclination());

        Vector3 horizontal = new Vector3();

        // The conversion writes into horizontal rather than returning a vector, which is why
        // horizontal is created empty just above.
        AstroMath.equatorialToHorizontal(time, v.getRightAscension(), v.getDeclination(), horizontal, ObjectCoordinatesManager.observerLocation);

        result.azimuthDegrees = Math.toDegrees(horizontal.getAzimuth());
        result.altitudeDegrees = Math.toDegrees(horizontal.getAltitude());

        // The hour angle gets the same degrees-to-hours conversion, so an hour angle of -30
        // degrees yields -2.0.
        result.transitHours = Math.toDegrees(AstroMath.getHourAngle(time, v.getRightAscension())) / 15.0;
    }

    public class CelestialPositionData extends EphemerisData {

        public Constellation location;

        public double rightAscensionHours;

        public double declinationDegrees;

        public double azimuthDegrees;

        public double altitudeDegrees;

        public double transitHours;

    }


}
