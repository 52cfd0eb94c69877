/*
 * Callback with a single no-argument method, onRefresh, that returns nothing.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface RefreshListener {
    void onRefresh();
}
