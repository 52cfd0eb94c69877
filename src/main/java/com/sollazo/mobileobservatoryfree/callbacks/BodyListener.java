/*
 * Callback with a single method that receives one CelestialObject when called.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public interface BodyListener {
    void onBodySelected(CelestialObject body);
}
