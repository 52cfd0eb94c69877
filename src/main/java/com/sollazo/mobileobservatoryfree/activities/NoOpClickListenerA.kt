/*
 * Dialog click handler that ignores every click and does nothing.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.content.DialogInterface

object NoOpClickListenerA : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, id: Int) {}
}
