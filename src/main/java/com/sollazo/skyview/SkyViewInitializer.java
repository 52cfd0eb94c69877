package com.sollazo.skyview;

/**
 * Created once by the zenith sky view's page before its view is built. The sky view keeps its
 * state in the view itself and in the shared preferences, so nothing is prepared here.
 */
public class SkyViewInitializer {

    /**
     * Has no arguments and no effect, so it may be created at any point before the view is built.
     */
    public SkyViewInitializer() {
    }
}
