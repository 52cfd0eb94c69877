/*
 * Runs the free app's main screen. It has a navigation drawer built from a menu resource, a
 * toolbar, and one content frame where sub-page fragments are swapped in. Drawer clicks, page
 * callbacks, key presses and the database snackbar all end in onDrawerItemSelected. That method
 * picks a page, sometimes after an interstitial ad or a rewarded-ad check, and passes it to
 * showFragment, which clears the back stack and replaces the root page, or to showSubPage, which
 * pushes the page on top of it. The shared model, drawer layout and time buttons are given to each
 * page when it is shown, restored from saved state, or found visible after a back-stack change.
 * onCreate must create the drawer toggle before it selects the first page, and onResume and
 * onPause register and remove the same listeners in pairs.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.sollazo.mobileobservatoryfree.CurrentDate as CurrentDateTime
import com.sollazo.mobileobservatoryfree.LocationHolder as CurrentPosition
import com.sollazo.mobileobservatoryfree.DataUpdater
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters as DateFormatter
import com.sollazo.mobileobservatoryfree.DisplaySettings
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.InfoDialogFragment
import com.sollazo.mobileobservatoryfree.ObjectListLauncher.ObjectListType
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.SharedSettings
import com.sollazo.mobileobservatoryfree.SplashScreen
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory
import com.sollazo.mobileobservatoryfree.activities.LocationListActivity
import com.sollazo.mobileobservatoryfree.activities.ObservatoryBaseActivity
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener
import com.sollazo.mobileobservatoryfree.callbacks.OverlayListener
import com.sollazo.mobileobservatoryfree.callbacks.Renderer
import com.sollazo.mobileobservatoryfree.database.CatalogStatus
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2
import com.sollazo.mobileobservatoryfree.database.LocationDatabase
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog
import com.sollazo.mobileobservatoryfree.database.PlanetCatalog
import com.sollazo.mobileobservatoryfree.database.StarCatalogDatabase
import com.sollazo.mobileobservatoryfree.draw.AugmentedRealityWarningDialog
import com.sollazo.mobileobservatoryfree.draw.ConfirmDialogFragment
import com.sollazo.mobileobservatoryfree.draw.DownloadCataloguesDialogFragment
import com.sollazo.mobileobservatoryfree.draw.DownloadManager
import com.sollazo.mobileobservatoryfree.draw.NotificationsSettingsDialogFragment
import com.sollazo.mobileobservatoryfree.draw.PreferencesDialogFragment
import com.sollazo.mobileobservatoryfree.draw.RewardedAdDialog
import com.sollazo.mobileobservatoryfree.draw.StartupDialogs
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar
import com.sollazo.mobileobservatoryfree.draw.UpgradeDialogFragment
import com.sollazo.mobileobservatoryfree.events.DescriptionsLoader
import com.sollazo.mobileobservatoryfree.events.EventFactory
import com.sollazo.mobileobservatoryfree.fragments.AbstractSubPageFragment
import com.sollazo.mobileobservatoryfree.fragments.ApparentSizeFragment
import com.sollazo.mobileobservatoryfree.fragments.BaseEventsFragment
import com.sollazo.mobileobservatoryfree.fragments.DashboardFragment
import com.sollazo.mobileobservatoryfree.fragments.EarthMapFragment
import com.sollazo.mobileobservatoryfree.fragments.MenuFragment
import com.sollazo.mobileobservatoryfree.fragments.MoonFragment
import com.sollazo.mobileobservatoryfree.fragments.NewObjectListFragment
import com.sollazo.mobileobservatoryfree.fragments.ObjectListFragment
import com.sollazo.mobileobservatoryfree.fragments.ObjectTypesFragment
import com.sollazo.mobileobservatoryfree.fragments.SkyViewAugmentedFragment
import com.sollazo.mobileobservatoryfree.fragments.SkyViewFragment
import com.sollazo.mobileobservatoryfree.fragments.SkyViewSaveListFragment
import com.sollazo.mobileobservatoryfree.fragments.SunFragment
import com.sollazo.mobileobservatoryfree.fragments.TwilightFragment
import com.sollazo.mobileobservatoryfree.fragments.WebPagesFragment
import com.sollazo.mobileobservatoryfree.fragments.ZenithSkyViewFragment
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator
import com.sollazo.mobileobservatoryfree.opengl2.SolarSystemGlFragment
import com.sollazo.mobileobservatoryfree.search.CelestialObjectSearchFragment
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment
import com.sollazo.skyview.DateFormatStyle
import org.joda.time.DateTimeZone
import java.io.FilenameFilter
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects

/**
 * The activity acts as the LayoutHost that every page calls back into. It also listens to
 * back-stack changes, to the model's two-flag callback and to overlay toggles, so most navigation
 * requests from fragments arrive here rather than being handled inside the fragments.
 */
