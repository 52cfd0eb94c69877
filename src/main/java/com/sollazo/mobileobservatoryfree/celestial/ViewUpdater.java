package com.sollazo.mobileobservatoryfree.celestial;

public final class ViewUpdater extends SkyObjectBuffer {
    @Override
    public void computeXyr() {
        // The kernel writes into the allocation; copyTo brings the results into the array that the
        // getters read.
        getRenderScript().forEachAzAltToXyr(getAzAltMagAllocation(), getXyrAllocation());
        getXyrAllocation().copyTo(getXyr());
    }

    @Override
    public void transformOnGpu(boolean withScale) {
        if (withScale) {
            getRenderScript().forEachRaDecToXyrScaled(getRaDecMagAllocation(), getXyrAllocation());
        } else {
            getRenderScript().forEachRaDecToXyr(getRaDecMagAllocation(), getXyrAllocation());
        }
        getXyrAllocation().copyTo(getXyr());
    }

    // --- added for skyrest ---
    // The track of an object path (ObjectPathOverlay): points are set in horizontal or equatorial coordinates,
    // then projected; the screen position and the depth (cosine of the angle from the view centre) are read back.
    public void allocate(int count) {
        // Resizes before allocating so the allocations match count.
        resize(count);
        allocate();
    }

    public void clear() {
        clearBuffers();
    }

    // nothing of the track is drawn until it has been projected again
    public void resetProjection() {
        setReady(false);
        setVisibleCount(0);
    }

    public void setHorizontal(int index, float azimuth, float altitude) {
        setAzAlt(index, azimuth, altitude);
    }

    public void setEquatorial(int index, float rightAscension, float declination) {
        setRaDec(index, rightAscension, declination);
    }

    public void projectHorizontal() {
        // Upload the points before projecting, or the kernel reads stale input.
        uploadAzAltMag();
        computeXyr();
    }

    public void projectEquatorial() {
        uploadRaDecMag();
        transformOnGpu(false);
    }

    // after the view moved: the uploaded points projected again
    public void updateHorizontal() {
        computeXyr();
    }

    public void updateEquatorial(boolean rotationOnly) {
        transformOnGpu(false);
    }

    public float getScreenX(int index) {
        return getXyrX(index);
    }

    public float getScreenY(int index) {
        return getXyrY(index);
    }

    public float getDepth(int index) {
        // Four floats per point, with depth third: index 3 reads element 14.
        return getXyr()[index * 4 + 2];
    }
    // --- end skyrest ---
}
