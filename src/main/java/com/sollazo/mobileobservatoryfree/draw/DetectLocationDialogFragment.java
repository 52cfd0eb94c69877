package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

public class DetectLocationDialogFragment extends ObservatoryFragment {
    private LocationChoiceListener listener;

    public static DetectLocationDialogFragment newInstance(
            LocationChoiceListener _listener
    ) {
        DetectLocationDialogFragment fragment = new DetectLocationDialogFragment();
        fragment.setListener(_listener);
        fragment.E1(new Bundle());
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

        View layout = LayoutInflater.from(F()).inflate(R.layout.detect_location_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(F(), R.style.MyDialogFragmentStyle);
        builder.setView(layout);
        builder.setTitle(R.string.DetectLocationTitle);

        final AlertDialog dialog = builder.create();
        layout.findViewById(R.id.buttonGPS).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(F());
                        SharedPreferences.Editor preferencesEditor = prefs.edit();
                        preferencesEditor.putBoolean("preferenceGPS", true);
                        preferencesEditor.commit();

                        if (listener != null)
                            listener.onSourceSelected();
                        dialog.dismiss();
                    }
                });
        layout.findViewById(R.id.buttonWifi).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(F());
                        SharedPreferences.Editor preferencesEditor = prefs.edit();
                        preferencesEditor.putBoolean("preferenceGPS", false);
                        preferencesEditor.commit();

                        if (listener != null)
                            listener.onSourceSelected();
                        dialog.dismiss();
                    }
                });
        layout.findViewById(R.id.buttonManually).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onManualSelected();
                        dialog.dismiss();
                    }
                });

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public DetectLocationDialogFragment setListener(LocationChoiceListener _listener) {
        listener = _listener;
        return this;
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        L1(true);
    }

    //Define listener
    public interface LocationChoiceListener {
        void onSourceSelected();
        void onManualSelected();
    }
}
