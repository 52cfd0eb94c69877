/*
 * Click listener that cancels whichever dialog it is attached to, whatever button was pressed.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.content.DialogInterface

internal object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
