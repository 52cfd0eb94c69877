/*
 * Drives a list of ambient sounds from the date and observer position of a sky model.
 * registerModel subscribes to four listener kinds. On a time or position update, onObjectToggled
 * and onObjectChosen copy the model, refresh sunrise and sunset when the whole hour changes,
 * compute sun altitude and day/night offsets into one shared SunTimes, and pass it to every sound.
 * Selection callbacks play a ding on PlayOnRequest sounds, and value changes set each sound's
 * volume scale. The SoundPool is built in the constructor but reaches sounds only through
 * ensureSoundPool; release stops all sounds and drops it.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup.ObjectChangeListener;

import java.util.ArrayList;
import java.util.Objects;

public class SoundScapePlayer implements ObjectToggleListener, ValueListener, BodyListener, ObjectChangeListener, ObjectChooser {

    /**
     * One instance is mutated in place and passed to every sound, so all sounds see the same
     * values.
     */
    private final SunTimes sunTimes = new SunTimes();
    private final ArrayList<AmbientSound> soundEffects = new ArrayList<>();
    private final Context context;
    private final SunPosition astroCalculator;
    private DatePositionModel skyModel;
    private DatePosition model;
    private SoundPool soundPool;
    /**
     * Starts at 0, so a first update within hour 0 leaves riseTime and setTime at 0 until the hour
     * changes.
     */
    private double lastTimeValue = 0;
    /**
     * Holds the getDecimalHours value of the last update that passed the threshold check.
     */
    private double lastJulianDate = 0;

    public SoundScapePlayer(Context context, DatePositionModel skyModel) {
        this.skyModel = skyModel;
        this.context = context;
        astroCalculator = new SunPosition();
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Ten simultaneous streams; sounds get this pool only through ensureSoundPool.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attr)
                .setMaxStreams(10)
                .build();
    }

    /**
     * A sound added here receives the pool only on the next ensureSoundPool call.
     */
    public void addSoundEffect(AmbientSound o) {
        soundEffects.add(o);
    }

    /**
     * Needs model and the rise and set times, so it runs after updateRiseSetTimes. With rise 6 and
     * set 18, day and night are 12 hours; at 3, hoursSinceRise is 3-6+24 = 21, which reaches
     * night/2+day = 18 and becomes -3, while hoursSinceSet is 3-18+24 = 9, below 18, and stays 9.
     * hoursSinceRise thus lies in [-night/2, day+night/2), changing sign at mid-night, and
     * hoursSinceSet in [-day/2, night+day/2).
     */
    private void computeSunTimes() {
        this.sunTimes.timeNow = model.getHoursOfDay();
        Vector3 pos2 = new Vector3();
        Vector3 pos1 = astroCalculator.computePosition(model);
        // The horizontal latitude of the sun is its altitude, converted from radians to degrees.
        AstroMath.toHorizontal(model, pos1, pos2, ObjectCoordinatesManager.ephemerisSourceB);
        this.sunTimes.sunAltitude = (float) Math.toDegrees(pos2.getLatitude());
        Log.d("sunAltitude", ""+this.sunTimes.sunAltitude);
        Log.d("timeriseset", "" + sunTimes.riseTime + ", " + sunTimes.setTime + ", timeNow " + sunTimes.timeNow);
        sunTimes.dayLength = sunTimes.setTime - sunTimes.riseTime;
        // A set time before the rise time wraps by a day: rise 20 and set 4 give 4-20+24 = 8
        // hours; equal times give a 24-hour day and no night.
        if (sunTimes.dayLength <= 0)
            sunTimes.dayLength += 24;
        sunTimes.nightLength = 24 - sunTimes.dayLength;
        sunTimes.hoursSinceRise = sunTimes.timeNow - sunTimes.riseTime;
        if (sunTimes.timeNow < sunTimes.riseTime) {
            sunTimes.hoursSinceRise += 24;
        }
        if (sunTimes.hoursSinceRise >= (sunTimes.nightLength / 2 + sunTimes.dayLength)) {
            sunTimes.hoursSinceRise -= 24;
        }
        sunTimes.hoursSinceSet = sunTimes.timeNow - sunTimes.setTime;
        if (sunTimes.timeNow < sunTimes.setTime) {
            sunTimes.hoursSinceSet += 24;
        }
        if (sunTimes.hoursSinceSet >= (sunTimes.dayLength / 2 + sunTimes.nightLength)) {
            sunTimes.hoursSinceSet -= 24;
        }

        Log.d("dayLength", sunTimes.dayLength
                + ", " + sunTimes.nightLength
                + ", " + sunTimes.hoursSinceRise
                + ", " + sunTimes.hoursSinceSet);
    }

    private void updateRiseSetTimes() {
        double timeValue = model.getDecimalHours();

        // rise and set times are only recomputed when the whole-number part changes
        if (Math.abs((int) lastTimeValue - (int) timeValue) > 0) {
            // Going from 13.9 to 14.1 recomputes, and so does a jump back to an earlier hour;
            // going from 13.1 to 13.9 does not.
            PlanetEvent riseEvent = astroCalculator.getSunrise(model);
            PlanetEvent setEvent = astroCalculator.getSunset(model);
            sunTimes.riseTime = riseEvent.getAngle();
            sunTimes.setTime = setEvent.getAngle();

            // Updated only on recompute, so the comparison is always against the hour last used
            // for rise and set.
            lastTimeValue = timeValue;
        }
    }

    /**
     * Null selections are ignored; any non-null object plays the ding of every PlayOnRequest
     * sound, just as onBodySelected does.
     */
    @Override
    public void onSelectionChanged(CelestialObject onObjectMark) {
        Log.d("onObjectMarked", "" + onObjectMark);
        if (onObjectMark != null) {
            for (final AmbientSound sound : soundEffects) {
                if (sound.getLoopType() == PlayMode.PlayOnRequest) {
                    sound.playDing();
                }
            }
        }
    }

    @Override
    public void onBodySelected(CelestialObject object) {
        Log.d("onObjectMarked", "" + object);
        if (object != null) {
            for (final AmbientSound sound : soundEffects) {
                if (sound.getLoopType() == PlayMode.PlayOnRequest) {
                    sound.playDing();
                }
            }
        }
    }

    /**
     * Stops every sound before releasing the pool; ensureSoundPool has to run again before sounds
     * get a new pool.
     */
    public void release() {
        stopAllPlayers();
        if (soundPool != null)
            soundPool.release() ;
        soundPool = null;
    }

    /**
     * Equality and hashCode depend only on the sound list, not on model, pool or cached times.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SoundScapePlayer.class != o.getClass()) {
            return false;
        }
        final SoundScapePlayer that = (SoundScapePlayer) o;
        return Objects.equals(soundEffects, that.soundEffects);
    }

    public DatePositionModel getSkyModel() {
        return skyModel;
    }

    /**
     * isAutoDepth is ignored; the same value goes to every sound.
     */
    @Override
    public void onValueChanged(float val, boolean isAutoDepth) {
        for (final AmbientSound sound : soundEffects) {
            sound.setVolumeScale(val);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(soundEffects);
    }

    /**
     * Rebuilds the pool with the constructor's settings if release dropped it, then attaches it to
     * every sound now in the list.
     */
    public void ensureSoundPool() {
        if (soundPool == null) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attr)
                    .setMaxStreams(10)
                    .build();
        }
        for (final AmbientSound sound : soundEffects) {
            sound.attachSoundPool(soundPool);
        }
    }

    /**
     * timeNow is updated even when the change is too small to process; the 0.00002-hour threshold
     * is about 0.072 seconds.
     */
    @Override
    public void onObjectChosen(DatePosition m) {
        double tmpJulianDate = m.getDecimalHours();
        sunTimes.timeNow = m.getHoursOfDay();
        if (Math.abs(tmpJulianDate - lastJulianDate) > 0.00002) {
            this.model = m.copy();
            sunTimes.model = model;
            // Rise and set times must be current before computeSunTimes derives day length and
            // offsets from them.
            updateRiseSetTimes();
            computeSunTimes();
            for (final AmbientSound sound : soundEffects) {
                sound.update(SoundScapePlayer.this.context, sunTimes);
            }
            lastJulianDate = tmpJulianDate;
        }
    }

    /**
     * Pauses sounds, whereas stopAllPlayers stops them.
     */
    public void stopAll() {
        for (final AmbientSound sound : soundEffects) {
            sound.pause();
        }
    }

    /**
     * Replays the model's current date position; it is still skipped when within 0.00002 hours of
     * the last processed update.
     */
    public void refresh() {
        this.onObjectToggled(this.skyModel.getDatePosition(), false);
    }

    /**
     * Registers on the current skyModel; setSkyModel does not move these registrations, and
     * unregisterModel removes from whichever model is set when it runs.
     */
    public void registerModel() {
        Log.d("SoundScapePlayer", "registerModel");
        this.skyModel.addListener(this);
        this.skyModel.addValueListener(this);
        this.skyModel.addBodyListener(this);
        this.skyModel.addObjectChooser(this);
    }

    public void setSkyModel(DatePositionModel m) {
        this.skyModel = m;
    }

    public void stopAllPlayers() {
        for (AmbientSound sound : soundEffects) {
            sound.stop();
        }
    }

    public void unregisterModel() {
        Log.d("SoundScapePlayer", "unregisterModel");
        this.skyModel.removeListener(this);
        this.skyModel.removeValueListener(this);
        this.skyModel.removeBodyListener(this);
        this.skyModel.removeObjectChooser(this);
    }

    /**
     * Same processing as onObjectChosen; the reset flag is ignored.
     */
    @Override
    public void onObjectToggled(DatePosition m, boolean reset) {
        double tmpJulianDate = m.getDecimalHours();
        sunTimes.timeNow = m.getHoursOfDay();
        if (Math.abs(tmpJulianDate - lastJulianDate) > 0.00002) {
            this.model = m.copy();
            sunTimes.model = model;
            updateRiseSetTimes();
            computeSunTimes();
            for (final AmbientSound sound : soundEffects) {
                sound.update(SoundScapePlayer.this.context, sunTimes);
            }
            lastJulianDate = tmpJulianDate;
        }
    }

    /**
     * Inner class with times in hours and altitude in degrees; riseTime and setTime are written
     * only by updateRiseSetTimes.
     */
    public class SunTimes {
        public double dayLength, nightLength, timeNow, sunAltitude, hoursSinceRise, hoursSinceSet;
        DatePosition model;
        double riseTime, setTime;
    }
}
