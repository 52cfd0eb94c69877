/*
 * Shows a single-choice dialog listing the column sets of a list fragment's view and, when the
 * user picks a different one, switches the list to it and saves the choice. The list fragment
 * comes in through newInstance and is kept in a field rather than in the arguments. onCreate
 * therefore marks the instance retained, so that reference survives configuration changes.
 * onDestroyView clears the dismiss message so the retained dialog is not closed when its view is
 * torn down. The list fragment must be set before onCreateDialog runs, because the dialog reads
 * its column sets and current index.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.fragments.AbstractObjectListFragment;
import com.sollazo.mobileobservatoryfree.mylistview.ColumnSet;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

public class ColumnSetDialogFragment extends ObservatoryFragment {
    private AbstractObjectListFragment listFragment;

    public static ColumnSetDialogFragment newInstance(
            AbstractObjectListFragment _listFragment
    ) {
        ColumnSetDialogFragment fragment = new ColumnSetDialogFragment();
        fragment.setListFragment(_listFragment);

        // An empty arguments bundle; nothing is read back from it.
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

        //Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Names are collected in the order getColumnSets returns them, so dialog position i is
        // column set index i, which matches the checked position taken from getColumnsSetIndex.
        String[] columnSetNames = new String[listFragment.getMyListView().getColumnSets().size()];
        int i = 0;
        for (ColumnSet columnSet : listFragment.getMyListView().getColumnSets()) {
            columnSetNames[i++] = getContext().getString(columnSet.getNameResId());
        }
        builder.setSingleChoiceItems(columnSetNames, listFragment.getColumnsSetIndex(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Tapping the entry that is already selected does nothing and leaves the dialog
                // open; only a different entry is applied and closes the dialog.
                if (listFragment.getColumnsSetIndex() != item)
                {
                    listFragment.getObjectAdapter().setColumnsChanged(true);
                    listFragment.setColumnsSetIndex(item);
                    // The first visible row is captured before applyColumnsSet and restored with
                    // setSelection afterwards, so the scroll position holds while the columns
                    // change.
                    int firstVisible = listFragment.getMyListView().getListView().getFirstVisiblePosition();
                    listFragment.getMyListView().applyColumnsSet(listFragment.getColumnsSetIndex(), true);
                    listFragment.getMyListView().getListView().setSelection(firstVisible);

                    //Save it
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor preferencesEditor = prefs.edit();
                    // The key gets a TonightsBest prefix in that adapter mode, so each mode keeps
                    // its own choice under ColumnsSetIndex or TonightsBestColumnsSetIndex; apply
                    // writes asynchronously.
                    preferencesEditor.putInt((listFragment.getObjectAdapter().isTonightsBest() ? "TonightsBest" : "") + "ColumnsSetIndex", listFragment.getColumnsSetIndex());
                    preferencesEditor.apply();
                    dismiss();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        new NightLayout(getContext(), null).showOverDialog(dialog);
        return dialog;
    }

    public ColumnSetDialogFragment setListFragment(AbstractObjectListFragment _listFragment) {
        listFragment = _listFragment;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
