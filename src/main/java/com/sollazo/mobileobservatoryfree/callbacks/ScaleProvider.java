/*
 * Supplies three float readings (density, a diameter and a pixel scale) and a readiness flag.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface ScaleProvider {
    float getDisplayDensity();

    float getDiameterPixelsMoonSunStandard();

    float getCurrentPixelScale();

    boolean isReady();
}
