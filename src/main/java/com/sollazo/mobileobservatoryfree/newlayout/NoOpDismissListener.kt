/*
 * Dismiss handler that receives the dismissed dialog and takes no action.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.content.DialogInterface

internal object NoOpDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) = Unit

}
