/*
 * Forwards a click on a row's child view to the enclosing ListView as an item click for a fixed
 * position.
 */
package com.sollazo.mobileobservatoryfree.tools

import android.view.View
import android.view.ViewGroup
import android.widget.ListView

internal class ItemClickListener(
    private val parent: ViewGroup,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        (parent as ListView).performItemClick(view, position, 0)
    }
}
