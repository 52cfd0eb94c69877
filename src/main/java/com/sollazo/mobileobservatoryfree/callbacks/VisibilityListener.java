/*
 * Two setters that each receive one boolean, one for visibility and one for an active state.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

public interface VisibilityListener {
    void setVisibility(boolean visible);

    void setActive(boolean active);
}
