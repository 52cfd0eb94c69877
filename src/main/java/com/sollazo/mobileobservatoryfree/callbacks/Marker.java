/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface Marker {
}
