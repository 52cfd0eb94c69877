/*
 * Button handler that returns at once on any click, whatever button index it receives.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.content.DialogInterface

internal object NoOpPositiveListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) = Unit

}
