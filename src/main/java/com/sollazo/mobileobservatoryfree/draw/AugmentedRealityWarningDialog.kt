/*
 * Shows a warning dialog before the augmented view, with a check box whose state is read from and
 * written to the default shared preferences under a single boolean key. Pressing OK stores the
 * box's state and passes it to the listener given to newInstance or setListener. Cancel only
 * dismisses, leaving the stored value and the listener untouched.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatoryfree.R

/**
 * The warning shown before the augmented reality view (the camera picture with the sky drawn over it):
 * how to hold the device, and a box to show the warning again next time. The answer is stored as
 * ShowAugmentedRealityWarningDialog and handed to the listener.
 */
class AugmentedRealityWarningDialog : DialogFragment() {

    interface AugmentedRealityWarningListener {
        fun onSetAugmentedRealityDialogChecked(remindMeNextTime: Boolean)
    }

    /**
     * Held only in this instance and not in the fragment arguments, so a dialog the system
     * recreates has no listener until setListener is called again.
     */
    private var listener: AugmentedRealityWarningListener? = null

    fun setListener(listener: AugmentedRealityWarningListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 16, 48, 0)
        val remindMe = CheckBox(context)
        remindMe.text = "Show this warning next time"
        // A key that was never stored counts as true, so the box starts checked the first time.
        remindMe.isChecked = preferences.getBoolean(PREFERENCE_KEY, true)
        layout.addView(remindMe)
        return AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
            .setTitle(R.string.AugmentedSkyView)
            .setMessage(R.string.AugmentedSkyViewHelp)
            .setView(layout)
            .setPositiveButton(R.string.Ok) { dialog, _ ->
                preferences.edit().putBoolean(PREFERENCE_KEY, remindMe.isChecked).apply()
                // The listener gets the same value that was just stored; with no listener, only
                // the preference changes.
                listener?.onSetAugmentedRealityDialogChecked(remindMe.isChecked)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    companion object {
        private const val PREFERENCE_KEY = "ShowAugmentedRealityWarningDialog"

        fun newInstance(listener: AugmentedRealityWarningListener?): AugmentedRealityWarningDialog {
            val dialog = AugmentedRealityWarningDialog()
            dialog.setListener(listener)
            return dialog
        }
    }
}
