/*
 * Computes the position table for a solar-system object at the loader's time. It combines
 * geocentric and topocentric equatorial coordinates, ecliptic coordinates of date, heliocentric
 * ecliptic coordinates, distances, horizontal coordinates, hour angle, elongation from the Sun and
 * angular velocity. Every value is written into one reused SolarSystemData. Right ascension and
 * hour angle are stored in hours and all other angles in degrees. The time must be set, through
 * update or setTime, before computeValue runs.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.Constellation;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.SunSeries;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;

public class SolarSystemPositionLoader extends EphemerisLoader<SolarSystemPositionLoader.SolarSystemData> {
    public class SolarSystemData extends EphemerisData {
        /**
         * Holds the constellation lookup result for the object.
         */
        public Constellation sunPosition;
        public double rightAscension;
        public double declination;
        public double eclipticLongitudeGeo;
        public double eclipticLatitudeGeo;
        public double eclipticLongitudeHelio;
        public double eclipticLatitudeHelio;
        public double azimuth;
        public double altitude;
        public double elongation;
        public double hourAngle;
        public double distanceEarth;
        public double distanceSun;
        public double angularVelocity;
        public double topoRightAscension;
        public double topoDeclination;
    }

    public SolarSystemPositionLoader(Context context, com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model) {
        super(context, ephemeris, model);
    }

    @Override
    public void computeValue() {
        // Allocated on the first run and then overwritten field by field on later runs.
        if (result == null) {
            result = new SolarSystemData();
        }
        // Geocentric position at the loader's time; the topocentric vector below is derived from
        // it.
        Vector3 sunPosition = ephemeris.getPositionAt(time);
        Vector3 topo = new Vector3();
        AstroMath.toTopocentric(time, sunPosition, topo);

        result.sunPosition = DataBaseStarsHelper.Companion.getConstellation(context, ephemeris);
        // Converts radians to degrees and divides by 15 to get hours. For example, π/2 rad gives
        // 90°, which gives 6.
        result.rightAscension = Math.toDegrees(sunPosition.getRightAscension()) / 15.0;
        result.declination = Math.toDegrees(sunPosition.getDeclination());
        result.topoRightAscension = Math.toDegrees(topo.getRightAscension()) / 15.0;
        result.topoDeclination = Math.toDegrees(topo.getDeclination());
        Vector3 sunCoords = new Vector3();
        // Altitude and azimuth come from the topocentric vector, not from the geocentric one.
        AstroMath.computeSourcePosition(time, topo, sunCoords, ObjectCoordinatesManager.ephemerisSourceB);
        Vector3 ecliptic = new Vector3(); // geocentric ecliptic place of the date
        // Rotates the equatorial position into ecliptic coordinates using the true obliquity at
        // the Julian day of the same time.
        AstroMath.equatorialToEcliptic(sunPosition, SunSeries.trueObliquity(AstroMath.julianDay(time)), ecliptic);
        result.eclipticLongitudeGeo = Math.toDegrees(ecliptic.getLongitude());
        result.eclipticLatitudeGeo = Math.toDegrees(ecliptic.getLatitude());
        // The cast requires the ephemeris to be a CelestialBody; any other object throws
        // ClassCastException.
        result.eclipticLongitudeHelio = Math.toDegrees(((CelestialBody) ephemeris).getHeliocentricPosition().getLongitude());
        result.eclipticLatitudeHelio = Math.toDegrees(((CelestialBody) ephemeris).getHeliocentricPosition().getLatitude());
        result.distanceEarth = ephemeris.getDistanceEarth();
        result.distanceSun = ephemeris.getDistanceSun();
        result.altitude = Math.toDegrees(sunCoords.getAltitude());
        result.azimuth = Math.toDegrees(sunCoords.getAzimuth());
        // Elongation is the great-circle angle between the object and the Sun, both taken at the
        // same time.
        Vector3 sun = CelestialObjectFactory.getSun().getPositionAt(time); // elongation: angle from the Sun
        result.elongation = Math.toDegrees(DistanceMath.greatCircleAngle(sunPosition.getRightAscension(), sunPosition.getDeclination(), sun.getRightAscension(), sun.getDeclination()));
        // The hour angle uses the same division by 15, so its result is in hours.
        result.hourAngle = Math.toDegrees(AstroMath.computeHourAngle(time, sunPosition.getRightAscension())) / 15.0;
        result.angularVelocity = Math.toDegrees(AstroMath.computeAngularVelocity(ephemeris, time));
    }
}
