package com.sollazo.mobileobservatoryfree.fragments;

/**
 * Told by MyListView when the sorting of a list changes: whether it is sorted, by which column and in
 * which direction.
 */
public interface OnResultListener {
	void onResult(boolean sorted, String sortFieldName, int sortOrder);
}
