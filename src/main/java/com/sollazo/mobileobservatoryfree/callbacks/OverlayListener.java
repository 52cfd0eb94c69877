/*
 * Callback with a single method that receives one boolean value.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface OverlayListener {
    void onOverlayToggled(boolean newPosition);
}
