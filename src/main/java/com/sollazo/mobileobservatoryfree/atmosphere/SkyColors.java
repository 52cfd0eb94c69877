package com.sollazo.mobileobservatoryfree.atmosphere;

/**
 * The colours of the sky that the atmosphere's renderer worked out last (SkyRenderer.getColors): the base colour
 * (ARGB) the sky background is painted in, which the sky view's projection and brightness layer take on.
 */
public class SkyColors {
    /**
     * Fixed at construction; a new set of colours means a new object.
     */
    private final int baseColor;

    public SkyColors(int baseColor) {
        this.baseColor = baseColor;
    }

    public int getBaseColor() {
        return baseColor;
    }
}
