package com.sollazo.mobileobservatoryfree.fragments;

import android.graphics.drawable.Drawable;

/**
 * Utilities functions for {@link Drawable}s.
 */
public class DrawableUtils {
	private static final int[] EMPTY_STATE = new int[] {};
	/**
	 * Reset the state of the given drawable.
	 */
	public static void resetState(final Drawable drawable) {
		if (drawable != null) {
			// An empty state array clears pressed, focused and similar states; null is ignored.
			drawable.setState(EMPTY_STATE);
		}
	}
}
