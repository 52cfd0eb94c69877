/*
 * Callback with a single method that receives a Vector3 and a boolean selected state.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

public interface SelectionListener {
    void onSelected(Vector3 vec, boolean isSelected);
}
