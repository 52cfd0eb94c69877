/*
 * Callback with a single no-argument method, onAction, that returns nothing.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface ActionListener {
    void onAction();
}
