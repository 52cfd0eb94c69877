/*
 * Hosts a set of sub-page fragments as swipeable tabs for one celestial object or list screen,
 * built by CelestialPageFactory for the given PageType. newInstance stores the title, object id
 * and page type in the arguments, and onCreate reads them back. The owner adds tabs through
 * addFragment (or restoreFragments rebuilds them after recreation), then onActivityCreated wires
 * them to the ViewPager and SlidingTabLayout. The list `fragments` is the shared state: its
 * positions match ViewPager positions and each tab's pageIndex. Model, context, host and title
 * changes are pushed down to every tab in the list and to every child fragment the FragmentManager
 * holds.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sollazo.mobileobservatoryfree.ActionType
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.FragmentKind
import com.sollazo.mobileobservatoryfree.MenuItemData
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory.PageType as ActivityType
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView
import com.sollazo.mobileobservatoryfree.draw.MenuAction
import com.sollazo.mobileobservatoryfree.draw.MenuItemType
import com.sollazo.mobileobservatoryfree.fragments.AbstractSubPageFragment
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment

/**
 * Tab container page; it also acts as a shared-preference listener, though its callback does
 * nothing.
 */
class SlidingTabsFragment() : AbstractSubPageFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    @JvmField val fragments: ArrayList<AbstractSubPageFragment> = ArrayList<AbstractSubPageFragment>()
    private var viewPager: com.sollazo.mobileobservatoryfree.newlayout.CustomViewPager? = null
    private var pagerAdapter: SamplePagerAdapter? = null
    /**
     * ViewPager position shown first; it must be a valid index into fragments when setupViewPager
     * runs.
     */
    private var initialFragmentIndex = 0
    private var celestialObject: CelestialObject? = null
    private var slidingTabLayout: com.sollazo.mobileobservatoryfree.newlayout.SlidingTabLayout? = null
    private var activityType: ActivityType? = null
    /**
     * Copied to the SlidingTabLayout in setupViewPager and mirrored into the arguments so it
     * survives recreation.
     */
    private var isFullSpan = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreateView " + this.hashCode())
        val view: View = inflater.inflate(
            R.layout.fragment_sample, container, false
        )
        viewPager = view.findViewById<View>(R.id.viewpager) as CustomViewPager
        slidingTabLayout = view.findViewById<View>(R.id.sliding_tabs) as SlidingTabLayout
        // Inflated with no parent, so this title view is not attached to the page layout here.
        actionBarView = inflater.inflate(R.layout.actionbar_title, null)
        return view
    }

    override fun setCurrentDate(datePosition: DatePosition, visibleInChart: Boolean) {
        // Always passes false for visibleInChart, whatever the caller gave, then refreshes the
        // title for the new date.
        super.setCurrentDate(datePosition, false)
        updateTitle(datePosition)
    }

    fun getFragments(): ArrayList<AbstractSubPageFragment> {
        return fragments
    }

    /**
     * Gives the tab the same host, context, model and title override as this page before it is
     * shown. pageIndex is the list size before adding, so the first tab gets 0 and the third gets
     * 2, matching its ViewPager position.
     */
    fun addFragment(fragment: AbstractSubPageFragment) {
        fragmentManagerView?.let { fragment.setFragmentManager(it) }
        fragment.setContext(context)
        pageModel?.let { fragment.setModel(it) }
        fragment.setTitleOverride(titleOverride)
        fragment.isSubFragment = true
        fragment.pageIndex = fragments.size
        fragments.add(fragment)
    }

    fun clearFragments() {
        fragments.clear()
    }

    /**
     * Requires the views from onCreateView and a non-empty fragments list, since
     * fragments[initialFragmentIndex] is read. For example, with three tabs and
     * initialFragmentIndex 1, the pager opens on the second tab, uses that tab's paging flag, and
     * marks only that tab active.
     */
    fun setupViewPager() {
        pagerAdapter = SamplePagerAdapter(childFragmentManager)
        viewPager!!.adapter = pagerAdapter
        viewPager!!.currentItem = initialFragmentIndex
        viewPager!!.setPagingEnabled(fragments[initialFragmentIndex].isPagingEnabled)
        for (frag in fragments) {
            frag.setActive(viewPager!!.currentItem == frag.pageIndex)
        }
        viewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Every tab hears about the change, and only the tab whose pageIndex equals position
            // becomes active. Swiping is then enabled or blocked by the newly selected tab's own
            // flag.
            override fun onPageSelected(position: Int) {
                for (frag in fragments) {
                    frag.onTabChanged(position)
                    frag.setActive(position == frag.pageIndex)
                }
                viewPager!!.setPagingEnabled(fragments[position].isPagingEnabled)
                // Live time is always stopped first, then restarted with the argument 5000 only
                // when the selected tab asks for it, so switching away from a live tab stops the
                // clock.
                if (pageModel != null) {
                    pageModel.stopLiveTime()
                    if (fragments[position].isLiveTimeActivated) pageModel.startLiveTime(
                        this@SlidingTabsFragment.context,
                        5000
                    )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        slidingTabLayout!!.isFullSpan = isFullSpan
        // The tab layout is bound after the adapter is set so it can read the titles from
        // getPageTitle.
        slidingTabLayout!!.setViewPager(viewPager)
        // Pages with their own header skip the shared action bar setup.
        if (!hasOwnActionBar) {
            setupActionBar()
        }
    }


    /**
     * Rebuilds the tab list after recreation. A fresh page is built from the stored object and
     * page type, but where the child FragmentManager has already restored a fragment with the same
     * tab id, that instance is kept instead. The restored fragment therefore keeps its state, and
     * list order still follows the factory's page.
     */
    fun restoreFragments() {
        clearFragments()
        val context = this.requireContext()
        val page = CelestialPageFactory.instance.pageForType(
            context, celestialObject,
            activityType!!, fragmentManagerView, initialFragmentIndex
        )
        val fragmentsList = page!!.fragments
        val fManager = this.childFragmentManager
        val existingFragments = fManager.fragments
        for (newFrag in fragmentsList) {
            var found = false
            for (frag in existingFragments) {
                if (frag is AbstractSubPageFragment) {
                    // The first match by tab id wins, and the search stops there.
                    val currentFrag = frag as AbstractSubPageFragment
                    if (currentFrag.getTabId() == newFrag.tabId) {
                        found = true
                        addFragment(currentFrag)
                        break
                    }
                }
            }
            if (!found) addFragment(newFrag)
        }
    }

    fun setFullSpan(value: Boolean) {
        isFullSpan = value
        // Writing into the arguments lets onCreate read the value again when the system recreates
        // the fragment; this requires arguments to be set, as newInstance does.
        arguments!!.putBoolean("isFullSpan", value)
    }

    /** The page shows its own title header (in screens without the shell's toolbar). */
    fun setShowHeader(value: Boolean) {
        hasOwnActionBar = value
    }

    fun setInitialFragmentIndex(index: Int) {
        initialFragmentIndex = index
    }

    override fun onResume() {
        Log.d(TAG, "onResume ")
        super.onResume()
        // Re-syncs the active flag on resume so only the tab currently shown in the pager is
        // active.
        for (frag in fragments) frag.setActive(viewPager!!.currentItem == frag.pageIndex)
        // The subtitle is the title override when one is set, otherwise this page's tab name.
        if (!hasOwnActionBar) setSubTitle(if (titleOverride == "") tabName else titleOverride)
    }

    /**
     * Describes the current screen as a MenuItemData so it can be reopened later at the same tab.
     * Object pages pass the object id, the current pager index and that tab's name as extra pairs,
     * and list pages give null. Any exception, such as a missing celestial object on an object
     * page, also yields null.
     */
    override fun getActivePage(): MenuItemData? {
        run {
            try {
                if (activityType == null) return null
                when (activityType!!) {
                    ActivityType.DeepSky, ActivityType.NaturalSatellite, ActivityType.ArtificialSatellite, ActivityType.Constellation, ActivityType.Earth, ActivityType.GalileanSatellites, ActivityType.Star, ActivityType.Sun, ActivityType.MeteorShower, ActivityType.MinorPlanet, ActivityType.Comet, ActivityType.SaturnSatellites, ActivityType.SolarSystem -> {
                        return MenuItemData(
                            0, celestialObject!!.getName(context),
                            celestialObject!!.getName(context),
                            CelestialObjectInfoView.CelestialObjectInformationView,
                            null, FragmentKind.CelestialObjectInformationView,
                            ActionType.ChangeFragmentCelestialObjectInfo,
                            MenuAction.Object, arrayOf<String>(
                                "CelestialObjectId", celestialObject!!.getObjectId(),
                                "InitialFragmentId", viewPager!!.currentItem.toString(),
                                "SUB_PAGE_TITLE", fragments[viewPager!!.currentItem].tabName
                            )
                        )
                    }

                    ActivityType.DeepSkyList, ActivityType.ArtificialSatelliteList, ActivityType.NGCList -> return null
                    ActivityType.Events -> {
                        val item1 = MenuItemData(
                            requireContext(), MenuItemType.Events
                        )
                        item1.extraPairs = (
                            arrayOf<String>(
                                "InitialFragmentId",
                                viewPager!!.currentItem.toString(), "SUB_PAGE_TITLE", fragments[viewPager!!.currentItem].tabName
                            )
                        )
                        return item1
                    }

                    ActivityType.Tonight -> {
                        val item = MenuItemData(
                            requireContext(), MenuItemType.TonightsBest
                        )
                        item.extraPairs = (
                            arrayOf<String>(
                                "InitialFragmentId",
                                viewPager!!.currentItem.toString(), "SUB_PAGE_TITLE", fragments[viewPager!!.currentItem].tabName
                            )
                        )
                        return item
                    }

                    // The locations page gives no tab extras, so it reopens on its default tab.
                    ActivityType.Locations -> return MenuItemData(
                        requireContext(), MenuItemType.CurrentLocation
                    )
                }
                return null
            } catch (ex: Exception) {
                return null
            }
        }
    }

    override fun onViewStateRestored(bundle: Bundle?) {
        super.onViewStateRestored(bundle)
    }

    override fun setDatePositionArgs(datePosition: DatePosition) {
        // Forwards the date to each tab in the list only, without calling the superclass.
        for (fragment in  fragments) {
            fragment.setDatePositionArgs(datePosition)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The object is looked up again from its stored id with the current datePosition; a
        // missing id leaves it null.
        val celestialObjectId: String? = requireArguments().getString("celestialObject")
        celestialObject = if (celestialObjectId != null) {
            CelestialObjectFactory.getCelestialObject(context, celestialObjectId as String, datePosition)
        } else {
            null
        }
        // Only a recreated fragment rebuilds its tabs here; on first creation the owner must have
        // added them already.
        if (savedInstanceState != null) {
            restoreFragments()
        }
        setupViewPager()
    }

    /**
     * Child fragments restored by the FragmentManager may not be the instances in the list, so
     * both sets get the model. ObservatoryFragment children receive it through withSettings. Any
     * exception in the child walk is ignored, so only the list is updated when the child
     * FragmentManager cannot be read.
     */
    override fun setModel(model: DatePositionModel): AbstractSubPageFragment? {
        super.setModel(model)
        for (fragment in fragments) fragment.setModel(model)
        try {
            for (fragment in (this.childFragmentManager.getFragments())) {
                if (fragment != null) {
                    if (fragment is AbstractSubPageFragment) {
                        val frag = fragment as AbstractSubPageFragment
                        frag.setModel(model)
                    } else if (fragment is ObservatoryFragment) {
                        fragment.withSettings(model)
                    }
                }
            }
        } catch (e: Exception) {
        }
        return this
    }

    /**
     * Same two-level spread as setModel: list tabs first, then child fragments, with
     * ObservatoryFragment getting withContext and exceptions ignored.
     */
    override fun setContext(context: Context) {
        super.setContext(context)
        for (fragment in fragments) fragment.setContext(context)
        try {
            for (fragment in (this.childFragmentManager.getFragments())) {
                if (fragment != null) {
                    if (fragment is AbstractSubPageFragment) {
                        val frag = fragment as AbstractSubPageFragment
                        frag.setContext(context)
                    } else if (fragment is ObservatoryFragment) {
                        fragment.withContext(context)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Pushes the layout host to list tabs and child fragments. ObservatoryFragment children
     * receive it through withModel, and exceptions while walking the children are ignored.
     */
    override fun setFragmentManager(layoutHost: LayoutHost?): AbstractSubPageFragment? {
        super.setFragmentManager(layoutHost)
        for (fragment in fragments) {
            fragment.setFragmentManager(layoutHost)
        }
        try {
            for (fragment in (this.childFragmentManager.getFragments())) {
                if (fragment != null) {
                    if (fragment is AbstractSubPageFragment) {
                        val frag: AbstractSubPageFragment = fragment as AbstractSubPageFragment
                        frag.setFragmentManager(layoutHost)
                    } else if (fragment is ObservatoryFragment) {
                        fragment.withModel(layoutHost)
                    }
                }
            }
        } catch (e: Exception) {
        }
        return this
    }

    override fun setTitleOverride(pageTitle: String) {
        titleOverride = pageTitle
        for (frag in fragments) frag.setTitleOverride(pageTitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate " + this.hashCode())
        setHasOptionsMenu(false)
        // Restores the values newInstance placed in the arguments. activityType must be present,
        // or the cast fails.
        titleOverride = requireArguments().getString("pageTitle")
        activityType = requireArguments().getSerializable("activityType") as ActivityType
        setFullSpan(requireArguments().getBoolean("isFullSpan"))
        val celestialObjectId: String? = requireArguments().getString("celestialObject")
        celestialObject = if (celestialObjectId != null) {
            CelestialObjectFactory.getCelestialObject(context, celestialObjectId as String, datePosition)
        } else {
            null
        }
        // On recreation the tab info set in newInstance is not part of the arguments, so it is set
        // again from the saved title. For example, the title "Moon" gives the id
        // "SlidingTabsBasicFragmentMoon".
        if (savedInstanceState != null) {
            super.setTabInfo(TAG + titleOverride!!, R.drawable.ic_tab_moon, titleOverride, -1)
        }
    }

    /**
     * Pages are read straight from the outer fragments list, so its size and order define the
     * tabs.
     */
    inner class SamplePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun finishUpdate(container: ViewGroup) {
            Log.d("SamplePagerAdapter", "finishUpdate ")
            try {
                // A NullPointerException from the base update is caught and printed rather than
                // rethrown, and the pager continues.
                super.finishUpdate(container)
            } catch (nullPointerException: NullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            Log.d("SamplePagerAdapter", "getItem " + position)
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragments[position].tabName
        }

        /**
         * FragmentPagerAdapter can return a fragment the FragmentManager already holds instead of
         * calling getItem. Writing it back into the list keeps fragments pointing at the instance
         * actually on screen.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            Log.d("SamplePagerAdapter", "instantiateItem " + position)
            val pos = super.instantiateItem(container, position) as AbstractSubPageFragment
            fragments[position] = pos
            return pos
        }
    }

    companion object {
        private const val TAG = "SlidingTabsBasicFragment"
        /**
         * Only the object id is stored, not the object, and the object is resolved again in
         * onCreate. The tab id is TAG followed by the title, with a fixed icon and -1 as the last
         * argument.
         */
        fun newInstance(
            title: String,
            celestialObject: CelestialObject?, activityType: ActivityType
        ): SlidingTabsFragment {
            val args = Bundle()
            val fragment = SlidingTabsFragment()
            args.putString("celestialObject", celestialObject?.getObjectId())
            args.putString("pageTitle", title)
            args.putSerializable("activityType", activityType)
            fragment.arguments = args
            fragment.setTabInfo(
                TAG + title,
                R.drawable.ic_tab_moon, title, -1
            )
            return fragment
        }
    }
}
