/*
 * Click listener that asks the layout host to select the DownloadsWithCheckbox drawer item,
 * passing 0 as the second argument.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.view.View
import com.sollazo.mobileobservatoryfree.R

internal class ShowDownloadsClickListener(private val layoutHost: LayoutHost) : View.OnClickListener {

    override fun onClick(view: View) {
        layoutHost.onDrawerItemSelected(R.id.DownloadsWithCheckbox, 0)
    }
}
