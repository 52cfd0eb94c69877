/*
 * Dismisses the clicked dialog as a shared, stateless dialog click handler.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, id: Int) {
		dialog.dismiss()
	}
}
