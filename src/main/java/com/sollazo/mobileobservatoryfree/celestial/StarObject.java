package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;

/**
 * A star of the star catalogues: its catalogue entry (Star, with the position of the date the catalogue read it
 * for), the numbers of the HIP, HD and HR catalogues, names, spectral type, proper motion, radial velocity,
 * parallax, colour and variability, and the fixed-object ephemeris (position, horizontal coordinates,
 * distance in light years from the parallax, elongation from the Sun).
 */
public class StarObject extends FixedSkyObject {
    /** Marks a distance that the catalogue does not give. */
    public static final float NO_DISTANCE = -99.999F;

    /**
     * This is the catalogue entry that supplies position, magnitude, key, icon and the binary and
     * variable flags; the fields below only add to it.
     */
    private final Star star;
    private String name;
    private String flamsteedDesignation = "";
    private String bayerDesignation = "";
    private String spectralType = "";
    private int hip, hd, hr;
    private int sourceType;
    private int catalogId;
    private float varMin, varMax;
    private float raProperMotion, decProperMotion;
    private float radialVelocity;
    private float colorIndex;
    private float parallax, parallaxError;
    private boolean doubleStar;

    public StarObject(Star star) {
        super(star.getKeyValue());
        this.star = star;
        this.name = star.getName();
    }

    protected StarObject(StarObject other) {
        super(other);
        // Unlike the other fields, the catalogue entry goes through its own copy() method.
        this.star = other.star.copy();
        this.name = other.name;
        this.flamsteedDesignation = other.flamsteedDesignation;
        this.bayerDesignation = other.bayerDesignation;
        this.spectralType = other.spectralType;
        this.hip = other.hip;
        this.hd = other.hd;
        this.hr = other.hr;
        this.sourceType = other.sourceType;
        this.catalogId = other.catalogId;
        this.varMin = other.varMin;
        this.varMax = other.varMax;
        this.raProperMotion = other.raProperMotion;
        this.decProperMotion = other.decProperMotion;
        this.radialVelocity = other.radialVelocity;
        this.colorIndex = other.colorIndex;
        this.parallax = other.parallax;
        this.parallaxError = other.parallaxError;
        this.doubleStar = other.doubleStar;
    }

    @Override
    public StarObject copy() {
        return new StarObject(this);
    }

    // ---------------------------------------------------------------- catalogue data

    public void setName(String name) {
        this.name = name;
    }

    public void setFlamsteedDesignation(String designation) {
        this.flamsteedDesignation = designation;
    }

    public void setBayerDesignation(String designation) {
        this.bayerDesignation = designation;
    }

    public String getBayerDesignation() {
        return bayerDesignation;
    }

    public String getFlamsteedDesignation() {
        return flamsteedDesignation;
    }

    public void setSpectralType(String spectralType) {
        this.spectralType = spectralType;
    }

    public String getSpectralType() {
        return spectralType;
    }

    public void setHip(int hip) {
        this.hip = hip;
    }

