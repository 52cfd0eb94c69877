package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import androidx.fragment.app.DialogFragment
import com.sollazo.mobileobservatoryfree.R

/**
 * Offers the Pro version where the free build blocks a feature (augmented reality, the cardboard views,
 * exciting moments): it explains the Pro version and opens its page in the store. It unlocks nothing.
 */
class UpgradeDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // The message string holds HTML markup, shown through Html.fromHtml.
        return AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
            .setTitle(R.string.OnlyInProVersion)
            .setMessage(Html.fromHtml(context.getString(R.string.UpgradeToProVersionDescription)))
            .setPositiveButton(R.string.Download) { _, _ -> openProVersionStore() }
            .setNegativeButton(R.string.NoThanks) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    private fun openProVersionStore() {
        try {
            // The market scheme opens the store app. When no app handles it, the web page of the
            // store is opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PRO_PACKAGE")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$PRO_PACKAGE")))
        }
    }

    companion object {
        /**
         * The store id of the Pro version that both links point to.
         */
        private const val PRO_PACKAGE = "com.sollazo.mobileobservatorypro"

        fun newInstance(): UpgradeDialogFragment = UpgradeDialogFragment()

        fun getDialogTag(): String = "UpgradeDialogFragment"
    }
}
