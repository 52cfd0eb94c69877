/*
 * Shared dialog button click listener that does nothing when clicked.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Do nothing
    }
}