class MobileObservatoryNew : ObservatoryBaseActivity(), LayoutHost, FragmentManager.OnBackStackChangedListener,
    DualBooleanListener, OverlayListener {

    /**
     * Made visible near the start of onCreate with a maximum of 10 and hidden again as the last
     * step of onCreate, so it can only be seen while the activity is being built.
     */
    private var progressBar: TextProgressBar? = null
    private var navigationView: NavigationView? = null
    private var drawerLayout: DrawerLayout? = null
    private var navHeader: View? = null
    private var headerBackground: ImageView? = null
    private var profileImage: ImageView? = null
    private var headerName: TextView? = null
    private var toolbar: Toolbar? = null
    /**
     * Built by buildDrawerMenu. positionOf(currentPageId) gives the list row to highlight after a
     * group expands or collapses and while the drawer slides, so this adapter must exist before
     * the drawer can be moved.
     */
    lateinit var mMenuAdapter: MenuAdapter
    lateinit var expandableListViewDrawer: ExpandableListView
    /**
     * The visible top-level drawer entries in menu order. buildDrawerMenu replaces this list with
     * a new one each time it runs.
     */
    private lateinit var listDataHeader: MutableList<DrawerItem>
    /**
     * Submenu entries keyed by the header DrawerItem instance they belong to, so the keys are the
     * very objects stored in listDataHeader.
     */
    private lateinit var listDataChild: HashMap<DrawerItem, List<DrawerItem>>
    /**
     * Menu id of the page last shown through showFragment or showSubPage. It is 0 for object lists
     * opened by onObjectListSelected, which the drawer slide handler skips when highlighting. It
     * is saved under currentPageResId and read back in onCreate.
     */
    var currentPageId: Int = 0
        private set
    /**
     * firstInstall and lastVersion come from the launch extras. Without extras, lastVersion is set
     * to the installed versionCode, so neither the first-install dialog nor the what's-new dialog
     * is shown.
     */
    private var firstInstall: Boolean = false
    private var lastVersion: Int = 1
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Tag of the page last placed in the frame. It is saved and restored with the instance state,
     * and after a back press it takes the current tag.
     */
    private var previousSubPageId: String? = null
    /**
     * These five pages are created once and reused each time they are selected. On recreation they
     * are looked up by their fragment tags and are only created new if no match is found.
     */
    private var solarSystemFragment: SolarSystemGlFragment? = null
    private var skyViewFragment: SkyViewFragment? = null
    private var menuTilesFragment: MenuFragment? = null
    private var dashboardFragment: DashboardFragment? = null
    private var eventsFragment: SlidingTabsFragment? = null
    private var dataUpdater: DataUpdater? = null
    private var locationText: TextView? = null
    /**
     * Set on the first nonzero slide offset and cleared when the offset returns to 0 or the drawer
     * closes. This way pauseUpdates runs only once per drag gesture, not on every slide frame.
     */
    private var drawerSliding: Boolean = false
    /**
     * Starts true and becomes false once initBackgroundTask runs. Its value travels through the
     * saved state under isInitializationMO.
     */
    private var isInitialized = true
    private lateinit var notificationsIcon: ImageView
    /**
     * Chooses the home page. When true, the home page is the menu tiles; when false, it is the sky
     * view. It is read again from preferenceShowOldMenuTiles in onCreate, in showMenuTilesPrompt
     * and on every preference change.
     */
    private var showOldMenuTiles: Boolean = false
    /**
     * Wall-clock milliseconds of the last back press on the home page. A second press less than
     * 3000 ms later finishes the activity.
     */
    private var lastBackPressTime: Long = 0
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mAdView: AdView
    private lateinit var topLayout: View

    /**
     * Given to the augmented-reality warning dialog and attached again to that dialog after
     * recreation. It requests the camera only when the flag is true, and a granted camera then
     * leads to showAugmentedReality.
     */
    private val augmentedRealityListener = object : AugmentedRealityWarningDialog.AugmentedRealityWarningListener {
        override fun onSetAugmentedRealityDialogChecked(remindMeNextTime: Boolean) {
            if (remindMeNextTime)
                requestCameraAccess()
        }
    }

    /**
     * Runs when the user confirms the menu-tiles prompt. It stores the preference first, so
     * showOldMenuTiles is already true when the tiles page is selected and becomes the home page.
     */
    private val menuTilesListener = object : ConfirmDialogFragment.ConfirmCallback {
        override fun onConfirmed() {
            val editor = sharedPrefs.edit()
            editor.putBoolean("preferenceShowOldMenuTiles", true)
            editor.apply()
            onDrawerItemSelected(R.id.MenuTiles)
        }
    }

    /**
     * Given to the notification settings dialog and attached again after recreation. Closing the
     * dialog triggers nothing here.
     */
    private val notificationsListener = object : NotificationsSettingsDialogFragment.Listener {
        override fun onSettingsClosed() {
        }
    }

    /**
     * Posted with a 60000 ms delay by initBackgroundTask and removed in onPause. If the activity
     * is paused within that minute, the prompt is dropped, because onResume does not post it
     * again.
     */
    private val delayedDialogTask = Runnable {
        NotificationScheduler(this).showActivationPrompt(supportFragmentManager, model)
    }
    /**
     * Created while the activity object is constructed, which happens on the main thread, so the
     * delayed prompt also runs on the main thread.
     */
    private val handler = Handler()
    /**
     * The two permission request codes are distinct so onRequestPermissionsResult can route each
     * answer. openLocationList uses the literal 2 for an activity result, which arrives through
     * onActivityResult instead and does not clash with these.
     */
    private val cameraRequestCode = 1
    private val locationRequestCode = 2

    /**
     * Passes the current place to the location list as a Gson JSON string. The chosen place comes
     * back in onActivityResult under request code 2.
     */
    private fun openLocationList() {
        val serializedLocation = Gson().toJson(model.datePosition.geoLocation)
        val intent = Intent(this, LocationListActivity::class.java)
        intent.putExtra(LocationListActivity.getExtraGeoLocationKey(), serializedLocation)
        startActivityForResult(intent, 2)
    }

    /**
     * The hamburger indicator is enabled only on the home page with an empty back stack. For
     * example, with tiles turned off and the Moon page at the root, atHomePage is false, so the
     * toggle shows the home-as-up arrow instead. syncState runs first so the indicator matches the
     * drawer's current open state.
     */
    private fun updateDrawerToggle() {
        val backStackCount = supportFragmentManager.backStackEntryCount
        val atHomePage = (showOldMenuTiles && currentTag == MenuFragment.tagName()) ||
                (!showOldMenuTiles && currentTag == "SkyView")

        val enabled = backStackCount == 0 && atHomePage
        drawerToggle!!.syncState()
        drawerToggle!!.setDrawerIndicatorEnabled(enabled)
    }

    /**
     * Reached only after the camera permission has been granted. Writing false to
     * ShowAugmentedRealityWarningDialog stops the warning for the rest of this run, because
     * onCreate sets it back to true on every fresh start.
     */
    private fun showAugmentedReality() {
        supportActionBar!!.show()
        val fragment = SkyViewAugmentedFragment.newInstance(this, null, 1)
        fragment.setFragmentManager(this)
        fragment.setDrawerLayout(drawerLayout)
        showFragment(fragment, R.id.AugmentedSkyView)
        currentPageId = R.id.AugmentedSkyView

        val editor = sharedPrefs.edit()
        editor.putBoolean("ShowAugmentedRealityWarningDialog", false)
        editor.apply()
    }

    /**
     * Unlike showAugmentedReality, this does not set currentPageId itself; showFragment stores
     * R.id.SkyViewZenith as the current page.
     */
    private fun showSkyViewZenith() {
        supportActionBar!!.show()
        val fragment = ZenithSkyViewFragment.newInstance(this, null, 1)
        fragment.setDrawerLayout(drawerLayout)
        fragment.setFragmentManager(this)
        showFragment(fragment, R.id.SkyViewZenith)
    }

    /**
     * If the camera is already granted, the augmented view opens at once. Otherwise the answer
     * comes back through onRequestPermissionsResult with cameraRequestCode.
     */
    private fun requestCameraAccess() {
        val permissions = arrayOf("android.permission.CAMERA")
        if (!hasPermissions(this, *permissions)) {
            ActivityCompat.requestPermissions(this, permissions, cameraRequestCode)
        } else {
            showAugmentedReality()
        }
    }

    /**
     * Popping the first entry with POP_BACK_STACK_INCLUSIVE removes every sub page above the root.
     * executePendingTransactions applies the pop right away, so the replace and tag lookup that
     * follow in showFragment see the root state and not a pending one.
     */
    private fun popBackStackToRoot() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            val rootEntry = supportFragmentManager.getBackStackEntryAt(0)
            supportFragmentManager.popBackStack(rootEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            supportFragmentManager.executePendingTransactions()
        }
    }

    /**
     * Called when the drawer opens so that open sky-view preferences do not stay on top of the
     * drawer. Any failure, such as a fragment under that tag that is not a DialogFragment, is
     * printed and ignored.
     */
    private fun dismissPreferencesDialogFragment() {
        try {
            val fragment = supportFragmentManager.findFragmentByTag("SkyViewPreferencesDialogFragment")
            if (fragment != null) {
                (fragment as DialogFragment).dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing unless the user has turned on the GPS preference. It is called from onCreate
     * only on a fresh start, and again from the OK button of the location rationale dialog.
     */
    private fun requestLocationPermission() {
        if (sharedPrefs.getBoolean(LocationListActivity.getPrefUseGpsKey(), false)) {
            val permissions: Array<String> = arrayOf("android.permission.ACCESS_FINE_LOCATION")
            if (!hasPermissions(this, *permissions)) {
                ActivityCompat.requestPermissions(this, permissions, locationRequestCode)
            } else {
                fetchLastLocation()
            }
        }
    }

    /**
     * Callers reach this only after the fine-location permission has been checked or granted,
     * which is why the lint warning is suppressed. lastLocation can deliver null when no recent
     * fix exists, and handleLocation answers that with a toast.
     */
    @SuppressLint("MissingPermission")
    private fun fetchLastLocation() {
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location -> handleLocation(location) }
    }

    /**
     * Returns true without checking before API 23 or when context is null, and also for an empty
     * permission list. Otherwise it returns false as soon as any permission is not granted.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Runs after the first-install About dialog requests a refresh, or directly on a normal start.
     * It rebuilds the drawer, starts loading the catalogues off the main thread, checks for
     * database updates, may ask about menu tiles, and schedules the notification prompt one minute
     * later.
     */
    private fun initBackgroundTask() {
        isInitialized = false

        buildDrawerMenu()
        setTitleToAppName()
        DatabaseUpdateTask().execute()
        checkDatabaseUpdate()
        showMenuTilesPrompt()

        handler.postDelayed(delayedDialogTask, 60000L)
    }

    /**
     * The banner's ad unit comes from the layout; only the request is built here.
     */
    private fun loadBannerAd() {
        // Fetch the ad view from the layout.
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    /**
     * Called once in onCreate and again after each interstitial is closed, so the next
     * showInterstitialThen call can find a loaded ad.
     */
    private fun loadInterstitialAd() {
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    private fun setTitleToAppName() {
        headerName!!.setText(R.string.app_name)
    }

    /**
     * Inflates the free drawer menu into a standalone MenuBuilder only to read its items, then
     * turns them into DrawerItems for the ExpandableListView. Hidden top-level items get no
     * header.
     */
    private fun buildDrawerMenu() {
        listDataHeader = ArrayList()
        listDataChild = HashMap()
        val menu = MenuBuilder(this)
        menuInflater.inflate(R.menu.activity_main_drawer_free, menu)
        val size = menu.size()
        var groupIndex = 0
        run {
            var i = 0
            while (i < size) {
                val mainItem: MenuItem = menu.getItem(i)
                val headerItem = DrawerItem()
                headerItem.setTitle(mainItem.title as String)
                headerItem.setTitleCondensed(mainItem.titleCondensed as String)
                headerItem.setIcon(mainItem.icon)
                headerItem.setShortcut(mainItem.alphabeticShortcut.toString())
                headerItem.setId(mainItem.itemId)
                // groupIndex counts the headers added so far, so when this item is visible,
                // groupIndex - 1 at the submenu step is the index of this item's own header.
                if (mainItem.isVisible) {
                    listDataHeader.add(headerItem)
                    groupIndex++
                }
                if (mainItem.hasSubMenu()) {
                    val subMenu = mainItem.subMenu
                    val children: MutableList<DrawerItem> = ArrayList()
                    val subCount = subMenu!!.size()
                    for (j in 0 until subCount) {
                        val item: MenuItem = subMenu.getItem(j)
                        val sub = DrawerItem()
                        sub.setTitle(item.title as String)
                        sub.setTitleCondensed(item.titleCondensed as String)
                        sub.setShortcut(item.alphabeticShortcut.toString())
                        sub.setIcon(item.icon)
                        sub.setId(item.itemId)
                        children.add(sub)
                    }
                    // Each submenu keeps all of its items, including hidden ones, because only the
                    // top level is filtered by visibility.
                    listDataChild[listDataHeader[groupIndex - 1]] = children
                }

                i++
            }
        }
        mMenuAdapter = MenuAdapter(this, listDataHeader, listDataChild, expandableListViewDrawer)
        expandableListViewDrawer.setAdapter(mMenuAdapter)
        // Expanding or collapsing a group shifts the flat list positions, so the current page's
        // row is looked up again and checked after each change.
        expandableListViewDrawer.setOnGroupCollapseListener(object : ExpandableListView.OnGroupCollapseListener {
            override fun onGroupCollapse(groupPosition: Int) {
                expandableListViewDrawer.setItemChecked(mMenuAdapter.positionOf(currentPageId), true)
            }
        })
        expandableListViewDrawer.setOnGroupExpandListener(object : ExpandableListView.OnGroupExpandListener {
            override fun onGroupExpand(groupPosition: Int) {
                expandableListViewDrawer.setItemChecked(mMenuAdapter.positionOf(currentPageId), true)
            }
        })
        // The clicked row's tag is read as an Int menu id. It is stored in the shared static id
        // and then dispatched. Returning false leaves the list's default click handling in place.
        expandableListViewDrawer.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                if (v.tag != null) {
                    drawerLayout!!.closeDrawers()
                    setCurrentMenuItemId(v.tag as Int)
                    onDrawerItemSelected(getCurrentMenuItemId())
                }
                return false
            }
        })
        // Only groups with no children navigate. Groups with children return false without
        // navigating, so the list's default behaviour expands or collapses them.
        expandableListViewDrawer.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
                if (mMenuAdapter.getChildrenCount(groupPosition) == 0) {
                    if (v.tag != null) {
                        drawerLayout!!.closeDrawers()
                        setCurrentMenuItemId(v.tag as Int)
                        onDrawerItemSelected(getCurrentMenuItemId())
                    }
                }
                return false
            }
        })
    }

    /**
     * Gets the shared DownloadManager for the current date and position and asks it to check for
     * catalogue updates. onResume and onDestroy use the same instance to resume and release it.
     */
    private fun checkDatabaseUpdate() {
        val downloadManager = DownloadManager.getInstance(this, model.datePosition, supportFragmentManager, model)
        downloadManager!!.checkForUpdates(this)
    }

    @SuppressLint("MissingPermission")
    private fun handleLocation(location: Location?): Boolean {
        try {
            if (location == null) {
                Toast.makeText(this, getString(R.string.NoLocation), Toast.LENGTH_SHORT).show()
                return false
            }
            val cd = CurrentDateTime.getInstance(this)
            val mdt = cd.dateTime
            // The default zone is set on the shared clock before its id is read, so the new place
            // takes the device's zone and not the zone of the previous place.
            mdt.setZone(DateTimeZone.getDefault())
            val name = getString(R.string.CurrentLocation)
            val zoneId = mdt.zone.id
            val geoLocation = GeoLocation(0, name, zoneId, location.longitude.toFloat(),
                location.latitude.toFloat(), -999)
            geoLocation.setAltitude(location.altitude.toFloat())
            geoLocation.initialize(this)
            val dataBaseLocationsHelper = LocationDatabase2.getInstance(this)
            // The nearest-city lookup is used only to fill in the country; the name, coordinates
            // and altitude all come from the fix.
            val nearest = dataBaseLocationsHelper!!.findNearestCity(this, geoLocation.longitude, geoLocation.latitude,
                false)
            geoLocation.setCountry(nearest.country)
            val cp = CurrentPosition.getInstance(this, true)
            cp.setPlace(this, geoLocation, true)
            cd.dateTime.setZone(geoLocation.zone)
            Toast.makeText(this, getString(R.string.LocationChangedTo, geoLocation.name), Toast.LENGTH_LONG).show()
            model.setDateTimeAndPosition(this, cd.dateTime, cp.place, false)
            // skyView can still be null if the sky view fragment has not created its view yet; in
            // that case the sky view is not updated at this point.
            if (skyViewFragment!!.skyView != null) {
                skyViewFragment!!.skyView.setDatePosition(model.datePosition, false)
            }
            locationText!!.setText(datePosition.geoLocation.name)
            return true
        } catch (e: Exception) {
            return true
        }
    }

    // A restored model brings its own place back: the clock's zone and the drawer header follow it
    private fun onLocationRestored(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        val place = model.datePosition.geoLocation
        CurrentDateTime.getInstance(this).dateTime.setZone(place.zone)
        locationText!!.setText(place.name)
    }

    private fun setProgressMessage(pb: TextProgressBar, message: String) {
    }

    /**
     * The toggle is registered as a drawer listener, but the toolbar's navigation click is
     * replaced by custom logic. With a non-empty back stack it pops one page. On a root page that
     * is not home, it goes home. On the home page it opens the drawer.
     */
    private fun setupNavigationButton() {
        drawerLayout!!.addDrawerListener(drawerToggle!!)
        toolbar!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val count = supportFragmentManager.backStackEntryCount
                if (count > 0) {
                    supportFragmentManager.popBackStack()
                } else if (count == 0 && (showOldMenuTiles && currentTag != MenuFragment.tagName() ||
                            !showOldMenuTiles && currentTag != "SkyView")) {
                    val pageId: Int
                    if (showOldMenuTiles) {
                        if (currentTag == MenuFragment.tagName()) {
                            return
                        }
                        pageId = R.id.MenuTiles
                    } else {
                        if (currentTag == "SkyView") {
                            return
                        }
                        skyViewFragment!!.setSelectedObject(null)
                        pageId = R.id.SkyView
                    }
                    onDrawerItemSelected(pageId)
                } else {
                    drawerLayout!!.openDrawer(GravityCompat.START)
                }
            }
        })
    }

    /**
     * Runs on every back-stack change and in onResume. Every visible fragment is cast to
     * AbstractSubPageFragment and given this host, the model, the drawer and the time buttons
     * again. currentTag becomes the tag of the last visible fragment in the manager's list.
     */
    override fun onBackStackChanged() {
        val fragmentManager = supportFragmentManager
        updateDrawerToggle()
        if (fragmentManager.fragments != null) {
            for (fragment in fragmentManager.fragments) {
                if (fragment != null && fragment.isVisible) {
                    val page = fragment as AbstractSubPageFragment
                    page.setModelListener(this)
                    page.setFragmentManager(this)
                    page.setModel(model)
                    page.setDrawerLayout(drawerLayout)
                    page.setTimeChangeButtonsView(timeChangeButtonsView)
                    currentTag = page.fragmentTag
                }
            }
        }
    }

    /**
     * Runs the action either after an interstitial or right away. An ad is shown only if one is
     * loaded and more than 2.4E11 ns have passed since the stored time. For example, a stored time
     * 100 s ago gives 1E11, which is not larger than 2.4E11, so the action runs at once. When an
     * ad is shown, the action waits until the ad is closed.
     */
    fun showInterstitialThen(executeFun: () -> Unit) {
        val lastShownTimeNano = sharedPrefs.getLong("IntersitialAdShownTimeNano", 0L)
        val currTimeInNano = System.nanoTime()

        // 2.4E11 ns = four minutes between interstitials
        val isOk = (currTimeInNano - lastShownTimeNano) > 2.4E11
        if (isOk && mInterstitialAd.isLoaded) {
            // A new listener is set on every call, so the closing callback runs the action passed
            // to this call and not one from an earlier selection.
            mInterstitialAd.setAdListener(object : AdListener() {

                override fun onAdClosed() {
                    super.onAdClosed()
                    val editor = sharedPrefs.edit()
                    // The time is recorded only when an ad was actually closed, so a failed ad
                    // does not start the four-minute gap.
                    editor.putLong("IntersitialAdShownTimeNano", System.nanoTime())
                    editor.commit()

                    loadInterstitialAd()
                    executeFun()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    executeFun()
                }
            })
            mInterstitialAd.show()
        } else {
            executeFun()
        }
    }

    /**
     * Clears the sub pages and selects the augmented view. In this class that id only opens the
     * upgrade dialog.
     */
    override fun onAugmentedRealityClicked() {
        popBackStackToRoot()
        onDrawerItemSelected(R.id.AugmentedSkyView)
    }

    fun showUpgradeDialog() {
        UpgradeDialogFragment.newInstance().show(supportFragmentManager, UpgradeDialogFragment.getDialogTag())
    }

    /**
     * The banner is made visible whether the overlay was shown or hidden.
     */
    override fun onOverlayToggled(overlayVisible: Boolean) {
        mAdView.visibility = View.VISIBLE
    }

    /**
     * Transparent mode removes the scrolling behaviour, so the content layout is no longer placed
     * below the app bar and can sit under the now see-through toolbar. Opaque mode restores the
     * behaviour, full background alpha and a white subtitle. requestLayout makes the frame take on
     * the new placement.
     */
    override fun setToolbarTransparent(value: Boolean) {
        val relativeLayout = findViewById<RelativeLayout>(R.id.relativeLayout)
        val params = relativeLayout.layoutParams as CoordinatorLayout.LayoutParams
        val subtitleColor: Int

        if (value) {
            params.setBehavior(null)
            toolbar!!.background.alpha = 0
            subtitleColor = Color.TRANSPARENT
        } else {
            params.setBehavior(AppBarLayout.ScrollingViewBehavior())
            toolbar!!.background.alpha = 255
            subtitleColor = Color.WHITE
        }
        toolbar!!.setSubtitleTextColor(subtitleColor)

        val mainLayout = findViewById<FrameLayout>(R.id.frame)
        mainLayout.requestLayout()
    }

    /**
     * Pushes a page on top of the current root without clearing the back stack. If a fragment with
     * the same tag is already in the manager, it only closes the drawer. The page gets the model,
     * this host and the time buttons before it is committed.
     */
    override fun showSubPage(fragment: AbstractSubPageFragment?, pageId: Int) {
        if (fragment == null)
            return
        currentTag = fragment.fragmentTag

        //check if the page is already active
        for (existing in supportFragmentManager.fragments) {
            if (existing != null && existing is AbstractSubPageFragment) {
                if (existing.fragmentTag != null && existing.fragmentTag == currentTag) {
                    drawerLayout!!.closeDrawers()
                    return
                }
            }
        }
        //show it
        fragment.setModel(model)
        fragment.setModelListener(this)
        fragment.setTimeChangeButtonsView(timeChangeButtonsView)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame, fragment, currentTag)
        // All sub pages share the entry name rootFragmentTag. Going back to the root is done by
        // popping entry 0 by id, not by this name.
        transaction.addToBackStack(rootFragmentTag)
        transaction.commit()

        previousSubPageId = fragment.fragmentTag
        currentPageId = pageId
        drawerLayout!!.closeDrawers()
        // commit is asynchronous, so the back-stack count read by updateDrawerToggle here may not
        // include this entry yet. onBackStackChanged runs updateDrawerToggle again once the stack
        // has actually changed.
        invalidateOptionsMenu()
        updateDrawerToggle()
    }

    override fun onDatabaseMissing() {
        showDatabaseSnackbar(this, topLayout, this, sharedPrefs)
    }

    /**
     * Acts only on the cardboard pages. There, a true first flag hides the time-change buttons and
     * a false one shows them again; the second flag is not used. onResume calls this with the
     * fullscreen state.
     */
    override fun onBothFlagsChanged(first: Boolean, second: Boolean) {
        if (currentPageId == R.id.CardboardSkyView || currentPageId == R.id.CardboardSolarSystem3D) {
            if (first) {
                timeChangeButtonsView.visibility = View.GONE
            } else {
                timeChangeButtonsView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Goes back to the root and switches sensor mode off before replacing the root with the sky
     * view. onSkyViewRequestedDone instead pushes the sky view as a sub page on top of the current
     * stack.
     */
    override fun onSkyViewRequested() {
        popBackStackToRoot()
        model.setSensorMode(this, false)
        onDrawerItemSelected(R.id.SkyView)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onDrawerItemSelected(menuItemId: Int, index: Int) {
        popBackStackToRoot()

        // The sky view keeps its selected object only when the sky view itself is the target; any
        // other page clears the selection.
        if (menuItemId != R.id.SkyView) {
            skyViewFragment!!.setSelectedObject(null)
        }
        when (menuItemId) {

            // The title reads as About, then the app name, then the version name in parentheses
            // with a leading v. If the package info cannot be found, the error is printed and no
            // dialog is shown.
            R.id.About -> {
                try {
                    val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
                    val versionName = pInfo.versionName
                    val dialog = InfoDialogFragment.newInstance(
                        String.format("About %s", getString(R.string.app_name)) +
                                String.format(" (v%s)", versionName),
                        R.drawable.astroid_logo_medium, null)
                    dialog.show(supportFragmentManager, "HtmlViewDialogWithSpinnerNoListeners")
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }

            // Pages wrapped in showInterstitialThen are built inside the lambda, so nothing
            // changes on screen until any interstitial has closed.
            R.id.ApparentSizes -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = ApparentSizeFragment.newInstance(this)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            // In this free build these four features only open the upgrade dialog. The camera,
            // zenith-click and cardboard callbacks all end here too.
            R.id.AugmentedSkyView,
            R.id.CardboardSkyView,
            R.id.CardboardSolarSystem3D,
            R.id.ExcitingMoments -> showUpgradeDialog()

            R.id.CurrentPosition -> openLocationList()

            R.id.Dashboard -> {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                showFragment(dashboardFragment, menuItemId)
                requestedOrientation = -1
            }

            // Downloads open only while a reward is active. With days set to 1 that is a two-day
            // window. Otherwise the rewarded-ad dialog is shown with Downloads as its destination.
            R.id.Downloads -> {
                if (!hasRewardActive(sharedPrefs, 1)) {
                    showRewardedDialog(R.id.Downloads, false)
                } else {
                    showDownloadCatalogues()
                }
            }

            // Reached from the database snackbar. The destination is still R.id.Downloads, and the
            // only difference is the checkbox flag passed to the rewarded dialog.
            R.id.DownloadsWithCheckbox -> {
                if (!hasRewardActive(sharedPrefs, 1)) {
                    showRewardedDialog(R.id.Downloads, true)
                } else {
                    showDownloadCatalogues()
                }
            }

            R.id.EarthMap -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = EarthMapFragment.newInstance(this)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.Events -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                eventsFragment!!.setDatePositionArgs(model.datePosition)
                eventsFragment!!.setInitialFragmentIndex(index)
                showFragment(eventsFragment, menuItemId)
                requestedOrientation = -1
            }

            // The ISS page needs both an active reward and the installed star catalogue. Without
            // the reward the rewarded dialog appears. Without the catalogue the download snackbar
            // appears.
            R.id.ISS -> {
                if (!hasRewardActive(sharedPrefs, 1)) {
                    showRewardedDialog(R.id.ISS, false)
                } else if (CatalogStatus.isInstalled(this)) {
                    model.setTimeControlsEnabled(true)
                    supportActionBar!!.show()
                    val celestialObject = CelestialObjectFactory.create(this, "ID90ArtificialSatellite25544", model.datePosition)
                    val fragment = CelestialPageFactory.instance.pageForType(this, celestialObject!!, celestialObject.activityType, this, 0)
                    fragment.setFragmentManager(this)
                    showFragment(fragment, menuItemId)
                    requestedOrientation = -1
                } else {
                    showDatabaseSnackbar(this, topLayout, this, sharedPrefs)
                }
            }

            R.id.JupiterMoons -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                showFragment(CelestialPageFactory.instance.galileanSatellitesPage(this, this, 0), menuItemId)
                requestedOrientation = -1
            }

            R.id.LunarEclipses -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = BaseEventsFragment.newInstance(this, false,
                    EventFactory.EventType.LUNAR_ECLIPSE_EVENTS, MoonCalculator().getObjectId(), R.raw.help_events)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.MenuTiles -> {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                showFragment(menuTilesFragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.Moon -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = MoonFragment.newInstance(this)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            // The OpenGL solar system turns the time controls off and leaves the action bar as it
            // is, unlike the other pages.
            R.id.NewSolarSystemOpenGLViewFragment -> showInterstitialThen {
                model.setTimeControlsEnabled(false)
                showFragment(solarSystemFragment, menuItemId)
                requestedOrientation = -1
            }

            // Night vision only flips a preference. The listener registered in onResume then
            // applies the theme.
            R.id.NightVision -> onToggleNightViewClicked(null)

            R.id.Notifications -> onManageNotificationsClicked(null)

            R.id.ObjectsFavorites -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = ObjectListFragment.Companion.newInstance(this, ObjectListType.FAVORITES)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.ObjectsMore -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = ObjectTypesFragment.newInstance(this)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.ObjectsPrevious -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = NewObjectListFragment.Companion.create(this, ObjectListType.PREVIOUS_OBJECTS)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.ObjectsSeenIt -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = NewObjectListFragment.Companion.create(this, ObjectListType.SEENIT)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.ObjectsSelected -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = NewObjectListFragment.Companion.create(this, ObjectListType.DEFAULT_OBJECTS)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.ObjectsSolarsystem -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = NewObjectListFragment.Companion.create(this, ObjectListType.SOLAR_SYSTEM)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.Preferences -> onGeneralSettingsClicked(null)

            // Opens the store page of this free package through a market URI.
            R.id.Rate -> {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.sollazo.mobileobservatoryfree")))
            }

            R.id.SaturnMoons -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                showFragment(CelestialPageFactory.instance.saturnSatellitesPage(this, this, 0), menuItemId)
                requestedOrientation = -1
            }

            R.id.Search -> onSearchClicked(null)

            // The saves list is given the sky view fragment so it can work with the sky view.
            R.id.SkySaveFragment -> {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = SkyViewSaveListFragment.newInstance(this, skyViewFragment, R.string.SkyViewSaves)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.SkyView -> {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                showFragment(skyViewFragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.SkyViewZenith -> {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                showSkyViewZenith()
                requestedOrientation = -1
            }

            R.id.SolarEclipses -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = BaseEventsFragment.newInstance(this, false,
                    EventFactory.EventType.SOLAR_ECLIPSE_EVENTS, SunCalculator().getObjectId(), R.raw.help_events)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.Sun -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = SunFragment.newInstance(this)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            // index is passed both to the factory and to setInitialFragmentIndex, so the chosen
            // tab survives through both paths.
            R.id.TonightsBest -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = CelestialPageFactory.instance.tonightPage(this, this, index)
                fragment.setFragmentManager(this)
                fragment.setInitialFragmentIndex(index)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.Twilight -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = TwilightFragment.newInstance(this)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.UpgradeToPro -> openProVersionStore()

            R.id.WebPages -> showInterstitialThen {
                model.setTimeControlsEnabled(true)
                supportActionBar!!.show()
                val fragment = WebPagesFragment.newInstance(this)
                fragment.setFragmentManager(this)
                showFragment(fragment, menuItemId)
                requestedOrientation = -1
            }

            R.id.WhatsNew -> {
                try {
                    val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
                    val versionName = pInfo.versionName
                    val dialog = InfoDialogFragment.newInstance(getString(R.string.WhatsNew) + String.format(" (v%s)", versionName),
                        R.drawable.astroid_logo_medium, null, 1)
                    dialog.show(supportFragmentManager, "HtmlDialogBuilderNoListeners")
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }

            else -> {
            }
        }
    }

    /**
     * The dialog is given this host and the model so that, after a reward, it can navigate to
     * destinationResId itself. The checkbox flag only changes the dialog's content.
     */
    private fun showRewardedDialog(destinationResId: Int, withCheckbox: Boolean) {
        val dialog = RewardedAdDialog.newInstance(destinationResId, withCheckbox)
        dialog.setLayoutHost(this)
        dialog.setModel(model)
        dialog.show(supportFragmentManager, "AskToShowRewardedAdDialogFragment")
    }

    /**
     * The catalogue download dialog receives the model and also the current date and position as a
     * separate value.
     */
    private fun showDownloadCatalogues() {
        val dialog = DownloadCataloguesDialogFragment.newInstance(model)
        dialog.setDatePosition(model.datePosition)
        dialog.show(supportFragmentManager, "DownloadCataloguesDialogFragment")
    }

    /**
     * Returns 0 while the action bar is hidden, so callers can offset their layout by the visible
     * height only.
     */
    override fun getActionBarHeight(): Int {
        var actionBarHeight = 0
        if (supportActionBar!!.isShowing) {
            actionBarHeight = supportActionBar!!.height
        }
        return actionBarHeight
    }

    /**
     * Asks whether to switch to the menu tiles only while they are off. The dialog is skipped once
     * the user has suppressed it under yesNoDontShowAgainViewMenuTiles, and confirming runs
     * menuTilesListener.
     */
    fun showMenuTilesPrompt() {
        showOldMenuTiles = sharedPrefs.getBoolean("preferenceShowOldMenuTiles", false)

        if (!showOldMenuTiles) {
            val dialog = ConfirmDialogFragment.newInstance(R.string.AskToActivateMenuTilesTitle,
                R.string.AskToActivateMenuTiles, "yesNoDontShowAgainViewMenuTiles", false,
                menuTilesListener)
            dialog.showIfNotSuppressed(supportFragmentManager, "YesNoDontShowAgainViewMenuTiles", this,
                "yesNoDontShowAgainViewMenuTiles")
        }
    }

    /**
     * Favorites use the older list fragment and every other list type uses the new one. The page
     * id 0 means the drawer has no row to highlight for these lists.
     */
    override fun onObjectListSelected(objectListType: ObjectListType) {
        supportActionBar!!.show()
        val fragment: AbstractSubPageFragment
        if (objectListType == ObjectListType.FAVORITES) {
            fragment = ObjectListFragment.Companion.newInstance(this, objectListType)
        } else {
            fragment = NewObjectListFragment.Companion.create(this, objectListType)
        }
        fragment.setFragmentManager(this)
        showFragment(fragment, 0)
        requestedOrientation = -1
    }

    /**
     * Hands the object and the requesting id to the page factory, which builds the detail pages
     * using this activity as the host.
     */
    override fun openObjectDetails(celestialObject: CelestialObject?, id: Int) {
        CelestialPageFactory.instance.addObjectPages(this, celestialObject, this, id)
    }

    /**
     * Puts the selected object into the sky view and pushes the sky view as a sub page, so back
     * returns to the page that made the selection.
     */
    override fun onSkyObjectSelected(obj: Renderer?) {
        skyViewFragment!!.setSelectedObject(obj)
        locationText!!.setText(datePosition.geoLocation.name)
        showSubPage(skyViewFragment, R.id.SkyView)
    }

    /**
     * Clears the back stack and selects the zenith view through the same dispatcher as a drawer
     * click.
     */
    override fun onZenithClicked() {
        popBackStackToRoot()
        onDrawerItemSelected(R.id.SkyViewZenith)
    }

    /**
     * Clears the back stack and selects the cardboard solar system, which in this class opens the
     * upgrade dialog.
     */
    override fun onCardboardSolarClicked() {
        popBackStackToRoot()
        onDrawerItemSelected(R.id.CardboardSolarSystem3D)
    }

    /**
     * Only results from openLocationList, with request code 2, are handled, and a cancelled result
     * without data is ignored. The data must carry a GeoLocation parcelable under geoLocation,
     * because onLocationChanged requires a non-null place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (requestCode != 2) return

        data.getBooleanExtra("isInitializationMO", false)
        onLocationChanged(data.getParcelableExtra<GeoLocation>("geoLocation"))
    }

    /**
     * The sky selection is always cleared first. After that, a non-empty back stack pops one page.
     * On a root page that is not home, it goes to the home page. On the home page it opens the
     * drawer instead of leaving.
     */
    override fun onBackPressed() {
        drawerToggle!!.syncState()
        updateDrawerToggle()

        clearSkyViewSelection()
        val count = supportFragmentManager.backStackEntryCount
        if (count > 0) {
            supportFragmentManager.popBackStackImmediate()
            previousSubPageId = currentTag
        } else if (count == 0 && (showOldMenuTiles && currentTag != MenuFragment.tagName() ||
                    !showOldMenuTiles && currentTag != "SkyView")) {
            val pageId: Int
            if (showOldMenuTiles) {
                if (currentTag == MenuFragment.tagName()) {
                    return
                }
                pageId = R.id.MenuTiles
            } else {
                if (currentTag == "SkyView") {
                    return
                }
                skyViewFragment!!.setSelectedObject(null)
                pageId = R.id.SkyView
            }
            onDrawerItemSelected(pageId)
        } else {
            drawerLayout!!.openDrawer(GravityCompat.START)
        }
    }

    /**
     * Forwarded so the drawer toggle can adjust its indicator to the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle!!.onConfigurationChanged(newConfig)
    }

    /**
     * The order matters. The layout and views come first, then the fragments, drawer menu, toggle
     * and navigation button, and only after those is the first page selected. Selecting a page
     * calls updateDrawerToggle, which requires drawerToggle to be set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Location is requested only on a fresh start. A recreated activity keeps the place stored
        // in its restored model.
        if (savedInstanceState == null) {
            requestLocationPermission()
        }

        setContentView(R.layout.activity_main)
        topLayout = findViewById(R.id.topLayout)
        MobileAds.initialize(this) { }
        // The interstitial is created and starts loading here, so showInterstitialThen may find it
        // ready by the time the first page that uses an ad is opened.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
        loadInterstitialAd()
        loadBannerAd()

        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById<View>(R.id.progressBarLong) as TextProgressBar

        progressBar!!.max = 10
        progressBar!!.visibility = View.VISIBLE
        setProgressMessage(progressBar!!, getString(R.string.Initialize))
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        Handler()

        drawerLayout = findViewById(R.id.drawer_layout)

        // The saved language is applied before any fragment is created, so pages built below use
        // that language.
        LanguageSetting.apply(this, sharedPrefs.getString("preferenceLanguage", "default"))

        setProgressMessage(progressBar!!, "Load fragments")

        // If the shared data updater reports stale data, it is updated before any page is shown.
        dataUpdater = DataUpdater.getInstance(this, datePosition)
        if (dataUpdater!!.needsUpdate(this)) {
            dataUpdater!!.update(this)
        }
        // Fresh start: the augmented-reality warning and the night layout are reset for this
        // session, and all five persistent pages are created new.
        if (savedInstanceState == null) {
            val editor = sharedPrefs.edit()
            // set the default true dialog setting everytime the app starts
            editor.putBoolean("ShowAugmentedRealityWarningDialog", true)
            editor.putBoolean("NIGHTLAYOUT_PREFERENCE", false)
            editor.apply()
            this.setTheme(R.style.NewMobileObservatoryTheme)

            dashboardFragment = DashboardFragment.newInstance(this)
            dashboardFragment!!.setFragmentManager(this)

            menuTilesFragment = MenuFragment.newInstance(this)
            menuTilesFragment!!.setFragmentManager(this)

            skyViewFragment = SkyViewFragment.newInstance(this, null, 1)
            skyViewFragment!!.setFragmentManager(this)

            solarSystemFragment = SolarSystemGlFragment.newInstance(this)
            solarSystemFragment!!.setFragmentManager(this)

            eventsFragment = CelestialPageFactory.instance.eventsPage(this, this, skyViewFragment, 0)
            eventsFragment!!.setFragmentManager(this)
        } else {
            // Recreation: each persistent page is taken back from the fragment manager by its tag,
            // or created new if it is not there, so the restored and the reused instances are the
            // same object.
            dashboardFragment = supportFragmentManager.findFragmentByTag(DashboardFragment.tagName()) as DashboardFragment?
                ?: DashboardFragment.newInstance(this)
            menuTilesFragment = supportFragmentManager.findFragmentByTag(MenuFragment.tagName()) as MenuFragment?
                ?: MenuFragment.newInstance(this)
            skyViewFragment = supportFragmentManager.findFragmentByTag("SkyView") as SkyViewFragment?
                ?: SkyViewFragment.newInstance(this, null, 1)
            eventsFragment = supportFragmentManager.findFragmentByTag("Events") as SlidingTabsFragment?
                ?: CelestialPageFactory.instance.eventsPage(this, this, skyViewFragment, 0)
            solarSystemFragment = supportFragmentManager.findFragmentByTag("NewSolarSystemOpenGLViewFragment") as SolarSystemGlFragment?
                ?: SolarSystemGlFragment.newInstance(this)

            // The values written in onSaveInstanceState are read back under the same keys.
            currentTag = savedInstanceState.getString("CURRENT_TAG")

            previousSubPageId = savedInstanceState.getString("previousSubPageFragmentId")
            currentPageId = savedInstanceState.getInt("currentPageResId")

            isInitialized = savedInstanceState.getBoolean("isInitializationMO")
            // Fragments recreated by the system do not get this activity's collaborators back, so
            // every sub page, and every other ObservatoryFragment, is wired to this host and the
            // model again.
            for (f in supportFragmentManager.fragments) {
                if (f != null) {
                    if (f is AbstractSubPageFragment) {
                        f.setFragmentManager(this)
                        f.setModelListener(this)
                        f.setModel(model)
                        f.setDrawerLayout(drawerLayout)
                        f.setTimeChangeButtonsView(timeChangeButtonsView)
                    } else if (f is ObservatoryFragment) {
                        f.withModel(this)
                        f.withSettings(model)
                    }
                }
            }

            // Dialogs recreated from saved state come back without the listener objects set on
            // them before, so each known tag gets its listener or callback set again here.
            var dialog = supportFragmentManager.findFragmentByTag("augmentedRealityWarningDialog")
            if (dialog != null) {
                (dialog as AugmentedRealityWarningDialog).setListener(augmentedRealityListener)
            }
            dialog = supportFragmentManager.findFragmentByTag("NotificationsSettingsDialogFragment")
            if (dialog != null) {
                (dialog as NotificationsSettingsDialogFragment).setListener(notificationsListener)
            }

            dialog = supportFragmentManager.findFragmentByTag("YesNoDontShowAgainViewMenuTiles")
            if (dialog != null) {
                (dialog as ConfirmDialogFragment).setCallback(menuTilesListener)
            }

            dialog = supportFragmentManager.findFragmentByTag("HtmlViewDialogWithSpinnerWithListeners")
            if (dialog != null) {
                (dialog as InfoDialogFragment).callback = object : ObservatoryFragment.Callback {
                    override fun onRefreshRequested() {
                        initBackgroundTask()
                    }
                }
            }
            // Fragments created new above through the fallback have not been wired yet either, so
            // all five persistent pages get the host and fragment manager here as well.
            dashboardFragment!!.setModelListener(this)
            dashboardFragment!!.setFragmentManager(this)

            menuTilesFragment!!.setModelListener(this)
            menuTilesFragment!!.setFragmentManager(this)

            skyViewFragment!!.setModelListener(this)
            skyViewFragment!!.setFragmentManager(this)

            eventsFragment!!.setModelListener(this)
            eventsFragment!!.setFragmentManager(this)

            solarSystemFragment!!.setModelListener(this)
            solarSystemFragment!!.setFragmentManager(this)
        }
        window.setFlags(1024, 1024)
        var launchTodaysBest = false
        // Launch extras set by the launcher decide whether this is a first install, which version
        // ran last, and whether to open the events page on start.
        val extras = intentExtras
        if (extras != null) {
            firstInstall = extras.getBoolean("IsFirstInstall")
            lastVersion = extras.getInt("LastVersion")
            extras.getString("selectedObject")
            extras.getBoolean("setLiveMode")
            launchTodaysBest = extras.getBoolean("LAUNCH_TODAYS_BEST")
        } else {
            // Without extras, lastVersion becomes the installed version code, so the what's-new
            // check below compares equal values and shows nothing.
            firstInstall = false
            lastVersion = 1
            try {
                lastVersion = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        // Stores the installed version code in the shared settings.
        try {
            SharedSettings.setVersionCode(this,
                packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        // If the package lookup fails, currentVersion is 1 and versionName stays empty.
        var versionName = ""
        var currentVersion: Int
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            currentVersion = pInfo.versionCode
            versionName = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            currentVersion = 1
            e.printStackTrace()
        }
        StartupDialogs.showIfNeeded(this, supportFragmentManager)

        setProgressMessage(progressBar!!, "Load stuff")
        navigationView = findViewById(R.id.nav_view)

        expandableListViewDrawer = findViewById(R.id.navigationmenu)
        navHeader = navigationView!!.getHeaderView(0)
        headerName = navHeader!!.findViewById<View>(R.id.name) as TextView
        headerBackground = navHeader!!.findViewById<View>(R.id.img_header_bg) as ImageView
        profileImage = navHeader!!.findViewById<View>(R.id.img_profile) as ImageView
        // Fresh start only. For example, if lastVersion is 5 and the data version is 6, files on
        // external storage whose names begin with each listed prefix are deleted before anything
        // else.
        if (savedInstanceState == null) {
            if (lastVersion < SplashScreen.getDataVersion()) {
                // Remove data files stored by older versions
                deleteFilesMatching("object_descriptions")
                deleteFilesMatching("ambient_music")
                deleteFilesMatching("faint_stars")
                deleteFilesMatching("landscapes1")
                deleteFilesMatching("milkyway_images")
                deleteFilesMatching("minor_planets")
                deleteFilesMatching("visual")
            }

            // On a first install the About dialog is shown, and the background setup waits until
            // that dialog requests a refresh through its callback. onResume and recreation attach
            // the callback again by the dialog's tag.
            if (firstInstall) {
                try {
                    InfoDialogFragment.newInstance(
                        String.format("About %s", getString(R.string.app_name)) +
                                String.format(" (v%s)", versionName),
                        R.drawable.astroid_logo_medium,
                        object : ObservatoryFragment.Callback {
                            override fun onRefreshRequested() {
                                initBackgroundTask()
                            }
                        }).show(supportFragmentManager, "HtmlViewDialogWithSpinnerWithListeners")
                } catch (e: Exception) {
                }
            } else if (lastVersion < currentVersion) {
                // After an update, only the what's-new dialog is shown, without a callback, so
                // initBackgroundTask is not started from this branch.
                InfoDialogFragment.newInstance(
                    getString(R.string.WhatsNew) + String.format(" (v%s)", versionName),
                    R.drawable.astroid_logo_medium,
                    null,
                    1)
                    .show(supportFragmentManager, "HtmlViewDialogWithSpinnerNoListeners")
            } else {
                // A normal start with no newer version runs the background setup directly.
                initBackgroundTask()
            }
        } else {
            // After recreation, the catalogues are loaded again only if the shared database
            // reports they are not yet loaded.
            if (!dataUpdater!!.database.isLoaded()) {
                DatabaseUpdateTask().execute()
            }
        }
        // Home-as-up must be enabled for the drawer toggle to show either the hamburger or the
        // back arrow in the toolbar.
        actionbar!!.setDisplayShowTitleEnabled(true)
        actionbar.setDisplayShowHomeEnabled(true)
        actionbar.setDisplayShowCustomEnabled(false)
        actionbar.setDisplayHomeAsUpEnabled(true)
        setProgressMessage(progressBar!!, "Load stuff")

        // The drawer is built here for every start, including recreation. initBackgroundTask
        // builds it once more when it runs.
        buildDrawerMenu()
        setProgressMessage(progressBar!!, "Load stuff")
        // The current page is paused while the drawer moves and resumed when the drawer comes to
        // rest. Every page found by currentTag is cast to AbstractSubPageFragment for this.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                //Called when a drawer's position changes.
                //@param drawerView The child view that was moved
                //@param slideOffset The new offset of this drawer within its range, from 0-1

                if (slideOffset == 0.0f) {
                    // An offset of exactly 0 means the drawer is fully closed again, so the page
                    // resumes and the next drag can pause it once more.
                    drawerSliding = false
                    if (supportFragmentManager.findFragmentByTag(currentTag) != null) {
                        (supportFragmentManager.findFragmentByTag(currentTag) as AbstractSubPageFragment).resumeUpdates()
                    }
                } else if (slideOffset != 0.0f) {
                    if (!drawerSliding && supportFragmentManager.findFragmentByTag(currentTag) != null) {
                        drawerSliding = true
                        (supportFragmentManager.findFragmentByTag(currentTag) as AbstractSubPageFragment).pauseUpdates()
                    }
                    // Page id 0, used by object lists, has no drawer row and is not highlighted.
                    if (currentPageId > 0) {
                        expandableListViewDrawer.setItemChecked(mMenuAdapter.positionOf(currentPageId), true)
                    }
                }
                super.onDrawerSlide(drawerView, slideOffset)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                // An open drawer hides the sky-view controls, shows the hamburger even on sub
                // pages, and dismisses the preferences dialog.
                skyViewFragment!!.hideControls()
                drawerToggle!!.setDrawerIndicatorEnabled(true)
                dismissPreferencesDialogFragment()
            }

            // On close, the indicator is recomputed for the current page and its updates resume.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                updateDrawerToggle()
                drawerSliding = false
                if (supportFragmentManager.findFragmentByTag(currentTag) != null) {
                    (supportFragmentManager.findFragmentByTag(currentTag) as AbstractSubPageFragment).resumeUpdates()
                }
            }
        }

        // A drawer restored in the open state never produces slide events, so the page is paused
        // here and the preferences dialog is dismissed.
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            if (supportFragmentManager.findFragmentByTag(currentTag) != null) {
                (supportFragmentManager.findFragmentByTag(currentTag) as AbstractSubPageFragment).pauseUpdates()
            }
            dismissPreferencesDialogFragment()
        }

        setProgressMessage(progressBar!!, "Load stuff")

        setTitleToAppName()

        //set navigation button
        setupNavigationButton()

        // The persistent pages get the drawer here because showFragment does not pass it to them.
        dashboardFragment!!.setDrawerLayout(drawerLayout)
        menuTilesFragment!!.setDrawerLayout(drawerLayout)
        skyViewFragment!!.setDrawerLayout(drawerLayout)
        eventsFragment!!.setDrawerLayout(drawerLayout)
        solarSystemFragment!!.setDrawerLayout(drawerLayout)

        //display the current position on the side navigation menu
        locationText = navHeader!!.findViewById<TextView>(R.id.location)

        // The drawer header shows the name of the current place; handleLocation and
        // onLocationChanged keep it up to date.
        locationText!!.setText(datePosition.geoLocation.name)
        notificationsIcon = navHeader!!.findViewById(R.id.imageViewNotification)
        // initTimeButtons receives the saved state here, before any page is selected.
        initTimeButtons(savedInstanceState)
        setProgressMessage(progressBar!!, "Load stuff")

        // Read again right before the start page is chosen, so a change made by the rewired tiles
        // dialog is taken into account.
        showOldMenuTiles = sharedPrefs.getBoolean("preferenceShowOldMenuTiles", false)
        if (savedInstanceState == null) {
            // Fresh start page: events if the launcher asked for it, otherwise the configured home
            // page.
            if (launchTodaysBest) {
                onDrawerItemSelected(R.id.Events)
            } else if (showOldMenuTiles) {
                onDrawerItemSelected(R.id.MenuTiles)
            } else {
                onDrawerItemSelected(R.id.SkyView)
            }

            // Only a fresh start moves the model to the current time; a restored model keeps the
            // time it had.
            model.setToNow(this, false)
        }

        setProgressMessage(progressBar!!, "Load stuff")
        onLocationRestored(savedInstanceState)
        setToolbarTransparent(false)

        setProgressMessage(progressBar!!, "Load stuff")
        // The progress bar is hidden once onCreate has run to the end.
        progressBar!!.visibility = View.GONE
    }

    /**
     * Releases the shared DownloadManager, which onResume resumes and the double-back exit also
     * releases.
     */
    override fun onDestroy() {
        Log.d("MobileObservatory", "onDestroy")
        super.onDestroy()

        val downloadManager = DownloadManager.getInstance(this, model.datePosition,
            supportFragmentManager, model)
        downloadManager!!.release(this)
    }

    /**
     * The View parameter lets this method be used as a layout click handler, and the drawer calls
     * it with null.
     */
    fun onGeneralSettingsClicked(view: View?) {
        val dialog = PreferencesDialogFragment.newInstance(model)
        dialog.show(supportFragmentManager, "PreferencesDialog")
    }

    /**
     * Back is handled here in order of priority. First it closes an open drawer. Then it stops
     * live mode on fullscreen sky and solar pages. Then it lets the current page consume the key.
     * Finally, with an empty back stack, it either goes home or exits. A non-empty back stack
     * falls through to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val currentFragment = supportFragmentManager.findFragmentByTag(currentTag) as AbstractSubPageFragment?
        when (keyCode) {

            KeyEvent.KEYCODE_BACK -> {
                if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout!!.closeDrawers()
                    return true
                }
                // In fullscreen live mode on these tags, back leaves live mode and does not
                // navigate.
                if (model.isFullscreen() && (currentTag == "SkyView" || currentTag == "SkyViewCardboard" ||
                            currentTag == "NewSolarSystemOpenGLViewCardboardFragment" ||
                            currentTag == "NewSolarSystemOpenGLViewFragment" ||
                            currentTag == "SkyViewOpenGLFragment")) {
                    model.stopLiveMode()
                    return true
                }
                if (currentFragment != null && currentFragment.onBackKeyPressed()) {
                    return true
                }
                if (supportFragmentManager.backStackEntryCount == 0) {
                    val pageId: Int
                    if (showOldMenuTiles) {
                        if (currentTag == MenuFragment.tagName()) {
                            // Exit needs two presses on the home page. For example, presses at
                            // 10000 ms and 12500 ms are 2500 ms apart, which is under 3000, so the
                            // app releases downloads and finishes. A second press at 13500 ms
                            // would only show the toast again.
                            if (System.currentTimeMillis() - lastBackPressTime < 3000) {
                                val downloadManager = DownloadManager.getInstance(this, model.datePosition,
                                    supportFragmentManager, model)
                                downloadManager!!.release(this)
                                finish()
                                return true
                            }
                            lastBackPressTime = System.currentTimeMillis()
                            Toast.makeText(this, R.string.PressBackOnceMoreToExit, Toast.LENGTH_LONG).show()
                            return true
                        }
                        pageId = R.id.MenuTiles
                    } else {
                        if (currentTag == "SkyView") {
                            if (System.currentTimeMillis() - lastBackPressTime < 3000) {
                                val downloadManager = DownloadManager.getInstance(this, model.datePosition,
                                    supportFragmentManager, model)
                                downloadManager!!.release(this)
                                finish()
                                return true
                            }
                            lastBackPressTime = System.currentTimeMillis()
                            Toast.makeText(this, R.string.PressBackOnceMoreToExit, Toast.LENGTH_LONG).show()
                            return true
                        }
                        // Any other root page goes back to the home page, and the sky selection is
                        // cleared when that home page is the sky view.
                        skyViewFragment!!.setSelectedObject(null)
                        pageId = R.id.SkyView
                    }
                    onDrawerItemSelected(pageId)
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Constructs a NotificationScheduler for this activity, then opens the notification settings
     * dialog with notificationsListener attached.
     */
    fun onManageNotificationsClicked(view: View?) {
        NotificationScheduler(this)

        val dialog = NotificationsSettingsDialogFragment.newInstance(this, notificationsListener)
        dialog.show(supportFragmentManager, "NotificationsSettingsDialogFragment")
    }

    /**
     * Undoes what onResume registered: dialog callbacks, model and preference listeners, night
     * layouts, the back-stack listener and the pending notification prompt. The sky selection is
     * also cleared.
     */
    override fun onPause() {
        super.onPause()

        // Callbacks on the info dialogs are cleared while paused, and onResume sets the refresh
        // callback again for the dialog tagged with listeners.
        val htmlDialog = supportFragmentManager.findFragmentByTag("HtmlDialogBuilderWithListeners")
        if (htmlDialog != null) {
            (htmlDialog as InfoDialogFragment).callback = null
        }

        val htmlViewDialog = supportFragmentManager.findFragmentByTag("HtmlViewDialogWithSpinnerNoListeners")
        if (htmlViewDialog != null) {
            (htmlViewDialog as InfoDialogFragment).callback = null
        }

        model.removeDualBooleanListener(this)
        model.stopUpdates()
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
        findViewById<NightLayout>(R.id.nightLayout).deactivate()
        findViewById<NightLayout>(R.id.nightLayout2).deactivate()
        findViewById<NightLayout>(R.id.nightLayout3).deactivate()
        navigationView!!.getHeaderView(0).findViewById<NightLayout>(R.id.nightLayout).deactivate()
        supportFragmentManager.removeOnBackStackChangedListener(this)
        skyViewFragment!!.setSelectedObject(null)
        handler.removeCallbacks(delayedDialogTask)
    }

    /**
     * Both branches follow the same steps. A permission that is denied with no rationale to show
     * opens a dialog that leads to the app settings and stops. A denial with a rationale marks the
     * result as not all granted, which leads to an explanation dialog that asks again. If
     * everything is granted, the feature starts.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var allGranted = true
        when (requestCode) {

            cameraRequestCode -> {
                // Empty results mean the request was interrupted
                if (grantResults.isEmpty()) return
                for (i in permissions.indices) {
                    val permission: String = permissions[i]

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) { // user rejected the permission
                        val shouldShowRationale: Boolean =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                shouldShowRequestPermissionRationale(permission)
                            } else {
                                false
                            }
                        // No rationale after a denial means the user chose not to be asked again,
                        // so only the settings screen can change the answer.
                        if (!shouldShowRationale) {
                            val builder = AlertDialog.Builder(this)
                            builder.setMessage(R.string.ExplainPermissionsCameraDoNotShowAgain)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.OpenSettings),
                                    DialogInterface.OnClickListener { _, _ ->
                                        startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))
                                    })
                                .setNegativeButton(getString(R.string.NoThanks),
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                            builder.create().show()
                            return
                        } else if (permissions[i] == "android.permission.CAMERA") {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_FINE_LOCATION granted")
                            } else {
                                allGranted = false
                            }
                        }
                    }
                }
                // Reached when no denied entry stopped the loop earlier. allGranted is still true
                // unless a camera denial came with a rationale.
                if (allGranted) {
                    showAugmentedReality()
                    return
                }
                // The explanation dialog's OK button calls requestCameraAccess again, which either
                // opens the view or asks once more.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.ExplainPermissionsCamera)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Ok),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                            requestCameraAccess()
                        })
                    .setNegativeButton(getString(R.string.NoThanks),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                builder.create().show()
            }
            locationRequestCode -> {
                // Empty results mean the request was interrupted
                if (grantResults.isEmpty()) return
                for (i in permissions.indices) {
                    val permission: String = permissions[i]

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) { // user rejected the permission
                        val shouldShowRationale: Boolean =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                shouldShowRequestPermissionRationale(permission)
                            } else {
                                false
                            }
                        // As in the camera branch, a denial without a rationale opens the dialog
                        // that leads to the settings screen.
                        if (!shouldShowRationale) {
                            val builder = AlertDialog.Builder(this)
                            builder.setMessage(R.string.ExplainPermissionsLocationDoNotShowAgain)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.OpenSettings),
                                    DialogInterface.OnClickListener { _, _ ->
                                        startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))
                                    })
                                .setNegativeButton(getString(R.string.NoThanks),
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                            builder.create().show()
                            return
                        } else if (permissions[i] == "android.permission.ACCESS_FINE_LOCATION") {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_FINE_LOCATION granted")
                            } else {
                                allGranted = false
                            }
                        }
                    }
                }
                // With the location granted, the last known fix is fetched; otherwise the
                // rationale dialog's OK button calls requestLocationPermission again.
                if (allGranted) {
                    fetchLastLocation()
                    return
                }
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.ExplainPermissionsLocation)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Ok),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                            requestLocationPermission()
                        })
                    .setNegativeButton(getString(R.string.NoThanks),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                builder.create().show()
            }
        }
    }

    /**
     * Registers the listeners that onPause removes, gives the data updater the current star and
     * minor-planet catalogues, and activates the night layouts. It then applies every preference,
     * rewires the visible pages and resumes downloads.
     */
    override fun onResume() {
        super.onResume()
        checkPlayServices(this)
        DisplaySettings.apply(this)

        // The first-install About dialog may have been recreated while the activity was paused, so
        // its refresh callback is set again here.
        val htmlViewFragment = supportFragmentManager.findFragmentByTag("HtmlViewDialogWithSpinnerWithListeners")
        if (htmlViewFragment != null) {
            (htmlViewFragment as InfoDialogFragment).callback = object : ObservatoryFragment.Callback {
                override fun onRefreshRequested() {
                    initBackgroundTask()
                }
            }
        }
        supportFragmentManager.addOnBackStackChangedListener(this)
        model.addDualBooleanListener(this)
        model.startUpdates(this)
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)

        dataUpdater!!.starCatalogDatabase = StarCatalogDatabase.getInstance(this)
        dataUpdater!!.minorPlanetCatalog = MinorPlanetCatalog.getInstance(this)

        findViewById<NightLayout>(R.id.nightLayout).activate()
        findViewById<NightLayout>(R.id.nightLayout2).activate()
        findViewById<NightLayout>(R.id.nightLayout3).activate()
        navigationView!!.getHeaderView(0).findViewById<NightLayout>(R.id.nightLayout).activate()
        // A null key makes onSharedPreferenceChanged run every section, so settings changed while
        // the activity was paused take effect now.
        this.onSharedPreferenceChanged(sharedPrefs, null)
        updateDrawerToggle()
        // Calling the back-stack handler directly gives the visible pages their host, model and
        // drawer again after resuming.
        onBackStackChanged()

        // Applies the model's fullscreen state to the time buttons, which only has an effect on
        // the cardboard pages.
        onBothFlagsChanged(model.isFullscreen(), false)

        val downloadManager = DownloadManager.getInstance(this, model.datePosition,
            supportFragmentManager, model)
        downloadManager!!.resume(this, model.datePosition)
    }

    /**
     * The same four keys are read back in onCreate when the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("CURRENT_TAG", currentTag)
        outState.putString("previousSubPageFragmentId", previousSubPageId)
        outState.putInt("currentPageResId", currentPageId)
        outState.putBoolean("isInitializationMO", isInitialized)
    }

    /**
     * Search is pushed as a sub page, so back returns to the page it was opened from. A tap on a
     * result is set to center the object on the sky map.
     */
    fun onSearchClicked(view: View?) {
        supportActionBar!!.show()
        val searchFragment = CelestialObjectSearchFragment.newInstance(this,
            CelestialObjectSearchFragment.ItemClickAction.CenterObjectSkyMap)
        showSubPage(searchFragment, R.id.Search)
    }

    /**
     * Each section runs when its key changes, or for all keys when key is null. Language, date
     * format, clock format, notification icon, theme and the home-page choice are applied in that
     * order.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        super.onSharedPreferenceChanged(sharedPreferences, key)

        // Catalogue texts and descriptions are reloaded only when the language actually changes.
        // For example, writing the same language again leaves the data as it is.
        if (Objects.equals(key, "preferenceLanguage") || key == null) {
            val oldLanguage = LanguageSetting.currentLanguage()
            LanguageSetting.apply(this, sharedPrefs.getString("preferenceLanguage", "default"))
            if (!Objects.equals(LanguageSetting.currentLanguage(), oldLanguage)) {
                dataUpdater!!.onLanguageChanged(this, datePosition)
                DescriptionsLoader.getInstance(this, datePosition).reload(this, datePosition)
            }
        }

        if (Objects.equals(key, "preferenceDateFormatNew") || key == null) {
            val dateFormatter = DateFormatter.getInstance(this, model.datePosition)
            // The date format is stored as the name of a DateFormatStyle constant, and
            // DayDotMonthDotYear is used when nothing is stored.
            dateFormatter.setDateFormat(DateFormatStyle.valueOf(sharedPrefs.getString("preferenceDateFormatNew", "DayDotMonthDotYear")!!))
        }

        if (Objects.equals(key, "preference24Hour") || key == null) {
            // The 24-hour setting defaults to true and is applied to both the model's date
            // position and the shared clock.
            val use24Hour = sharedPrefs.getBoolean("preference24Hour", true)
            model.datePosition.set24HourFormat(use24Hour)
            CurrentDateTime.getInstance(this).set24HourFormat(use24Hour)
        }

        if (::notificationsIcon.isInitialized) // the header is made after the first preference writes of onCreate
        // The header icon shows whether notifications are activated. It is updated on every
        // preference change once the header exists.
        if (sharedPreferences.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false)) {
            notificationsIcon.setImageResource(R.drawable.ic_notifications_active)
        } else {
            notificationsIcon.setImageResource(R.drawable.ic_notifications_off)
        }

        //nightview toggle
        if (key == null || Objects.equals(key, "NIGHTLAYOUT_PREFERENCE")) {
            if (sharedPreferences.getBoolean("NIGHTLAYOUT_PREFERENCE", false)) {
                this.setTheme(R.style.NewMobileObservatoryNightTheme)
            } else {
                this.setTheme(R.style.NewMobileObservatoryTheme)
            }
        }

        showOldMenuTiles = sharedPreferences.getBoolean("preferenceShowOldMenuTiles", false)
    }

    fun onTitleLocationClicked(v: View) {
        openLocationList()
    }

    /**
     * commit writes the flipped value, and the registered preference listener then switches the
     * theme. While the activity is paused the listener is not registered, so the theme follows on
     * the next resume.
     */
    fun onToggleNightViewClicked(view: View?) {
        val nightView = sharedPrefs.getBoolean("NIGHTLAYOUT_PREFERENCE", false)
        val editor = sharedPrefs.edit()
        editor.putBoolean("NIGHTLAYOUT_PREFERENCE", !nightView)
        editor.commit()
    }

    /**
     * Shows the solar system as a sub page with a render listener that does nothing.
     */
    override fun onSolarSystemClicked() {
        solarSystemFragment!!.setRenderListener { }
        showSubPage(solarSystemFragment, R.id.SolarSystemView)
    }

    /**
     * Applies a place chosen in the location list to the shared position, the clock's zone, the
     * model, the sky view and the drawer header. The place must not be null. It is then moved to
     * the front of the history and stored as the last location.
     */
    override fun onLocationChanged(location: GeoLocation?) {
        val cp = CurrentPosition.getInstance(this, false)
        val cd = CurrentDateTime.getInstance(this)

        cp.setPlace(this, location, true)
        val dateTime = cd.dateTime
        dateTime.setZone(location!!.zone)

        Toast.makeText(this, getString(R.string.LocationChangedTo, location.name), Toast.LENGTH_LONG).show()
        model.setDateTimeAndPosition(this, cd.dateTime, cp.place, true)
        if (skyViewFragment!!.skyView != null) {
            skyViewFragment!!.skyView.setDatePosition(model.datePosition, true)
        }

        locationText!!.setText(datePosition.geoLocation.name)
        drawerLayout!!.closeDrawers()

        // Record the location in the history
        val locationHistory = LocationDatabase.getInstance(this)
        // Removing matching entries before adding keeps a single history entry for the place,
        // placed as the newest.
        locationHistory!!.removeSame(location, LocationDatabase.LocationTable.History)
        locationHistory.addLocation(location, LocationDatabase.LocationTable.History)
        SharedSettings.setLastLocation(this, location)
    }

    /**
     * The market URI needs a store app. When none handles it, the same product page is opened
     * through the web address.
     */
    fun openProVersionStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + "com.sollazo.mobileobservatorypro")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + "com.sollazo.mobileobservatorypro")))
        }
    }

    /**
     * Despite the name, this is a prefix match on file names in the root of external storage. For
     * example, the prefix visual matches both visual_data and visualization. Nothing is deleted
     * when the directory cannot be listed, and all errors are ignored.
     */
    fun deleteFilesMatching(wildcard: String) {
        try {
            val matchedFiles = Environment.getExternalStorageDirectory()
                .listFiles(FilenameFilter { _, name -> name.startsWith(wildcard) })
            if (matchedFiles != null) {
                for (f in matchedFiles) {
                    f.delete()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Used by onBackPressed and by pages to drop the sky view's selected object.
     */
    override fun clearSkyViewSelection() {
        skyViewFragment!!.setSelectedObject(null)
    }

    /**
     * Replaces the root page. The back stack is cleared first, so this page becomes the only one
     * in the frame. If a fragment with the page's tag is already present, only the drawer closes.
     * Errors during the transaction are ignored, and in that case currentPageId keeps its old
     * value.
     */
    override fun showFragment(fragment: AbstractSubPageFragment?, menuItemId: Int) {
        popBackStackToRoot()

        currentTag = fragment?.fragmentTag
        if (supportFragmentManager.findFragmentByTag(currentTag) != null) {
            drawerLayout?.closeDrawers()
            return
        }
        try {
            val fragmentManager = supportFragmentManager
            fragment?.setModel(model)
            fragment?.setModelListener(this)
            fragment?.setTimeChangeButtonsView(timeChangeButtonsView)
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.frame, fragment!!, currentTag)
            transaction.commit()

            previousSubPageId = fragment.fragmentTag
            currentPageId = menuItemId
        } catch (e: Exception) {
        }
        drawerLayout!!.closeDrawers()
        invalidateOptionsMenu()
        updateDrawerToggle()
    }

    /**
     * Turns sensor mode off and pushes the sky view as a sub page without clearing the back stack.
     */
    override fun onSkyViewRequestedDone() {
        model.setSensorMode(this, false)
        showSubPage(skyViewFragment, R.id.SkyView)
    }

    /**
     * Loads the installed catalogues in the background.
     */
    inner class DatabaseUpdateTask : AsyncTask<Void, Void, Void>() {
        /**
         * Runs off the main thread. The star catalogue is loaded only when it is installed. Minor
         * planets are loaded, and a new version is checked for, only when the planet catalogue is
         * installed.
         */
        override fun doInBackground(vararg params: Void): Void? {
            if (CatalogStatus.isInstalled(this@MobileObservatoryNew)) {
                dataUpdater!!.loadStarCatalog(this@MobileObservatoryNew)
            }
            if (PlanetCatalog.isInstalled(this@MobileObservatoryNew)) {
                dataUpdater!!.loadMinorPlanets(this@MobileObservatoryNew, model.datePosition)
                dataUpdater!!.checkForNewVersion(this@MobileObservatoryNew, false)
            }
            return null
        }

        /**
         * Nothing runs on the main thread after the load beyond the base call.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
        }
    }

    /**
     * These values are static, so they are shared by every instance of the activity and outlive an
     * activity that is recreated in the same process.
     */
    companion object {
        private var currentMenuItemId: Int = 0
        /**
         * Tag of the page currently shown. Navigation, key handling and the drawer callbacks all
         * use it to find the current fragment. It starts as home and is also saved and restored
         * with the instance state.
         */
        private var currentTag: String? = "home"
        /**
         * The name given to every back-stack entry that showSubPage adds.
         */
        private val rootFragmentTag: String = "root_fragment"

        /**
         * A nonzero result from the Play services check shows the platform's error dialog and
         * returns false. Cancelling that dialog finishes the activity, and onResume calls this
         * check each time.
         */
        fun checkPlayServices(activity: Activity): Boolean {
            val resultCode: Int = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)
            if (resultCode != 0) {
                val dialog: Dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0)
                dialog.setOnCancelListener { activity.finish() }
                dialog.show()
                return false
            }
            return true
        }

        /**
         * Only puts the value; the caller must apply or commit the editor.
         */
        fun disableMenuTiles(editor: SharedPreferences.Editor) {
            editor.putBoolean("preferenceShowOldMenuTiles", false)
        }

        fun getCurrentTag(): String? = currentTag

        fun getCurrentMenuItemId(): Int = currentMenuItemId

        /**
         * With a reward stored 30 hours ago and days set to 1, the difference is 108000000 ms,
         * which is below 172800000 ms, so the reward counts as active. No stored time reads as 0,
         * which gives a difference far larger than the window. Math.abs also makes a stored time
         * in the future count as active while it lies within the window.
         */
        fun hasRewardActive(sharedPrefs: SharedPreferences, days: Int): Boolean {
            val lastRewardTime = sharedPrefs.getLong("LastRewardTime", 0L)
            val timeDiff = System.currentTimeMillis() - lastRewardTime
            // 172800000 ms = two days
            val timeWanted = days * 172800000L
            return Math.abs(timeDiff) < timeWanted
        }

        @Throws(IOException::class)
        fun readMenuTilesPref(`is`: ObjectInputStream, editor: SharedPreferences.Editor, version: Int, subVersion: Int) {
            if (`is`.readBoolean()) {
                editor.putBoolean("preferenceShowOldMenuTiles", true)
            } else {
                editor.putBoolean("preferenceShowOldMenuTiles", false)
            }
        }

        @Throws(IOException::class)
        fun writeMenuTilesPref(os: ObjectOutputStream, sharedPrefs: SharedPreferences) {
            if (sharedPrefs.getBoolean("preferenceShowOldMenuTiles", false)) {
                os.writeBoolean(true)
            } else {
                os.writeBoolean(false)
            }
        }

        /**
         * Set by the drawer click handlers just before dispatching, and read back through
         * getCurrentMenuItemId.
         */
        fun setCurrentMenuItemId(id: Int) {
            currentMenuItemId = id
        }

        /**
         * Shown only when the planet catalogue or the star catalogue is missing, with a duration
         * of 6000 ms. The Download action goes through the host to the checkbox variant of the
         * downloads entry with index 0. Ten text lines are allowed so the message is not cut off.
         */
        fun showDatabaseSnackbar(context: Context, parentView: View, myFragmentManager: LayoutHost, sharedPrefs: SharedPreferences) {
            val isPlanetCatalogInstalled = PlanetCatalog.isInstalled(context)
            val isStarCatalogInstalled = CatalogStatus.isInstalled(context)
            if (!isPlanetCatalogInstalled || !isStarCatalogInstalled) {
                val snackbar = Snackbar.make(parentView.findViewById<View>(R.id.relativeLayout),
                    context.getString(R.string.PleaseUpdateDatabase), 6000)

                snackbar.setActionTextColor(context.resources.getColor(R.color.colorPrimary))
                snackbar.setAction(R.string.Download) { myFragmentManager.onDrawerItemSelected(R.id.DownloadsWithCheckbox, 0) }

                val snackbarView = snackbar.view
                val textView = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
                textView.maxLines = 10
                snackbar.show()
            }
        }
    }
}
