package com.sollazo.numberwheel;

/**
 * The change listener as the image orientation tool names it: the same call as OnWheelChangedListener.
 */
public interface WheelChangeListener extends OnWheelChangedListener {
}
