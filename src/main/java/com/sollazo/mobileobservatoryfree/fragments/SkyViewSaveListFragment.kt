/*
 * Lists saved sky-view states from SkyViewSaveDatabase and offers a menu action that opens a
 * dialog for saving the current sky view. newInstance builds the fragment, and setUp stores the
 * SkyViewFragment and tab id. onCreateView binds the list to the database. onActivityCreated then
 * gives the list the page model and fragment manager view and turns on the options menu. If no sky
 * view is available, the save action shows an alert instead. While resumed it listens for shared
 * preference changes, and on view restore it may show a tip dialog.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.activities.SkyViewSaveListView
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveDatabase
import com.sollazo.mobileobservatoryfree.draw.SaveSkyViewDialogFragment
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment

/**
 * This is passed to the tip dialog on construction and again to showIfEnabled, where it is also
 * the fragment tag.
 */
const val SKYVIEW_MOMENTS = "SKY_VIEW_MOMENTS"

open class SkyViewSaveListFragment() : AbstractSubPageFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreateView. onActivityCreated and onOptionsItemSelected read it, so they throw
     * UninitializedPropertyAccessException if they run before the view exists.
     */
    protected lateinit var listView: SkyViewSaveListView

    private var skyViewFragment: SkyViewFragment? = null
    /**
     * Kept so that onActivityCreated can repeat setUp with the same tab id.
     */
    private var tabId2: Int = 0
    private var viewIdCache: HashMap<Int, View>? = null

    /**
     * This menu appears only because onActivityCreated calls setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.sky_situations_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        super.onCreateView(inflater, group, bundle)

        val view: View = inflater.inflate(
            R.layout.sky_save_list_fragment,
            null
        )


        // The layout must declare a SkyViewSaveListView at myListView, or this cast throws
        // ClassCastException.
        listView = view.findViewById<View>(R.id.myListView) as SkyViewSaveListView
        val database = SkyViewSaveDatabase.getInstance(getContext())
        listView.setDataSource(database)

        return view
    }

    open fun clearViewIdCache() {
        if (this.viewIdCache != null) {
            this.viewIdCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewIdCache()
    }

    fun setUp(context: Context?, skyViewFragment: SkyViewFragment?, tabId: Int) {
        super.init(
            context,
            "SkySaveListFragment",
            R.drawable.ic_tab_moon,
            tabId,
            -1
        )
        this.tabId2 = tabId
        this.skyViewFragment = skyViewFragment
    }

    companion object Companion {
        fun newInstance(
            context: Context,
            skyViewFragment: SkyViewFragment?,
            tabId: Int
        ): SkyViewSaveListFragment {
            val bl = Bundle()
            val p = SkyViewSaveListFragment()
            p.setArguments(bl)
            p.setUp(context, skyViewFragment, tabId)
            return p
        }
    }

    /**
     * Dismisses the alert without sending a cancel event.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.AddSituation -> {
                // Both the fragment and its sky view must exist; either one missing leads to the
                // alert.
                if ((this.skyViewFragment != null) && (this.skyViewFragment!!.getSkyView() != null)) {
                    val database = SkyViewSaveDatabase.getInstance(getContext())
                    // The dialog receives the same adapter the list displays, plus the database.
                    // The host context must be an AppCompatActivity for the fragment manager cast
                    // to succeed.
                    SaveSkyViewDialogFragment.FACTORY.newInstance(
                        this.skyViewFragment!!.getSkyView(),
                        pageModel,
                        listView.arrayAdapter,
                        database
                    ).show(
                        (getContext() as AppCompatActivity).supportFragmentManager,
                        "SaveSkyViewSituationDialogFragment"
                    )
                } else {
                    // The alert cannot be cancelled, so only the OK button closes it.
                    val builder = AlertDialog.Builder(getContext())
                    builder.setMessage(R.string.PleaseOpenSkyViewFirst)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Ok), DismissClickListener)
                    val d = builder.create()
                    d.show()
                }
                // The item counts as handled in both branches.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // After registering, the handler is called once with a null key so the current preferences
        // take effect without waiting for a change.
        preferences.registerOnSharedPreferenceChangeListener(this)
        onSharedPreferenceChanged(preferences, null)
    }

    override fun onPause() {
        // Unregistering here pairs with the registration in onResume, so no callbacks arrive while
        // paused.
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This runs each time the view state is restored, so showIfEnabled decides whether the tip
        // actually appears. The cast with !! requires an attached AppCompatActivity.
        val instanceOfTip: TipOfTheDayDialogFragment = TipOfTheDayDialogFragment.newInstance(
            R.string.SkyViewSaves,
            R.string.SkyViewSavesQuickHelp,
            SKYVIEW_MOMENTS
        )
        instanceOfTip.showIfEnabled(
            (getContext() as AppCompatActivity?)!!.supportFragmentManager,
            SKYVIEW_MOMENTS,
            getContext(),
            SKYVIEW_MOMENTS
        )
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When recreated from saved state, setUp is repeated with the stored sky view fragment and
        // tab id.
        if (savedInstanceState != null) {
            setUp(getContext(), skyViewFragment, tabId2)
        }
        // onActivityCreated runs after onCreateView, so listView is already initialised here.
        listView.setSkyViewModel(pageModel)
        listView.setModelHost(fragmentManagerView)
        setHasOptionsMenu(true)
    }

}
