/*
 * Shows the menu screen as a grid of tiles the user can reorder by dragging, with an options menu
 * to edit, reset, add, back up or restore tiles and to toggle two display preferences.
 * onViewCreated builds the data provider and the tile adapter, wraps the adapter in the drag-drop
 * manager and attaches both to the RecyclerView. onResume registers the adapter with pageModel,
 * starts a 100 ms tick loop that moves datePosition forward, and listens for preference changes.
 * The listener keeps the menu checkboxes and the bottom bar in step, and onPause undoes these
 * steps. Edit mode switches long-press dragging and which toolbar item is shown.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper
import com.sollazo.mobileobservatoryfree.draw.ConfirmDialogFragment
import com.sollazo.mobileobservatoryfree.tools.BackupRestoreFragment
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment
import org.joda.time.DurationFieldType

class MenuFragment : AbstractSubPageFragment(), ObservatoryFragment.Callback, BottomNavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * When true, tiles can be dragged by long press and the Add item takes the place of Set
     * current time; onCreateOptionsMenu applies it again each time the menu is rebuilt.
     */
    private var editMode = false
    private var recyclerView: RecyclerView? = null
    private var layoutManager: StaggeredGridLayoutManager? = null
    private var adapter: MenuItemsAdapter? = null
    /**
     * The drag-drop manager's wrapper around adapter; the RecyclerView holds this wrapper, and
     * onDestroyView releases it with WrapperAdapterUtils.
     */
    private var wrappedAdapter: RecyclerView.Adapter<*>? = null
    private var shadowDecorator: com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager? = null
    private lateinit var mDataProvider: MenuItemsDataProvider

    /**
     * Wall-clock milliseconds at the previous tick; updateTime treats the gap from this value to
     * now as the elapsed time.
     */
    private var lastTickTime: Long = 0L
    /**
     * Millis of the date last passed to pageModel, used to limit updates to moves of more than one
     * second.
     */
    private var lastDatePosition: Long = 0L

    private var tickRunnable: Runnable? = null
    /**
     * Each run of the runnable updates the time and then posts itself again after 100 ms, so one
     * post keeps the loop going until stopTicking removes it.
     */
    private fun initTickRunnable() {
        tickRunnable = object : Runnable {
            override
			fun run() {
                val time = System.nanoTime()

                // Clearing any queued tick before posting the next one leaves at most one pending
                // tick at a time.
                handler.removeCallbacks(tickRunnable)

                updateTime()

                handler.postDelayed(tickRunnable, 100)

            }
        }

    }

    private var bottomNavigation: BottomNavigationView? = null

    /**
     * Registers the tab's icon, title and help text with the base class; newInstance calls it
     * before the fragment is attached, which is why it takes a context argument.
     */
    fun setupTab(context: Context) {
        super.init(context, TAG, R.drawable.ic_tab_menu, R.string.Menu, R.raw.help_menu)
        showsTime = false
        lastTickTime = System.currentTimeMillis()
    }

    private var menu: Menu? = null
    private var setCurrentTimeItem: MenuItem? = null
    private var addMenuItem: MenuItem? = null

    /**
     * Uses !! on the drag manager, adapter and both cached menu items, so it needs onViewCreated
     * and onCreateOptionsMenu to have run first.
     */
    private fun setEditMode(value: Boolean) {
        editMode = value

        shadowDecorator!!.setInitiateOnLongPress(value)
        adapter!!.setEditMode(value)

        if (value)
        {
            setCurrentTimeItem!!.isVisible = false
            addMenuItem!!.isVisible = true
        }
        else
        {
            setCurrentTimeItem!!.isVisible = true
            addMenuItem!!.isVisible = false
        }
    }

    /**
     * Handled items return true. The two preference toggles are written with commit, and the
     * registered onSharedPreferenceChanged then updates the checkboxes and the bottom bar.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val editor = preferences.edit()

        when(item.itemId) {
            R.id.SetCurrentTime -> {
                pageModel.setToNow(requireContext(), true)
                return true
            }
            R.id.backupRestore -> {
                // On a successful completion, the tiles are reloaded from the database and the
                // list is redrawn.
                val handler: BackupRestoreFragment.BackupRestoreListener = object : BackupRestoreFragment.BackupRestoreListener {
                    override fun onRestoreComplete(restoredSuccessful: Boolean, serviceContext: Context) {
                        BackupRestoreFragment.showBackupResultDialog(serviceContext, getString(R.string.Menu), restoredSuccessful)
                    }
                    override fun onBackupComplete(success: Boolean, backupSuccessful: Boolean, serviceContext: Context) {
                        if (success) {
                            mDataProvider.loadItems()
                            recyclerView!!.adapter!!.notifyDataSetChanged()
                            BackupRestoreFragment.Companion.showRestoreFailedDialog(serviceContext, success)
                        }
                    }
                }
                val myDatabase = DataBaseMenuItemsHelper.getOrCreate(requireContext())
                BackupRestoreFragment.newInstance(myDatabase, handler, getString(R.string.Menu),false, false, false,
                        false, false, true).show(getParentFragmentManager(), "BackupRestoreDialog")
            }
            R.id.EditMenu -> {
                setEditMode(!editMode)
                return true
            }
            R.id.Reset -> {
                // The database is reset to defaults only when the user confirms; the provider then
                // reloads and the list redraws.
                ConfirmDialogFragment.newInstance(R.string.ResetTiles, R.string.AreYouSure, "", true) {
                    DataBaseMenuItemsHelper.Companion.getOrCreate(requireContext()).resetToDefaults(requireContext())
                    mDataProvider.loadItems()
                    recyclerView!!.adapter!!.notifyDataSetChanged()
                    return@newInstance
                }.show(getParentFragmentManager(), "YesNoDontShowAgainView")
                return true
            }
            R.id.HomeScreen -> {
                // Each toggle reads the current value with the same default used everywhere else:
                // false for old tiles and true for quick menus. The first toggle therefore flips
                // away from that default.
                editor.putBoolean("preferenceShowOldMenuTiles", !preferences.getBoolean("preferenceShowOldMenuTiles", false))
                editor.commit()
                return true
            }
            R.id.ShowQuickMenu -> {
                editor.putBoolean("preferenceShowQuickMenus", !preferences.getBoolean("preferenceShowQuickMenus", true))
                editor.commit()
                return true
            }
            R.id.AddMenuItem -> {
                // The dialog gets this fragment as its ObservatoryFragment.Callback.
                val dialog =  AddItemDialogFragment2.newInstance()
                dialog.withModel(fragmentManagerView)
                dialog.withSettings(pageModel)
                dialog.withCallback(this)
                dialog.show(getParentFragmentManager(), "DefaultGridMenuDialogFragment")

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing before the menu exists or if the item is missing. It also copies the state into
     * the checkbox in the item's action view, which is where the check is shown.
     */
    private fun setMenuItemChecked(menuItemId: Int, checked: Boolean) {
        val menu = menu ?: return
        val item = menu.findItem(menuItemId) ?: return
        item.isChecked = checked
        val actionView = item.actionView
        val checkBox = actionView.findViewById<CheckBox>(R.id.action_item_checkbox)
        if (checkBox != null) {
            checkBox.isChecked = checked
        }
    }

    /**
     * Besides setting the state, it labels the checkbox with the item title and sends clicks to
     * onOptionsItemSelected. A tap on the checkbox therefore toggles the preference just like
     * choosing the item.
     */
    private fun bindMenuCheckBox(menu: Menu, menuItemId: Int, checked: Boolean) {
        val item = menu.findItem(menuItemId) ?: return

        item.isChecked = checked
        val actionView = item.actionView
        val checkBox = actionView.findViewById<CheckBox>(R.id.action_item_checkbox) ?: return

        checkBox.isChecked = checked
        checkBox.text = item.title
        checkBox.setOnClickListener { onOptionsItemSelected(item) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.menufragment_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
        // The menu and the two items are cached before setEditMode runs, because it reads them.
        this.menu = menu
        setCurrentTimeItem = menu.findItem(R.id.SetCurrentTime)
        addMenuItem = menu.findItem(R.id.AddMenuItem)

        setEditMode(editMode)
        bindMenuCheckBox(menu, R.id.HomeScreen, preferences.getBoolean("preferenceShowOldMenuTiles", false))
        bindMenuCheckBox(menu, R.id.ShowQuickMenu, preferences.getBoolean("preferenceShowQuickMenus", true))
    }

    private val handler = Handler()

    /**
     * Registering the preference listener and then calling it with a null key applies the current
     * values right away instead of waiting for a change.
     */
    override fun onResume() {
        super.onResume()

        pageModel.setObjectLocked(false, false)
        pageModel.setLiveMode(false, false)
        pageModel.addListener(adapter)

        timeChangeButtonsView?.visibility = View.GONE
        setSubTitle("")

        startTicking()
        if (recyclerView != null) {
            // A full redraw is requested only when refreshItems returns false.
            if (!mDataProvider.refreshItems()) recyclerView!!.adapter!!.notifyDataSetChanged()
        }
        preferences.registerOnSharedPreferenceChangeListener(this)
        onSharedPreferenceChanged(preferences, null)
    }

    /**
     * Reverses onResume. Cancelling any drag in progress means no drag state is left while paused,
     * and the time buttons hidden in onResume are shown again.
     */
    override fun onPause() {
        super.onPause()
        shadowDecorator!!.cancelDrag()
        pageModel.removeListener(adapter)

        timeChangeButtonsView?.visibility = View.VISIBLE
        stopTicking()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Stopping first means a second call does not start a second loop; each start also creates a
     * fresh runnable.
     */
    protected fun startTicking() {
        stopTicking()

        initTickRunnable()
        handler.post(tickRunnable)
    }

    protected fun stopTicking() {
        handler.removeCallbacks(tickRunnable)
    }

    // Advances the shown time by the elapsed wall-clock time and passes it on to the model
    // once it has moved by more than a second.
    fun updateTime() {
        // Example: if 150 ms passed and time is running, the date moves forward 150 ms. At about
        // 100 ms per tick, pageModel gets a new date roughly every eleventh tick, once the change
        // passes 1000 ms.
        val delta = System.currentTimeMillis() - lastTickTime
        lastTickTime = System.currentTimeMillis()

        if (pageModel.isTimeRunning()) {
            datePosition!!.addToField(DurationFieldType.millis(), delta.toInt())
        }

        // The absolute value means a jump backwards of more than a second is also passed on.
        if (Math.abs(datePosition!!.millis - lastDatePosition) > 1000) {
            lastDatePosition = datePosition!!.millis
            pageModel.setDatePosition(datePosition)
        }
    }

    companion object {
        fun newInstance(context: Context): MenuFragment {
            val args = Bundle()
            val fragment = MenuFragment()
            fragment.setArguments(args)
            fragment.setupTab(context)
            return fragment
        }

        private const val TAG = "MenuFragmentNew"
        fun tagName(): String {
            return Companion.TAG
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_recycler_list_view, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Releases in this order: the drag manager, then the animator and adapter on the view, then
     * the wrapper chain. The nulled fields make reloadData and onResume skip the list until a new
     * view exists.
     */
    override fun onDestroyView() {
        if (shadowDecorator != null) {
            shadowDecorator!!.release()
            shadowDecorator = null
        }
        if (recyclerView != null) {
            recyclerView!!.itemAnimator = null
            recyclerView!!.adapter = null
            recyclerView = null
        }
        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter!!)
            wrappedAdapter = null
        }
        adapter = null
        super.onDestroyView()
    }

    /**
     * Saves the grid's scroll state. Any exception is swallowed, for example when layoutManager
     * was never set because no view was created.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            val listState = layoutManager!!.onSaveInstanceState()
            outState.putParcelable("KeyForLayoutManagerState", listState)
        } catch (ignored: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bottomNavigation = view.findViewById<View>(R.id.bottom_navigation) as BottomNavigationView
        bottomNavigation!!.setOnNavigationItemSelectedListener(this)

        mDataProvider = MenuItemsDataProvider(requireContext())

        recyclerView = requireView().findViewById(R.id.recycler_view)
        // The layout manager comes from the inflated layout and is cast to a staggered grid; its
        // saved state is restored before the adapter is attached.
        layoutManager = recyclerView!!.layoutManager as StaggeredGridLayoutManager?

        if (savedInstanceState != null) {
            try {
                val listState = savedInstanceState.getParcelable<Parcelable>("KeyForLayoutManagerState")
                if (listState != null) {
                    layoutManager!!.onRestoreInstanceState(listState)
                }
            } catch (ignored: Exception) {
            }
        }

        // Long-press dragging starts off and is turned on by setEditMode. Dragging on move stays
        // off, and a dragged tile is drawn at half opacity, 110% size and no rotation.
        shadowDecorator = RecyclerViewDragDropManager()
        shadowDecorator!!.setDraggingItemShadowDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z3) as NinePatchDrawable?)
        shadowDecorator!!.setInitiateOnLongPress(false)
        shadowDecorator!!.setInitiateOnMove(false)
        shadowDecorator!!.setDragStartItemAnimationDuration(100)
        shadowDecorator!!.setDraggingItemAlpha(0.5f)
        shadowDecorator!!.setDraggingItemScale(1.1f)
        shadowDecorator!!.setDraggingItemRotation(0.0f)

        adapter = MenuItemsAdapter(requireContext(), mDataProvider, fragmentManagerView, pageModel)

        // The RecyclerView gets the wrapped adapter, so notifyDataSetChanged calls made through
        // recyclerView.adapter go through the drag wrapper.
        wrappedAdapter = shadowDecorator!!.createWrappedAdapter(adapter!!)
        val animator = DraggableItemAnimator()
        recyclerView!!.adapter = wrappedAdapter

        recyclerView!!.itemAnimator = animator
        // Before Lollipop, tile shadows come from an ItemShadowDecorator using the z1 nine-patch.
        if (!isLollipopOrLater()) {
            val shadowDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z1) as NinePatchDrawable?
            recyclerView!!.addItemDecoration(com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator(shadowDrawable!!))
        }

        // Attached last, after the adapter and animator are in place.
        shadowDecorator!!.attachRecyclerView(recyclerView!!)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

    }

    /**
     * Leaving edit mode comes first: if edit mode is on, it is turned off and true is returned;
     * otherwise it returns false.
     */
    override fun isTimeBarEnabled(): Boolean {
        if (editMode) {
            setEditMode(false)
            return true
        }
        return false
    }

    private fun isLollipopOrLater() : Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * Sends the five bottom-bar actions to drawer destinations. It returns false in every case, so
     * the BottomNavigationView does not mark the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action1 -> fragmentManagerView.onDrawerItemSelected(R.id.SkyView)
            R.id.action2 -> fragmentManagerView.onDrawerItemSelected(R.id.Events)
            R.id.action3 -> fragmentManagerView.onDrawerItemSelected(R.id.ObjectsFavorites)
            R.id.action4 -> fragmentManagerView.onDrawerItemSelected(R.id.Search)
            R.id.action5 -> fragmentManagerView.onDrawerItemSelected(R.id.Preferences)
            else -> return false
        }
        return false
    }

    /**
     * Skipped when the view has been destroyed and recyclerView is null.
     */
    override fun reloadData() {
        if (recyclerView != null) {
            mDataProvider.loadItems()
            recyclerView!!.adapter!!.notifyDataSetChanged()
        } }

    /**
     * Ignores the key and reads both preferences again on every change; the bottom bar is shown
     * only while quick menus are enabled. Uses !! on bottomNavigation, so it needs onViewCreated
     * to have run.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        setMenuItemChecked(R.id.HomeScreen, sharedPreferences!!.getBoolean("preferenceShowOldMenuTiles", false))
        setMenuItemChecked(R.id.ShowQuickMenu, sharedPreferences.getBoolean("preferenceShowQuickMenus", true))

        if (sharedPreferences.getBoolean("preferenceShowQuickMenus", true))
            bottomNavigation!!.visibility = View.VISIBLE
        else
            bottomNavigation!!.visibility = View.GONE
    }

}
