/*
 * Builds a one-day track for the observed object on top of TrackBuilder. It records the object,
 * the Sun and the Moon at the source time. It then samples the object and the Sun every five
 * minutes across 24 hours, storing every sample plus an hourly subset tagged with its hour of day.
 * Every position passes through AstroMath.transform with
 * ObjectCoordinatesManager.ephemerisSourceB, and any exception leaves track null.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class EphemerisTableBuilder extends TrackBuilder {

    public EphemerisTableBuilder(Context context, CelestialObject source) {
        super(context, source);
    }

    @Override
    protected void computeTrack() {
        try {
            track = new TrackData();

            // track.current holds the object at the source time; track.first and track.last below
            // hold the Sun and the Moon, and the Moon calculator is kept in track.info.
            Vector3 obsVector = observer.getPosition(source);
            AstroMath.transform(source, obsVector, track.current, ObjectCoordinatesManager.ephemerisSourceB);

            CelestialBody sun = new SunCalculator();
            Vector3 sunVector = sun.getPosition(source);
            AstroMath.transform(source, sunVector, track.first, ObjectCoordinatesManager.ephemerisSourceB);

            track.info = new MoonCalculator();
            Vector3 moonVector = track.info.getPosition(source);
            AstroMath.transform(source, moonVector, track.last, ObjectCoordinatesManager.ephemerisSourceB);

            // Start time: shifted back by the object's hour angle in hours plus twelve
            double transitFraction = Math.toDegrees(AstroMath.hourAngle(source, obsVector.getLongitude())) / 15.0;
            // The cast truncates toward zero: an hour angle of 30° gives 2 hours, so hourOffset is
            // -(int)14 = -14; -45° gives -(int)9 = -9.
            int hourOffset = -(int)(transitFraction + 12.0);

            DatePosition t = source.copy();
            t.addToField(DurationFieldType.hours(), hourOffset);
            // Zeroing minutes and seconds starts sampling on a whole hour, so the hourly subset
            // falls on the hour.
            t.setFieldSafely(DateTimeFieldType.minuteOfHour(), 0);
            t.setFieldSafely(DateTimeFieldType.secondOfMinute(), 0);

            track.samples.clear();
            track.extra.clear();
            track.values.clear();

            // Scratch vectors reused every step; samples and extra store copies so later steps
            // don't overwrite stored points.
            Vector3 tmpVector = new Vector3();
            Vector3 tmpSun = new Vector3();

            // One sample every 5 steps over 1440 steps
            for (int k = 0; k < 1440; k += 5) {
                obsVector = observer.getPosition(t);
                AstroMath.transform(t, obsVector, tmpVector, ObjectCoordinatesManager.ephemerisSourceB);
                track.samples.add(tmpVector.copy());

                sunVector = sun.getPosition(t);
                AstroMath.transform(t, sunVector, tmpSun, ObjectCoordinatesManager.ephemerisSourceB);
                // values gets the Sun's latitude for each sample, one-to-one with samples.
                track.values.add(tmpSun.getLatitude());

                // k counts minutes, so 288 samples cover 1440 minutes; every 12th sample, where k
                // is a multiple of 60, also goes into extra with its hour of day in indices, 24 in
                // all.
                if (k % 60 == 0) {
                    track.extra.add(tmpVector.copy());
                    track.indices.add(t.getField(DateTimeFieldType.hourOfDay()));
                }

                t.addToField(DurationFieldType.minutes(), 5);
            }
        } catch (Exception ignored) {
            // A failure anywhere discards the partial table, so callers see a null track.
            track = null;
        }
    }
}
