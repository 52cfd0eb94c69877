/*
 * Computes a meteor shower's activity data for MeteorActivityPage: the begin, maximum and end
 * dates as formatted text and as DatePosition tags, plus ZHR and velocity. The ephemeris's catalog
 * entry must be a MeteorShower, and it is cast at each access. computeValue prepares the ephemeris
 * for the loader's time before reading anything.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower;
import com.sollazo.mobileobservatoryfree.celestial.OrbitMath;

import java.util.ArrayList;
import java.util.List;

public class PlanetPositionsLoader extends EphemerisLoader<PlanetPositionsLoader.PositionData> {
    public PlanetPositionsLoader(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel) {
        super(context, celestialObject, datePositionModel);
    }

    @Override
    public void computeValue() {
        if (result == null) {
            result = new PositionData();
        }
        ephemeris.prepare(time);
        // A fresh list is made on every compute, so tags from an earlier date are not kept. Its
        // five entries follow the activity table's column order: From, Maximum and To, then two
        // for ZHR and velocity built at epoch 0.
        result.rowTags = new ArrayList<>();
        double julianDayOf = OrbitMath.getJulianDayOf(((MeteorShower) ephemeris.getCatalogEntry()).getBeginDate());
        // Each tag comes from cloneAtEpoch, given the shower date's Julian day and the loader's
        // time.
        result.rowTags.add(OrbitMath.cloneAtEpoch(julianDayOf, this.time));
        double julianDayOf2 = OrbitMath.getJulianDayOf(((MeteorShower) ephemeris.getCatalogEntry()).getMaximumDate());
        result.rowTags.add(OrbitMath.cloneAtEpoch(julianDayOf2, this.time));
        double julianDayOf3 = OrbitMath.getJulianDayOf(((MeteorShower) ephemeris.getCatalogEntry()).getEndDate());
        result.rowTags.add(OrbitMath.cloneAtEpoch(julianDayOf3, this.time));
        result.rowTags.add(OrbitMath.cloneAtEpoch(0.0d, this.time));
        result.rowTags.add(OrbitMath.cloneAtEpoch(0.0d, this.time));
        // The formatters are obtained for this time, and all three dates use the same numeric date
        // format.
        ObserverDateFormatters observerDateFormatters = ObserverDateFormatters.getInstance(this.context, this.time);
        result.fromText = observerDateFormatters.formatNumericDate(((MeteorShower) ephemeris.getCatalogEntry()).getBeginDate().getDateTime());
        result.toText = observerDateFormatters.formatNumericDate(((MeteorShower) ephemeris.getCatalogEntry()).getEndDate().getDateTime());
        result.maximumText = observerDateFormatters.formatNumericDate(((MeteorShower) ephemeris.getCatalogEntry()).getMaximumDate().getDateTime());
        result.zhr = ((MeteorShower) ephemeris.getCatalogEntry()).getZhr();
        result.velocity = ((MeteorShower) ephemeris.getCatalogEntry()).getVelocity();
    }

    public class PositionData extends EphemerisData {
        public String fromText;
        public String toText;
        public String maximumText;
        public float zhr;
        public float velocity;
        public List<Object> rowTags;
    }
}
