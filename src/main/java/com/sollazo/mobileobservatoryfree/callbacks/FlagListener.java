/*
 * Callback with a single method that receives one boolean flag value.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface FlagListener {
    void onFlagUpdated(boolean flag);
}
