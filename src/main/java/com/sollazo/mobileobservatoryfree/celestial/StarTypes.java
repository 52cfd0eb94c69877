package com.sollazo.mobileobservatoryfree.celestial;

/**
 * The spectral classes of the star catalogues, by the catalogues' SpecIndex (0 = O ... 6 = M, the order of the
 * seven glow colours ObjectCoordinatesManager tints, blue to red).
 */
public final class StarTypes {
    /**
     * Indexed by SpecIndex, so only 0 to 6 are valid.
     */
    public static final String[] spectralClassNames = {"O", "B", "A", "F", "G", "K", "M"};

    private StarTypes() {
    }
}
