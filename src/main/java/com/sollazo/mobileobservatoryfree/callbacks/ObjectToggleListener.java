/*
 * Callback with a single method that receives a DatePosition and a boolean on/off state.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import com.sollazo.mobileobservatoryfree.DatePosition;

public interface ObjectToggleListener {
    void onObjectToggled(DatePosition o, boolean on);
}
