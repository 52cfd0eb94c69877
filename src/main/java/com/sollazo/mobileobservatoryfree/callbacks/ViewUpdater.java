/*
 * Single callback that passes an object, its date position, whether that date includes a time, a
 * path type, and two invocation flags.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.skyview.ObjectPathType;

public interface ViewUpdater {
    void updateView(CelestialObject object, DatePosition datePosition, boolean dateHasTime, ObjectPathType pathType, boolean onSelectionChange, boolean firstInvocation);
}
