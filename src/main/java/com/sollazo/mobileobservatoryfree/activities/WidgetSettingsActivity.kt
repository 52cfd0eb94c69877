/*
 * Lets the user pick the location, background shade and text color for one home-screen widget,
 * stores them in SharedPreferences named after the widget, refreshes that widget and returns its
 * id. onCreate restores state from the saved Bundle, or builds it from the launching intent. If
 * that intent holds no usable location, it falls back to the newest History entry, then to
 * JsonRepair.loadLocation, then to an empty GeoLocation that starts location detection. New
 * locations arrive from list clicks, the search and edit activities through onActivityResult, or
 * from GPS and the fused provider after a permission check. They pass through
 * applySelectedLocation and setCurrentGeoLocation into currentGeoLocation and the History table.
 * saveLocationAndFinish is reached from the set button, the current-location dialog or Back, and
 * it ends the activity; the companion object builds the per-widget preference keys that the widget
 * providers also read.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager

import com.google.gson.JsonSyntaxException

import com.google.android.gms.location.LocationServices
import com.sollazo.mobileobservatoryfree.EventsWidgetProvider as BodyType
import com.sollazo.mobileobservatoryfree.CurrentDate
import com.sollazo.mobileobservatoryfree.CelestialObjectListWidgetProvider
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.JsonRepair
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.RiseSetSolarsystemWidgetProvider
import com.sollazo.mobileobservatoryfree.RiseSetWidgetProvider
import com.sollazo.mobileobservatoryfree.RiseSetWidget as RiseSetWidgetSmallProvider
import com.sollazo.mobileobservatoryfree.database.LocationDatabase
import com.sollazo.mobileobservatoryfree.database.LocationDatabase.LocationTable
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2
import com.sollazo.mobileobservatoryfree.draw.DetectLocationDialogFragment
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView
import com.sollazo.mobileobservatoryfree.draw.GeoLocationClickDialog
import com.sollazo.mobileobservatoryfree.draw.MenuItem
import com.sollazo.mobileobservatoryfree.draw.OnLocationClickedDialogFragment
import com.sollazo.mobileobservatoryfree.fragments.AbstractSubPageFragment
import com.sollazo.mobileobservatoryfree.fragments.LocationListFragment
import com.sollazo.mobileobservatoryfree.newlayout.SlidingTabsFragment
import com.sollazo.mobileobservatoryfree.search.CitiesSearchActivity
import com.sollazo.mobileobservatoryfree.search.ObservatoriesSearchActivity
import com.sollazo.mobileobservatoryfree.tools.BackupRestoreFragment
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting
import com.sollazo.mobileobservatoryfree.tools.LocationListView
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment

import net.danlew.android.joda.JodaTimeAndroid

/**
 * Acts as the listener for the detection dialog, both location dialogs, preference changes and the
 * list pages. Those fragments therefore call back into this activity, which owns the current
 * location and the database handle.
 */
