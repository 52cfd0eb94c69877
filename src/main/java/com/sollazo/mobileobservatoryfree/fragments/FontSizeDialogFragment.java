/*
 * Shows a dialog for picking one of seven text sizes and saves the chosen index to default shared
 * preferences under the GeneralFontSize key. Each radio button's sample text is drawn at its own
 * factor from fontScales. onCreate first resets the resources' font scale to 1.0, so the samples
 * start from an unscaled size. onCreateDialog then tags and sizes the buttons through
 * setupFontRadio and checks the stored index (default 3, scale 1.0). When Select is pressed, it
 * writes the checked button's tag.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import com.sollazo.skyview.PreferenceSlider;

public class FontSizeDialogFragment extends ObservatoryFragment {
    /**
     * Scale for each stored index: the preference holds the position, not the factor, so index 3
     * is 1.0 and index 0 shrinks text to 70%.
     */
    public static final float[] fontScales = {0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration config = getContext().getResources().getConfiguration();

        // Setting fontScale to 1.0 and pushing it with updateConfiguration means text sized in sp
        // is not enlarged by the system font setting while this dialog's views are built.
        config.fontScale = 1.0f;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //noinspection ConstantConditions
        wm.getDefaultDisplay().getMetrics(metrics);
        // With fontScale 1.0, scaledDensity equals density (density 2.0 gives scaledDensity 2.0),
        // so one sp maps to one dp.
        metrics.scaledDensity = config.fontScale * metrics.density;
        getContext().getResources().updateConfiguration(config, metrics);
    }

    public static FontSizeDialogFragment newInstance() {
        Bundle b = new Bundle();

        FontSizeDialogFragment dialogFragment = new FontSizeDialogFragment();
        dialogFragment.setArguments(b);
        return dialogFragment;
    }

    /**
     * The tag set here is the index read back on Select. The style must be applied before
     * getTextSize is read, so the factor multiplies the style's size: a 40px base at index 0
     * becomes 28px.
     */
    private void setupFontRadio(final View v, int id, int from) {

        //noinspection ConstantConditions
        RadioButton button = v.findViewById(id);
        button.setTag(from);
        button.setTextAppearance(getContext(), R.style.TextViewNormal);

        getContext().getResources().getConfiguration();

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() * fontScales[(int)button.getTag()]);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // When the instance is retained, clearing the dismiss message keeps the dialog's teardown
        // during view destruction from dismissing the fragment.
        if ((dialog != null) && getRetainInstance()) dialog.setDismissMessage(null);
        super.onDestroyView();
    }


    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.font_size_chooser, null);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        setupFontRadio(v, R.id.fontSize0, 0);
        setupFontRadio(v, R.id.fontSize1, 1);
        setupFontRadio(v, R.id.fontSize2, 2);
        setupFontRadio(v, R.id.fontSize3, 3);
        setupFontRadio(v, R.id.fontSize4, 4);
        setupFontRadio(v, R.id.fontSize5, 5);
        setupFontRadio(v, R.id.fontSize6, 6);

        Button buttonCancel = v.findViewById(R.id.buttonCancel);
        Button buttonSelect = v.findViewById(R.id.buttonSelect);
        RadioGroup radioButtonGroup = v.findViewById(R.id.radioButtonGroup);

        int fontSize = preferences.getInt(PreferenceSlider.GeneralFontSize.getKey(), 3);
        ((RadioButton) radioButtonGroup.getChildAt(fontSize)).setChecked(true);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                // The index comes from the checked button's tag. A button is checked from the
                // start because of the preselection above, and a radio group cannot be unchecked
                // by tapping.
                int index = (int) v.findViewById(radioButtonGroup.getCheckedRadioButtonId()).getTag();

                editor.putInt(PreferenceSlider.GeneralFontSize.getKey(), index);
                // commit writes synchronously, so the new size is stored before the dialog closes.
                editor.commit();

                dismiss();
            }
        });

        builder.setView(v);

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        new NightLayout(getContext(), null).showOverDialog(dialog);

        return dialog;
    }
}
