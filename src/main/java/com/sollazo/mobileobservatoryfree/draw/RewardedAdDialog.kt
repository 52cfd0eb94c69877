package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost

/**
 * Asks whether to watch a rewarded ad for the features that the free version opens for a while
 * (downloads, the ISS page, artificial satellites). It shows the ad through play-services-ads and writes
 * the preference LastRewardTime only when the ad reports the reward (onUserEarnedReward); the shell's
 * MobileObservatoryNew.hasRewardActive reads it. It then opens the page it was asked for, if any.
 */
class RewardedAdDialog : DialogFragment() {

    /**
     * These are not kept in the arguments. After the fragment is recreated they are null, and no
     * page opens after the reward.
     */
    private var layoutHost: LayoutHost? = null
    private var model: DatePositionModel? = null
    private var rewardedAd: RewardedAd? = null

    fun setLayoutHost(layoutHost: LayoutHost?) {
        this.layoutHost = layoutHost
    }

    fun setModel(model: DatePositionModel?) {
        this.model = model
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Loading starts when the dialog is built, so the ad may be ready by the time Yes is
        // tapped. The load callback is empty, so readiness is checked only at the tap.
        val ad = RewardedAd(context, AD_UNIT_ID)
        ad.loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {})
        rewardedAd = ad
        return AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
            .setMessage("Watch a short video to use this feature for the next 48 hours?")
            .setPositiveButton(R.string.Yes) { _, _ -> showAd() }
            .setNegativeButton(R.string.NoThanks) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    private fun showAd() {
        val activity = activity ?: return
        val ad = rewardedAd
        // The ad is not loaded yet or failed to load. The user is told, and no reward time is
        // written.
        if (ad == null || !ad.isLoaded) {
            Toast.makeText(activity, "No video is available now, please try again later.", Toast.LENGTH_LONG).show()
            return
        }
        // -1 means no page to open.
        val destinationResId = requireArguments().getInt(KEY_DESTINATION, -1)
        val withCheckbox = requireArguments().getBoolean(KEY_WITH_CHECKBOX, false)
        val host = layoutHost
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // The arguments, host and preferences are read before the ad runs; the callback uses only
        // these values.
        ad.show(activity, object : RewardedAdCallback() {
            // The reward is reported before the ad closes. Closing without it opens nothing.
            private var earned = false

            override fun onUserEarnedReward(reward: RewardItem) {
                earned = true
                preferences.edit().putLong("LastRewardTime", System.currentTimeMillis()).apply()
            }

            override fun onRewardedAdClosed() {
                // the page opens only after the reward; the host checks LastRewardTime again
                if (earned && host != null && destinationResId != -1) {
                    // withCheckbox overrides the given entry with the downloads entry that has a
                    // checkbox.
                    host.onDrawerItemSelected(if (withCheckbox) R.id.DownloadsWithCheckbox else destinationResId, 0)
                }
            }
        })
    }

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
        private const val KEY_DESTINATION = "destinationResId"
        private const val KEY_WITH_CHECKBOX = "withCheckbox"

        /** destinationResId: the drawer entry to open after the reward, -1 for none. */
        fun newInstance(destinationResId: Int, withCheckbox: Boolean): RewardedAdDialog {
            val dialog = RewardedAdDialog()
            val args = Bundle()
            args.putInt(KEY_DESTINATION, destinationResId)
            args.putBoolean(KEY_WITH_CHECKBOX, withCheckbox)
            dialog.arguments = args
            return dialog
        }
    }
}
