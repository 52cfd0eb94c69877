/*
 * Callback with a single method that receives a float value and a boolean notify flag.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface ValueListener {
    void onValueChanged(float value, boolean notify);
}
