package com.sollazo.mobileobservatoryfree.ephemerisview;

/**
 * The values that an EphemerisLoader computes for one time, handed to the rows that show them.
 * Each loader holds its own kind of values in a subclass.
 */
public abstract class EphemerisData {
}
