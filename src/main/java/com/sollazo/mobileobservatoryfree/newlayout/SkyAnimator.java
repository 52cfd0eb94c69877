package com.sollazo.mobileobservatoryfree.newlayout;

/**
 * An animation of a sky view that can be asked whether it still runs (ViewAnimator is one).
 */
public interface SkyAnimator {
	boolean isRunning();
}
