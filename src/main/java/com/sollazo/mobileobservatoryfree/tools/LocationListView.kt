/*
 * A custom layout that inflates a location row and fills it from a GeoLocation: name, country,
 * timezone, coordinates, altitude, and a small Earth map with local time and date. The constructor
 * inflates the layout and records the current instant once. setGeoLocation looks up the child
 * views into a LocationViews holder on every call, then either blanks the fields for a null
 * location or fills them. mapView reads that holder, so it returns null until setGeoLocation has
 * run.
 */
package com.sollazo.mobileobservatoryfree.tools

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.sollazo.mobileobservatoryfree.CurrentDate
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.draw.EarthMapViewSmall
import com.sollazo.mobileobservatoryfree.draw.LatitudeView
import com.sollazo.mobileobservatoryfree.draw.LongitudeView

class LocationListView : RelativeLayout {
    private val m_LV: LocationViews
    /**
     * Taken once, at construction, from CurrentDate; the timezone text is formatted for this
     * instant, not for the moment setGeoLocation is called.
     */
    private val m_StartTime: Long
    private var m_DatePosition: DatePosition? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        m_LV = LocationViews()
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.location_list_view, this)
        val currentDate = CurrentDate.getInstance(context)
        val dateTime = currentDate.dateTime
        m_StartTime = dateTime.millis
    }

    val mapView: EarthMapViewSmall?
        get() = m_LV!!.earthMapView

    fun setGeoLocation(geoLocation: GeoLocation?) {
        // A new DatePosition is built from the app settings on every call, even when geoLocation
        // is null, so m_DatePosition is non-null from here on.
        m_DatePosition = DatePosition()
        m_DatePosition!!.setFromSettings(CurrentDate.getInstance(context), geoLocation)

        // Layout elements
        m_LV!!.layout =
            findViewById<View>(R.id.relativeLayout) as RelativeLayout?
        m_LV.nameView = findViewById<View>(R.id.textViewName) as TextView?
        m_LV.countryView = findViewById<View>(R.id.textViewCountry) as TextView?
        m_LV.timezoneView = findViewById<View>(R.id.textViewTimezone) as TextView?
        m_LV.longitudeView = findViewById<View>(R.id.longitudeView) as LongitudeView?
        m_LV.latitudeView = findViewById<View>(R.id.latitudeView) as LatitudeView?
        m_LV.currentTimeView = findViewById<View>(R.id.textViewCurrentTime) as TextView?
        m_LV.currentDateView = findViewById<View>(R.id.textViewCurrentDate) as TextView?
        m_LV.altitudeView = findViewById<View>(R.id.textViewAltitude) as TextView?
        m_LV.menuImage = findViewById<View>(R.id.imageViewMenu) as AppCompatImageView?
        m_LV.earthMapView = findViewById<View>(R.id.earthMapView) as EarthMapViewSmall

        // Reset
        if (geoLocation == null) {
            // A null location clears the texts and zeroes both coordinates, but it leaves the
            // visibility of every view and the map's state unchanged.
            m_LV!!.nameView!!.setText(R.string.EmptyString)
            m_LV!!.countryView!!.setText(R.string.EmptyString)
            m_LV!!.timezoneView!!.setText(R.string.EmptyString)
            m_LV!!.longitudeView!!.setValueDegrees(0.0f)
            m_LV!!.latitudeView!!.setValueDegrees(0.0f)
            m_LV!!.currentTimeView!!.setText(R.string.EmptyString)
            m_LV!!.currentDateView!!.setText(R.string.EmptyString)
            m_LV!!.altitudeView!!.setText(R.string.EmptyString)
            return
        }

        // Name
        m_LV!!.nameView!!.text = geoLocation.name

        // Timezone, country
        TimeZoneAdapter.setZoneText(context, m_LV!!.timezoneView, geoLocation.zone, m_StartTime)
        // The timezone row is made visible and restyled only when the location carries a timezone
        // id. Otherwise its visibility stays as the layout or setZoneText left it.
        if (geoLocation.hasTimezoneId()) {
            m_LV!!.timezoneView!!.visibility = VISIBLE
            ViewUtils.applyTextStyle(context, m_LV!!.timezoneView, R.style.TextViewSmall)
        }
        val place = geoLocation.country
        // An empty country collapses the row with GONE, so it takes no space in the layout.
        if (place.isNotEmpty()) {
            m_LV!!.countryView!!.text = place
            m_LV!!.countryView!!.visibility = VISIBLE
        } else m_LV!!.countryView!!.visibility = GONE


        // Longitude, latitude
        m_LV!!.longitudeView!!.setValueDegrees(geoLocation.longitude)
        // Applied on every call after the value is set, so each coordinate view ends up in the
        // small text style.
        m_LV!!.longitudeView!!.setTextAppearance(R.style.TextViewSmall)
        m_LV!!.latitudeView!!.setValueDegrees(geoLocation.latitude)
        m_LV!!.latitudeView!!.setTextAppearance(R.style.TextViewSmall)

        // Altitude
        m_LV!!.altitudeView!!.text =
            context.getString(R.string.Altitude_m, geoLocation.altitude.toInt().toString())
        // Any exception in the time, date and map block is printed and then swallowed, so the text
        // fields already filled above stay on screen.
        try {
            if (m_DatePosition != null) {
                // The map gets a separate DatePosition built from m_DatePosition and the location.
                // The formatters below use m_DatePosition itself.
                val datePosition = DatePosition(m_DatePosition!!, geoLocation)

                // Time, date, and map
                m_LV!!.earthMapView!!.setZoomOnLocation(true)
                m_LV!!.earthMapView!!.setShowNight(false)
                m_LV!!.earthMapView!!.refreshDatePosition(datePosition)
                val observerDateFormatters =
                    ObserverDateFormatters.getInstance(context, m_DatePosition)
                // The formatted time is uppercased with the app's locale, so a time rendered as
                // "9:05 pm" shows as "9:05 PM".
                val time = observerDateFormatters.formatTime(m_DatePosition!!.dateTime)
                        .uppercase(LanguageSetting.getLocale())
                val day = observerDateFormatters.formatWeekdayAndDate(m_DatePosition!!.dateTime)
                m_LV!!.currentTimeView!!.text = time
                m_LV!!.currentDateView!!.text = day
                m_LV!!.currentTimeView!!.visibility = VISIBLE
                m_LV!!.currentDateView!!.visibility = VISIBLE
                m_LV!!.earthMapView!!.visibility = VISIBLE
            } else {
                m_LV!!.currentTimeView!!.visibility = GONE
                m_LV!!.currentDateView!!.visibility = GONE
                m_LV!!.earthMapView!!.visibility = GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Holds references to the inflated child views. It is filled by findViewById on each
     * setGeoLocation call, so every field is null until the first call.
     */
    private class LocationViews {
        var layout: RelativeLayout? = null
        var nameView: TextView? = null
        var altitudeView: TextView? = null
        var currentTimeView: TextView? = null
        var currentDateView: TextView? = null
        var countryView: TextView? = null
        var timezoneView: TextView? = null
        var longitudeView: LongitudeView? = null
        var latitudeView: LatitudeView? = null
        var menuImage: AppCompatImageView? = null
        var earthMapView: EarthMapViewSmall? = null
    }
}
