/*
 * Callback that receives a chosen celestial object, an on-screen scroll flag and a millis value.
 */
package com.sollazo.mobileobservatoryfree.tools;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public interface ObjectSelectionListener {
	void onObjectSelected(CelestialObject celestialObject, boolean onScreenViewScroll, int millis);
}
