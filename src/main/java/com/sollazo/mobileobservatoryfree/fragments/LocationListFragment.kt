/*
 * Shows the locations of one LocationDatabase table in a list and passes touches and item taps to
 * a ListPageCallback. The table is stored in the argument bundle under the key "table", which
 * create fills, so onCreate and onCreateView can read it back. The adapter is filled either by
 * setUpTab, when the fragment is built through create, or by onCreate when no adapter exists yet.
 * refreshList reloads it from the database. Until setLocationListener supplies a callback, touches
 * and taps do nothing.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.activities.ListPageCallback
import com.sollazo.mobileobservatoryfree.database.LocationDatabase
import com.sollazo.mobileobservatoryfree.tools.GeoLocationAdapter

class LocationListFragment() : AbstractSubPageFragment() {

    private var locationListener: ListPageCallback? = null
    private var favoriteLocationDatabase: LocationDatabase? = null
    private var listView: ListView? = null
    private var adapter: GeoLocationAdapter? = null
    private var table: LocationDatabase.LocationTable? = null
    private var viewIdCache: HashMap<Int, View>? = null

    /**
     * The table's name resource serves as both tab title and tab id. The table's current rows are
     * then loaded into a new adapter. This runs before the fragment is attached, so it relies on
     * the passed context instead of getActivity().
     */
    internal fun setUpTab(context: Context, table: LocationDatabase.LocationTable) {
        super.init(
            context,
            context.getString(table.nameResId),
            R.drawable.ic_tab_calendar,
            table.nameResId,
            -1
        )
        favoriteLocationDatabase = LocationDatabase.getInstance(context)
        val favoriteLocations: ArrayList<GeoLocation> = favoriteLocationDatabase!!.getLocations(table)
        adapter = GeoLocationAdapter(context, favoriteLocations, 0)
        this.table = table
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The !! means the fragment must have an arguments bundle, as create provides; otherwise
        // this throws.
        table = getArguments()!!.getSerializable("table") as LocationDatabase.LocationTable?

        val linearLayout = inflater.inflate(
            R.layout.location_list_fragment,
            null
        )

        this.listView = linearLayout.findViewById<View>(R.id.listView) as ListView?
        this.listView!!.setAdapter(adapter)

        // Any touch on the list reports onFinished. Returning false leaves the touch unconsumed,
        // so scrolling and item clicks still reach the list.
        listView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (null != locationListener) {
                    locationListener!!.onFinished()
                }

                return false
            }
        })

        listView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(arg0: AdapterView<*>, arg1: View, pos: Int, id: Long) {
                val viewId = arg1.id
                // The location is looked up by position from the list's own adapter. viewId is the
                // id of the tapped row view and goes to the callback together with it.
                val location = listView!!.adapter.getItem(pos) as GeoLocation
                val callback: ListPageCallback
                // With no callback set, the tap is ignored.
                if (locationListener != null) {
                    callback = locationListener!!
                    val selectedTable: LocationDatabase.LocationTable = table!!
                    callback.onItemSelected(viewId, location, selectedTable)
                }
            }
        })

        return linearLayout
    }

    fun clearViewIdCache() {
        if (this.viewIdCache != null) {
            this.viewIdCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewIdCache()
    }

    fun getListView(): ListView? {
        return this.listView
    }

    fun getLocationListener(): ListPageCallback? {
        return this.locationListener
    }

    fun getTable(): LocationDatabase.LocationTable? {
        return this.table
    }

    /**
     * This rebuilds the list from the database in place. It needs adapter and
     * favoriteLocationDatabase to be set by setUpTab or onCreate, or the !! throws.
     */
    fun refreshList() {
        adapter!!.clear()
        adapter!!.addAll(favoriteLocationDatabase!!.getLocations(table))
        adapter!!.notifyDataSetChanged()
    }

    fun setLocationListener(listener: ListPageCallback?) {
        this.locationListener = listener
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // If setUpTab has not run on this instance, table, database and adapter are rebuilt from
        // the argument bundle and the attached activity.
        if (adapter == null) {
            table = getArguments()!!.getSerializable("table") as LocationDatabase.LocationTable?
            favoriteLocationDatabase = LocationDatabase.getInstance(getActivity()!!)
            adapter = GeoLocationAdapter(getActivity()!!, favoriteLocationDatabase!!.getLocations(table), 0)
        }
    }

    companion object Companion {
        fun create(
            context: Context,
            table: LocationDatabase.LocationTable,
        ): LocationListFragment {
            // The "table" key must match the reads in onCreate and onCreateView. Arguments are set
            // before setUpTab.
            val bl = Bundle()
            val fragment = LocationListFragment()
            bl.putSerializable("table", table)
            fragment.setArguments(bl)
            fragment.setUpTab(context, table)
            return fragment
        }
    }
}
