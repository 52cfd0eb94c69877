/*
 * Callback with a single method that receives one int projection mode.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface ProjectionSettable {
    void setProjectionMode(int projection);
}
