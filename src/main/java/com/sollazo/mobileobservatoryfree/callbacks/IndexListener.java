/*
 * Callback with a single method that receives one int position.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface IndexListener {
    void onIndexChanged(int position);
}
