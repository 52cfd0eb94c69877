package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.DoubleStar;

import java.util.ArrayList;
import java.util.List;

// The components of a double star from the star database (the WDS entries of its HIP, HD or HR number),
// read once for the star's page; DetailRow shows them.
public class DetailLoader extends EphemerisLoader<DetailLoader.DoubleStarInfo> {
    public DetailLoader(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel) {
        super(context, celestialObject, datePositionModel);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new DoubleStarInfo();
        }
        // This loader only works for a StarObject. Any other object throws here.
        StarObject starObject = (StarObject) ephemeris;
        // The result object is reused and only its list is replaced.
        result.components = DataBaseStarsHelper.Companion.getInstance(context).getDoubleStars(starObject);
    }

    @Override
    public void update(DatePosition datePosition) {
        // the components do not change with the time
        if (result != null) {
            return;
        }
        this.time = datePosition.copy();
        computeValue();
    }

    public class DoubleStarInfo extends EphemerisData {
        public List<DoubleStar> components = new ArrayList<>();
    }
}
