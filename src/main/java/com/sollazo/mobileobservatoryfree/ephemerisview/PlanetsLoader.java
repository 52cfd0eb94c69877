package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.events.SolarSystemBodies;

import java.util.ArrayList;
import java.util.List;

// The planets in the night of the day: for each, the moment it stands highest in the dark sky
// (null when it cannot be seen that night).
public class PlanetsLoader extends EphemerisLoader<PlanetsLoader.PlanetsData> {
    public class PlanetsData extends EphemerisData {
        public List<CelestialObject> planets = new ArrayList<CelestialObject>();
        public List<DatePosition> bestTimes = new ArrayList<DatePosition>();
    }

    public PlanetsLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        // The result object is reused from one time to the next.
        if (result == null) {
            result = new PlanetsData();
        }
        // Both lists are emptied and then filled together, so they stay the same length and
        // PlanetsView can pair them by index.
        result.planets.clear();
        result.bestTimes.clear();
        // The planets, one line each, come from SolarSystemBodies for this time.
        for (CelestialObject planet : SolarSystemBodies.getInstance(context, time).getOtherObjects()) {
            result.planets.add(planet);
            result.bestTimes.add(RiseSetFinder.findTransit(time, planet, 10));
        }
    }
}
