/*
 * Chooses the line marker drawer for high-contrast colours, otherwise the no-op base drawer.
 */
package com.sollazo.skyview;

public class MarkerDrawerFactory {
    public static MarkerDrawer create(boolean highContrastColors) {
        return highContrastColors ? new LineMarkerDrawer() : new MarkerDrawer();
    }
}
