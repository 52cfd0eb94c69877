package com.sollazo.mobileobservatoryfree.database;

/**
 * One row of the Washington Double Star catalogue (WDS table of the star database), as
 * DataBaseStarsHelper.readStar reads it: position angle (degrees) and separation (arc seconds) of the pair,
 * the magnitudes of both components and their difference, distance, cross identifications.
 * Missing numbers are stored as -99.999.
 */
public class DoubleStar {
    public String wdsId = "";
    public String wdsName = "";
    public String constellation = "";
    /**
     * -99.999 marks a missing value. Test for it rather than for zero, because a position angle,
     * magnitude or distance of 0 is a real value.
     */
    public float pa = -99.999f;
    public float sep = -99.999f;
    public float mag1 = -99.999f;
    public float mag2 = -99.999f;
    public float dmag = -99.999f;
    public String spectralType = "";
    public String component = "";
    public String commonName = "";
    public boolean isPrimary;
    public boolean isPhysical;
    public float distance = -99.999f;
    public int hip;
    public int hd;
    public int hr;
}
