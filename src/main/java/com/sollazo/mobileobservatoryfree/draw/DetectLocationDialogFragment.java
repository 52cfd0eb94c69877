/*
 * Asks the user how the location should be found: GPS, Wi-Fi or manual entry. The two source
 * buttons store a boolean preferenceGPS flag and then notify the listener through
 * onSourceSelected. The manual button only notifies it through onManualSelected. The listener is
 * held in a field set by newInstance, and onCreate retains the instance so it outlives
 * configuration changes. onDestroyView clears the dismiss message so the retained dialog is not
 * closed when its view is rebuilt.
 */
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
        fragment.setArguments(new Bundle());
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

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.detect_location_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        builder.setView(layout);
        builder.setTitle(R.string.DetectLocationTitle);

        // The dialog is created before the buttons get their listeners so each click handler can
        // capture it and close it directly.
        final AlertDialog dialog = builder.create();
        layout.findViewById(R.id.buttonGPS).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor preferencesEditor = prefs.edit();
                        preferencesEditor.putBoolean("preferenceGPS", true);
                        // commit is synchronous, so the new flag is already in the preferences
                        // when onSourceSelected is called.
                        preferencesEditor.commit();

                        if (listener != null)
                            listener.onSourceSelected();
                        dialog.dismiss();
                    }
                });
        layout.findViewById(R.id.buttonWifi).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor preferencesEditor = prefs.edit();
                        // Same steps as the GPS button but storing false; both source buttons
                        // share onSourceSelected and differ only in the stored flag.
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
                        // preferenceGPS is left untouched here; only the manual choice is
                        // reported.
                        if (listener != null)
                            listener.onManualSelected();
                        dialog.dismiss();
                    }
                });

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * A null listener is allowed; every click handler checks for it before calling.
     */
    public DetectLocationDialogFragment setListener(LocationChoiceListener _listener) {
        listener = _listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    //Define listener
    public interface LocationChoiceListener {
        void onSourceSelected();
        void onManualSelected();
    }
}
