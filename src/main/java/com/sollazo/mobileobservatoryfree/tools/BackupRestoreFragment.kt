/*
 * Shows a dialog with backup, restore and close buttons for a named data set, plus six flags that
 * choose which categories take part. A button stores the chosen action in pendingAction and then
 * calls checkPermissionAndAct. That method requests write-storage permission if it is missing, and
 * the action resumes in onRequestPermissionsResult. Once permission is granted, a backup goes
 * straight to performBackup, while a restore first asks for overwrite confirmation. Both paths
 * pass the flags to the OverlayVisibility object and hand its Boolean to the
 * BackupRestoreListener. The companion object builds instances, keeping the flags both in fields
 * and in the arguments bundle, and shows result messages.
 */
package com.sollazo.mobileobservatoryfree.tools

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility

class BackupRestoreFragment : DialogFragment() {

    /**
     * Produces the success value for both actions from the flags; as a lateinit it throws
     * UninitializedPropertyAccessException if used before newInstance assigns it.
     */
    lateinit var backupRestoreInterface: OverlayVisibility
    lateinit var backupRestoreListener: BackupRestoreListener

    /**
     * These fields mirror the arguments bundle; onCreateDialog overwrites them from the bundle, so
     * the bundle values win.
     */
    var dataName: String? = null
    var savePreferences: Boolean = false
    var saveFavorites: Boolean = false
    var saveLocations: Boolean = false
    var saveSeenIt: Boolean = false
    var saveSkySave: Boolean = false
    var saveMenuItems: Boolean = false

    /**
     * -1 means no button has been pressed, and the when blocks match nothing for it. The value
     * survives the asynchronous permission request, so the result handler knows which action to
     * resume.
     */
    var pendingAction: Int = -1

    /**
     * Receives each outcome along with a Context, which the caller can use to show the companion's
     * result dialogs.
     */
    interface BackupRestoreListener {
        fun onBackupComplete(success: Boolean, savePreferences: Boolean, context: Context)
        fun onRestoreComplete(success: Boolean, context: Context)
    }

    /**
     * Returns true without checking anything below API 23 (runtime permissions start at M) or when
     * context is null; otherwise it returns false at the first ungranted permission. An empty list
     * gives true.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    private fun checkPermissionAndAct() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!hasPermissions(context, *permissions)) {
            // Uses the fragment's requestPermissions so the answer arrives in this fragment's
            // onRequestPermissionsResult with code 1; the method then returns and the action waits
            // for that callback.
            requestPermissions(permissions, permissionRequestCode)
            return
        }
        when (pendingAction) {
            ACTION_BACKUP -> performBackup()
            ACTION_RESTORE -> showOverwriteConfirmation()
        }
    }

    /**
     * Dismisses the dialog before reporting the result, so the callback runs after the fragment's
     * dismissal has been requested.
     */
    private fun performBackup() {
        // The arguments go in the order savePreferences, saveFavorites, saveLocations,
        // saveSkySave, saveSeenIt, saveMenuItems, which puts saveSkySave before saveSeenIt, unlike
        // the field order.
        val isVisible = backupRestoreInterface.isVisibleInMode(
            context, savePreferences, saveFavorites, saveLocations,
            saveSkySave, saveSeenIt, saveMenuItems)
        dismiss()
        backupRestoreListener.onRestoreComplete(isVisible, requireContext())
    }