    public int getHip() {
        return hip;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public int getHd() {
        return hd;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getHr() {
        return hr;
    }

    /** The star's number in the catalogue it is best known by: HIP, else HD, else HR. */
    public int getCatalogNumber() {
        // Zero means the star has no number in that catalogue. The result is 0 when all three are
        // 0, e.g. hip 0, hd 48915 gives 48915.
        return hip > 0 ? hip : (hd > 0 ? hd : hr);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    // the catalogue the star was read from (1: the catalogue databases), as StarCatalog14Helper sets it
    public void setCatalogSource(int catalogSource) {
        // This writes the same field as setSourceType, so whichever of the two is called last
        // wins.
        this.sourceType = catalogSource;
    }

    public void setVarMin(float varMin) {
        this.varMin = varMin;
    }

    public void setVarMax(float varMax) {
        this.varMax = varMax;
    }

    public void setRaProperMotion(float properMotion) {
        this.raProperMotion = properMotion;
    }

    /**
     * Alias of setRaProperMotion under the name other callers use.
     */
    public void setProperMotionRa(float properMotion) {
        setRaProperMotion(properMotion);
    }

    public void setDecProperMotion(float properMotion) {
        this.decProperMotion = properMotion;
    }

    /**
     * Alias of setDecProperMotion.
     */
    public void setProperMotionDec(float properMotion) {
        setDecProperMotion(properMotion);
    }

    public void setRadialVelocity(float radialVelocity) {
        this.radialVelocity = radialVelocity;
    }

    public void setColorIndex(float colorIndex) {
        this.colorIndex = colorIndex;
    }

    /** Parallax in milliarcseconds. */
    public void setParallax(float parallax) {
        this.parallax = parallax;
    }

    public void setParallaxError(float parallaxError) {
        this.parallaxError = parallaxError;
    }

    public void setDoubleStar(boolean doubleStar) {
        this.doubleStar = doubleStar;
    }

    public boolean isDoubleStar() {
        return doubleStar;
    }

    public boolean isBinary() {
        return star.isBinary() || doubleStar;
    }

    /** A variable star: marked so in the catalogue, or with a range of brightness. */
    public boolean isVariableStar() {
        // The range must be strictly positive. Both bounds default to 0, so a star without a range
        // counts only if its entry marks it variable.
        return star.isVariable() || varMax - varMin > 0;
    }

    public boolean isVariable() {
        return isVariableStar();
    }

    // ---------------------------------------------------------------- ephemeris of a fixed star

    public float getRightAscension() {
        return star.getRa();
    }

    public float getDeclination() {
        return star.getDec();
    }

    public double getLongitude() {
        return star.getRa();
    }

    public double getLatitude() {
        return star.getDec();
    }

    /** Distance from the parallax, light years; NO_DISTANCE where the catalogue gives none. */
    public double getDistance() {
        // One parsec is 3.2615638 ly and 1000/p mas gives parsecs, e.g. 379.21 mas gives 3261.5638
        // / 379.21 = 8.60 ly. A zero or negative parallax gives the negative marker, which the
        // fixed distance and Earth distance below pass on unchanged.
        return parallax > 0 ? 3261.5638 / parallax : NO_DISTANCE;
    }

    /** Radial velocity, km/s. */
    public double getDistanceRate() {
        return radialVelocity;
    }

    /** A star's disk is not resolved. */
    public double getAngularSize() {
        return 0;
    }

    public double getPhase() {
        return 1.0;
    }

    public double getApparentMagnitude() {
        return star.getMagnitude();
    }

    /** Angular distance from the Sun at the date last computed, radians. */
    public double getElongation() {
        // Before any date has been computed there is no Sun position to measure from.
        if (lastDate == null) {
            return 0;
        }
        Vector3 sun = new Vector3();
        SunSeries.geocentricEquatorial(AstroMath.julianDay(lastDate), sun);
        return DistanceMath.angularDistance(star.getRa(), star.getDec(), sun.x, sun.y);
    }

    @Override
    protected double getFixedRa() {
        return star.getRa();
    }

    @Override
    protected double getFixedDec() {
        return star.getDec();
    }

    @Override
    protected double getFixedDistance() {
        return getDistance();
    }

    @Override
    public double getDistanceEarth() {
        return getDistance();
    }

    @Override
    public float getMagnitude() {
        return star.getMagnitude();
    }

    /** Dot size on the charts: the brighter, the larger (one step per magnitude above the sixth). */
    @Override
    public float getPlotSize(ScaleProvider sp) {
        // Each magnitude adds half a density unit: magnitude 1 gives 3, magnitude 5 or fainter the
        // floor of 1.
        return sp.getDisplayDensity() * Math.max(1.0F, (7.0F - star.getMagnitude()) / 2.0F);
    }

    @Override
    public String getName(Context c) {
        // Fallback order is proper name, Bayer, Flamsteed, catalogue number, then the entry's key.
        // The numeric step prefers HD over HIP, the reverse of getCatalogNumber.
        if (name != null && !name.isEmpty()) {
            return name;
        }
        if (!bayerDesignation.isEmpty()) {
            return bayerDesignation;
        }
        if (!flamsteedDesignation.isEmpty()) {
            return flamsteedDesignation;
        }
        return hd > 0 ? "HD " + hd : (hip > 0 ? "HIP " + hip : star.getKeyValue());
    }

    @Override
    public String getShortName(Context c) {
        return getName(c);
    }

    @Override
    public String getTitle(Context c) {
        return getName(c); // the object's name, as the lists' rows, the widgets and the date dialog show it
    }

    public String getDisplayName(Context c) {
        return getName(c);
    }

    @Override
    public CelestialPageFactory.PageType getActivityType() {
        return CelestialPageFactory.PageType.Star;
    }

    @Override
    public String getCategory(Context context) {
        return context.getString(R.string.Star);
    }

    @Override
    public int getIconResource(Context c) {
        return star.getIconResource(c);
    }

    @Override
    public BasisObject getCatalogEntry() {
        return star;
    }

    @Override
    public CelestialObjectFactory.ObjectType getImageType() {
        return CelestialObjectFactory.ObjectType.Star;
    }

    // --- added for events ---
    /** Bayer and Flamsteed designations and the HIP, HD and HR numbers the catalogue gives, comma separated. */
    @Override
    public String getDesignations() {
        StringBuilder designations = new StringBuilder();
        // Absent numbers become empty strings, which are skipped together with null and empty
        // designations. The result is "" when nothing is known.
        for (String designation : new String[]{bayerDesignation, flamsteedDesignation,
                hip > 0 ? "HIP " + hip : "", hd > 0 ? "HD " + hd : "", hr > 0 ? "HR " + hr : ""}) {
            if (designation != null && !designation.isEmpty()) {
                // The separator goes only between two entries, never before the first.
                if (designations.length() > 0)
                    designations.append(", ");
                designations.append(designation);
            }
        }
        return designations.toString();
    }
    // --- end events ---
}
