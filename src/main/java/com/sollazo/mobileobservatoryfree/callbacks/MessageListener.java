/*
 * Callback with a single method that receives one String of text.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface MessageListener {
    void onMessage(String text);
}
