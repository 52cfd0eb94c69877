package com.sollazo.numberwheel;

/**
 * Told when the current item of a WheelView changes (while it turns as well as when it stops).
 */
public interface OnWheelChangedListener {
	/**
	 * oldValue and newValue are item indexes, not adapter values, and they always differ.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
