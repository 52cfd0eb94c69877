/*
 * Five time-scale settings as plain constants without fields or behaviour.
 */
package com.sollazo.skyview;

public enum TimeScale {
    Off, Normal100, SunConstantAltitude, Day, SiderialDay
}
