/*
 * Another shared dialog button click listener whose click handler does nothing.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.content.DialogInterface

internal object NoOpDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Do nothing.
    }
}
