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
        fragment.E1(args);
        return fragment;
    }

    @Override
    public void E0() {
        Dialog dialog = X1();
        if ((dialog != null) && V()) {
            dialog.setDismissMessage(null);
        }
        super.E0();
    }

    @Override
    public Dialog Z1(Bundle savedInstanceState) {
        super.Z1(savedInstanceState);

        int titleResId = D().getInt("titleResId");
        int textResId = D().getInt("textResId");
        preferencesKey = D().getString("preferencesKey");
        hideDontShowAgainBox = D().getBoolean("hideDontShowAgainBox");

        AlertDialog.Builder builder = new AlertDialog.Builder(F(), R.style.MyDialogFragmentStyle);
        View layout = y().getLayoutInflater().inflate(R.layout.yes_no_dontshowagain_message, null);
        builder.setTitle(titleResId);
        dontShowAgainCheckBox = (CheckBox) layout.findViewById(R.id.checkBox);
        PreferenceManager.getDefaultSharedPreferences(F());
        if (hideDontShowAgainBox) {
            dontShowAgainCheckBox.setVisibility(View.GONE);
        }
        ((TextView) layout.findViewById(R.id.textView)).setText(textResId);

        ((Button) layout.findViewById(R.id.buttonNo)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        V1();
                    }
                });

        ((Button) layout.findViewById(R.id.buttonOk)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (callback2 != null)
                            callback2.onConfirmed();
                        V1();
                    }
                });

        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        new NightLayout(F(), null).showOverDialog(dialog);
        return dialog;
    }

    public void showIfNotSuppressed(androidx.fragment.app.m _fm, String tag, Context context,
                                    String preferencesKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(preferencesKey, true)) {
            try {
                e2(_fm, tag);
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
        if (!hideDontShowAgainBox) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(F());
            SharedPreferences.Editor preferencesEditor = prefs.edit();
            preferencesEditor.putBoolean(preferencesKey, !dontShowAgainCheckBox.isChecked());
            preferencesEditor.commit();
        }
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        L1(true);
    }

    public interface ConfirmCallback {
        void onConfirmed();
    }
}
