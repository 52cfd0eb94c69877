package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.ObjectList;

/**
 * <p>
 * Base class for lists that have to be rebuilt when the observation changes.
 * </p>
 */
public abstract class ChangeFilter extends ObjectList {
  /**
   * Package-private so subclasses in this package can reach resources.
   */
  final Context context;
  /**
   * Decides, together with the stored observation, whether a time change counts as a change.
   */
  private final com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel settings;
  // Last observation
  private com.sollazo.mobileobservatoryfree.DatePosition observation;

  ChangeFilter(Context context, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel jupiterSettings) {
    this.context = context;
    this.settings = jupiterSettings;
  }

  /**
   * Stores a copy of the given observation if it differs from the last one or if
   * {@code force} is set.
   *
   * @param jupiterObservation new observation
   * @param force              update even if nothing changed
   * @return {@code true} if the observation was stored
   */
  public boolean updateIfChanged(com.sollazo.mobileobservatoryfree.DatePosition jupiterObservation,
                                 boolean force) {
    // Order matters. On the first call the stored observation is null, and the equals test is
    // already true, so the checks after it never run with null.
    if (force
        || !jupiterObservation.equals(observation)
        || settings.isTimeChanged(observation, jupiterObservation)
        || !observation.getPlaceRef().equals(jupiterObservation.getPlaceRef())) {
      // The caller's object is not kept; its copy is the base for the next comparison.
      observation = jupiterObservation.copy();
      return true;
    }
    return false;
  }

  /** Adds the objects, each once (an object already in the list is not added again). */
  protected void addObjects(java.util.List<com.sollazo.mobileobservatoryfree.celestial.CelestialObject> objects) {
    for (com.sollazo.mobileobservatoryfree.celestial.CelestialObject object : objects) {
      addObject(object);
    }
  }

  /** Puts the object at this place of the list. */
  protected void insertObject(int index, com.sollazo.mobileobservatoryfree.celestial.CelestialObject object) {
    insertAt(index, object);
  }
}
