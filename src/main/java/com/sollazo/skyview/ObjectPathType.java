package com.sollazo.skyview;

/**
 * Which path of the selected object the sky view draws: its track in right ascension and
 * declination, in azimuth and altitude, over one day, or at the moments when the Sun stands
 * at a fixed altitude (at the selected time, or 30, 60 and 120 minutes after sunset or before sunrise).
 * Stored by name in saved sky views and bundles.
 */
public enum ObjectPathType {
    /**
     * Stored by name, so a renamed constant no longer matches values already saved. Adding
     * constants keeps old names valid.
     */
    RADec,
    AzAlt,
    DayPath,
    ConstantSunAltitude,
    ConstantSunAltitude30AfterSunset,
    ConstantSunAltitude60AfterSunset,
    ConstantSunAltitude120AfterSunset,
    ConstantSunAltitude120BeforeSunrise,
    ConstantSunAltitude60BeforeSunrise,
    ConstantSunAltitude30BeforeSunrise
}
