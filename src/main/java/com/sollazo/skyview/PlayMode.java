/*
 * Six playback modes; SoundScapePlayer checks only PlayOnRequest.
 */
package com.sollazo.skyview;

public enum PlayMode {
    DayLoop, NightLoop, DayRandom, NightRandom, SunAltitudeRandom, PlayOnRequest
}
