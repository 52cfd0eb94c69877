/*
 * Shows a dialog with a grid of items that can be added, built as an AlertDialog around an
 * inflated grid layout. onCreateDialog creates the data provider and the GridMenuAdapter, which
 * handles taps and dismisses this fragment itself. However the dialog closes, onDismiss asks the
 * callback, when one is set, to refresh its item list. onDestroyView detaches and drops the
 * adapter so the grid and adapter are released together.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment

class AddItemDialogFragment2 : ObservatoryFragment() {
    private var gridView: GridView? = null
    private var adapter: GridMenuAdapter? = null
    private lateinit var mDataProvider: ModeListAdapter

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
        val inflater = activity!!.layoutInflater
        val v = inflater.inflate(R.layout.menu_add_item_view_grid, null)

        setStyle(2, theme)
        // The provider is rebuilt on every dialog creation, so each new adapter below gets a fresh
        // one; this lateinit field is set only here.
        mDataProvider = ModeListAdapter(context)

        gridView = v.findViewById<GridView>(R.id.gridView)
        val textViewClose = v.findViewById<View>(R.id.textViewClose) as TextView
        textViewClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })


        adapter = GridMenuAdapter(
            requireContext(),
            mDataProvider,
            model,
            this,
            settings
        )
        gridView!!.adapter = adapter

        builder.setView(v)
        val result = builder.create()
        // Touching outside closes the dialog, which still passes through onDismiss and its list
        // refresh.
        result.setCanceledOnTouchOutside(true)

        return result
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (callback != null) {
            callback!!.refreshItemList()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        if(gridView!=null){
            // The adapter is detached before the reference is dropped, so the grid no longer holds
            // it after the view is gone.
            gridView!!.adapter = null;
            gridView = null;
        }
        adapter = null;
    }

    companion object {
        fun newInstance(
        ): AddItemDialogFragment2 {
            val args = Bundle()
            val fragment = AddItemDialogFragment2()
            fragment.arguments = args
            return fragment
        }
    }
}
