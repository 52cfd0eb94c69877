/*
 * Dialog for renaming a saved sky view. newInstance puts the SkyViewSave into the arguments and
 * sets the adapter that shows the saves. onCreateDialog fills an edit field with the current name.
 * The Save button writes a non-empty new name into that object, updates it in SkyViewSaveDatabase
 * and refreshes the adapter. Cancel only closes the dialog.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyViewSave;
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveDatabase;
import com.sollazo.mobileobservatoryfree.tools.ItemAdapter;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

public class SaveSkyViewDialog extends ObservatoryFragment {

    /**
     * Adapter refreshed after a successful rename; set through newInstance or setListener.
     */
    private ItemAdapter listener;

    //constructor
    public SaveSkyViewDialog() {
        super();
    }

    /**
     * The save travels in the arguments under "skyViewSave"; the adapter is only set on the
     * instance.
     */
    public static SaveSkyViewDialog newInstance(final SkyViewSave skyViewSave, ItemAdapter listener) {
        SaveSkyViewDialog dialog = new SaveSkyViewDialog();
        dialog.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putParcelable("skyViewSave", skyViewSave);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message on a retained instance keeps the dialog from being
        // dismissed along with the view on a configuration change.
        if (dialog != null && getRetainInstance()) dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Requires arguments holding a SkyViewSave under "skyViewSave", as written by newInstance.
        final SkyViewSave skyViewSave = this.getArguments().getParcelable("skyViewSave");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.save_skyview_situation_layout, null);

        setStyle(2, this.getTheme());

        builder.setTitle(R.string.Edit);

        final EditText editText = (EditText) view.findViewById(R.id.editText);
        // Plain text with suggestions disabled; the field starts with the current name and takes
        // focus.
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setHint(R.string.EmptyString);
        editText.setText(skyViewSave.getName());
        editText.requestFocus();

        TextView textViewSubTitle = (TextView) view.findViewById(R.id.textViewSubtitle);
        textViewSubTitle.setVisibility(View.GONE);

        view.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the text is checked, so an empty name closes it
                // without changing the save or the database.
                SaveSkyViewDialog.this.dismiss();

                String newName = editText.getText().toString();
                if (newName.length() <= 0)
                    return;

                // The save object from the arguments is renamed in place, written back with
                // updateSave, and only then is the adapter told to redraw.
                skyViewSave.setName(newName);

                SkyViewSaveDatabase.getInstance(SaveSkyViewDialog.this.getContext()).updateSave(skyViewSave);

                listener.notifyDataSetChanged();

                dismiss();
            }
        });

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        NightLayout nl = new NightLayout(getContext(), null);
        // The night layout is attached after the dialog has been created, before the dialog is
        // returned.
        nl.showOverDialog(dialog);

        return dialog;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public SaveSkyViewDialog setListener(ItemAdapter listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the adapter reference, which is not in the arguments, across activity
        // recreation.
        setRetainInstance(true);
    }

}
