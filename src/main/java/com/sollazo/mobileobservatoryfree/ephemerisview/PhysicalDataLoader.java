package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

import java.util.Locale;

// The physical data of a deep-sky object as its catalogue entry gives them; a value the object
// does not have stays at its "none" mark (0 or less, empty text) and its row is left out.
public class PhysicalDataLoader extends EphemerisLoader<PhysicalDataLoader.PhysicalData> {
    public class PhysicalData extends EphemerisData {
        public double distanceLy;
        public double magnitude;
        public String size = "";
        public String type = "";
        public String subType = "";
        public int numberOfStars;
    }

    public PhysicalDataLoader(Context context, CelestialObject ephemeris, DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new PhysicalData();
        }
        // The object is placed for the time before its magnitude and diameter are read.
        ephemeris.getCoordinates(time);
        result.magnitude = ephemeris.getMagnitude();
        // the apparent diameter in arc seconds, shown in arc minutes
        double diameter = ephemeris.getAngularDiameter();
        // 1800 arc seconds gives "30.0'"; a diameter of 0 or less gives an empty size.
        result.size = diameter > 0 ? String.format(Locale.getDefault(), "%.1f'", diameter / 60.0) : "";
        String category = ephemeris.getCategory(context);
        result.type = category != null ? category : "";
        BasisObject entry = ephemeris.getCatalogEntry();
        String typeName = entry != null ? entry.getTypeName(context) : null;
        // The subtype stays empty when the entry has none or it repeats the category.
        result.subType = typeName != null && !typeName.equals(result.type) ? typeName : "";
    }
}
