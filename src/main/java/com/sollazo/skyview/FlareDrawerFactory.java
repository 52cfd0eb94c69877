/*
 * Returns a CircleFlareDrawer for fast mode and otherwise the base FlareDrawer, which draws
 * nothing.
 */
package com.sollazo.skyview;

public class FlareDrawerFactory {

	public static FlareDrawer createDrawer(boolean fastMode) {
		if (fastMode)
			return new CircleFlareDrawer();
		else
			return new FlareDrawer();
	}

}
