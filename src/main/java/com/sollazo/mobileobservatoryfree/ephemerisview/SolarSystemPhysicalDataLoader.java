package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.OrbitMath;

// The physical ephemeris of a solar system body for the time: brightness, apparent size,
// illuminated fraction and distances.
public class SolarSystemPhysicalDataLoader extends EphemerisLoader<SolarSystemPhysicalDataLoader.PhysicalData> {
    /**
     * Filled in place on each computation; the row reads it in bindData.
     */
    public class PhysicalData extends EphemerisData {
        public double magnitude;
        // arc seconds
        public double angularDiameter;
        // 0 to 1
        public double illuminatedFraction;
        // astronomical units
        public double distanceEarth;
        public double distanceSun;
    }

    public SolarSystemPhysicalDataLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        // One result object is reused across computations.
        if (result == null) {
            result = new PhysicalData();
        }
        // The position for this time is computed first; the getters below take no time of their
        // own.
        ephemeris.getCoordinates(time);
        result.magnitude = ephemeris.getMagnitude();
        result.angularDiameter = ephemeris.getAngularDiameter() / 3600.0; // arc seconds: degrees, as ARC cells take it
        // Only the illuminated fraction takes the time, as an epoch value.
        result.illuminatedFraction = ephemeris.getIlluminatedFraction(OrbitMath.getEpochValue(time));
        result.distanceEarth = ephemeris.getDistanceEarth();
        result.distanceSun = ephemeris.getDistanceSun();
    }
}