class WidgetSettingsActivity : AppCompatActivity(), DetectLocationDialogFragment.LocationChoiceListener,
    OnLocationClickedDialogFragment.OnLocationClickedListener,
    GeoLocationClickDialog.OnLocationActionListener, SharedPreferences.OnSharedPreferenceChangeListener,
    ListPageCallback {
    /**
     * True when no usable starting location was found, in which case onCreate opens the
     * detection-method dialog. Cleared once applySelectedLocation accepts a non-empty location,
     * and carried across recreation in the saved Bundle.
     */
    private var autoDetectLocation = false
    /**
     * Id of the widget being configured. Every preference key in the companion object appends it,
     * so one preferences file can hold settings for several instances of the same widget. It is 0
     * until read from the intent or the saved Bundle.
     */
    private var appWidgetId = 0
    /**
     * Kept from onCreateOptionsMenu so that later preference changes can update the follow toggle;
     * while it is null, updateToggleFollowItem does nothing.
     */
    private var optionsMenu: Menu? = null
    private lateinit var sharedPrefs: SharedPreferences
    private var locationManager: LocationManager? = null
    /**
     * The same listener object is used for registering and removing updates, because
     * LocationManager.removeUpdates only drops the exact listener it was given.
     */
    private val gpsLocationListener = LocationUpdateListener()
    /**
     * A new polling thread is created for each GPS request; setting its state to 0 is how
     * stopGpsUpdates and the timeout handler end it.
     */
    private var gpsLocationUpdater: LocationPollingThread? = null
    /**
     * The location the widget receives when the activity finishes. setCurrentGeoLocation stores
     * the result of duplicate() here rather than the object it was passed.
     */
    private var currentGeoLocation: GeoLocation? = null
    /**
     * Handle to the History and Saved location tables, obtained once in onCreate; every list
     * change goes through it.
     */
    private var dataBaseFavoriteLocationsHelper: LocationDatabase? = null
    /**
     * Page 0 of the pager; reloaded after each History change so the list matches the table.
     */
    private var historyFragment: LocationListFragment? = null
    /**
     * Page 1 of the pager; reloaded after each Saved change, copy or clear.
     */
    private var savedFragment: LocationListFragment? = null
    private var locationListPager: SlidingTabsFragment? = null
    /**
     * Fully qualified widget name. It is both the SharedPreferences file name for this widget's
     * colors and location, and the value that selects which provider saveLocationAndFinish
     * refreshes.
     */
    private var widgetName: String? = null
    /**
     * Shown only while waiting for a live GPS fix; dismissing it by cancel falls back to the fused
     * provider's last location.
     */
    private var progressDialog: ProgressDialog? = null
    private var searchButtonsLayout: LinearLayout? = null
    /**
     * Panel visibility read from the saved Bundle, applied once after the layout is inflated.
     */
    private var searchButtonsVisible = false
    private lateinit var ephemerisInformationSectionViewCurrent: EphemerisInformationSectionView
    private var currentLocationView: LocationListView? = null
    private lateinit var cbFollowLocation: CheckBox
    private var toolbar: Toolbar? = null
    private var menuItemCurrentLocationWifi: MenuItem? = null
    private var menuItemCurrentLocationGPS: MenuItem? = null
    private var menuItemSearchCities: MenuItem? = null
    private var menuItemGoogleMaps: MenuItem? = null
    private var menuItemSearchObservatories: MenuItem? = null
    private var menuItemUserDefined: MenuItem? = null
    /**
     * Used by locationTimeoutHandler to stop the current polling thread once a fix arrives or the
     * wait runs out.
     */
    fun getLocationUpdater(): LocationPollingThread? {
        return gpsLocationUpdater
    }

    /**
     * Closing callback: the panel of location-source buttons is hidden.
     */
    override fun onFinished() {
        searchButtonsLayout!!.visibility = View.GONE
    }

    /**
     * Picking a source goes through the permission check, which leads to startGpsLocation once
     * ACCESS_FINE_LOCATION is held.
     */
    override fun onSourceSelected() {
        requestLocationPermission()
    }

    /**
     * Adds the duplicate to whichever table is passed, then reloads only the saved page.
     */
    override fun onLocationCopy(locationToCopy: GeoLocation?, table: LocationTable) {
        val newLocation = locationToCopy!!.duplicate()
        dataBaseFavoriteLocationsHelper!!.addLocation(newLocation, table)
        savedFragment!!.refreshList()
    }

    /**
     * Deletion is by id, so the location's id must match its row in that table. A table other than
     * History or Saved is deleted from without reloading any list.
     */
    override fun onLocationDelete(geoLocationToDelete: GeoLocation?, table: LocationTable) {
        dataBaseFavoriteLocationsHelper!!.deleteById(geoLocationToDelete!!.id, table)
        when (table) {
            LocationTable.History -> historyFragment!!.refreshList()
            LocationTable.Saved -> savedFragment!!.refreshList()
            else -> {
            }
        }
    }

    /**
     * Saving from the current-location dialog ends the activity the same way as the set button and
     * Back.
     */
    fun onCurrentLocationSaved(geoLocation: GeoLocation?) {
        saveLocationAndFinish(geoLocation)
    }

    /**
     * No database write happens here; only the saved page is reloaded to show what the caller
     * stored.
     */
    override fun onLocationSaved(geoLocation: GeoLocation?) {
        savedFragment!!.refreshList()
    }

    /**
     * Opens the editor under REQUEST_HISTORY_LOCATION, whose result gets a fresh History id in
     * onActivityResult and becomes current.
     */
    override fun onLocationSelected(geoLocation: GeoLocation?) {
        editHistoryLocation(geoLocation!!)
    }

    /**
     * Shows the panel of search and detection buttons so the user can choose a source by hand.
     */
    override fun onManualSelected() {
        searchButtonsLayout!!.visibility = View.VISIBLE
    }

    /**
     * Edits in place: the editor result comes back under REQUEST_LOCATION_SETTINGS and replaces
     * the row in the same table.
     */
    override fun onLocationEdit(geoLocationToEdit: GeoLocation?, table: LocationTable) {
        editLocation(geoLocationToEdit!!, table)
    }

    /**
     * Routes a click inside a list row by the id of the view clicked: the row's menu icon opens
     * the action dialog, and the row body makes that location current.
     */
    override fun onItemSelected(clickAction: Int, geoLocation: GeoLocation, table: LocationTable) {
        if (clickAction == R.id.imageViewMenu) {
            OnLocationClickedDialogFragment.create(this, geoLocation, true, table)
                .show(supportFragmentManager, "OnLocationClickedDialogFragment")
        } else if (clickAction == R.id.relativeLayout) {
            // A History row chosen as current is deleted here; saveLocationAndFinish later writes
            // the current location back into History.
            if (table == LocationTable.History) dataBaseFavoriteLocationsHelper!!.deleteById(
                geoLocation.id,
                LocationTable.History
            )
            setCurrentGeoLocation(geoLocation)
        }
    }

    /**
     * Layout click hook that goes through onKeyUp, so a tap on back acts like the Back key: it
     * closes the search panel if it is open, otherwise it saves and finishes. The null event is
     * never used, since both branches for KEYCODE_BACK return before the superclass call.
     */
    fun onBackClicked(view: View) {
        onKeyUp(KeyEvent.KEYCODE_BACK, null)
    }

    /**
     * Order matters here: the location state and widget name must be known before the color views,
     * the seek bar and the preference keys read them, since every key and file name depends on
     * appWidgetId and widgetName.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("LocationListActivityb", "onCreate")
        super.onCreate(savedInstanceState)
        // Joda time zone data is loaded before CurrentDate and DateTimeZone are used in
        // handleLocationResult.
        JodaTimeAndroid.init(this)

        // create or load SharedPrefs
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // update database if necessary
        val isNewDb = LocationDatabase2.createDatabase(this, false)
        // createDatabase returns true only when it made a new database, and only then is the name
        // index built.
        val dbHelper = LocationDatabase2.getInstance(this)
        if (isNewDb) dbHelper.createNameIndex()
        LocationServices.getFusedLocationProviderClient(this)
        dataBaseFavoriteLocationsHelper = LocationDatabase.getInstance(this)
        val gson = com.google.gson.Gson()
        val intent = intent
        val intentBundle = intent.extras
        // A recreated activity takes all of its state from the Bundle written in
        // onSaveInstanceState and ignores the intent extras.
        if (savedInstanceState != null) {
            currentGeoLocation = gson.fromJson(savedInstanceState.getString("currentGeoLocation"), GeoLocation::class.java)
            autoDetectLocation = savedInstanceState.getBoolean("autoDetectLocation")
            // A restored non-empty location means detection is no longer needed, even if the flag
            // was saved as true.
            if (currentGeoLocation != null && !currentGeoLocation!!.isEmpty) autoDetectLocation = false
            widgetName = savedInstanceState.getString("widgetName")
            appWidgetId = savedInstanceState.getInt("mAppWidgetId")
            searchButtonsVisible = savedInstanceState.getBoolean("llSearchButtons")
        } else {
            if (intentBundle != null) {
                autoDetectLocation = intentBundle.getBoolean("AutoDetectLocation")
                val s = intentBundle.getString(KEY_CURRENT_GEO_LOCATION)
                // The extra may hold malformed JSON. One JsonRepair pass is tried, and if the
                // second parse also fails the location is left null for the fallbacks below.
                try {
                    currentGeoLocation = gson.fromJson(s, GeoLocation::class.java)
                } catch (e: JsonSyntaxException) {
                    val newJson = JsonRepair.repair(s)
                    Log.d("SettingsManager", "newJson $newJson")
                    try {
                        currentGeoLocation = gson.fromJson(newJson, GeoLocation::class.java)
                    } catch (e2: Exception) {
                        currentGeoLocation = null
                    }
                }
                // A missing or incomplete location is replaced by a duplicate of the newest
                // History entry. Detection is switched on only when History is empty.
                if (currentGeoLocation == null || !currentGeoLocation!!.isComplete) {
                    val l = dataBaseFavoriteLocationsHelper!!.getLatestLocation(LocationTable.History)
                    if (l != null) {
                        currentGeoLocation = l.duplicate()
                        autoDetectLocation = false
                    } else {
                        autoDetectLocation = true
                    }
                }
                // An id of -1 marks a location with no row yet, so it takes the next History id;
                // for example, a largest id of 7 gives 8.
                if (currentGeoLocation != null && currentGeoLocation!!.id == -1) currentGeoLocation!!.id =
                    dataBaseFavoriteLocationsHelper!!.getMaxId(LocationTable.History) + 1
                // Further fallbacks follow: the location from JsonRepair.loadLocation, and after
                // that an empty GeoLocation together with auto-detection.
                if (currentGeoLocation == null) {
                    currentGeoLocation = JsonRepair.loadLocation(this)
                }
                if (currentGeoLocation == null) {
                    autoDetectLocation = true
                    currentGeoLocation = GeoLocation()
                }
                widgetName = intentBundle.getString("WidgetName")
                // INVALID_APPWIDGET_ID is the default when the launching intent carries no widget
                // id.
                appWidgetId =
                    intentBundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                if (widgetName == null) {
                    val appWidgetManager = AppWidgetManager.getInstance(this)
                    // appWidgetInfo is dereferenced directly, so this path relies on appWidgetId
                    // belonging to a widget bound to this app.
                    val appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId)
                    // started as a new widget's configuration: the system names the widget by its provider class,
                    // the widgets and saveLocationAndFinish by the widget's name
                    widgetName = when (appWidgetInfo.provider.className) {
                        // Each result must equal a string in the when of saveLocationAndFinish. A
                        // provider not listed keeps its class name, so its preferences are written
                        // but no refresh call matches it.
                        RiseSetWidgetProvider::class.java.name -> "com.sollazo.mobileobservatoryfree.RiseSetWidget"
                        // Example: a provider whose class is the one imported as
                        // RiseSetWidgetSmallProvider becomes the name ending in
                        // RiseSetWidgetSmall, which is the branch that later calls its
                        // updateWidget.
                        RiseSetWidgetSmallProvider::class.java.name -> "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall"
                        CelestialObjectListWidgetProvider::class.java.name -> "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget"
                        RiseSetSolarsystemWidgetProvider::class.java.name -> "com.sollazo.mobileobservatoryfree.RiseSetSolarsystemWidget"
                        BodyType::class.java.name -> "com.sollazo.mobileobservatoryfree.EventsWidget"
                        else -> appWidgetInfo.provider.className
                    }
                }
            }
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The navigation bar color can only be set from Lollipop on, so older devices keep the
        // system color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = Color.BLACK
        }
        // Runs before setContentView, so any locale it sets is in place when the layout and its
        // strings are inflated.
        LanguageSetting.setLanguageForActivity(this)
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        setContentView(R.layout.widget_settings_activity)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(true)
        // Inflated with no parent and handed to the action bar, which lays it out as its custom
        // view.
        val inflateMenu: View = LayoutInflater.from(this).inflate(R.layout.actionbar_location_list, null)
        actionBar.setCustomView(inflateMenu)
        toolbar!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@WidgetSettingsActivity.onBackPressed()
            }
        })
        // The seek bar's progress is used as the alpha of a pure black background: for example,
        // progress 128 stores Color.argb(128, 0, 0, 0), which is 0x80000000.
        val seekBar: SeekBar = findViewById<SeekBar>(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val bkColor = Color.argb(progress, 0, 0, 0)
                // Each move writes the preference at once, and the preview alpha is then read back
                // from storage so it shows what was actually saved.
                setBackgroundColor(this@WidgetSettingsActivity, appWidgetId, widgetName, bkColor)
                val v = findViewById<View>(R.id.imageViewBackgroundColor) as ImageView
                v.imageAlpha = Color.alpha(
                    getBackgroundColor(
                        this@WidgetSettingsActivity,
                        appWidgetId,
                        widgetName
                    )
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The bar starts at the stored alpha; with nothing stored, the default Color.argb(255, 0,
        // 0, 0) asks for progress 255.
        seekBar.progress = Color.alpha(getBackgroundColor(this@WidgetSettingsActivity, appWidgetId, widgetName))
        val tvSetWidget = findViewById<View>(R.id.TextViewSetWidget) as TextView
        tvSetWidget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val database = LocationDatabase.getInstance(this@WidgetSettingsActivity)
                // The timestamp of the location's History row is updated, then the location is
                // saved for the widget and the activity ends.
                database.updateTimestamp(currentGeoLocation, LocationTable.History)
                saveLocationAndFinish(currentGeoLocation)
            }
        })
        val imageViewBackgroundColor = findViewById<View>(R.id.imageViewBackgroundColor) as ImageView
        // Both previews are tinted with the stored colors, so reopening the screen shows the
        // current choice.
        imageViewBackgroundColor.setColorFilter(getBackgroundColor(this, appWidgetId, widgetName))
        val imageViewTextColor = findViewById<View>(R.id.imageViewTextColor) as ImageView
        imageViewTextColor.setColorFilter(getTextColor(this, appWidgetId, widgetName))
        val relativeLayoutTextColor = findViewById<View>(R.id.relativeLayoutTextColor)
        relativeLayoutTextColor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val builder = com.skydoves.colorpickerview.ColorPickerDialog.Builder(this@WidgetSettingsActivity)
                builder.setTitle(getString(R.string.TextColor))
                // The picker's own preference name includes both widget name and id, so each
                // widget instance keeps its own picker state.
                val display = "MyColorPickerDialogTextColor$widgetName$appWidgetId"
                builder.setPreferenceName(display)
                builder.setPositiveButton(
                    getString(R.string.Ok),
                    object : com.skydoves.colorpickerview.listeners.ColorEnvelopeListener {
                        override fun onColorSelected(envelope: com.skydoves.colorpickerview.ColorEnvelope, fromUser: Boolean) {
                            // envelope.color is stored as it comes, alpha included, since the
                            // alpha slider is attached to the picker below.
                            setTextColor(this@WidgetSettingsActivity, appWidgetId, widgetName, envelope.color)
                            val v = findViewById<View>(R.id.imageViewTextColor) as ImageView
                            v.setColorFilter(
                                getTextColor(
                                    this@WidgetSettingsActivity,
                                    appWidgetId,
                                    widgetName
                                )
                            )
                        }
                    })
                builder.setNegativeButton(
                    getString(R.string.Cancel),
                    DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
                builder.attachAlphaSlideBar(true)
                builder.attachBrightnessSlideBar(true)
                builder.show()
            }
        })

        // location information section
        ephemerisInformationSectionViewCurrent =
            findViewById<EphemerisInformationSectionView>(R.id.ephemerisInformationSectionViewCurrent)
        ephemerisInformationSectionViewCurrent.configureHelpListener(R.string.CurrentPosition, true, null)
        currentLocationView = LocationListView(this, null)
        // -1 is MATCH_PARENT, so the view fills the section in both directions.
        currentLocationView!!.layoutParams = RelativeLayout.LayoutParams(-1, -1)
        ephemerisInformationSectionViewCurrent.addToContent(currentLocationView)

        // current location menu
        val toggleItemMenu = findViewById<AppCompatImageView>(R.id.imageViewMenu)
        toggleItemMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = GeoLocationClickDialog.create(
                    this@WidgetSettingsActivity, currentGeoLocation!!, true
                )
                dialog.show(supportFragmentManager, "OnCurrentLocationClickedDialogFragment")
            }
        })

        // follow location
        cbFollowLocation = findViewById<CheckBox>(R.id.checkBoxFollowLocation)
        // Checking follow hides the location lists and starts detection; unchecking shows the
        // lists again. preferenceGPS is reset to false, so detection started here reads the fused
        // provider, not live GPS.
        cbFollowLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // save the changed preference
                val editor = sharedPrefs.edit()
                editor.putBoolean(getFollowLocationKey(appWidgetId), cbFollowLocation.isChecked())
                editor.putBoolean("preferenceGPS", false)
                editor.apply()
                if (cbFollowLocation.isChecked()) {
                    val fl = findViewById<FrameLayout>(R.id.frameLayout)
                    fl.visibility = View.GONE
                    requestLocationPermission()
                } else {
                    val fl = findViewById<FrameLayout>(R.id.frameLayout)
                    fl.visibility = View.VISIBLE
                }
            }
        })
        // store the initial checkbox state
        cbFollowLocation.isChecked = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), cbFollowLocation.isChecked)
        // Writing the value back makes sure the per-widget key exists, so later reads that default
        // to true get the stored value instead of the default.
        val editor = sharedPrefs.edit()
        editor.putBoolean(getFollowLocationKey(appWidgetId), cbFollowLocation.isChecked())
        editor.apply()
        // With following already on at start, detection begins straight away.
        if (cbFollowLocation.isChecked()) requestLocationPermission()
        searchButtonsLayout = findViewById<View>(R.id.linearLayoutSearchButtons) as LinearLayout
        // Only the shown state is restored here; the panel is hidden by default in the layout and
        // by the callbacks below.
        if (searchButtonsVisible) searchButtonsLayout!!.visibility = View.VISIBLE

        // search buttons
        menuItemCurrentLocationWifi = findViewById<View>(R.id.menuItemCurrentLocationWifi) as MenuItem
        menuItemCurrentLocationGPS = findViewById<View>(R.id.menuItemCurrentLocationGPS) as MenuItem
        menuItemGoogleMaps = findViewById<View>(R.id.menuItemGoogleMaps) as MenuItem
        menuItemSearchCities = findViewById<View>(R.id.menuItemSearchCities) as MenuItem
        menuItemSearchObservatories = findViewById<View>(R.id.menuItemSearchObservatories) as MenuItem
        menuItemUserDefined = findViewById<View>(R.id.menuItemUserDefined) as MenuItem

        // set menu items content
        menuItemCurrentLocationWifi!!.setTitleAndSubTitleResources(
            R.drawable.icon_current_location,
            R.string.GetCurrentLocationWifi,
            R.string.GetCurrentLocationDescriptionWifi
        )
        menuItemCurrentLocationGPS!!.setTitleAndSubTitleResources(
            R.drawable.icon_current_location,
            R.string.GetCurrentLocationGPS,
            R.string.GetCurrentLocationDescriptionGPS
        )
        menuItemGoogleMaps!!.setTitleAndSubTitleResources(
            R.drawable.icon_search_map,
            R.string.ReadCoordinatesFromGoogleMaps,
            R.string.ReadCoordinatesFromGoogleMapsDescription
        )
        menuItemSearchCities!!.setTitleAndSubTitleResources(
            R.drawable.icon_search_cities,
            R.string.ReadCoordinatesFromDatabase,
            R.string.ReadCoordinatesFromDatabaseDescription
        )
        menuItemSearchObservatories!!.setTitleAndSubTitleResources(
            R.drawable.icon_observatory,
            R.string.Observatories,
            R.string.ObservatoriesDescription
        )
        menuItemUserDefined!!.setTitleAndSubTitleResources(
            R.drawable.icon_user_defined_location,
            R.string.UserDefinedLocation,
            R.string.UserDefinedLocationDescription
        )

        // search cities
        menuItemSearchCities!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchButtonsLayout!!.visibility = View.GONE
                openCitiesSearch()
            }
        })

        // user defined location
        menuItemUserDefined!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchButtonsLayout!!.visibility = View.GONE
                // A blank location at 0/0 with the placeholder time zone NOTIMEZONE and the next
                // History id is opened in the editor.
                val newLocation = GeoLocation(getString(R.string.NewLocation), "NOTIMEZONE", 0.0f, 0.0f)
                newLocation.id = dataBaseFavoriteLocationsHelper!!.getMaxId(LocationTable.History) + 1
                editHistoryLocation(newLocation)
            }
        })
        // search observatories
        menuItemSearchObservatories!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchButtonsLayout!!.visibility = View.GONE
                openObservatoriesSearch()
            }
        })
        menuItemCurrentLocationWifi!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchButtonsLayout!!.visibility = View.GONE
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this@WidgetSettingsActivity)
                val editor = sharedPrefs.edit()
                // preferenceGPS decides in startGpsLocation between the fused provider's last
                // location (false) and live GPS updates (true). commit writes it synchronously
                // before the permission path reads it.
                editor.putBoolean("preferenceGPS", false)
                editor.commit()
                requestLocationPermission()
            }
        })
        menuItemCurrentLocationGPS!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchButtonsLayout!!.visibility = View.GONE
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this@WidgetSettingsActivity)
                val editor = sharedPrefs.edit()
                // True asks for live GPS, which startGpsLocation uses only if the device reports
                // the GPS feature.
                editor.putBoolean("preferenceGPS", true)
                editor.commit()
                requestLocationPermission()
            }
        })
        menuItemGoogleMaps!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchButtonsLayout!!.visibility = View.GONE
                val googleMapsIntent = Intent(this@WidgetSettingsActivity, GoogleMapsActivity::class.java)
                googleMapsIntent.putExtra("table", LocationTable.History)
                // The map starts from a duplicate of the current location, and its result returns
                // under REQUEST_SEARCH_LOCATION like the other searches.
                val gl = currentGeoLocation!!.duplicate()
                googleMapsIntent.putExtra(getGeoLocationBundleKey(), gl.toJson())
                startActivityForResult(googleMapsIntent, REQUEST_SEARCH_LOCATION)
            }
        })

        // history and saved list pager
        if (savedInstanceState == null) {
            // On a fresh start the pager is added to the frame. After recreation the fragment
            // manager already holds it under the same tag.
            locationListPager = CelestialPageFactory.instance.locationsPage(this)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout, locationListPager!!, "LocationListFragment")
            transaction.commit()
        } else {
            locationListPager = supportFragmentManager
                .findFragmentByTag("LocationListFragment") as SlidingTabsFragment?
            if (locationListPager == null) locationListPager = CelestialPageFactory.instance.locationsPage(this)
        }
        // get fragment
        historyFragment = locationListPager!!.fragments[0] as LocationListFragment
        historyFragment!!.setLocationListener(this)
        savedFragment = locationListPager!!.fragments[1] as LocationListFragment
        savedFragment!!.setLocationListener(this)
        // rebind existing fragments to this activity
        val fragmentManager = supportFragmentManager
        // Fragments restored by the system after recreation still refer to the old activity, so
        // each known page type is given this instance again.
        val fragmentList = fragmentManager.fragments
        for (fragment in fragmentList) {
            if (fragment != null) {
                if (fragment is AbstractSubPageFragment) fragment.setContext(this) else if (fragment is ObservatoryFragment) fragment.withContext(
                    this
                )
            }
        }
        // Both the widget's location and the loaded location are removed from History, and only
        // the loaded one is written back, and only if it differs. The widget's own location then
        // stays out of the list until saveLocationAndFinish stores it.
        val currentLocation = JsonRepair.loadLocation(this)
        dataBaseFavoriteLocationsHelper!!.removeSame(currentGeoLocation, LocationTable.History)
        dataBaseFavoriteLocationsHelper!!.removeSame(currentLocation, LocationTable.History)
        if (!currentLocation.isSameAs(currentGeoLocation)) dataBaseFavoriteLocationsHelper!!.saveLocation(
            currentLocation,
            LocationTable.History
        )
        // refresh the list
        historyFragment!!.refreshList()
        // update current location view
        currentLocationView!!.setGeoLocation(currentGeoLocation)
        // Dialogs restored after recreation are reattached to this instance. The detection dialog
        // is opened only when none was restored and detection is wanted.
        val oncd = supportFragmentManager.findFragmentByTag("OnCurrentLocationClickedDialogFragment") as GeoLocationClickDialog?
        oncd?.setListener(this@WidgetSettingsActivity)
        val olcd = supportFragmentManager.findFragmentByTag("OnLocationClickedDialogFragment") as OnLocationClickedDialogFragment?
        olcd?.setListener(this@WidgetSettingsActivity)
        val ldf = supportFragmentManager.findFragmentByTag("LocationDetectionMethodDialogFragment") as DetectLocationDialogFragment?
        if (ldf != null) ldf.setListener(this@WidgetSettingsActivity) else if (autoDetectLocation) showLocationMethodDialog()
    }

    /**
     * Without a usable location the activity stays open and asks for a detection method instead of
     * finishing.
     */
    private fun saveLocationAndFinish(geoLocation: GeoLocation?) {
        if (geoLocation == null || geoLocation.isEmpty) showLocationMethodDialog() else {
            val gson = com.google.gson.Gson()
            val json = gson.toJson(geoLocation)
            // When the widget's previous location differs from the new one, its History row is
            // replaced. The new location is then saved to History, and its JSON becomes the
            // widget's Location key, for example Location42 for widget 42 in the file named
            // widgetName.
            val oldLocation = currentGeoLocation!!
            if (!oldLocation.isSameAs(geoLocation)) dataBaseFavoriteLocationsHelper!!.replaceLocation(
                oldLocation,
                LocationTable.History
            )
            dataBaseFavoriteLocationsHelper!!.saveLocation(geoLocation, LocationTable.History)
            setLocationName(this, appWidgetId, widgetName, json)
            // update widget
            val appWidgetManager = AppWidgetManager.getInstance(this)
            // The name must match exactly. A name outside these five refreshes nothing, but the
            // activity still finishes with RESULT_OK.
            when (widgetName) {
                "com.sollazo.mobileobservatoryfree.RiseSetWidget" -> RiseSetWidgetProvider.refreshWidget(
                    this,
                    appWidgetManager,
                    appWidgetId
                )
                "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall" -> RiseSetWidgetSmallProvider.updateWidget(
                    this,
                    appWidgetManager,
                    appWidgetId
                )
                "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget" -> CelestialObjectListWidgetProvider.refreshWidget(
                    this,
                    appWidgetManager,
                    appWidgetId
                )
                "com.sollazo.mobileobservatoryfree.RiseSetSolarsystemWidget" -> RiseSetSolarsystemWidgetProvider.refreshWidget(
                    this,
                    appWidgetManager,
                    appWidgetId
                )
                "com.sollazo.mobileobservatoryfree.EventsWidget" -> BodyType.refreshWidget(
                    this,
                    appWidgetManager,
                    appWidgetId
                )
            }
            // Make sure we pass back the original appWidgetId
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // RESULT_OK with the widget id tells the widget host that configuration succeeded, so
            // the new widget is kept.
            setResult(RESULT_OK, resultValue)
            finish()
        }
    }

    /**
     * The tag lets onCreate find and reattach the dialog after recreation.
     */
    private fun showLocationMethodDialog() {
        val dialog = DetectLocationDialogFragment.newInstance(this)
        dialog.show(supportFragmentManager, "LocationDetectionMethodDialogFragment")
    }

    private fun openCitiesSearch() {
        // The search result returns under REQUEST_SEARCH_LOCATION, and the History table travels
        // in the intent and comes back in the result.
        val searchIntent = Intent(this, CitiesSearchActivity::class.java)
        searchIntent.putExtra("table", LocationTable.History)
        startActivityForResult(searchIntent, REQUEST_SEARCH_LOCATION)
    }

    private fun openObservatoriesSearch() {
        // Same flow as the cities search, only the target search activity differs.
        val searchIntent = Intent(this, ObservatoriesSearchActivity::class.java)
        searchIntent.putExtra("table", LocationTable.History)
        startActivityForResult(searchIntent, REQUEST_SEARCH_LOCATION)
    }

    /**
     * Runs command at once when the follow preference (default true) is on or the permission is
     * already held. Otherwise it asks for the permission under
     * REQUEST_PERMISSION_FINE_LOCATION_PREF, and the command is not run in this call.
     */
    private fun checkLocationPermission(command: () -> Unit) {
        val followLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
        val permissions = arrayOf("android.permission.ACCESS_FINE_LOCATION")
        if (followLocation || hasLocationPermissions(this, *permissions)) {
            // run the command directly if following is on or permission is granted
            command()
        } else { // ask for permission
            ActivityCompat.requestPermissions(
                this, permissions,
                REQUEST_PERMISSION_FINE_LOCATION_PREF
            )
        }
    }

    /**
     * Entry point for detection. Without the permission the system prompt is shown and
     * onRequestPermissionsResult continues the flow; with it, startGpsLocation runs at once.
     */
    private fun requestLocationPermission() {
        val permissions = arrayOf("android.permission.ACCESS_FINE_LOCATION")
        if (!hasLocationPermissions(this@WidgetSettingsActivity, *permissions)) { // ask for permission
            ActivityCompat.requestPermissions(this@WidgetSettingsActivity, permissions, REQUEST_PERMISSION_FINE_LOCATION)
        } else {
            startGpsLocation()
        }
    }

    /**
     * The result replaces the row in the same table under REQUEST_LOCATION_SETTINGS.
     */
    private fun editLocation(geoLocationToEdit: GeoLocation, table: LocationTable) {
        val intent = Intent(this, LocationSettingsActivity::class.java)
        intent.putExtra(EXTRA_GEO_LOCATION, geoLocationToEdit.toJson())
        intent.putExtra("table", table)
        startActivityForResult(intent, REQUEST_LOCATION_SETTINGS)
    }

    /**
     * Unlike editLocation, the result becomes the current location with a new History id under
     * REQUEST_HISTORY_LOCATION.
     */
    private fun editHistoryLocation(geoLocationToEdit: GeoLocation) {
        val intent = Intent(this, LocationSettingsActivity::class.java)
        intent.putExtra(EXTRA_GEO_LOCATION, geoLocationToEdit.toJson())
        intent.putExtra("table", LocationTable.History)
        startActivityForResult(intent, REQUEST_HISTORY_LOCATION)
    }

    /**
     * Live GPS is used only when preferenceGPS is true and the device has FEATURE_LOCATION_GPS.
     * Otherwise the fused provider's last location is read, so choosing GPS on a device without
     * GPS hardware takes the fused path.
     */
    @SuppressLint("MissingPermission")
    private fun startGpsLocation() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val hasGpsFeature = packageManager
            .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        val useGps = sharedPreferences.getBoolean("preferenceGPS", false) && hasGpsFeature
        if (useGps) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setTitle(R.string.RetrievingCurrentLocation)
            // Cancelling the wait stops GPS and falls back to the fused last location, so the user
            // still gets a result.
            progressDialog!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialogInterface: DialogInterface?) {
                    stopGpsUpdates()
                    requestFusedLocationUpdate()
                }
            })
            progressDialog!!.show()
            startLocationUpdates()
        } else {
            requestFusedLocationUpdate()
        }
    }

    /**
     * Builds a location named CurrentLocation from a fix, starting in the device's default zone,
     * and then takes the zone id of the nearest city in the cities database. The local
     * currentGeoLocation shadows the field; the field changes only through applySelectedLocation.
     * Returns false only for a null fix.
     */
    @SuppressLint("MissingPermission")
    private fun handleLocationResult(location: Location?): Boolean {
        try {
            if (location == null) {
                Toast.makeText(this, getString(R.string.NoLocation), Toast.LENGTH_SHORT)
                    .show()
                return false
            } else {
                val currentDate = CurrentDate.getInstance(this)
                val dt = currentDate.dateTime
                dt.setZone(org.joda.time.DateTimeZone.getDefault())
                val geoLocationName = getString(R.string.CurrentLocation)
                val timeZoneName: String = dt.zone.id
                val currentGeoLocation =
                    GeoLocation(0, geoLocationName, timeZoneName, location.longitude.toFloat(),
                        location.latitude.toFloat(), -999
                    )
                // Altitude from the fix replaces the value given to the constructor.
                currentGeoLocation.altitude = location.altitude.toFloat()
                currentGeoLocation.resolveTimeZone(this)
                Toast.makeText(
                    this,
                    getString(R.string.LocationChangedTo, currentGeoLocation.name),
                    Toast.LENGTH_SHORT
                ).show()

                val locationDatabase = LocationDatabase2.getInstance(this)
                val l: GeoLocation = locationDatabase!!.findNearestCity(
                    this, currentGeoLocation.longitude,
                    currentGeoLocation.latitude, false
                )
                // The nearest city's zoneId overrides whatever resolveTimeZone set, so the stored
                // zone comes from the cities database.
                currentGeoLocation.zoneId = l.zoneId
                applySelectedLocation(currentGeoLocation)
            }
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Asks for GPS fixes every 1000 ms with no minimum distance, and starts a polling thread that
     * reports elapsed time and success to locationTimeoutHandler.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        locationManager!!.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, 1000,
            0.0f, gpsLocationListener
        )
        gpsLocationUpdater = LocationPollingThread(locationTimeoutHandler, locationManager, gpsLocationListener)
        gpsLocationUpdater!!.start()
    }

    /**
     * Reads the fused provider's last known location, which may be null. Only a successful task
     * reaches handleLocationResult, where null shows the NoLocation toast.
     */
    @SuppressLint("MissingPermission")
    private fun requestFusedLocationUpdate() {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        val locationTask = fusedLocationClient.lastLocation
        locationTask.addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                handleLocationResult(location)
            }
        })
    }

    /**
     * The menu item's action view holds a CheckBox that mirrors the item's checked state and
     * title, and a tap on it is forwarded to onOptionsItemSelected as if the item itself were
     * chosen. Returns quietly when the item or the checkbox is missing.
     */
    private fun updateMenuCheckbox(menu: Menu, itemId: Int, checked: Boolean) {
        val toggleMenuItem = menu.findItem(itemId) ?: return
        toggleMenuItem.isChecked = checked
        val actionItemView = toggleMenuItem.actionView
        val cb = actionItemView.findViewById<View>(R.id.action_item_checkbox) as CheckBox? ?: return
        cb.isChecked = checked
        cb.text = toggleMenuItem.title
        cb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onOptionsItemSelected(toggleMenuItem)
            }
        })
    }

    /**
     * Later updates only set the checked state, since the click forwarding from updateMenuCheckbox
     * stays attached. Does nothing before the menu exists.
     */
    private fun updateToggleFollowItem(itemId: Int, checked: Boolean) {
        val menu = optionsMenu ?: return
        val menuItem = menu.findItem(itemId) ?: return
        menuItem.isChecked = checked
        val mView = menuItem.actionView
        val cb = mView.findViewById<View>(R.id.action_item_checkbox) as CheckBox
        cb.isChecked = checked
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.location_list_menu, menu)
        optionsMenu = menu
        val sharedPreferences = sharedPrefs
        // correctly set the toggle items
        updateMenuCheckbox(
            menu, R.id.ToggleFollowLocation,
            sharedPreferences.getBoolean(getFollowLocationKey(appWidgetId), true)
        )
        return true
    }

    /**
     * While the search panel is shown, any key release only closes it. Otherwise Back saves the
     * current location and finishes, so leaving this screen always configures the widget; other
     * keys get the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (searchButtonsLayout!!.visibility == View.VISIBLE) { // only hide the search buttons
            searchButtonsLayout!!.visibility = View.GONE
            true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) { // update current location
            saveLocationAndFinish(currentGeoLocation)
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        val sharedPreferences = sharedPrefs
        val editor: SharedPreferences.Editor
        editor = sharedPreferences.edit()
        when (item.itemId) {
            R.id.NewLocation -> {
                // The menu item toggles the search panel between shown and hidden.
                if (searchButtonsLayout!!.visibility == View.GONE) searchButtonsLayout!!.visibility =
                    View.VISIBLE else searchButtonsLayout!!.visibility = View.GONE
            }
            R.id.ToggleFollowLocation -> {
                // The command flips the stored follow flag, resets preferenceGPS and restarts
                // detection. The change reaches the toggle, checkbox and lists through
                // onSharedPreferenceChanged, since this activity is registered while resumed.
                checkLocationPermission {
                    val followLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
                    // save the changed preference
                    editor.putBoolean(getFollowLocationKey(appWidgetId), !followLocation)
                    editor.putBoolean("preferenceGPS", false)
                    editor.apply()
                    requestLocationPermission()
                }
                // Returns here without the superclass call, unlike the other items.
                return true
            }
            R.id.backupRestore -> {
                val restoreListener = object : BackupRestoreFragment.BackupRestoreListener {
                    override fun onRestoreComplete(success: Boolean, context: Context) {
                        val entityName = getString(R.string.Locations)
                        BackupRestoreFragment.showBackupResultDialog(this@WidgetSettingsActivity, entityName, success)
                    }

                    override fun onBackupComplete(success: Boolean, cancelled: Boolean, context: Context) {
                        if (success) {
                            // A successful completion reloads both pages from the database.
                            historyFragment!!.refreshList()
                            savedFragment!!.refreshList()
                        }
                        BackupRestoreFragment.showRestoreFailedDialog(this@WidgetSettingsActivity, success)
                    }
                }
                val entityName = getString(R.string.Locations)
                BackupRestoreFragment.newInstance(
                    dataBaseFavoriteLocationsHelper!!,
                    restoreListener,
                    entityName,
                    false,
                    false,
                    true,
                    false,
                    false,
                    false
                ).show(supportFragmentManager, "BackupRestoreDialog")
            }
            // Only the Saved table is cleared; History is left as it is. The dialog ignores Back
            // but can be dismissed by a touch outside.
            R.id.clearFavorites -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.ReallyClearFavorites)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Yes)) { dialog, id -> // clear favorites
                        dataBaseFavoriteLocationsHelper!!.clearTable(LocationTable.Saved)
                        savedFragment!!.refreshList()
                    }
                    .setNegativeButton(getString(R.string.No)) { dialog, _ -> dialog.cancel() }
                val alert = builder.create()
                alert.setCanceledOnTouchOutside(true)
                alert.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops GPS work and listeners while the screen is hidden. onResume registers the preference
     * listener and night layout again, but does not restart GPS.
     */
    override fun onPause() {
        super.onPause()
        // stop the background GPS thread
        stopGpsUpdates()
        // unregister listener
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
        // show / hide night mode
        val nl = findViewById<View>(R.id.nightLayout) as NightLayout
        nl.unregister()
    }

    /**
     * Each step checks for null, so this can run whether or not a GPS request was ever started.
     */
    private fun stopGpsUpdates() {
        if (progressDialog != null) progressDialog!!.dismiss()
        if (locationManager != null) locationManager!!.removeUpdates(gpsLocationListener)
        if (gpsLocationUpdater != null) gpsLocationUpdater!!.state = 0
    }

    /**
     * Both permission codes use the same checks. A denial with no rationale to show (always before
     * Android M, otherwise after "don't ask again") offers the app settings and stops. A plain
     * denial explains the need and offers to ask again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_FINE_LOCATION) {
            // An empty result means the request was interrupted, so nothing happens.
            if (grantResults.size <= 0) return
            var accessFineLocationGranted = true
            for (i in permissions.indices) {
                val permission = permissions[i]
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || !shouldShowRequestPermissionRationale(permission)
                    ) { // user has chosen never to ask again; ask to open
                        // the settings, to explicitly grant the permission
                        val rationaleBuilder: AlertDialog.Builder =
                            AlertDialog.Builder(this@WidgetSettingsActivity)
                        rationaleBuilder.setMessage(R.string.ExplainPermissionsLocationDoNotShowAgain)
                            .setCancelable(false)
                            .setPositiveButton(
                                getString(R.string.OpenSettings)
                            ) { dialog, which ->
                                val myAppSettings = Intent(
                                    Settings.ACTION_APPLICATION_SETTINGS
                                )
                                startActivity(myAppSettings)
                            }
                        rationaleBuilder.setNegativeButton(getString(R.string.NoThanks),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    if (autoDetectLocation) applySelectedLocation(null)
                                }
                            })
                        val rationaleAlert = rationaleBuilder.create()
                        rationaleAlert.show()
                        return
                    } else {
                        if (permissions[i] == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_FINE_LOCATION granted")
                            } else {
                                accessFineLocationGranted = false
                            }
                        }
                    }
                }
            }
            // For this code a grant goes straight to detection through startGpsLocation.
            if (accessFineLocationGranted) {
                startGpsLocation()
            } else {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this@WidgetSettingsActivity)
                builder.setMessage(R.string.ExplainPermissionsLocation)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Ok)) { dialog, id ->
                        dialog.cancel()
                        // OK asks again, so the explanation repeats until the user grants the
                        // permission or picks No thanks.
                        requestLocationPermission()
                    }
                    .setNegativeButton(getString(R.string.NoThanks),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, id: Int) {
                                if (autoDetectLocation) applySelectedLocation(null)
                            }
                        })
                val alert = builder.create()
                alert.show()
            }
        } else if (requestCode == REQUEST_PERMISSION_FINE_LOCATION_PREF) {
            if (grantResults.size <= 0) return
            var accessFineLocationGranted = true
            for (i in permissions.indices) {
                val permission = permissions[i]
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || !shouldShowRequestPermissionRationale(permission)
                    ) { // user has chosen never to ask again; ask to open
                        // the settings, to explicitly grant the permission
                        val rationaleBuilder: AlertDialog.Builder =
                            AlertDialog.Builder(this@WidgetSettingsActivity)
                        rationaleBuilder.setMessage(R.string.ExplainPermissionsLocationDoNotShowAgain)
                            .setCancelable(false)
                            .setPositiveButton(
                                getString(R.string.OpenSettings)
                            ) { dialog, which ->
                                val myAppSettings = Intent(
                                    Settings.ACTION_APPLICATION_SETTINGS
                                )
                                startActivity(myAppSettings)
                            }
                        rationaleBuilder.setNegativeButton(getString(R.string.NoThanks)) { _, _ -> }
                        val rationaleAlert = rationaleBuilder.create()
                        rationaleAlert.show()
                        return
                    } else {
                        if (permissions[i] == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "ACCESS_FINE_LOCATION granted")
                            } else {
                                accessFineLocationGranted = false
                            }
                        }
                    }
                }
            }
            // For the PREF code only a denial is acted on. On OK it retries through
            // checkLocationPermission, whose command flips the follow flag once it can run.
            if (!accessFineLocationGranted) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this@WidgetSettingsActivity)
                builder.setMessage(R.string.ExplainPermissionsLocation)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Ok)) { dialog, id ->
                        dialog.cancel()
                        checkLocationPermission {
                            val followLocation =
                                sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
                            // save the changed preference
                            val editor = sharedPrefs.edit()
                            editor.putBoolean(getFollowLocationKey(appWidgetId), !followLocation)
                            editor.commit()
                        }
                    }
                    .setNegativeButton(getString(R.string.NoThanks)) { _, _ -> }
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * Calling onSharedPreferenceChanged with a null key brings the toggle, checkbox and list
     * visibility in line with preferences that may have changed while paused.
     */
    override fun onResume() {
        super.onResume()
        // show / hide night mode
        val nl = findViewById<View>(R.id.nightLayout) as NightLayout
        nl.register()

        // bind to the shared preferences
        val sharedPrefs = sharedPrefs
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
        onSharedPreferenceChanged(sharedPrefs, null)
    }

    /**
     * The keys written here must match the ones onCreate reads when savedInstanceState is not
     * null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val gson = com.google.gson.Gson()
        val serGeoLocation = gson.toJson(currentGeoLocation, GeoLocation::class.java)
        outState.putString("currentGeoLocation", serGeoLocation)
        outState.putBoolean("autoDetectLocation", autoDetectLocation)
        outState.putString("widgetName", widgetName)
        outState.putInt("mAppWidgetId", appWidgetId)
        outState.putBoolean(
            "llSearchButtons",
            searchButtonsLayout!!.visibility == View.VISIBLE
        )
    }

    /**
     * key is ignored, so any change, for example to preferenceGPS, reapplies the follow state.
     * Follow on hides the list frame, and off shows it.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val followLocation = sharedPrefs.getBoolean(getFollowLocationKey(appWidgetId), true)
        updateToggleFollowItem(R.id.ToggleFollowLocation, followLocation)
        val fl = findViewById<FrameLayout>(R.id.frameLayout)
        fl.visibility = if (followLocation) View.GONE else View.VISIBLE
        cbFollowLocation.setChecked(followLocation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are read; a cancelled child activity leaves every state
        // unchanged.
        val geoLocation = GeoLocation()
        if (resultCode == RESULT_OK) { // get the returned location object
            geoLocation.readFromIntent(data!!, EXTRA_GEO_LOCATION)
            // The child activity must return the table extra, since the cast does not accept a
            // missing value.
            val table = data.getSerializableExtra("table") as LocationTable
            if (requestCode == REQUEST_LOCATION_SETTINGS) {
                // replace the previous location in the database
                dataBaseFavoriteLocationsHelper!!.replaceLocation(geoLocation, table)
                when (table) {
                    LocationTable.History -> historyFragment!!.refreshList()
                    LocationTable.Saved -> savedFragment!!.refreshList()
                    else -> {
                    }
                }
            } else if (requestCode == REQUEST_LOCATION_EDIT) {
                setCurrentGeoLocation(geoLocation)
            } else if (requestCode == REQUEST_HISTORY_LOCATION) {
                // get a new geolocation id
                geoLocation.id = dataBaseFavoriteLocationsHelper!!.getMaxId(LocationTable.History) + 1
                // The edited location takes a new History id instead of its old one; for example,
                // with ids up to 12 it becomes 13.
                setCurrentGeoLocation(geoLocation)
            } else if (requestCode == REQUEST_SEARCH_LOCATION) {
                // get a new geolocation id and update the current location
                geoLocation.id = dataBaseFavoriteLocationsHelper!!.getMaxId(LocationTable.History) + 1
                // applySelectedLocation puts the outgoing current location into History before the
                // switch.
                applySelectedLocation(geoLocation)
                setCurrentGeoLocation(geoLocation)
            } else {
                try {
                    applySelectedLocation(geoLocation)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Only the field and the view change here; database writes happen in applySelectedLocation or
     * saveLocationAndFinish.
     */
    private fun setCurrentGeoLocation(geoLocation: GeoLocation) {
        currentGeoLocation = geoLocation.duplicate()
        // update the current location view
        currentLocationView!!.setGeoLocation(currentGeoLocation)
    }

    /**
     * Ignores null or empty input. Example: with current location A and choice B, any History
     * copies of B are removed, A is saved to History unless it is the same place as B, and B
     * becomes current.
     */
    private fun applySelectedLocation(selectedGeoLocation: GeoLocation?) {
        if (selectedGeoLocation == null || selectedGeoLocation.isEmpty) return
        autoDetectLocation = false
        dataBaseFavoriteLocationsHelper!!.removeSame(selectedGeoLocation, LocationTable.History)

        // keep the previous location in history, if it is not the same location
        if (!selectedGeoLocation.isSameAs(currentGeoLocation)) dataBaseFavoriteLocationsHelper!!.saveLocation(
            currentGeoLocation, LocationTable.History
        )

        // update the UI
        historyFragment!!.refreshList()
        setCurrentGeoLocation(selectedGeoLocation)
    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages from
     * LocationPollingThread are handled on the main thread, where the dialog can be dismissed. A
     * message with acquired true uses the last GPS fix. Without a fix nothing changes until
     * elapsedTime reaches 10000 ms; for example 4000 waits, while 10000 stops polling and reads
     * the fused location.
     */
    private val locationTimeoutHandler = object : Handler() {
        @SuppressLint("MissingPermission")
        override fun handleMessage(msg: Message) { // update UI
            val dt = msg.data.getInt("elapsedTime")
            val success = msg.data.getBoolean("acquired")
            val latitude = msg.data.getDouble("latitude")
            val longitude = msg.data.getDouble("longitude")
            if (success) {
                // stop the polling thread
                getLocationUpdater()!!.state = 0
                progressDialog!!.dismiss()
                // use the last GPS fix
                handleLocationResult(locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            } else {
                if (dt >= 10000) {
                    // stop the polling thread
                    getLocationUpdater()!!.state = 0
                    progressDialog!!.dismiss()
                    // get the last position
                    requestFusedLocationUpdate()
                }
            }
        }
    }

    /**
     * Per-widget keys are a prefix plus the widget id in a SharedPreferences file named after the
     * widget; for example, id 7 gives Location7, PREF_PREFIX_KEY_BK_COLOR7 and
     * PREF_PREFIX_KEY_TEXT_COLOR7. The follow flag FOLLOW_LOCATION_WIDGET7 is kept in the default
     * preferences instead.
     */
    companion object {
        /** The widgets' Java code reaches these settings through this field. */
        @JvmField
        val WIDGET_PREFS = this

        /**
         * Permission codes are matched in onRequestPermissionsResult, and the activity request
         * codes below are matched in onActivityResult.
         */
        private const val REQUEST_PERMISSION_FINE_LOCATION = 1
        private const val REQUEST_PERMISSION_FINE_LOCATION_PREF = 2
        private const val REQUEST_LOCATION_SETTINGS = 2
        private const val REQUEST_LOCATION_EDIT = 3
        private const val REQUEST_HISTORY_LOCATION = 4
        private const val REQUEST_SEARCH_LOCATION = 5
        /**
         * Extra key for a location sent as JSON to and from LocationSettingsActivity and
         * GoogleMapsActivity.
         */
        private const val EXTRA_GEO_LOCATION = "GeoLocationBundle"
        /**
         * Extra key under which the launching intent carries the widget's location JSON.
         */
        private const val KEY_CURRENT_GEO_LOCATION = "CurrentGeoLocation"
        fun getCurrentGeoLocationKey(): String {
            return KEY_CURRENT_GEO_LOCATION
        }

        fun getGeoLocationBundleKey(): String {
            return EXTRA_GEO_LOCATION
        }

        private const val PREFIX_FOLLOW_LOCATION = "FOLLOW_LOCATION_WIDGET"
        /**
         * For example, widget 7 gives FOLLOW_LOCATION_WIDGET7; all readers of this key default to
         * true except the checkbox setup in onCreate.
         */
        fun getFollowLocationKey(widgetID: Int): String {
            return PREFIX_FOLLOW_LOCATION + widgetID
        }

        private const val PREFIX_KEY_LOCATION = "Location"
        /**
         * Returns the location JSON written by setLocationName for that widget, or null when none
         * is stored.
         */
        fun getLocationName(context: Context, appWidgetId: Int, prefsName: String): String? {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return prefs.getString(PREFIX_KEY_LOCATION + appWidgetId, null)
        }

        /**
         * Stores the whole location JSON under Location plus the widget id; apply writes to disk
         * in the background.
         */
        fun setLocationName(context: Context, appWidgetId: Int, prefsName: String?, text: String) {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            prefs.putString(PREFIX_KEY_LOCATION + appWidgetId, text)
            prefs.apply()
        }

        fun removeLocationKey(context: Context, appWidgetId: Int, prefsName: String) {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            // Removes only the location entry, leaving the color keys of the same widget in place.
            prefs.remove(PREFIX_KEY_LOCATION + appWidgetId)
            prefs.apply()
        }

        /**
         * From Android M on, every listed permission must be granted at runtime. Earlier versions
         * grant permissions at install, so the check returns true.
         */
        private fun hasLocationPermissions(context: Context?, vararg permissions: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (permission in permissions) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED
                    ) return false
                }
            }
            return true
        }

        private const val PREF_PREFIX_KEY_BK_COLOR = "PREF_PREFIX_KEY_BK_COLOR"
        fun getBackgroundColor(context: Context, appWidgetId: Int, prefsName: String?): Int {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            // With nothing stored, the default is fully opaque black, which puts the seek bar at
            // alpha 255.
            return prefs.getInt(PREF_PREFIX_KEY_BK_COLOR + appWidgetId, Color.argb(255, 0, 0, 0))
        }

        fun setBackgroundColor(context: Context, appWidgetId: Int, prefsName: String?, bkColor: Int) {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            prefs.putInt(PREF_PREFIX_KEY_BK_COLOR + appWidgetId, bkColor)
            prefs.apply()
        }

        private const val PREF_PREFIX_KEY_TEXT_COLOR = "PREF_PREFIX_KEY_TEXT_COLOR"
        fun getTextColor(context: Context, appWidgetId: Int, prefsName: String?): Int {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            // With nothing stored, text defaults to light gray.
            return prefs.getInt(PREF_PREFIX_KEY_TEXT_COLOR + appWidgetId, Color.LTGRAY)
        }

        fun setTextColor(context: Context, appWidgetId: Int, prefsName: String?, textColor: Int) {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            prefs.putInt(PREF_PREFIX_KEY_TEXT_COLOR + appWidgetId, textColor)
            prefs.apply()
        }

        // a removed widget leaves no settings behind
        fun deleteLocation(context: Context, appWidgetId: Int, prefsName: String) {
            // Only the Location key is removed here; the colors are cleared through
            // deleteBackgroundColor and deleteTextColor.
            removeLocationKey(context, appWidgetId, prefsName)
        }

        fun deleteBackgroundColor(context: Context, appWidgetId: Int, prefsName: String?) {
            // Removes the background color for one widget id and leaves its other keys in place.
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(PREF_PREFIX_KEY_BK_COLOR + appWidgetId).apply()
        }

        fun deleteTextColor(context: Context, appWidgetId: Int, prefsName: String?) {
            // Removes the text color for one widget id and leaves its other keys in place.
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(PREF_PREFIX_KEY_TEXT_COLOR + appWidgetId).apply()
        }
    }
}
