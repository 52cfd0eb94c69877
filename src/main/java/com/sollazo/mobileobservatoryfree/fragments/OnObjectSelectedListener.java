package com.sollazo.mobileobservatoryfree.fragments;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * Listener for when an object has been selected.
 */
public interface OnObjectSelectedListener {
	/**
	 * Called with the selected object's type, name and object. The flag says whether it goes to
	 * the tracked object list.
	 */
	public void onSelected(int type, boolean toTrackedObjectList, String name, CelestialObject object);
}
