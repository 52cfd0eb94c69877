/*
 * Looks up a variable star's catalog data in the star database and turns it into display values:
 * magnitude range, amplitude, period, frequency, type text and a sentence naming its variability
 * class. The ephemeris must be a StarObject. update computes on the first call only and keeps that
 * result for every later date.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;
import com.sollazo.mobileobservatoryfree.celestial.VariabilityClass;
import com.sollazo.mobileobservatoryfree.celestial.VariabilityType;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.VariableStarData;

public class VariableStarLoader extends EphemerisLoader<VariableStarLoader.VariableStarInfo> {
    public VariableStarLoader(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel) {
        super(context, celestialObject, datePositionModel);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new VariableStarInfo();
        }
        StarObject starObject = (StarObject) ephemeris;
        // The database must return data for this star, because the calls below use it directly.
        VariableStarData variableStarData = DataBaseStarsHelper.companion.getInstance(context).getVariableStarData(starObject);
        result.magMin = variableStarData.getMagMin();
        result.magMax = variableStarData.getMagMax();
        result.magAmplitude = variableStarData.getAmplitude();
        result.period = variableStarData.getPeriod();
        // Frequency is the reciprocal of the period; for example, a period of 2.5 gives 0.4. A
        // zero period gives Infinity, since float division does not throw.
        result.frequency = (1.0f / variableStarData.getPeriod());
        result.typeText = context.getString(R.string.VariabilityTypeStar, VariabilityType.companion.fromId(variableStarData.getTypeId()).getName(context));
        result.starName = variableStarData.getName();
        // The class id is resolved twice, once for the short name and once for the long name.
        String shortName = VariabilityClass.companion.fromId(variableStarData.getClassId()).getShortName(context);
        String longName = VariabilityClass.companion.fromId(variableStarData.getClassId()).getName(context);
        // The sentence contains the star's display name and its short class, and the long class
        // name is appended after a space.
        result.description = context.getString(R.string.StarIsVariabilityClass, starObject.getDisplayName(context), shortName) + " " + longName;
        result.variabilityClass = shortName;
    }

    @Override
    public void update(DatePosition datePosition) {
        if (result != null) {
            return;
        }
        this.time = datePosition.copy();
        computeValue();
    }

    public class VariableStarInfo extends EphemerisData {
        public float magMin;
        public float magMax;
        public float magAmplitude;
        public float period;
        public float frequency;
        public String typeText;
        public String starName;
        public String variabilityClass;
        public String description;
    }
}
