/*
 * Shows a dashboard page as a staggered grid of tiles that can be reordered by drag and drop, with
 * a bottom navigation bar and an options menu. newInstance calls setupTab. onViewCreated then
 * builds the item provider and the DashboardAdapter, and wraps that adapter through the drag
 * manager; onDestroyView releases these in the reverse order. While resumed, a Handler runnable
 * ticks every 100 ms: it advances datePosition by the elapsed wall time when pageModel reports
 * time running, and passes the date to pageModel only after it has moved more than a second. Edit
 * mode turns long-press dragging on and off and decides which of two menu items is visible. Shared
 * preferences drive the menu checkboxes and whether the bottom bar is shown.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.database.DashboardDatabaseHelper
import com.sollazo.mobileobservatoryfree.draw.ConfirmDialogFragment
import com.sollazo.mobileobservatoryfree.tools.BackupRestoreFragment
import com.sollazo.mobileobservatoryfree.tools.NoOpHelper
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment
import org.joda.time.DurationFieldType

class DashboardFragment : AbstractSubPageFragment(), ObservatoryFragment.Callback, BottomNavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * True while tiles can be dragged; onCreateOptionsMenu reapplies it to the new menu items, so
     * the mode persists when the menu is rebuilt.
     */
    private var editMode = false
    private var recyclerView: RecyclerView? = null
    private var layoutManager: StaggeredGridLayoutManager? = null
    private var adapter: DashboardAdapter? = null
    private var decoratedAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Created in onViewCreated, then released and nulled in onDestroyView; the methods that
     * dereference it with !! must only run while the view exists.
     */
    private var dragManager: com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager? = null

    /**
     * Assigned in onViewCreated; the Reset and backup callbacks and onResume use it without a
     * check, while refresh first checks that recyclerView is non-null.
     */
    private lateinit var mDataProvider: ItemListAdapter

    /**
     * Wall-clock time of the previous tick; updateTime subtracts it from the current time to get
     * the step to add.
     */
    private var lastTickTime:Long = 0
    /**
     * Millis of the date most recently passed to pageModel, used to throttle updates in
     * updateTime.
     */
    private var lastDatePosition:Long =0

    private var updateRunnable: Runnable? = null

    private var bottomNavigationView: BottomNavigationView? = null
    
    private var menu: Menu? = null
    
    private var setCurrentTimeItem: MenuItem? = null
    private var addItem: MenuItem? = null
    
    
    /**
     * Sets both the MenuItem and the checkbox inside its action view, copies the title into the
     * checkbox text, and routes checkbox clicks to onOptionsItemSelected so they act like tapping
     * the item. A missing item is skipped.
     */
    private fun initMenuCheckBox(menu: Menu, @IdRes menuItemId: Int, state: Boolean) {
        menu.findItem(menuItemId)?.let { item ->
            item.isChecked = state
            val checkBox: CheckBox? = item.actionView.findViewById(R.id.action_item_checkbox)
            if (checkBox != null) {
                checkBox.isChecked = state
                checkBox.text = item.title
                checkBox.setOnClickListener { onOptionsItemSelected(item) }
            }
        }
    }
    
    /**
     * Uses the stored menu, so it does nothing before onCreateOptionsMenu has run; unlike
     * initMenuCheckBox it leaves the text and click listener alone.
     */
    private fun setMenuItemChecked(@IdRes menuItemId: Int, state: Boolean) {
        menu?.findItem(menuItemId)?.let {
            it.isChecked = state
            val checkBox: CheckBox? = it.actionView.findViewById(R.id.action_item_checkbox)
            if (checkBox != null) {
                checkBox.isChecked = state
            }
        }
    }
    
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the tick
     * runnable runs on that thread.
     */
    private val handler = Handler()
    private fun createUpdateRunnable() {
        // The runnable removes any pending copy of itself before reposting, so at most one tick is
        // queued; it keeps rescheduling itself every 100 ms until stopUpdates removes it.
        updateRunnable = Runnable {
            val stopTimer = System.nanoTime()
            handler.removeCallbacks(updateRunnable)
            updateTime()
            
            handler.postDelayed(updateRunnable, 100)
        }
    }

    /**
     * Requires both onViewCreated and onCreateOptionsMenu to have run, since it dereferences the
     * drag manager, the adapter and both menu items with !!. Entering edit mode stops the ticks
     * and leaving it restarts them.
     */
    private fun setEditMode(newEditMode: Boolean) {
        if (newEditMode) stopUpdates() else startUpdates()
        editMode = newEditMode

        dragManager!!.setInitiateOnLongPress(newEditMode)
        adapter!!.setDragging(newEditMode)
        // Only one of the two items shows at a time: Add in edit mode, SetCurrentTime otherwise.
        if (newEditMode) {
            setCurrentTimeItem!!.isVisible = false
            addItem!!.isVisible = true
        } else {
            setCurrentTimeItem!!.isVisible = true
            addItem!!.isVisible = false
        }
    }

    /**
     * Decides in onViewCreated whether the shadow decorator is added.
     */
    private fun isLollipopOrLater(): Boolean
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
    }
    
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dashboardfragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
        
        // Stored so setMenuItemChecked can update the checkboxes later, when preferences change.
        this.menu = menu
        setCurrentTimeItem = menu.findItem(R.id.SetCurrentTime)
        addItem = menu.findItem(R.id.AddMenuItem)

        // With the default false this hides Add, shows SetCurrentTime and starts the ticks.
        this.setEditMode(editMode)
        // These defaults (false for the dashboard flag, true for the quick menu) match those used
        // in onOptionsItemSelected and onSharedPreferenceChanged.
        initMenuCheckBox(menu, R.id.HomeScreen, preferences.getBoolean("preferenceShowDashboard", false))
        initMenuCheckBox(menu, R.id.ShowQuickMenu, preferences.getBoolean("preferenceShowQuickMenuDashboard", true))
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dashboard_view, container, false)
    }
    
    override fun onDestroy() {
        super.onDestroy()
    }
    
    /**
     * The drag manager is released before the RecyclerView drops its adapter, and the wrapper
     * adapters are released after that. Every field is nulled so the view tree is not held.
     */
    override fun onDestroyView() {
        dragManager?.let {
            it.release()
            dragManager = null
        }
        recyclerView?.let {
            it.itemAnimator = null
            it.adapter = null
            recyclerView = null
        }
        
        decoratedAdapter?.let {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(it)
            decoratedAdapter = null
        }
        
        adapter = null
        super.onDestroyView()
    }

    /**
     * newInstance calls this before the fragment is attached. It resets NoOpHelper, registers the
     * tab's tag, icon, title and help resource, turns off the time display, and seeds lastTickTime
     * so the first tick measures from this moment.
     */
    fun setupTab(context: Context)
    {
        NoOpHelper.reset()
        super.init(context, TAG, R.drawable.ic_tab_menu, R.string.Menu, R.raw.help_menu)

        showsTime = false

        lastTickTime = System.currentTimeMillis()
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the HomeScreen and ShowQuickMenu branches write through this editor. commit saves
        // synchronously and, while the listener is registered, triggers onSharedPreferenceChanged,
        // which updates the checkboxes.
        val editor = preferences.edit()
        when (item.itemId) {
            // The dialog receives this fragment as its callback, along with the host view and
            // pageModel.
            R.id.AddMenuItem -> {
                val dlg = AddItemDialogFragment.newInstance()
                dlg.withModel(fragmentManagerView)
                dlg.withSettings(pageModel)
                dlg.withCallback(this)
                dlg.show(fragmentManager!!, "DefaultDashboardDialogFragmentNew")
                return true
            }
            R.id.EditMenu -> {
                setEditMode(!editMode)
                return true
            }
            R.id.HomeScreen -> {
                editor.putBoolean("preferenceShowDashboard", !preferences.getBoolean("preferenceShowDashboard", false))
                editor.commit()
                return true
            }
            R.id.Reset -> {
                // After confirmation the database resets its items, the provider reloads them and
                // the whole grid is redrawn with notifyDataSetChanged.
                val del = ConfirmDialogFragment.newInstance(
                    R.string.ResetTiles, R.string.AreYouSure,
                    "", true, object : ConfirmDialogFragment.ConfirmCallback {
                        override fun onConfirmed() {
                            val db = DashboardDatabaseHelper.getInstance(requireContext())
                            db.resetItems(requireContext())
                            mDataProvider.loadItems()
                            recyclerView!!.adapter!!.notifyDataSetChanged()
                        }
                    })
                del.show(fragmentManager!!, "YesNoDontShowAgainView")
                return true
            }
            R.id.SetCurrentTime -> {
                // reset to current time
                pageModel.setToNow(context, true)
                return true
            }
            R.id.ShowQuickMenu -> {
                editor.putBoolean("preferenceShowQuickMenuDashboard", !preferences.getBoolean("preferenceShowQuickMenuDashboard", true))
                editor.commit()
                return true
            }
            R.id.backupRestore -> {
                // The listener's callbacks receive a Context from the dialog and use it, not the
                // fragment, to show their result dialogs.
                val listener = object : BackupRestoreFragment.BackupRestoreListener {
                    override fun onRestoreComplete(success: Boolean, context: Context) {
                        val title: String = getString(R.string.Menu)
                        BackupRestoreFragment.showBackupResultDialog(context, title, success)
                    }

                    // On success the provider reloads from the database and the grid is fully
                    // redrawn.
                    override fun onBackupComplete(success: Boolean, withData: Boolean, context: Context)
                    {
                        if (success)
                        {
                            mDataProvider.loadItems()
                            recyclerView!!.adapter!!.notifyDataSetChanged()
                            BackupRestoreFragment.showRestoreFailedDialog(context, success)
                        }
                    }

                }
                val database = DashboardDatabaseHelper.getInstance(requireContext())
                val title: String = getString(R.string.Menu)
                val fragment = BackupRestoreFragment.newBackupRestoreDialog(
                    database, listener, title, false, false, false, false, false, true
                )
                fragment.show(fragmentManager!!, "BackupRestoreDialog")
            }
        }
        return super.onOptionsItemSelected(item)
    }
    
    /**
     * Mirrors onResume: cancels any active drag, unregisters the adapter as object chooser, shows
     * the time buttons again, stops the ticks, ends the adapter's drag state and unregisters the
     * preference listener.
     */
    override fun onPause() {
        super.onPause()
        dragManager!!.cancelDrag()
        pageModel.removeObjectChooser(adapter)
        timeChangeButtonsView?.visibility = View.VISIBLE

        stopUpdates()
        
        adapter?.onDragEnd()

        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /** time update stuff  */
    protected fun startUpdates() {
        // Stopping first removes any queued tick, so repeated calls never leave two runnables
        // running.
        stopUpdates()
        createUpdateRunnable()
        handler.post(updateRunnable)
    }
    
    protected fun stopUpdates() {
        handler.removeCallbacks(updateRunnable)
    }
    
    /**
     * Example: ticks 100 ms apart add 100 ms each while time runs. After 10 ticks the gap is 1000,
     * which is not above 1000; the 11th makes it 1100, so the date is passed on. A jump of more
     * than a second is passed on at once.
     */
    fun updateTime() {
        val tick = System.currentTimeMillis() - lastTickTime
        lastTickTime = System.currentTimeMillis()
        
        if (pageModel.isTimeRunning)
            datePosition.addToField(DurationFieldType.millis(), tick.toInt())
        // only update if necessary
        if (Math.abs(datePosition.millis - lastDatePosition) > 1000) {
            lastDatePosition = datePosition.millis
            pageModel.setDatePosition(datePosition)
        }
    }
    
    /**
     * Pauses model time, registers the adapter as object chooser, hides the time buttons and
     * starts the ticks. When refreshItems returns false the grid is fully redrawn. The listener is
     * then called with a null key to sync the menu and the bottom bar.
     */
    override fun onResume() {
        super.onResume()
        pageModel.setTimeRunning(false)
        pageModel.addObjectChooser(adapter)
        timeChangeButtonsView?.visibility = View.GONE
        
        setSubTitle("")

        startUpdates()
        if (recyclerView != null) if (!mDataProvider.refreshItems()) {
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
        
        preferences.registerOnSharedPreferenceChangeListener(this)
        onSharedPreferenceChanged(preferences, null)
    }
    
    // leaves edit mode first if it is active
    override fun isTimeBarEnabled(): Boolean {
        if (editMode) {
            setEditMode(false)
            return true
        }
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onViewCreated reads this key back with !!, so any saved state it restores from must
        // contain it.
        outState.putParcelable(KEY_FOR_LAYOUT_MANAGER_STATE, layoutManager!!.onSaveInstanceState())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bottomNavigationView = view.findViewById<View>(R.id.bottom_navigation) as BottomNavigationView
        bottomNavigationView!!.setOnNavigationItemSelectedListener(this)

        // drag & drop manager
        mDataProvider = ItemListAdapter(requireContext())
        recyclerView = this.view!!.findViewById(R.id.recycler_view)
        // The layout manager comes from the layout XML; the cast assumes it is a
        // StaggeredGridLayoutManager.
        layoutManager = recyclerView!!.layoutManager as StaggeredGridLayoutManager?
        
        if (savedInstanceState != null) {
            val parcelable: Parcelable = savedInstanceState.getParcelable<Parcelable>(KEY_FOR_LAYOUT_MANAGER_STATE)!!
            layoutManager!!.onRestoreInstanceState(parcelable)
        }
        
        dragManager = com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager()
        
        dragManager!!.setDraggingItemShadowDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z3) as NinePatchDrawable?)
        // Long press starts disabled; setEditMode turns it on. Drag on move stays off, so dragging
        // only starts from a long press in edit mode.
        dragManager!!.setInitiateOnLongPress(false)
        dragManager!!.setInitiateOnMove(false)
        dragManager!!.setDragStartItemAnimationDuration(100)
        dragManager!!.setDraggingItemAlpha(0.5.toFloat())
        dragManager!!.setDraggingItemScale(1.1.toFloat())
        dragManager!!.setDraggingItemRotation(0f)
        
        // adapter
        adapter = DashboardAdapter(requireContext(), mDataProvider, fragmentManagerView, pageModel, layoutManager!!.spanCount)
        // The RecyclerView gets the wrapping adapter; the inner adapter is kept for drag state and
        // object chooser registration.
        decoratedAdapter = dragManager!!.createWrappedAdapter(adapter!!)
        val swipeAnimator: DraggableItemAnimator = DraggableItemAnimator()
        
        recyclerView!!.setAdapter(decoratedAdapter)
        recyclerView!!.setItemAnimator(swipeAnimator)
        // The shadow decorator is added only below Lollipop.
        if (!isLollipopOrLater())
        {
            recyclerView!!.addItemDecoration(
            com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator(
                (ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z1) as NinePatchDrawable?)!!
            )
            )
        }
        
        // enable drag manager
        dragManager!!.attachRecyclerView(recyclerView!!)
    }
    
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }
    
    /**
     * Maps the five bottom bar items to page IDs and asks the host to show that page. It always
     * returns false, so the bar never marks an item as selected, and unknown items return early
     * without navigating.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val pageID: Int
        val host = fragmentManagerView

        when (item.itemId) {
            R.id.action1 -> pageID = R.id.SkyView
            
            R.id.action2 -> pageID = R.id.Events
            
            R.id.action3 -> pageID = R.id.ObjectsFavorites
            
            R.id.action4 -> pageID = R.id.Search
            
            R.id.action5 -> pageID = R.id.Preferences
            
            else -> return false
        }
        
        host.onDrawerItemSelected(pageID)
        
        return false
    }
    
    /**
     * Does nothing before the view has been created or after it is destroyed.
     */
    override fun refresh() {
        if (recyclerView != null) {
            mDataProvider.loadItems()
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
    }
    
    /**
     * sp is dereferenced with !!, and onResume passes a null key, so all three settings are
     * re-read on every call. A quick menu value of false hides the bottom bar.
     */
    override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String?) {
        setMenuItemChecked(R.id.HomeScreen, sp!!.getBoolean("preferenceShowDashboard", false))
        setMenuItemChecked(R.id.ShowQuickMenu, sp.getBoolean("preferenceShowQuickMenuDashboard", true))
        if (sp.getBoolean("preferenceShowQuickMenuDashboard", true)) bottomNavigationView!!.visibility = View.VISIBLE else bottomNavigationView!!.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    companion object {
        private val TAG = "DashboardFragment"

        private const val KEY_FOR_LAYOUT_MANAGER_STATE = "KeyForLayoutManagerState"

        fun tagName(): String = TAG

        /**
         * The arguments bundle is empty; setupTab configures the new instance before it is added
         * anywhere.
         */
        fun newInstance(context: Context) : DashboardFragment {
            val args = Bundle()
            val fragment  = DashboardFragment()
            fragment.setArguments(args)
            fragment.setupTab(context)
            return fragment
        }
    }
}
