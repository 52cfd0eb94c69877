/*
 * Cancels the dialog whose button or list item was clicked.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, id: Int) {
		dialog.cancel()
	}
}
