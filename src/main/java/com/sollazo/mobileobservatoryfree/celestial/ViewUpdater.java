package com.sollazo.mobileobservatoryfree.celestial;

public final class ViewUpdater extends SkyObjectBuffer {
    @Override
    public void computeXyr() {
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
}
