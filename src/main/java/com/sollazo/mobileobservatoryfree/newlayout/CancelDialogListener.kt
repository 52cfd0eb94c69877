/*
 * Cancels the owning dialog on any button click, which also fires that dialog's cancel listener.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
