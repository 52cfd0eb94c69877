/*
 * Declares a pair of string resource ids: one for a title, one for a description.
 */
package com.sollazo.skyview;

public interface DescribedItem {
	int getTitleRes();
	int getDescriptionRes();
}
