package com.sollazo.mobileobservatoryfree.newlayout;

/**
 * The state of a sky view's layout that its dialogs read: whether the view may turn with the device.
 */
public class LayoutState {
	/**
	 * Mutable: every holder of this instance sees a change made through setRotationEnabled.
	 */
	private boolean rotationEnabled;

	public LayoutState(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}

	public boolean isRotationEnabled() {
		return rotationEnabled;
	}

	public void setRotationEnabled(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}
}
