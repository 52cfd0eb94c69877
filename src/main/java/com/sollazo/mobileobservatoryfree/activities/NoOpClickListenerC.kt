/*
 * A second dialog click handler that does nothing when clicked.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.content.DialogInterface

object NoOpClickListenerC : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, id: Int) {}
}
