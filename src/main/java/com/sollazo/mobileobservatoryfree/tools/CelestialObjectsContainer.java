/*
 * An abstract list of celestial objects that also serves as an overlay-visibility callback;
 * subclasses give its position, reset it, set or update an object, and return the objects held.
 */
package com.sollazo.mobileobservatoryfree.tools;

import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;

public abstract class CelestialObjectsContainer implements OverlayVisibility {

    public abstract int getPosition();

    public abstract void reset();

    public abstract void setObject(ObjectSelectionListener item);

    public abstract void updateObject(ObjectSelectionListener item);

    // The objects the list holds (favourites, recently viewed, seen).
    public abstract com.sollazo.mobileobservatoryfree.celestial.ObjectList getObjects();
}