    /**
     * Declared below its first use, but property initializers run at construction, so it already
     * holds 1 whenever a method reads it.
     */
    private val permissionRequestCode = 1

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty grantResults, as when the request is interrupted, skips everything, so the
        // dialog stays open and nothing runs.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty()) {
            var allPermissionsGranted = true
            for (i in permissions.indices) {
                val permission = permissions[i]
                val result = grantResults[i]
                if (result == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale to show means the user blocked further prompts.
                    // The code offers app settings instead and returns at once, leaving any
                    // remaining permissions unexamined.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !shouldShowRequestPermissionRationale(permission)) {
                        val builder = AlertDialog.Builder(context)
                        builder.setMessage(R.string.UserCheckedPermissionDoNotShowAgain).setCancelable(false).setPositiveButton(getString(R.string.OpenSettings)) { dialogInterface, i ->
                            dismiss()
                            val settingsIntent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                            startActivity(settingsIntent)
                        }.setNegativeButton(getString(R.string.NoThanks)) { dialogInterface, i -> dismiss() }
                        builder.create().show()
                        return
                    }
                    // This is reached only for a denied permission whose rationale can still be
                    // shown; a denied write-storage permission clears allPermissionsGranted.
                    if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.e("msg", "WRITE_EXTERNAL_STORAGE granted")
                        } else {
                            allPermissionsGranted = false
                        }
                    }
                }
            }

            // For example, grantResults = [PERMISSION_GRANTED] leaves the flag true, and
            // pendingAction 1 runs performBackup.
            if (allPermissionsGranted) {
                when (pendingAction) {
                    ACTION_BACKUP -> performBackup()
                    ACTION_RESTORE -> showOverwriteConfirmation()
                }
            } else {
                val builderDenied = AlertDialog.Builder(context)
                builderDenied.setMessage(R.string.ExplainPermissionsFilesystem).setCancelable(false).setPositiveButton(getString(R.string.Ok)) { dialog, which ->
                    dialog.cancel()
                    // Retries the whole check, which asks for the permission again while it is
                    // still missing.
                    checkPermissionAndAct()
                }.setNegativeButton(getString(R.string.NoThanks)) { dialog, which -> dismiss() }
                builderDenied.create().show()
            }
        }
    }

    /**
     * Stateless singleton that only cancels the dialog it is attached to; shared by every
     * failed-backup message.
     */
    private object BackupFailedListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichDialog: Int) {
            dialog.cancel()
        }
    }

    /**
     * Stateless singleton that closes the saved-to-storage message.
     */
    private object SavedExternalListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichDialog: Int) {
            dialog.cancel()
        }
    }

    /**
     * Stateless singleton that closes the restore-failed message.
     */
    private object RestoreFailedListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichDialog: Int) {
            dialog.cancel()
        }
    }

    override fun onDestroyView() {
        val dialog = this.dialog
        // Clear the dismiss message of a retained dialog
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val style = 2
        // Passes the fragment's current theme back, so only the style value changes.
        val theme = this.theme
        setStyle(style, theme)
        // Keeps this instance, including the lateinit collaborators that the bundle cannot hold,
        // across configuration changes.
        retainInstance = true
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Throws IllegalStateException when the fragment was built without arguments, for example
        // by calling the constructor instead of newInstance. Missing keys read as null or false.
        val bundle = requireArguments()

        dataName = bundle.getString("dataName")
        savePreferences = bundle.getBoolean("savePreferences")
        saveFavorites = bundle.getBoolean("saveFavorites")
        saveLocations = bundle.getBoolean("saveLocations")
        saveSeenIt = bundle.getBoolean("saveSeenIt")
        saveSkySave = bundle.getBoolean("saveSkySave")
        saveMenuItems = bundle.getBoolean("saveMenuItems")

        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
        val inflater = requireActivity().layoutInflater

        @SuppressLint("InflateParams") val dialogView = inflater.inflate(R.layout.backup_restore_dialog, null)

        val buttonBackup = dialogView.findViewById<Button>(R.id.buttonBackup)
        val buttonRestore = dialogView.findViewById<Button>(R.id.buttonRestore)
        val buttonClose = dialogView.findViewById<Button>(R.id.buttonClose)

        val textViewDescription = dialogView.findViewById<TextView>(R.id.textViewDescription)
        // dataName is passed as the format argument of the description string.
        textViewDescription.text = requireContext().getString(R.string.BackupRestoreDescription, dataName)

        buttonBackup.setOnClickListener {
            // The action is set before the permission check, because checkPermissionAndAct and the
            // permission callback both branch on it.
            pendingAction = ACTION_BACKUP
            checkPermissionAndAct()
        }

        buttonRestore.setOnClickListener {
            pendingAction = ACTION_RESTORE
            checkPermissionAndAct()
        }

        buttonClose.setOnClickListener {
            dismiss()
        }

        builder.setTitle(R.string.BackupRestore)
        builder.setView(dialogView)

        val dialog = builder.create()
        // Touching outside the dialog cancels it without running any action.
        dialog.setCanceledOnTouchOutside(true)

        NightLayout(context, null).showOverDialog(dialog)

        return dialog
    }

    /**
     * Cancel closes both this prompt and the fragment. Ok dismisses both, then passes the flags to
     * isVisibleAtNight in the same order as performBackup and reports the result through
     * onBackupComplete together with savePreferences.
     */
    private fun showOverwriteConfirmation() {
        val builder = AlertDialog.Builder(context)
        builder
                .setMessage(requireContext().getString(R.string.SureToOverwriteFavorites, dataName))
                .setCancelable(true)
                .setNegativeButton(requireContext().getString(R.string.Cancel)) { dialog, _ ->
                    dialog.cancel()
                    dismiss()
                }
                .setPositiveButton(requireContext().getString(R.string.Ok)) { dialog, _ ->
                    dialog.cancel()
                    dismiss()
                    val success: Boolean = backupRestoreInterface.isVisibleAtNight(
                        context, savePreferences, saveFavorites, saveLocations,
                        saveSkySave, saveSeenIt, saveMenuItems)
                    backupRestoreListener.onBackupComplete(success, savePreferences, requireContext())
                }
        builder.create().show()
    }

    companion object {

        /**
         * The collaborators can only be held in fields, while the name and flags also go into the
         * arguments bundle that onCreateDialog reads back.
         */
        @JvmStatic
        fun newInstance(backupRestoreInterface: OverlayVisibility, backupRestoreListener: BackupRestoreListener,
                        dataName: String, savePreferences: Boolean, saveFavorites: Boolean, saveLocations: Boolean,
                        saveSeenIt: Boolean, saveSkySave: Boolean, saveMenuItems: Boolean): BackupRestoreFragment {

            val fragment = BackupRestoreFragment()
            fragment.backupRestoreInterface = backupRestoreInterface
            fragment.backupRestoreListener = backupRestoreListener
            fragment.dataName = dataName
            fragment.savePreferences = savePreferences
            fragment.saveFavorites = saveFavorites
            fragment.saveLocations = saveLocations
            fragment.saveSeenIt = saveSeenIt
            fragment.saveSkySave = saveSkySave
            fragment.saveMenuItems = saveMenuItems
            val bundle = Bundle()
            bundle.putString("dataName", dataName)
            bundle.putBoolean("savePreferences", savePreferences)
            bundle.putBoolean("saveFavorites", saveFavorites)
            bundle.putBoolean("saveLocations", saveLocations)
            bundle.putBoolean("saveSeenIt", saveSeenIt)
            bundle.putBoolean("saveSkySave", saveSkySave)
            bundle.putBoolean("saveMenuItems", saveMenuItems)
            fragment.arguments = bundle
            return fragment
        }

        /** The backup/restore dialog for the chosen data (the name the dashboard and widget settings call). */
        @JvmStatic
        fun newBackupRestoreDialog(backupRestoreInterface: OverlayVisibility, backupRestoreListener: BackupRestoreListener,
                                   dataName: String, savePreferences: Boolean, saveFavorites: Boolean, saveLocations: Boolean,
                                   saveSeenIt: Boolean, saveSkySave: Boolean, saveMenuItems: Boolean): BackupRestoreFragment {
            return newInstance(backupRestoreInterface, backupRestoreListener, dataName, savePreferences, saveFavorites,
                    saveLocations, saveSeenIt, saveSkySave, saveMenuItems)
        }

        /**
         * Behaves the same as newBackupRestoreDialog: both only forward their arguments to
         * newInstance.
         */
        @JvmStatic
        fun createBackupRestoreDialog(backupRestoreInterface: OverlayVisibility, backupRestoreListener: BackupRestoreListener,
                                      dataName: String, savePreferences: Boolean, saveFavorites: Boolean, saveLocations: Boolean,
                                      saveSeenIt: Boolean, saveSkySave: Boolean, saveMenuItems: Boolean): BackupRestoreFragment {
            return newInstance(backupRestoreInterface, backupRestoreListener, dataName, savePreferences, saveFavorites,
                    saveLocations, saveSeenIt, saveSkySave, saveMenuItems)
        }

        /**
         * Shows a message only when result is false; for true it builds a dialog builder and shows
         * nothing.
         */
        fun showRestoreFailedDialog(context: Context, result: Boolean) {
            val builder = AlertDialog.Builder(context)
            if (!result) {
                builder.setMessage(R.string.RestoreFailed).setCancelable(true).setPositiveButton(context.getString(R.string.Close), RestoreFailedListener).create().show()
            }
        }

        /**
         * On success the message includes dataName; on failure a fixed message is shown.
         */
        fun showBackupResultDialog(context: Context, dataName: String, result: Boolean) {
            val builder = AlertDialog.Builder(context)
            if (result) {
                builder.setMessage(context.getString(R.string.SavedOnExternalStorage, dataName)).setCancelable(true).setPositiveButton(context.getString(R.string.Close), SavedExternalListener).create().show()
            } else {
                builder.setMessage(R.string.BackupFailed).setCancelable(true).setPositiveButton(context.getString(R.string.Close), BackupFailedListener).create().show()
            }
        }

        /**
         * Codes compared against pendingAction; the initial value -1 matches neither.
         */
        val ACTION_BACKUP = 1
        val ACTION_RESTORE = 2
    }

}
