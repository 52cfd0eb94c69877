/*
 * Shows an alert with a title, a message and one OK button, built from two string resource ids.
 * newInstance stores those ids in the arguments bundle under the keys onCreateDialog reads back,
 * so the fragment is meant to be made through newInstance. OK dismisses the fragment, and a touch
 * outside cancels the dialog.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

/**
 * A message with a title and a single OK button (e.g. "notifications enabled").
 */
public class OkDialogFragment extends ObservatoryFragment {

    public static OkDialogFragment newInstance(Context context, int titleResId, int textResId) {
        OkDialogFragment fragment = new OkDialogFragment();
        fragment.withContext(context);
        Bundle args = new Bundle();
        // The ids travel in the arguments bundle, so they survive when the framework recreates the
        // fragment.
        args.putInt("titleResId", titleResId);
        args.putInt("textResId", textResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        builder.setTitle(getArguments().getInt("titleResId"));
        builder.setMessage(getArguments().getInt("textResId"));
        builder.setPositiveButton(R.string.Ok, (dialog, which) -> dismiss());
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        new NightLayout(getContext(), null).showOverDialog(dialog);
        return dialog;
    }
}
