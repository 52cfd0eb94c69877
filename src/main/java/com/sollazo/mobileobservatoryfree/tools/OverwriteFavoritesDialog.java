/*
 * Shows a cancelable confirmation dialog whose text is the SureToOverwriteFavorites string
 * formatted with the given message. Cancel only closes the dialog. OK closes it, writes every
 * default preference through PreferencesStore.setDefaultPreferences, and then calls the listener's
 * onBackupComplete with true and false.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sollazo.mobileobservatoryfree.R;

public class OverwriteFavoritesDialog {
    public static void show(final Context context, final BackupRestoreFragment.BackupRestoreListener listener, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.SureToOverwriteFavorites, message)).setCancelable(true).setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // reset preferences to their defaults
                dialog.cancel();
                PreferencesStore.setDefaultPreferences(context);
                if (listener != null) {
                    // Runs after the defaults have been committed, so the listener sees the reset
                    // values; a null listener just skips the callback.
                    listener.onBackupComplete(true, false, context);
                }
            }
        });
        final AlertDialog dialogBox = builder.create();
        dialogBox.show();

        // apply the night layout to the dialog
        final NightLayout layout = new NightLayout(context, null);
        layout.showOverDialog(dialogBox);
    }
}
