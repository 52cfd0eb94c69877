/*
 * Shows a yes/no message dialog with an optional "don't show again" checkbox, runs a callback on
 * OK and remembers the checkbox state under a preference key. Title, text, key and the hide flag
 * travel in the arguments bundle, while the callback is held in a field, and onCreate retains the
 * instance so that field survives configuration changes. showIfNotSuppressed checks the stored
 * flag before showing. onDismiss writes the flag back after the dialog closes, which relies on
 * onCreateDialog having stored the checkbox and the key first.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

public class ConfirmDialogFragment extends ObservatoryFragment {
    /**
     * Kept in a field, not in the arguments; only the OK button calls it, and it may be null.
     */
    private ConfirmCallback callback2;
    CheckBox dontShowAgainCheckBox;
    boolean hideDontShowAgainBox;
    String preferencesKey;

    public static ConfirmDialogFragment newInstance(
            int _titleResId, int _textResId, String _preferencesKey,
            boolean _hideDontShowAgainBox,
            ConfirmCallback _callback
    ) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setCallback(_callback);

        Bundle args = new Bundle();
        args.putInt("titleResId", _titleResId);
        args.putInt("textResId", _textResId);
        args.putString("preferencesKey", _preferencesKey);
        args.putBoolean("hideDontShowAgainBox", _hideDontShowAgainBox);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        int titleResId = getArguments().getInt("titleResId");
        int textResId = getArguments().getInt("textResId");
        // Kept in a field because onDismiss needs the key after the dialog has closed.
        preferencesKey = getArguments().getString("preferencesKey");
        hideDontShowAgainBox = getArguments().getBoolean("hideDontShowAgainBox");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.yes_no_dontshowagain_message, null);
        builder.setTitle(titleResId);
        // The checkbox reference is kept because onDismiss reads whether it is ticked.
        dontShowAgainCheckBox = (CheckBox) layout.findViewById(R.id.checkBox);
        PreferenceManager.getDefaultSharedPreferences(getContext());
        if (hideDontShowAgainBox) {
            dontShowAgainCheckBox.setVisibility(View.GONE);
        }
        ((TextView) layout.findViewById(R.id.textView)).setText(textResId);

        ((Button) layout.findViewById(R.id.buttonNo)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        ((Button) layout.findViewById(R.id.buttonOk)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The callback runs before dismiss, so onDismiss and its preference write
                        // follow the callback.
                        if (callback2 != null)
                            callback2.onConfirmed();
                        dismiss();
                    }
                });

        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        new NightLayout(getContext(), null).showOverDialog(dialog);
        return dialog;
    }

    /**
     * Reads the given key with a default of true, so a key that was never written shows the
     * dialog. Suppression works when this key is the same one passed to newInstance, because that
     * is the key onDismiss writes. Exceptions from show, for example when the fragment manager has
     * already saved its state, are printed and the dialog is simply not shown.
     */
    public void showIfNotSuppressed(androidx.fragment.app.FragmentManager _fm, String tag, Context context,
                                    String preferencesKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(preferencesKey, true)) {
            try {
                show(_fm, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ConfirmDialogFragment setCallback(ConfirmCallback _callback) {
        callback2 = _callback;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from No, OK, back or a touch outside. The stored value
        // is the inverse of the checkbox: ticking it and pressing No stores false, and
        // showIfNotSuppressed then stays silent for that key. With the box hidden nothing is
        // written. commit writes synchronously.
        if (!hideDontShowAgainBox) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor preferencesEditor = prefs.edit();
            preferencesEditor.putBoolean(preferencesKey, !dontShowAgainCheckBox.isChecked());
            preferencesEditor.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public interface ConfirmCallback {
        void onConfirmed();
    }
}
