/*
 * Shows a dialog holding a grid of items that the user can add. The grid's adapter and data
 * provider are built each time the dialog is created, and the adapter gets this fragment so that
 * picking a cell can save the item and close the dialog. When the view is destroyed, the grid and
 * adapter references are cleared. Any dismissal, whether by the close label, a tap outside or the
 * adapter, reports to the optional callback.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment

class AddItemDialogFragment : ObservatoryFragment() {

    private var gridView: GridView? = null
    private var adapter: GridAdapter? = null
    private lateinit var mDataProvider: InfoPageAdapter

    /**
     * Detaches the adapter from the grid and drops both references. The adapter keeps the context
     * and this fragment, so neither stays reachable after the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        gridView?.let {
            it.adapter = null
            gridView = null
        }
        adapter = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val context: Context? = getContext()
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
        // Inflated with no parent because the AlertDialog hosts the view through setView. The `!!`
        // throws if the fragment has no activity when the dialog is created.
        val view = activity!!.layoutInflater.inflate(R.layout.menu_add_item_view_grid, null)
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            theme
        )
        mDataProvider = InfoPageAdapter(context)
        gridView = view.findViewById(R.id.gridView)
        view.findViewById<TextView>(R.id.textViewClose)
            .setOnClickListener { dismiss() }
        val context2: Context = requireContext()
        // Passing this fragment lets GridAdapter.onItemChosen dismiss the dialog once the chosen
        // item is stored.
        val gridAdapter = GridAdapter(context2, mDataProvider, model, this, settings)
        adapter = gridAdapter
        gridView!!.adapter = gridAdapter
        builder.setView(view as View)
        val create: AlertDialog = builder.create()
        // A tap outside the dialog closes it, and that also leads to onDismiss and the callback.
        create.setCanceledOnTouchOutside(true)
        return create
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        // Runs on every dismissal path. Nothing is notified when callback is null.
        callback?.onDismissed()
    }

    companion object {
        fun newInstance(): AddItemDialogFragment {
            val bundle = Bundle()
            val fragment = AddItemDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
