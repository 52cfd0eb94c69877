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

        //Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(F());
        String[] columnSetNames = new String[listFragment.getMyListView().getColumnSets().size()];
        int i = 0;
        for (ColumnSet columnSet : listFragment.getMyListView().getColumnSets()) {
            columnSetNames[i++] = F().getString(columnSet.getNameResId());
        }
        builder.setSingleChoiceItems(columnSetNames, listFragment.getColumnsSetIndex(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (listFragment.getColumnsSetIndex() != item)
                {
                    listFragment.getObjectAdapter().setColumnsChanged(true);
                    listFragment.setColumnsSetIndex(item);
                    int firstVisible = listFragment.getMyListView().getListView().getFirstVisiblePosition();
                    listFragment.getMyListView().applyColumnsSet(listFragment.getColumnsSetIndex(), true);
                    listFragment.getMyListView().getListView().setSelection(firstVisible);

                    //Save it
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(F());
                    SharedPreferences.Editor preferencesEditor = prefs.edit();
                    preferencesEditor.putInt((listFragment.getObjectAdapter().isTonightsBest() ? "TonightsBest" : "") + "ColumnsSetIndex", listFragment.getColumnsSetIndex());
                    preferencesEditor.apply();
                    V1();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        new NightLayout(F(), null).showOverDialog(dialog);
        return dialog;
    }

    public ColumnSetDialogFragment setListFragment(AbstractObjectListFragment _listFragment) {
        listFragment = _listFragment;
        return this;
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        L1(true);
    }
}
