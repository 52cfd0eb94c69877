/*
 * Lets the user edit one observing location (name, altitude, longitude, latitude and time zone)
 * and returns it to the caller as an activity result. The working copy lives in currentLocation;
 * the view fields are copied into it by readInputsIntoLocation and written back out by
 * refreshViews. It can be filled from several sources: the launching intent or saved state, a
 * cities or observatories search, a map screen, or the device's GPS or network fix. A device fix
 * is then named by reverse geocoding, or by the nearest database city when that fails. The time
 * zone spinner lists either named regions or plain UTC offsets, depending on the location's
 * autoDst flag.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.widget.Toast
import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.sollazo.mobileobservatoryfree.CurrentDate
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.database.LocationDatabase
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2
import com.sollazo.mobileobservatoryfree.draw.LatitudeSetterView
import com.sollazo.mobileobservatoryfree.draw.LongitudeSetterView
import com.sollazo.mobileobservatoryfree.draw.MenuItem
import com.sollazo.mobileobservatoryfree.draw.SectionTitleView
import com.sollazo.mobileobservatoryfree.search.CitiesSearchActivity
import com.sollazo.mobileobservatoryfree.search.ObservatoriesSearchActivity
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting
import com.sollazo.mobileobservatoryfree.tools.NetworkUtils
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.mobileobservatoryfree.tools.TimeZoneAdapter
import net.danlew.android.joda.JodaTimeAndroid
import java.io.IOException

/**
 * The Save button and the back key return the edited location under
 * LocationListActivity.locationPayLoadBundleKey, with the favorites table passed back unchanged
 * under "table".
 */
class LocationSettingsActivity : AppCompatActivity() {
    /**
     * Set by the progress dialog's cancel listener. refreshViews reads it and clears it, skipping
     * its view update when it was set.
     */
    private var waitingForGps = false
    private lateinit var longitudeSetterView: LongitudeSetterView
    private lateinit var latitudeSetterView: LatitudeSetterView
    private lateinit var googleMapsMenuItem: MenuItem
    private lateinit var citiesSearchMenuItem: MenuItem
    private lateinit var observatoriesSearchMenuItem: MenuItem
    private lateinit var wifiLocationMenuItem: MenuItem
    private lateinit var gpsLocationMenuItem: MenuItem
    /**
     * Working copy of the location being edited. Search and map results, device fixes and user
     * input are all merged into this one object, which is then serialized on save.
     */
    private var currentLocation = GeoLocation()
    /**
     * Id of the record being edited, taken from the incoming location. It is written back after
     * every overwrite of currentLocation, so a search result never changes which record is saved.
     */
    private var locationId: Int = 0
    private lateinit var nameView: EditText
    private lateinit var  distanceView: TextView
    private lateinit var altitudeView: EditText
    private lateinit var locationManager: LocationManager
    private lateinit var timeZoneAdapter : TimeZoneAdapter
    private lateinit var timezoneSpinner: Spinner
    private lateinit var timezoneDescriptionView: TextView
    private lateinit var dataBaseLocationsHelper: LocationDatabase2
    /**
     * Comes from the launching intent only, and is handed back unchanged in the result.
     */
    private var favoriteLocationsTable: LocationDatabase.LocationTable? = null

    /**
     * Kept so that refreshViews can dismiss it once a location has been shown.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onPause() {
        // GPS updates are stopped here, so a fix never arrives while the activity is paused.
        // Reading the inputs here means that the refreshViews in onResume, and the saved instance
        // state, keep what the user typed.
        findViewById<NightLayout>(R.id.nightLayout).unregister()
        locationManager.removeUpdates(locationUpdateListener)
        readInputsIntoLocation()
        super.onPause()
    }

    /**
     * Fallback naming: takes the database city nearest to the coordinates and shows its distance
     * in whole kilometres. Location.distanceBetween gives metres, so 12 345 m divided by 1000 and
     * truncated is shown as 12.
     */
    private fun fillNameFromClosestCity(geoLocation: GeoLocation) {
        val longitudeDegrees = geoLocation.longitude
        val latitudeDegrees = geoLocation.latitude
        val locationCity = dataBaseLocationsHelper.findNearestCity(this, longitudeDegrees, latitudeDegrees, false)
        geoLocation.name = locationCity.name
        val results = FloatArray(1)
        Location.distanceBetween(latitudeDegrees.toDouble(), longitudeDegrees.toDouble(), locationCity.latitudeDegrees.toDouble(), locationCity.longitudeDegrees.toDouble(), results)
        // Must come before the distance is made visible, because setText fires the name watcher,
        // and that watcher hides distanceView.
        nameView.setText(geoLocation.name)
        altitudeView.setText("0")
        distanceView.visibility = View.VISIBLE
        distanceView.text = getString(R.string.DistanceValue,(results[0]/1000).toInt().toString())
    }

