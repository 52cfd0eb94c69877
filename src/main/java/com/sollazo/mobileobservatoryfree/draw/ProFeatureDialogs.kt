/*
 * Builds a dialog with a swipeable pager of feature pages from ProFeatureSliderAdapter, a download
 * button and a close button. The download button sends a view intent for a store listing, and the
 * close button just dismisses the dialog. The companion's newInstance creates the fragment with no
 * arguments.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.smarteist.autoimageslider.transform.ZoomFadeTransformer
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.tools.ProFeatureSliderAdapter

/**
 * The Pro upsell of the lists that only the Pro version has (binary and variable stars): the Pro
 * features as pages to swipe through, and a button to the Pro version in the store. It unlocks nothing.
 */
class ProFeatureDialogs : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val pager = ViewPager(context)
        pager.adapter = ProFeatureSliderAdapter(context)
        // false keeps the pages in normal drawing order while the transformer animates them as
        // they move.
        pager.setPageTransformer(false, ZoomFadeTransformer())
        // Half the screen height, e.g. 1000 px on a 2000 px tall display, truncated to whole
        // pixels.
        pager.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            (context.resources.displayMetrics.heightPixels * 0.5f).toInt())
        return AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
            .setTitle(R.string.OnlyInProVersion)
            .setView(pager)
            .setPositiveButton(R.string.Download) { _, _ -> openProVersionStore() }
            .setNegativeButton(R.string.Close) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    private fun openProVersionStore() {
        try {
            // The store's own URI scheme is tried first; if no installed app handles it,
            // ActivityNotFoundException leads to the same listing's web address instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sollazo.mobileobservatorypro")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.sollazo.mobileobservatorypro")))
        }
    }

    companion object {
        fun newInstance(): ProFeatureDialogs = ProFeatureDialogs()
    }
}
