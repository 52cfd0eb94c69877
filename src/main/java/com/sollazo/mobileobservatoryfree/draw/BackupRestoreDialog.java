/*
 * Shows a dialog where the user ticks which kinds of saved data to include, then hands those
 * choices to a BackupRestoreFragment that carries out the operation. onCreate marks the instance
 * as retained. onCreateDialog inflates the selection layout and wires each checkbox to a boolean
 * field. The confirm button reads those six fields at click time, opens the follow-up fragment
 * with the shared PreferencesStore and a result listener, and then dismisses this dialog.
 * onDestroyView keeps the retained dialog from being dismissed when only its view is torn down.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.MagicAppRestart;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import com.sollazo.mobileobservatoryfree.tools.PreferencesStore;
import com.sollazo.mobileobservatoryfree.tools.BackupRestoreFragment;
import com.sollazo.mobileobservatoryfree.tools.BackupRestoreFragment.BackupRestoreListener;

public class BackupRestoreDialog extends ObservatoryFragment {

    /**
     * Each flag starts false and changes only through its checkbox's change listener, so a box the
     * user never toggles is passed on as false.
     */
    private boolean preferencesChecked = false;
    private boolean favoriteObjectsChecked = false;
    private boolean locationsChecked = false;
    private boolean seenItListChecked = false;
    private boolean skyViewSavesChecked = false;
    private boolean menuItemsChecked = false;

    /**
     * Passed unchanged to every BackupRestoreFragment started from this dialog, so all of them
     * share one store per dialog instance.
     */
    private PreferencesStore task = new PreferencesStore();

    /**
     * The arguments bundle stays empty; the context reaches the fragment through withContext
     * rather than through the bundle.
     */
    public static BackupRestoreDialog newInstance(Context context) {
        BackupRestoreDialog frag = new BackupRestoreDialog();
        frag.withContext(context);

        Bundle args = new Bundle();

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // With a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is destroyed during a configuration change, so it reappears
        // afterwards.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.preferences_io_selection, null);
        setStyle(2, getTheme());

        CheckBox checkBoxPreferences = (CheckBox) view.findViewById(R.id.checkBoxPreferences),
                checkBoxFavoriteObjects = (CheckBox) view.findViewById(R.id.checkBoxFavoriteObjects),
                checkBoxLocations = (CheckBox) view.findViewById(R.id.checkBoxLocations),
                checkBoxSeenItList = (CheckBox) view.findViewById(R.id.checkBoxSeenItList),
                checkBoxSkyViewSaves = (CheckBox) view.findViewById(R.id.checkBoxSkyViewSaves),
                checkBoxMenuItems = view.findViewById(R.id.checkBoxMenuItems);

        // Each of the six listeners copies its checkbox state into the matching field, so the
        // click handler below always sees the latest selection.
        checkBoxPreferences.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesChecked = isChecked;
            }
        });
        checkBoxFavoriteObjects.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                favoriteObjectsChecked = isChecked;
            }
        });
        checkBoxLocations.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                locationsChecked = isChecked;
            }
        });
        checkBoxSeenItList.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seenItListChecked = isChecked;
            }
        });
        checkBoxSkyViewSaves.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                skyViewSavesChecked = isChecked;
            }
        });
        checkBoxMenuItems.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                menuItemsChecked = isChecked;
            }
        });


        Button buttonBackupRestore = view.findViewById(R.id.buttonBackupRestore),
                buttonCancel = view.findViewById(R.id.buttonCancel);

        builder.setTitle(R.string.WhatShouldBeRestoredSaved);

        // Outcome callbacks for the follow-up fragment. Restore completion shows a result dialog
        // labelled with the Preferences string and the success flag. A successful backup restarts
        // the app only when requiresRestart is set. A failed backup shows the failure dialog
        // instead.
        final BackupRestoreListener listener = new BackupRestoreListener() {
            @Override
            public void onRestoreComplete(boolean success, Context context) {
                BackupRestoreFragment.Companion.showBackupResultDialog(context, context.getString(R.string.Preferences), success);
            }

            @Override
            public void onBackupComplete(boolean success, boolean requiresRestart, Context context) {
                if (success) {
                    if (requiresRestart) {
                        MagicAppRestart.restartApplication(context);
                    }
                } else {
                    BackupRestoreFragment.Companion.showRestoreFailedDialog(context, success);
                }
            }
        };

        buttonBackupRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are read here, at click time, not when the dialog was built. The new
                // fragment goes on the parent fragment manager, so it is not tied to this dialog,
                // which is dismissed on the next line.
                BackupRestoreFragment.newInstance(task, listener, getContext().getString(R.string.Preferences), preferencesChecked, favoriteObjectsChecked, locationsChecked, seenItListChecked, skyViewSavesChecked, menuItemsChecked).show(getParentFragmentManager(), "BackupRestoreDialog");

                dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Tapping outside closes the dialog just like the Cancel button, without starting any
        // operation.
        dialog.setCanceledOnTouchOutside(true);

        new NightLayout(getContext(), null).showOverDialog(dialog);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the checkbox flags and the store across configuration
        // changes, and onDestroyView checks this flag before clearing the dismiss message.
        setRetainInstance(true);
    }

}
