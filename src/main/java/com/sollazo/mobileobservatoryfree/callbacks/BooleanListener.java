/*
 * Callback with a single method that receives one new boolean state.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface BooleanListener {
    void onFlagChanged(boolean newState);
}