    /**
     * When the permission is missing, only the request is made and no location is read here.
     * Otherwise the location is fetched at once.
     */
    private fun checkPermissionAndLocate(){
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!hasPermissions(this, *permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_LOCATION_PERMISSION)
        } else {
            requestGpsLocation()
        }
    }

    /**
     * Reads the preferenceGPS flag that the Wi-Fi and GPS menu items commit just before calling
     * here. True starts live GPS updates behind a cancellable progress dialog; false reads the
     * last known location straight away.
     */
    private fun requestGpsLocation() {
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val gpsSelected = sharedPref.getBoolean("preferenceGPS", false)
        if (gpsSelected) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setTitle(R.string.RetrievingCurrentLocation)
            progressDialog!!.setOnCancelListener {
                waitingForGps = true
                locationManager.removeUpdates(locationUpdateListener)
            }
            progressDialog!!.show()
            waitingForGps = false
            // Zero minimum time and distance ask for every fix. The listener removes itself after
            // the first non-null one.
            locationManager.requestLocationUpdates("gps", 0, 0f, locationUpdateListener)
        } else {
            useLastKnownLocation(this)
        }
    }

    /**
     * The GPS provider's cached fix is preferred, and the network provider is only a fallback,
     * with a toast saying so. If both are null, only a "no location" toast is shown and
     * currentLocation stays unchanged. Otherwise the location is rebuilt with the record's id and
     * the default Joda zone, shown, and then named by reverseGeocode.
     */
    private fun useLastKnownLocation(context: Context) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var androidLocation = locationManager.getLastKnownLocation("gps")
        if (androidLocation == null) {
            androidLocation = locationManager.getLastKnownLocation("network")
            if (androidLocation != null) {
                Toast.makeText(context, context.getString(R.string.LocationFromNetworkProvider), Toast.LENGTH_SHORT).show()
            }
        }
        if (androidLocation == null) {
            Toast.makeText(context, context.getString(R.string.NoLocation), Toast.LENGTH_SHORT).show()
        } else {
            val currentDate = CurrentDate.getInstance(context)
            val dateTime = currentDate.dateTime
            dateTime.setZone(org.joda.time.DateTimeZone.getDefault())
            currentLocation = GeoLocation(locationId, getString(R.string.CurrentLocation), dateTime.zone.id, androidLocation.longitude.toFloat(), androidLocation.latitude.toFloat(), -999)
            currentLocation.altitude = androidLocation.altitude.toFloat()
            // The views are refreshed before geocoding, so the coordinates show even if naming is
            // slow or fails.
            refreshViews()
            reverseGeocode(currentLocation)
        }
    }

    /**
     * Rebuilds the spinner adapter for the current mode: sorted region zones when autoDst is true,
     * otherwise the UTC offset list. It then selects the location's own entry. Every caller that
     * may change autoDst must call it, since readInputsIntoLocation reads the spinner through
     * whichever adapter is set.
     */
    private fun populateTimeZones() {
        val timezones: ArrayList<org.joda.time.DateTimeZone>
        if (currentLocation.autoDst) {
            timezones = dataBaseLocationsHelper.sortedTimezones
            timeZoneAdapter = TimeZoneAdapter(this@LocationSettingsActivity, R.layout.timezone_view, timezones)
            timezoneDescriptionView.setText(R.string.TimeZoneDescriptionAutoDST)
        } else {
            timezones = LocationDatabase2.getUtcOffsets(this)
            timeZoneAdapter = TimeZoneAdapter(this@LocationSettingsActivity, R.layout.timezone_view, timezones)
            timezoneDescriptionView.setText(R.string.TimeZoneDescriptionManual)
        }
        timezoneSpinner.adapter = timeZoneAdapter
        selectTimeZoneInSpinner(currentLocation)
    }

    /**
     * Copies the widgets back into currentLocation. If the altitude text does not parse (for
     * example an empty field or "abc"), the previous altitude is kept. The spinner position gives
     * a zone name in autoDst mode and an offset in hours otherwise, matching the list that
     * populateTimeZones built.
     */
    private fun readInputsIntoLocation() {
        currentLocation.latitude = latitudeSetterView.currentValueDegrees
        currentLocation.longitude = longitudeSetterView.currentValueDegrees
        currentLocation.id = locationId
        currentLocation.name = nameView.text.toString()
        currentLocation.altitude = altitudeView.text.toString().toFloatOrNull() ?: currentLocation.altitude
        if (currentLocation.autoDst) {
            currentLocation.zoneId = (timeZoneAdapter.getZoneName(timezoneSpinner.selectedItemPosition))
        } else {
            currentLocation.setOffsetHours(timeZoneAdapter.getOffsetHours(timezoneSpinner.selectedItemPosition))
        }
    }

    /**
     * The adapter maps the location to its row. Callers also pass nearest-city objects, which lets
     * a city's zone be selected without changing currentLocation.
     */
    private fun selectTimeZoneInSpinner(geoLocation: GeoLocation) {
        val position = timeZoneAdapter.positionFor(geoLocation)
        timezoneSpinner.setSelection(position)
    }

    /**
     * Pushes currentLocation into the widgets, then hides the soft keyboard. The flag is cleared
     * before the check, so one set flag suppresses exactly one refresh.
     */
    private fun refreshViews() {
        // A cancelled GPS request suppresses the next refresh once
        val oldWaitingForGps = waitingForGps
        waitingForGps = false
        if (!oldWaitingForGps) {
            if (null != progressDialog) {
                progressDialog!!.cancel()
            }
            // This setText fires the name watcher, so any distance shown earlier is hidden.
            nameView.setText(currentLocation.name)
            altitudeView.setText(currentLocation.altitude.toInt().toString())
            longitudeSetterView.setCurrentValueDegrees(currentLocation.longitudeDegrees)
            latitudeSetterView.setCurrentValueDegrees(currentLocation.latitudeDegrees)
            selectTimeZoneInSpinner(currentLocation)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    /**
     * Names the location after the locality of the first of up to five geocoder addresses that has
     * one. An IOException, an offline device, a null list or an empty list all fall back to
     * fillNameFromClosestCity. On success the region is cleared and the distance label is left
     * alone.
     */
    private fun reverseGeocode(geoLocation: GeoLocation) {
        val geocoder = Geocoder(this, LanguageSetting.getLocale())
        var name: String? = null
        if (NetworkUtils.isOnline(this)) {
            var addresses: List<Address>? = null
            try {
                addresses = geocoder.getFromLocation(geoLocation.latitudeDegrees.toDouble(), geoLocation.longitudeDegrees.toDouble(), 5)
            } catch (e: IOException) {
                fillNameFromClosestCity(geoLocation)
                return
            }
            if (addresses != null) {
                // With an empty list, i stays 0 and the condition 0 < 0 ends the loop, so name
                // stays null. Otherwise the loop stops at the first non-null locality or at the
                // last address.
                var i = 0
                do {
                    if (addresses!!.size > 0) {
                        name = addresses[i].locality
                        i++
                    }
                } while (i < addresses.size && null == name)
            }
        }
        if (null == name) {
            fillNameFromClosestCity(geoLocation)
            return
        }
        geoLocation.name = name
        geoLocation.region = ""
        nameView.setText(geoLocation.name)
    }



    override fun onResume() {
        super.onResume()
        findViewById<NightLayout>(R.id.nightLayout).register()
        // Also runs after onCreate. This re-applies currentLocation to the views whenever the
        // activity returns to the front.
        refreshViews()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val gson = Gson()
        // Serialized as JSON under "currentGeoLocation". onCreate reads this key before it looks
        // at the intent extras.
        outState.putString("currentGeoLocation", gson.toJson(currentLocation, GeoLocation::class.java))
    }

    /**
     * All three request codes land here. A failed read of the returned location is ignored,
     * leaving the previous values. Cancelled results still reset the id and rebuild the spinner.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == Activity.RESULT_OK && intent != null) {
            try {
                currentLocation.readFromIntent(intent, LocationListActivity.locationPayLoadBundleKey)
            } catch ( ignored: Exception){

            }
        }
        currentLocation.id = locationId
        populateTimeZones() // the list of the returned place's kind (regions or offsets), the place's own selected
        refreshViews()
    }

    /**
     * The current name text, or null from the menu item, is passed as "SUGGESTION" for the search
     * screen.
     */
    private fun startCitiesSearch(name: String?){
        val intent = Intent()
             .setClass(this, CitiesSearchActivity::class.java)
             .putExtra("SUGGESTION", name)
        this.startActivityForResult(intent, REQUEST_CODE_CITIES_SEARCH)
    }

    private fun startObservatoriesSearch(){
        val intent = Intent()
            .setClass(this, ObservatoriesSearchActivity::class.java)
            .putExtra("SUGGESTION", null as String?)
        startActivityForResult(intent, REQUEST_CODE_OBSERVATORIES_SEARCH)
    }

    /**
     * Saved state takes precedence over the launching intent. If reading the intent fails, the
     * defaults stay, and so does id 0 unless currentLocation.id was already read.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized before any Joda time zone use (CurrentDate, DateTimeZone, the time zone
        // lists).
        JodaTimeAndroid.init(this)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = 0xFF000000.toInt()
        }
        // Applied before setContentView, so the layout is inflated with the chosen language.
        LanguageSetting.setLanguageForActivity(this)
        dataBaseLocationsHelper = LocationDatabase2.getInstance(this)
        locationId = 0


        val gson = Gson()
        val intent = intent
        val extras = intent.extras
        if (savedInstanceState != null) {
            currentLocation = gson.fromJson(savedInstanceState.getString("currentGeoLocation"), GeoLocation::class.java)
            locationId = currentLocation.id
        } else if (extras != null) {
            try {
                currentLocation.readFromIntent(intent, LocationListActivity.locationPayLoadBundleKey)
                // The favorites table is read after the location. If this cast throws, locationId
                // is left at 0, even though currentLocation has already been filled.
                favoriteLocationsTable = extras.getSerializable("table") as LocationDatabase.LocationTable
                locationId = currentLocation.id
            } catch (ignored: Exception){

            }
        }


        setContentView(R.layout.location_settings)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        nameView = findViewById<AppCompatEditText>(R.id.EditTextName)
        altitudeView = findViewById<AppCompatEditText>(R.id.EditTextAltitude)
        distanceView = findViewById<TextView>(R.id.textViewDistance)
        val imgCancel = findViewById<ImageView>(R.id.imageViewCancel)
        val imgOK = findViewById<ImageView>(R.id.imageViewSave)
        longitudeSetterView = findViewById<LongitudeSetterView>(R.id.editTextLongitude)
        latitudeSetterView = findViewById<LatitudeSetterView>(R.id.editTextLatitude)
        wifiLocationMenuItem = findViewById<MenuItem>(R.id.menuItemCurrentLocationWifi)
        gpsLocationMenuItem =  findViewById<MenuItem>(R.id.menuItemCurrentLocationGPS)
        googleMapsMenuItem = findViewById<MenuItem>(R.id.menuItemGoogleMaps)
        citiesSearchMenuItem = findViewById<MenuItem>(R.id.menuItemSearchCities)
        observatoriesSearchMenuItem = findViewById<MenuItem>(R.id.menuItemSearchObservatories)

        wifiLocationMenuItem.setTitleAndSubTitleResources(R.drawable.icon_current_location, R.string.GetCurrentLocationWifi, R.string.GetCurrentLocationDescriptionWifi)
        gpsLocationMenuItem.setTitleAndSubTitleResources(R.drawable.icon_current_location, R.string.GetCurrentLocationGPS, R.string.GetCurrentLocationDescriptionGPS)
        googleMapsMenuItem = findViewById<MenuItem>(R.id.menuItemGoogleMaps)
        citiesSearchMenuItem = findViewById<MenuItem>(R.id.menuItemSearchCities)
        observatoriesSearchMenuItem = findViewById<MenuItem>(R.id.menuItemSearchObservatories)

        googleMapsMenuItem.setTitleAndSubTitleResources(R.drawable.icon_search_map, R.string.ReadCoordinatesFromGoogleMaps, R.string.ReadCoordinatesFromGoogleMapsDescription)
        citiesSearchMenuItem.setTitleAndSubTitleResources(R.drawable.icon_search_cities, R.string.ReadCoordinatesFromDatabase, R.string.ReadCoordinatesFromDatabaseDescription)
        observatoriesSearchMenuItem.setTitleAndSubTitleResources(R.drawable.icon_observatory, R.string.Observatories, R.string.ObservatoriesDescription)
        timezoneDescriptionView = findViewById<TextView>(R.id.textViewTimezoneDescription)
        timezoneSpinner = findViewById<Spinner>(R.id.spinnerTimezone)

        // Refresh on the name section re-runs reverse geocoding for the stored coordinates. These
        // are only as recent as the last wheel change or readInputsIntoLocation.
        findViewById<SectionTitleView>(R.id.sectionTitleViewName).setOnClickRefreshListener {
            reverseGeocode(currentLocation)
        }

        findViewById<SectionTitleView>(R.id.sectionTitleViewName).setOnClickSearchListener {
            startCitiesSearch(nameView.text.toString())
        }

        // Only in region mode: selects the zone of the city nearest the wheels' current
        // coordinates. In offset mode nothing happens.
        findViewById<SectionTitleView>(R.id.sectionTitleViewTimezone).setOnClickRefreshListener {
            if (currentLocation.autoDst) {
                val latitudeDegrees = latitudeSetterView.currentValueDegrees
                val longitudeDegrees = longitudeSetterView.currentValueDegrees
                val nearestCity = dataBaseLocationsHelper.findNearestCity(this, longitudeDegrees, latitudeDegrees, false)
                selectTimeZoneInSpinner(nearestCity)

            }
        }

        // Switches between the two zone representations before the spinner is rebuilt. In autoDst
        // mode, the whole-hour offset of CurrentDate's zone is taken. The milliseconds are divided
        // with truncation, so 19 800 000 ms (+5:30) becomes 5. In offset mode the nearest city's
        // zone id is taken.
        findViewById<SectionTitleView>(R.id.sectionTitleViewTimezone).setOnClickSettingsListener {
            if (currentLocation.autoDst) {
                val currentDate = CurrentDate.getInstance(this)
                val dateTime = currentDate.dateTime
                currentLocation.setOffsetHours(dateTime.zone.getOffset(dateTime) / 3600000)
            } else {
                val nearestCity = dataBaseLocationsHelper.findNearestCity(this, longitudeSetterView.currentValueDegrees, latitudeSetterView.currentValueDegrees, false)
                currentLocation.zoneId = (nearestCity.zoneId)
            }
            populateTimeZones()
        }


        findViewById<SectionTitleView>(R.id.sectionTitleViewCoordinates).setOnClickEditListener {
            findViewById<SectionTitleView>(R.id.sectionTitleViewCoordinates).isEditMode = true
            longitudeSetterView.isEditMode = true
            latitudeSetterView.isEditMode = true
        }

        // Leaving coordinate edit mode selects the nearest city's zone for the new coordinates.
        // The name and altitude are not changed.
        findViewById<SectionTitleView>(R.id.sectionTitleViewCoordinates).setOnClickOkListener {
            findViewById<SectionTitleView>(R.id.sectionTitleViewCoordinates).isEditMode = false
            longitudeSetterView.isEditMode = false
            latitudeSetterView.isEditMode = false
            val latitudeDegrees = latitudeSetterView.currentValueDegrees
            val longitudeDegrees = longitudeSetterView.currentValueDegrees
            val nearestCity = dataBaseLocationsHelper.findNearestCity(this, longitudeDegrees, latitudeDegrees, false)
            selectTimeZoneInSpinner(nearestCity)
        }

        citiesSearchMenuItem.setOnClickListener{
            startCitiesSearch(null)
        }

        observatoriesSearchMenuItem.setOnClickListener{
            startObservatoriesSearch()
        }

        imgCancel.setOnClickListener(View.OnClickListener { finish() })

        // Inputs are read first. If the resulting location is not defined, the nearest city's zone
        // is selected and the inputs are read a second time, so that zone is what gets stored.
        imgOK.setOnClickListener {
            val resultIntent = Intent()
            readInputsIntoLocation()
            if (!currentLocation.defined) {
                val latitudeDegrees = latitudeSetterView.currentValueDegrees
                val longitudeDegrees = longitudeSetterView.currentValueDegrees
                val nearestCity = dataBaseLocationsHelper.findNearestCity(this, longitudeDegrees, latitudeDegrees, false)
                selectTimeZoneInSpinner(nearestCity)
                readInputsIntoLocation()
            }
            longitudeSetterView.isEditMode = false
            latitudeSetterView.isEditMode = false
            resultIntent.putExtra(LocationListActivity.locationPayLoadBundleKey, currentLocation.asSerializable())
            resultIntent.putExtra("table", favoriteLocationsTable)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        // commit() writes the flag synchronously, so requestGpsLocation reads false on the next
        // line, through the same defaults file.
        wifiLocationMenuItem.setOnClickListener{
            val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = sharedPref.edit()
            editor.putBoolean("preferenceGPS", false)
            editor.commit()
            checkPermissionAndLocate()
        }

        // Same as the Wi-Fi item, but stores true, so requestGpsLocation starts live GPS updates.
        gpsLocationMenuItem.setOnClickListener{
            val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = sharedPref.edit()
            editor.putBoolean("preferenceGPS", true)
            editor.commit()
            checkPermissionAndLocate()
        }

        // Sends the current location as JSON. The map screen's answer comes back through
        // onActivityResult.
        googleMapsMenuItem.setOnClickListener {
            val intent = Intent(this, GoogleMapsActivity::class.java)
            intent.putExtra(LocationListActivity.locationExtraKey, currentLocation.toJsonString())
            startActivityForResult(intent, REQUEST_CODE_GOOGLE_MAPS)
        }



        longitudeSetterView.setOnValueChangedListener { _, _ -> }
        latitudeSetterView.setOnValueChangedListener { _, _ -> }
        // Wheel movements update currentLocation right away. So reverseGeocode and the map use the
        // new coordinates before the inputs are read in full.
        longitudeSetterView.setOnWheelChangedListener { _, _, _ -> currentLocation.longitude = longitudeSetterView.value }
        latitudeSetterView.setOnWheelChangedListener { _, _, _ -> currentLocation.latitude = latitudeSetterView.value}
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)


        // Any change to the name, including setText from code, hides the distance to the nearest
        // city, since the shown distance applies only to that city's name.
        nameView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                distanceView.visibility = View.GONE
            }
        })
        // Must come before refreshViews, because refreshViews selects in the spinner through
        // timeZoneAdapter, a lateinit field that populateTimeZones first assigns.
        populateTimeZones()
        refreshViews()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back while editing coordinates only leaves edit mode and selects the nearest city's zone.
     * Otherwise it saves the way the OK button does, but without the nearest-zone step for an
     * undefined location, and it consumes the event.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (longitudeSetterView.isEditMode) {
                    findViewById<SectionTitleView>(R.id.sectionTitleViewCoordinates).isEditMode=false
                    longitudeSetterView.isEditMode=false
                    latitudeSetterView.isEditMode=false
                    val latitudeDegrees = latitudeSetterView.currentValueDegrees
                    val longitudeDegrees = longitudeSetterView.currentValueDegrees
                    val nearestCity = dataBaseLocationsHelper.findNearestCity(this, longitudeDegrees, latitudeDegrees, false)
                    selectTimeZoneInSpinner(nearestCity)
                } else {
                    val resultIntent = Intent()
                    readInputsIntoLocation()
                    longitudeSetterView.isEditMode = false
                    latitudeSetterView.isEditMode = false
                    resultIntent.putExtra(LocationListActivity.locationPayLoadBundleKey, currentLocation.asSerializable())
                    resultIntent.putExtra("table", favoriteLocationsTable)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBackClicked(view: View) {
        if (longitudeSetterView.isEditMode) {
            findViewById<SectionTitleView>(R.id.sectionTitleViewCoordinates).isEditMode =false
            longitudeSetterView.isEditMode=false
            latitudeSetterView.isEditMode=false
            val latitudeDegrees = latitudeSetterView.currentValueDegrees
            val longitudeDegrees = longitudeSetterView.currentValueDegrees
            val nearestCity = dataBaseLocationsHelper.findNearestCity(this, longitudeDegrees, latitudeDegrees, false)
            selectTimeZoneInSpinner(nearestCity)
        } else {
            finish()
        }
    }

    /**
     * Used for the GPS request. The first non-null fix removes the listener. The location is then
     * read back through useLastKnownLocation, rather than from the delivered object, which sends
     * it through the same naming path as a Wi-Fi request.
     */
    private val locationUpdateListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            if (location != null) {
                Toast.makeText(this@LocationSettingsActivity, getString(R.string.LocationDeterminedWithGPS), Toast.LENGTH_SHORT).show()
                locationManager.removeUpdates(this)
                useLastKnownLocation(this@LocationSettingsActivity)
            }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    companion object {
        private const val REQUEST_CODE_CITIES_SEARCH = 1
        private const val REQUEST_CODE_GOOGLE_MAPS = 3
        private const val REQUEST_CODE_OBSERVATORIES_SEARCH = 4
        private const val REQUEST_CODE_LOCATION_PERMISSION = 1
        /**
         * Below Android M, or with a null context, this reports true without checking. Otherwise
         * it returns false at the first permission that is not granted.
         */
        private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (permission in permissions) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }
    }
}
