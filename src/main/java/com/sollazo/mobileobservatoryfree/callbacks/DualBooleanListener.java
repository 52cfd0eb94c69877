/*
 * Callback with a single method that receives two boolean values together in one call.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface DualBooleanListener {
    void onBothFlagsChanged(boolean a, boolean b);
}
