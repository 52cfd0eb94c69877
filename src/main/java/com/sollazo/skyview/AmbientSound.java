/*
 * Plays one ambient track and decides whether it should sound from the sun-time snapshot passed to
 * update. The track is set up in a fixed order: chained setters, then loadFile or loadResource to
 * read its length, then setLooping2, then attachSoundPool. attachSoundPool gives a looping track a
 * MediaPlayer and loads any other track into the shared SoundPool, and every later play, pause,
 * stop and volume call branches on whether mediaPlayer is set. update routes each snapshot by
 * loopType to a day, night or sun-altitude check. Loop modes start the sound or fade it out, while
 * random modes schedule short one-shot plays.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

// sound class for each individual track
public class AmbientSound {

    private final Context context;
    // Store resource ID (R.raw.xxx) or -1 to indicate file path
    private int resId = -1;
    private boolean looping = false;
    private MediaPlayer mediaPlayer;
    /**
     * Handle from SoundPool.load in attachSoundPool; each SoundPool play passes it.
     */
    private int soundId;
    /**
     * Stream from the most recent SoundPool play; pause, stop, setVolume and the fade all act on
     * this stream only.
     */
    private int streamId;
    private float volume = 1f;
    private float baseVolume; // multiply this with volumeScale
    private int durationMs;
    /**
     * Guards playSound, pause and stop so that repeated calls from update do nothing until the
     * state flips.
     */
    private boolean playing = false;
    private float playbackRate = 1f;

    // a value of 999 disables the limit
    private double altitudeLimit = 999; // minimum hours since sunrise or sunset
    private double lowerLimit = 999; // added to day or night length for the maximum hours
    private double minRatio = 999; // minimum fraction of the day or night that has passed
    private double maxRatio = 999; // maximum fraction of the day or night that has passed
    private double upperLimit = 100; // highest sun altitude for playing
    private double lowerAltitude = -100; // lowest sun altitude for playing

    private double randomInterval = 10; // random delay is Math.random() / randomInterval
    private float durationHours; // clip duration in hours
    /**
     * Next scheduled random start in the same units as timeNow; 0 means nothing is scheduled yet.
     */
    private double nextRandomTime = 0;
    private long accumulatedPlayTime = 0;
    private long playStartTime;
    private long pauseTime;
    private Handler stopHandler;
    /**
     * Starts at 100, so while timeNow is below 100 the first check after scheduling counts as time
     * going backwards and reschedules.
     */
    private double lastRandomTime = 100;
    private float currentVolume;
    private Runnable fadeRunnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, and the
     * fade runs on that thread.
     */
    private final Handler handler = new Handler();
    private boolean fading = false;
    // Runnable to stop the sound
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                playing = false;
            }
        }
    };
    /**
     * Distance factor from setVolumeScale; every volume sent to a player is baseVolume or volume
     * times this.
     */
    private float volumeScale = 1;
    private PlayMode loopType;
    private FileDescriptor fileDescriptor = null;
    private FileInputStream fileStream; // holds fileDescriptor open: an unreachable stream is closed when collected
    /**
     * Byte count used to load the whole file into the SoundPool.
     */
    private long fileLength;

    /**
     * Lowers the volume by 5% every 30 ms and pauses once it reaches 0.01: from 1.0 that takes
     * about 90 steps, roughly 2.7 seconds. The fading flag keeps repeated calls from starting a
     * second chain.
     */
    private void fadeOut() {
        if (playing && !fading) {
            fading = true;

            // Starts from the level actually being played, not from a fixed 1.
            currentVolume = baseVolume * volumeScale;

            if (mediaPlayer != null) {
                fadeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Drops any queued copy, so only one step stays pending.
                        handler.removeCallbacks(fadeRunnable);
                        currentVolume *= 0.95f; // Fade out step (adjust for speed)
                        Log.d("startFadeOut mediaPlayer", "" + currentVolume);
                        mediaPlayer.setVolume(currentVolume, currentVolume);
                        if (currentVolume > 0.01) {
                            handler.postDelayed(fadeRunnable, 30);
                        } else {
                            pause();
                            fading = false;
                        }
                    }
                };
            } else {
                fadeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(fadeRunnable);
                        currentVolume *= 0.95f; // Fade out step (adjust for speed)
                        Log.d("startFadeOut soundPool", "" + currentVolume);
                        soundPool.setVolume(streamId, currentVolume, currentVolume);
                        if (currentVolume > 0.01) {
                            handler.postDelayed(fadeRunnable, 30);
                        } else {
                            pause();
                            fading = false;
                        }
                    }
                };
            }

            handler.post(fadeRunnable);

        }
    }

    /**
     * Plays the loop inside a window after sunrise. With altitudeLimit 2, lowerLimit -1 and
     * dayLength 12, it plays while hoursSinceRise is between 2 and 11. A limit left at 999 falls
     * back to the ratio test, which is false while that ratio is also 999.
     */
    private void checkDayLoop(SoundScapePlayer.SunTimes times) {

        boolean playBelowAltitude = altitudeLimit != 999 ? times.hoursSinceRise > altitudeLimit :
                (minRatio != 999 && times.hoursSinceRise / times.dayLength > minRatio);
        boolean playAboveAltitude = lowerLimit != 999 ?
                times.hoursSinceRise < (lowerLimit + times.dayLength) :
                (maxRatio != 999 && times.hoursSinceRise / times.dayLength < maxRatio);

        // Outside the window the sound fades and is paused rather than stopped, so playSound can
        // resume it.
        if (playBelowAltitude && playAboveAltitude) {
            playSound(volume, -1);
        } else {
            fadeOut();
        }
    }

    /**
     * Uses the same window as checkDayLoop, but hands the result to the random scheduler.
     */
    private void checkDayRandom(SoundScapePlayer.SunTimes times) {

        boolean playBelowAltitude = altitudeLimit != 999 ? times.hoursSinceRise > altitudeLimit :
                (minRatio != 999 && times.hoursSinceRise / times.dayLength > minRatio);
        boolean playAboveAltitude = lowerLimit != 999 ?
                times.hoursSinceRise < (lowerLimit + times.dayLength) :
                (maxRatio != 999 && times.hoursSinceRise / times.dayLength < maxRatio);

        playRandom(playBelowAltitude && playAboveAltitude, times);
    }

    private void checkNightLoop(SoundScapePlayer.SunTimes times) {

        // Mirrors the day check, using hoursSinceSet and nightLength.
        boolean playBelowAltitude = altitudeLimit != 999 ? times.hoursSinceSet > altitudeLimit :
                (minRatio != 999 && times.hoursSinceSet / times.nightLength > minRatio);
        boolean playAboveAltitude = lowerLimit != 999 ? times.hoursSinceSet < (lowerLimit + times.nightLength) :
                (maxRatio != 999 && times.hoursSinceSet / times.nightLength < maxRatio);

        if (playBelowAltitude && playAboveAltitude) {
            playSound(volume, -1);
        } else {
            fadeOut();
        }
    }

    private void checkNightRandom(SoundScapePlayer.SunTimes times) {

        boolean playBelowAltitude = altitudeLimit != 999 ? times.hoursSinceSet > altitudeLimit :
                (minRatio != 999 && times.hoursSinceSet / times.nightLength > minRatio);
        boolean playAboveAltitude = lowerLimit != 999 ? times.hoursSinceSet < (lowerLimit + times.nightLength) :
                (maxRatio != 999 && times.hoursSinceSet / times.nightLength < maxRatio);

        playRandom(playBelowAltitude && playAboveAltitude, times);
    }


    /**
     * Both bounds are inclusive; the defaults of -100 and 100 let any altitude pass.
     */
    private void checkSunAltitude(SoundScapePlayer.SunTimes times) {

        boolean playBelowAltitude = times.sunAltitude >= lowerAltitude;
        boolean playAboveAltitude = times.sunAltitude <= upperLimit;

        playRandom(playBelowAltitude && playAboveAltitude, times);
    }

    /**
     * In SoundPool, loops of -1 repeats the sample forever and 0 plays it once. The MediaPlayer
     * branch ignores loops because looping was set when it was built.
     */
    private void playSound(float volume, int loops) {

        // Stored even when already playing, so fadeOut and setVolumeScale use the latest level.
        baseVolume = volume;
        if (!playing) {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(volume * volumeScale, volume * volumeScale);
                    mediaPlayer.start();
                }
            } else {
                // Each call starts a new stream, so the stream is restarted rather than resumed.
                streamId = soundPool.play(soundId, volume * volumeScale, volume * volumeScale, 1, loops, playbackRate);
                playStartTime = System.currentTimeMillis();  // Track when the sound starts playing
                accumulatedPlayTime = 0;

                // Only one-shot plays need a timer to clear playing; accumulatedPlayTime was just
                // zeroed, so the delay is the full durationMs.
                if (loops > -1) {
                    // Mark the sound as finished once the remaining clip time has elapsed
                    stopHandler = new Handler();
                    stopHandler.postDelayed(stopRunnable, durationMs - accumulatedPlayTime);
                }
            }

            playing = true;
        }
    }

    /**
     * Random plays are scheduled in timeNow units. Each gap is Math.random()/randomInterval: with
     * the default 10 that is under 0.1 hours, about 6 minutes, if timeNow is in hours. A false
     * playAt pauses the track.
     */
    private void playRandom(boolean playAt, SoundScapePlayer.SunTimes times) {
        // Set the next random play time

        if (playAt) {
            // The first call in the window only schedules; nothing plays until a later call
            // reaches that time.
            if (nextRandomTime == 0) {
                nextRandomTime = times.timeNow + Math.random() / randomInterval;
            } else if (!playing) {
                // if time moved beyond the scheduled clip OR went backwards, schedule anew
                boolean skip = times.timeNow > nextRandomTime + durationHours ||
                        /* Start of a new loop */
                        lastRandomTime > times.timeNow;
                // The new start is placed after one clip length plus a fresh random gap.
                if (skip) {
                    nextRandomTime = times.timeNow + durationHours + Math.random() / randomInterval;
                    lastRandomTime = times.timeNow;
                }

                // Starts once the scheduled time is reached and books the next start after this
                // clip plus another gap.
                if (times.timeNow >= nextRandomTime) {
                    double low = 0.2;
                    float high = volume;
                    double r = Math.random();
                    // Volume is drawn between 0.2 and the set volume: with volume 1 and r 0.5 it
                    // is 0.6. If the set volume is 0.1, the clamps give 0.1.
                    float volume = (float) Math.min(high, Math.max(low, (low + (high - low) * r)));
                    playSound(volume, 0);

                    double delay = Math.random() / randomInterval;
                    nextRandomTime = times.timeNow + durationHours + delay;
                }
            }
        } else {
            pause();
        }
    }

    /**
     * The 999 values re-apply the defaults that disable the hour and ratio limits.
     */
    AmbientSound(Context context) {
        this.context = context;
        altitudeLimit = 999;
        lowerLimit = 999;
        minRatio = 999;
        maxRatio = 999;
    }

    /**
     * Must be set before update, because a switch on a null enum throws NullPointerException.
     */
    public AmbientSound setLoopType(PlayMode loopType) {
        this.loopType = loopType;
        return this;
    }

    public AmbientSound setAltitudeLimit(double altitudeLimit) {
        this.altitudeLimit = altitudeLimit;
        return this;
    }

    public AmbientSound setLowerLimit(double lowerLimit) {
        this.lowerLimit = lowerLimit;
        return this;
    }

    public AmbientSound setVolume(float volume) {
        this.volume = volume;
        return this;
    }

    /**
     * For a MediaPlayer track the player is released and dropped, and only attachSoundPool creates
     * it again.
     */
    public void stop() {

        if (!playing) return;

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
            return;
        }

        // For SoundPool the played time is reset to zero, unlike pause, which keeps adding to it.
        pauseTime = System.currentTimeMillis();
        soundPool.stop(streamId);
        accumulatedPlayTime = 0;

        if (stopHandler != null) {
            stopHandler.removeCallbacks(stopRunnable);
        }

        playing = false;
    }


    /**
     * Two tracks are equal when they share the same source and the same SoundPool sound and stream
     * ids; fileDescriptor is compared by identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (AmbientSound.class != obj.getClass())
            return false;
        AmbientSound other = (AmbientSound) obj;
        if (resId != other.resId)
            return false;
        if (fileDescriptor != other.fileDescriptor)
            return false;
        return soundId == other.soundId && streamId == other.streamId;
    }

    /**
     * The hash includes fields that change during playback, such as playStartTime and
     * nextRandomTime, so it changes as the track plays.
     */
    @Override
    public int hashCode() {
        return Objects.hash(resId, looping, altitudeLimit, lowerLimit, minRatio,
                maxRatio, upperLimit, lowerAltitude, loopType, durationHours, soundId,
                streamId, randomInterval, playStartTime, pauseTime, nextRandomTime, lastRandomTime);
    }

    public PlayMode getLoopType() {
        return loopType;
    }

    /**
     * A loopType outside the five listed modes leaves the track untouched.
     */
    public void update(Context context, SoundScapePlayer.SunTimes times) {

        switch (loopType) {
            case DayLoop:
                checkDayLoop(times);
                break;
            case NightLoop:
                checkNightLoop(times);
                break;
            case DayRandom:
                checkDayRandom(times);
                break;
            case NightRandom:
                checkNightRandom(times);
                break;
            case SunAltitudeRandom:
                checkSunAltitude(times);
                break;
            default:
                break;
        }
    }

    // scale is 1 / d^0.8, clamped to [0, 1]
    public void setVolumeScale(float d) {
        double p = 0.8;
        // With d = 2, 2^0.8 is about 1.74, giving a scale of about 0.57; any d of 1 or less,
        // including 0 where the division yields infinity, clamps to 1.
        float sat = Math.max(0f, Math.min(1f, (float) (1.0 / Math.pow(d, p))));
        volumeScale = sat;

        // Applied right away to whichever player is in use, keeping baseVolume unchanged.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(baseVolume * volumeScale, baseVolume * volumeScale);
        } else {
            soundPool.setVolume(streamId, baseVolume * volumeScale, baseVolume * volumeScale);
        }
    }


    /**
     * For SoundPool tracks it adds the time played since the last start to accumulatedPlayTime and
     * cancels the end timer.
     */
    public void pause() {
        if (!playing)
            return;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            playing = false;
            return;
        }
        // This time, with playStartTime, gives the span just played.
        pauseTime = System.currentTimeMillis();  // Mark the time when the sound is paused

        // Calculate the time the sound has played so far
        accumulatedPlayTime += pauseTime - playStartTime;  // Total time played so far
        soundPool.pause(streamId);  // Pause the sound

        // Remove the stop callback for now
        if (stopHandler != null) {
            stopHandler.removeCallbacks(stopRunnable);
        }

        playing = false;
    }

    private SoundPool soundPool;

    /**
     * Fires a one-shot stream without touching playing, so it can overlap itself. Its random rate
     * in [0.5, 1.5) stays in playbackRate for later playSound calls.
     */
    public void playDing() {
        // Generate a random playback rate between 0.5 and 1.5
        playbackRate = (float) (Math.random() + 0.5);

        streamId = soundPool.play(soundId, volume * volumeScale, volume * volumeScale, 1, 0, playbackRate);

        Log.d("play ding", playbackRate + " " + (volume * volumeScale));
    }

    /**
     * Reads the clip length from internal storage and keeps the descriptor open for
     * attachSoundPool. An IOException is printed, and the track is returned with whatever fields
     * were already set.
     */
    public AmbientSound loadFile(Context context, String localFilename) {
        MediaPlayer player = new MediaPlayer();
        try {
            // Access the file from internal storage
            File file = new File(context.getFileStreamPath(localFilename).toString());

            FileInputStream inputStream = new FileInputStream(file);
            FileDescriptor fd = inputStream.getFD();
            this.fileStream = inputStream;
            this.fileDescriptor = fd;
            this.fileLength = file.length();
            player.setDataSource(fd);
            player.prepare();

            long durationMs = player.getDuration();  // in milliseconds
            // A clip of 90,000 ms gives 0.025 hours.
            this.durationHours = durationMs / (3600000f);  // convert to hours
            this.durationMs = player.getDuration();
            player.release();

            // Marks the track as file-backed, so attachSoundPool takes the descriptor branch.
            this.resId = -1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public AmbientSound setLooping2(boolean looping) {
        this.looping = looping;
        return this;
    }

    /**
     * Opens a temporary player only to read the length, with the same hour conversion as loadFile.
     */
    public AmbientSound loadResource(int id) {
        this.resId = id;
        MediaPlayer tempPlayer = MediaPlayer.create(context, id);
        this.durationHours = tempPlayer.getDuration() / (60f * 60f * 1000f);
        this.durationMs = tempPlayer.getDuration();
        tempPlayer.release();

        return this;
    }

    /**
     * Must follow loading and setLooping2, since it reads resId, fileDescriptor, fileLength and
     * looping.
     */
    public void attachSoundPool(SoundPool sp) {
        this.soundPool = sp;
        // A positive resId selects the resource; otherwise the kept file descriptor is used.
        if (looping && mediaPlayer == null) {
            if (resId > 0) {
                mediaPlayer = MediaPlayer.create(context, resId);
                mediaPlayer.setLooping(looping);
            } else {
                try {
                    // File-based MediaPlayer
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(this.fileDescriptor);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(looping);
                } catch (IOException e) {
                    mediaPlayer = null;
                }
            }
        } else {
            // Non-looping tracks are loaded into the pool, and the SoundPool branches of play and
            // pause use the resulting soundId.
            soundId = resId > 0 ? sp.load(context, resId, 1) :
                    sp.load(this.fileDescriptor, 0, this.fileLength, 1);
        }
    }
}
