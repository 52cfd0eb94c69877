/*
 * Cancel listener that finishes the held activity as soon as its dialog is cancelled, closing that
 * screen too.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.app.Activity
import android.content.DialogInterface

internal class CancelFinishListener(private val activity: Activity) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        activity.finish()
    }

}
