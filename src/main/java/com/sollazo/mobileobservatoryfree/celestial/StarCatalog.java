/*
 * Keeps a star table as parallel arrays: per-star spectral code, display name, numeric catalog id
 * and binary/variable flags sit beside the packed position, magnitude and screen-coordinate arrays
 * of SkyObjectBuffer. Slot i uses element i of the per-star arrays and elements i*4 to i*4+2 of
 * the four-float packed arrays. Stars are written one at a time by setStar or
 * setFromCelestialObject, or in bulk by mergeStars and copyFrom, which call resize and then
 * allocate. uploadRaDecMag pushes the inputs to the RenderScript side, and recalculate or
 * transformOnGpu followed by copyResult brings screen coordinates back into the Xyr array.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.skyview.TraceRecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class StarCatalog extends SkyObjectBuffer {

    public String[] name;
    public byte[] specTypeCode;
    public int[] identifier;
    public boolean[] isBinary;
    public boolean[] isVariable;

    public StarCatalog() {
        new TraceRecorder();
    }

    /**
     * Joins the named groups in list order. A first pass adds up their sizes and throws if a name
     * has no group, so nothing is changed before that check. For example, groups of 3 and 5 stars
     * give 8 slots, and the second group starts at slot 3, which is packed index 12. If the total
     * is zero the catalog is left as it is.
     */
    public final void mergeStars(Map<String, StarCatalog> starMap, ArrayList<String> mapNames) {
        final int size = getSize();
        int newSize = 0;
        Iterator<String> iterator = mapNames.iterator();
        while (iterator.hasNext()) {
            StarCatalog starMagGroup = starMap.get(iterator.next());
            if (starMagGroup != null)
                newSize += starMagGroup.getSize();
            else
                throw new NullPointerException();
        }
        if (newSize != 0) {
            // Arrays are rebuilt only when the total differs from the current size. A merge of the
            // same size overwrites the existing arrays in place.
            if (size == 0 || size != newSize) {
                resize(newSize);
                allocate();
            }
            int offset = 0;
            iterator = mapNames.iterator();
            while (iterator.hasNext()) {
                final StarCatalog group = starMap.get(iterator.next());
                if (group != null) {
                    int groupSize = group.getSize();
                    // Packed arrays hold four floats per star, so both the offset and the length
                    // are multiplied by 4.
                    System.arraycopy(group.getRaDecMag(), 0, getRaDecMag(), offset * 4, groupSize * 4);
                    System.arraycopy(group.getAzAltMag(), 0, getAzAltMag(), offset * 4, groupSize * 4);
                    System.arraycopy(group.getXyr(), 0, getXyr(), offset * 4, groupSize * 4);
                    System.arraycopy(group.getObjectIds(), 0, getObjectIds(), offset, groupSize);
                    System.arraycopy(group.getConstellationAbbrevs(), 0, getConstellationAbbrevs(), offset, groupSize);
                    System.arraycopy(group.specTypeCode, 0, specTypeCode, offset, groupSize);
                    System.arraycopy(group.name, 0, name, offset, groupSize);
                    System.arraycopy(group.getParallax(), 0, getParallax(), offset, groupSize);
                    System.arraycopy(group.identifier, 0, identifier, offset, groupSize);
                    System.arraycopy(group.isBinary, 0, isBinary, offset, groupSize);
                    System.arraycopy(group.isVariable, 0, isVariable, offset, groupSize);
                    offset += groupSize;
                } else
                    throw new NullPointerException();
            }
            // Capacity is set to the merged total, which recalculate later passes as the kernel
            // count.
            uploadRaDecMag();
            setCapacity(newSize);
        }
    }

    /**
     * Fills one slot from an already computed object, using its topocentric RA/Dec. Alt/az is
     * zeroed for a later transform, and parallax is always 0.
     */
    public final void setFromCelestialObject(int index, CelestialObject celeObject, Context context) {
        getObjectIds()[index] = celeObject.getObjectId();

        getRaDecMag()[index * 4 + 0] = (float) celeObject.getTopocentricEquatorialCoordinates().getRightAscension();
        getRaDecMag()[index * 4 + 1] = (float) celeObject.getTopocentricEquatorialCoordinates().getDeclination();
        getRaDecMag()[index * 4 + 2] = celeObject.getMagnitude();
        getAzAltMag()[index * 4 + 0] = 0.0F;
        getAzAltMag()[index * 4 + 1] = 0.0F;
        getAzAltMag()[index * 4 + 2] = celeObject.getMagnitude();
        specTypeCode[index] = celeObject.getBasisObject().getSpecTypeCode();
        name[index] = celeObject.getName(context);
        getParallax()[index] = 0.0F;
        // The object must be a StarObject. The earlier slot writes have already happened when this
        // cast runs, so a failed cast leaves the slot half filled.
        StarObject starObject = (StarObject) celeObject;
        isBinary[index] = starObject.isBinary();
        isVariable[index] = starObject.isVariable();
        getConstellationAbbrevs()[index] = starObject.getBasisObject().constellation;
        // Uploads the whole RA/Dec/magnitude buffer on every call, so filling many slots this way
        // uploads many times.
        uploadRaDecMag();
    }

    /**
     * Writes one slot from raw catalog fields without uploading, so uploadRaDecMag must run before
     * the GPU uses the new values. The object id is "ID40Star" followed by the catalog name and
     * id, with leading and trailing control and space characters removed.
     */
    public final void setStar(int index, String catalogName, int catalogId, float ra, float dec, float mPm, float mPd,
                              float magnitude, byte specTypeCode, String name, boolean binary, boolean variable,
                              String constellation, float parallax) {
        int start;
        int end;
        boolean startFound;
        boolean whitespace;
        String str = "ID40Star" + catalogName + catalogId;
        String[] strArr = getObjectIds();
        // trim characters <= ' ' from both ends
        start = 0;
        end = str.length() - 1;
        startFound = false;
        // Moves start forward past characters <= ' ', then moves end back. For example, "  Vega "
        // ends with start 2 and end 5, which gives "Vega". An all-blank string leaves start past
        // end and gives an empty string.
        while (start <= end) {
            whitespace = str.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!whitespace)
                    startFound = true;
                else
                    start++;
            } else {
                if (!whitespace)
                    break;
                end--;
            }
        }
        strArr[index] = str.subSequence(start, end + 1).toString();
        identifier[index] = catalogId;
        getRaDecMag()[index * 4 + 0] = ra;
        getRaDecMag()[index * 4 + 1] = dec;
        getRaDecMag()[index * 4 + 2] = magnitude;
        // The two motion arguments go into the first two alt/az slots, and magnitude is copied
        // into the third.
        getAzAltMag()[index * 4 + 0] = mPm;
        getAzAltMag()[index * 4 + 1] = mPd;
        getAzAltMag()[index * 4 + 2] = magnitude;
        this.specTypeCode[index] = specTypeCode;

        // trim characters <= ' ' from both ends
        start = 0;
        end = name.length() - 1;
        startFound = false;
        while (start <= end) {
            whitespace = name.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!whitespace)
                    startFound = true;
                else
                    start++;
            } else {
                if (!whitespace)
                    break;
                end--;
            }
        }
        // A null name throws here, after the earlier fields of this slot have already been
        // written.
        this.name[index] = name.subSequence(start, end + 1).toString();

        getParallax()[index] = parallax;
        isBinary[index] = binary;
        isVariable[index] = variable;
        getConstellationAbbrevs()[index] = constellation;
    }

    /**
     * Grows every per-star array while keeping its contents. New slots get 0, null or false.
     */
    @Override
    public final void growTo(int size) {
        super.growTo(size);
        specTypeCode = Arrays.copyOf(specTypeCode, size);
        name = Arrays.copyOf(name, size);
        identifier = Arrays.copyOf(identifier, size);
        isBinary = Arrays.copyOf(isBinary, size);
        isVariable = Arrays.copyOf(isVariable, size);
        allocate();
    }

    @Override
    public final void init(RenderScript rs, SkyRenderer renderScript) {
        super.init(rs, renderScript);
        Allocation.createSized(rs, Element.I32(rs), 1);
    }

    /**
     * Replaces the per-star arrays with fresh empty ones only when the size changes, so existing
     * contents are discarded. Draw-label flags start as all true.
     */
    @Override
    public final void resize(int size) {
        int oldSize = getSize();
        super.resize(size);
        if (oldSize != size) {
            specTypeCode = new byte[size];
            name = new String[size];
            setParallax(new float[size]);
            identifier = new int[size];
            isBinary = new boolean[size];
            isVariable = new boolean[size];
            setDrawLabel(new boolean[size]);
            Arrays.fill(getDrawLabel(), true);
        }
    }

    /**
     * Does nothing when the input and output allocations differ in byte size, for example between
     * a resize and the next allocate. The kernel count is the filled capacity, not the array size.
     */
    public final void recalculate(boolean transformOnGpu) {
        if (getRaDecMagAllocation().getBytesSize() != getXyrAllocation().getBytesSize())
            return;
        getRenderScript().setCount(getCapacity());
        if (transformOnGpu)
            getRenderScript().recalculateAlternate(getRaDecMagAllocation(), getXyrAllocation());
        else
            getRenderScript().recalculate(getRaDecMagAllocation(), getXyrAllocation());
        copyResult();
    }

    /**
     * Uses the same size guard as recalculate but does not read results back. copyResult must
     * follow before the Xyr array is used.
     */
    @Override
    public final void transformOnGpu(boolean useBigEndian) {
        if (getRaDecMagAllocation().getBytesSize() != getXyrAllocation().getBytesSize())
            return;
        if (useBigEndian)
            getRenderScript().transformAlternate(getRaDecMagAllocation(), getXyrAllocation());
        else
            getRenderScript().transform(getRaDecMagAllocation(), getXyrAllocation());
    }

    @Override
    public final void uploadRaDecMag() {
        super.uploadRaDecMag();
        // Colors are rebound after each upload, so the kernel reads them along with the fresh
        // magnitudes.
        getRenderScript().setColors(getColorsAllocation());
    }

    public final void copyResult() {
        getXyrAllocation().copyTo(getXyr());
    }

    /**
     * Rebuilds arrays when this catalog is empty, smaller than the source, or more than three
     * times its size. For example, size 100 with a source of 30 gives 100 > 90, so it resizes to
     * 30. With a source of 40 the size stays 100, and slots 40 to 99 keep old data past the new
     * capacity.
     */
    public final void copyFrom(StarCatalog gpuStarEngine) {
        setVisibleCount(gpuStarEngine.getVisibleCount());
        if (getSize() == 0 || getSize() < gpuStarEngine.getSize() ||
                getSize() > gpuStarEngine.getSize() * 3) {
            resize(gpuStarEngine.getSize());
            allocate();
        }
        setCapacity(gpuStarEngine.getCapacity());
        System.arraycopy(gpuStarEngine.getRaDecMag(), 0, getRaDecMag(), 0, gpuStarEngine.getRaDecMag().length);
        System.arraycopy(gpuStarEngine.getAzAltMag(), 0, getAzAltMag(), 0, gpuStarEngine.getAzAltMag().length);
        System.arraycopy(gpuStarEngine.getXyr(), 0, getXyr(), 0, gpuStarEngine.getXyr().length);
        System.arraycopy(gpuStarEngine.getObjectIds(), 0, getObjectIds(), 0, gpuStarEngine.getObjectIds().length);
        System.arraycopy(gpuStarEngine.getConstellationAbbrevs(), 0, getConstellationAbbrevs(), 0, gpuStarEngine.getConstellationAbbrevs().length);
        System.arraycopy(gpuStarEngine.specTypeCode, 0, specTypeCode, 0, gpuStarEngine.specTypeCode.length);
        System.arraycopy(gpuStarEngine.name, 0, name, 0, gpuStarEngine.name.length);
        System.arraycopy(gpuStarEngine.getParallax(), 0, getParallax(), 0, gpuStarEngine.getParallax().length);
        System.arraycopy(gpuStarEngine.identifier, 0, identifier, 0, gpuStarEngine.identifier.length);
        System.arraycopy(gpuStarEngine.isBinary, 0, isBinary, 0, gpuStarEngine.isBinary.length);
        System.arraycopy(gpuStarEngine.isVariable, 0, isVariable, 0, gpuStarEngine.isVariable.length);
        // All labels are re-enabled and derived state is refreshed after the copy.
        Arrays.fill(getDrawLabel(), true);
        updateAll();
    }

    public final byte[] getSpecTypeCode() {
        return specTypeCode;
    }

    public final String[] getName() {
        return name;
    }

}
