/*
 * Gathers the display values of a star or planet into a PlanetInfo, reading them directly from the
 * ephemeris object, which must be a StarObject. update computes only once. After the first result
 * exists, later dates are ignored and the cached values stay.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;

public class PlanetInfoLoader extends EphemerisLoader<PlanetInfoLoader.PlanetInfo> {
    public PlanetInfoLoader(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel) {
        super(context, celestialObject, datePositionModel);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new PlanetInfo();
        }
        CelestialObject celestialObject = ephemeris;
        // Both references point to the same object. The cast throws ClassCastException if the
        // ephemeris is not a StarObject.
        StarObject starObject = (StarObject) ephemeris;
        result.julianDay = celestialObject.getDistanceEarth();
        // -99.999 marks a missing distance
        if (starObject.getDistance() == -99.9990005493164d || starObject.getDistance() <= 0.0d) {
            // distanceRate is not touched on this branch, so it keeps its default 0 or the value
            // from an earlier compute.
            result.distance = -99.9990005493164d;
        } else {
            result.distance = starObject.getDistance();
            result.distanceRate = starObject.getDistanceRate();
        }
        result.perihelion = ephemeris.getMagnitude();
        result.riseTime = ephemeris.getEmptyText();
        result.longitude = starObject.getLongitude();
        result.angularSize = starObject.getAngularSize();
        result.latitude = starObject.getLatitude();
        result.phase = starObject.getPhase();
        result.magnitude = starObject.getApparentMagnitude();
        result.elongation = starObject.getElongation();
        result.setTime = ephemeris.getCatalogEntry().getInfoText(context);
        result.transitTime = ephemeris.getStatusText(context);
    }

    @Override
    public void update(DatePosition datePosition) {
        if (result != null) {
            return;
        }
        this.time = datePosition.copy();
        computeValue();
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing loader.
     */
    public class PlanetInfo extends EphemerisData {
        public double julianDay;
        public double distance;
        double distanceRate;
        public double magnitude;
        public float perihelion;
        public double longitude;
        double latitude;
        double angularSize;
        double phase;
        public double elongation;
        String riseTime;
        String transitTime;
        String setTime;
    }
}
