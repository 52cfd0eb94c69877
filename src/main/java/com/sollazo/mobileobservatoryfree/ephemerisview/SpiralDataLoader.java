/*
 * Computes the four values for the spiral display of an object at the loader's time. After
 * preparing the object for that time, it takes either a local altitude or the distance to Earth,
 * depending on the object's event kind, and passes that value to getFractionAt. The remaining
 * fields are read directly from the object.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;

public class SpiralDataLoader extends EphemerisLoader<SpiralDataLoader.SpiralData> {
    public class SpiralData extends EphemerisData {
        public double hourAngle;
        public double julianDay;
        public double azimuth;
        public double illumination;
    }

    public SpiralDataLoader(Context context, com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new SpiralData();
        }
        // Prepares the object for the current time first, because the values read below depend on
        // it.
        ephemeris.prepare(time);
        double distance;
        // With event kind 1 the value passed on is the altitude computed with ephemerisSourceA;
        // any other kind uses the distance to Earth.
        if (ephemeris.getEventKind() == 1) {
            com.sollazo.mobileobservatoryfree.celestial.Vector3 source = new com.sollazo.mobileobservatoryfree.celestial.Vector3();
            com.sollazo.mobileobservatoryfree.celestial.AstroMath.computeSourcePosition(time, ephemeris.getBaseCoordinates(), source, ObjectCoordinatesManager.ephemerisSourceA);
            distance = source.getAltitude();
        } else {
            distance = ephemeris.getDistanceEarth();
        }
        // The result is divided by 3600; for example, 7200 gives 2.
        result.hourAngle = ephemeris.getFractionAt(distance) / 3600.0;
        result.julianDay = ephemeris.getMagnitude();
        result.azimuth = Math.toDegrees(ephemeris.getSpecialValue());
        // Multiplied by 100; for example, 0.42 gives 42.
        result.illumination = (ephemeris.getMinimumDistance() * 100.0);
    }
}
