/*
 * Callback with a single method that receives the chosen DatePosition.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import com.sollazo.mobileobservatoryfree.DatePosition;

public interface ObjectChooser {
    public void onObjectChosen(DatePosition object);
}
