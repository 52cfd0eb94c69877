/*
 * Shared SetterView value listener that ignores every value change it receives.
 */
package com.sollazo.mobileobservatoryfree.activities

import com.sollazo.mobileobservatoryfree.draw.SetterView

internal object NoOpSeekListener : SetterView.ValueListener {
    override fun onValueChanged(setter: SetterView, value: Float) {
        // Do nothing
    }
}
