/*
 * Single no-argument callback signalling that some operation has finished.
 */
package com.sollazo.mobileobservatoryfree.fragments;

public interface SimpleCallback {
	void onComplete();
}
