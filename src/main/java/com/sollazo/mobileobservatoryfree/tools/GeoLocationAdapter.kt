/*
 * Builds each list row for a saved GeoLocation, showing its name, country, time zone, coordinates
 * and altitude, plus its current local time, date and a small earth map zoomed on it. getView
 * reuses recycled rows through a holder kept in the view's tag, so the child views are looked up
 * only once per inflated row. One DatePosition is shared by all rows and is reset for each
 * location before its time is formatted, so rows must be bound one at a time. The menu icon passes
 * its click to the parent list as an item click for that row.
 */
package com.sollazo.mobileobservatoryfree.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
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

class GeoLocationAdapter(
    private val mContext: Context,
    private val geoLocations: ArrayList<GeoLocation>,
    private val textStyle: Int
) : ArrayAdapter<GeoLocation>(mContext, R.layout.location_list_view, geoLocations) {
    /**
     * Shared by every row and overwritten in each getView call, so its value is only valid for the
     * row being bound.
     */
    private val observer = DatePosition()
    private val currentDate = CurrentDate.getInstance(mContext)
    /**
     * Read once when the adapter is built, so every row's zone text uses the same instant until a
     * new adapter is created.
     */
    private val julianDay = currentDate.dateTime.millis

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var itemView = convertView
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // children are stored in a fresh holder.
        if (itemView == null) {
            val newHolder = MyViewHolder()
            val createdView = LayoutInflater.from(mContext).inflate(R.layout.location_list_view, null)!!.also { inflatedView ->
                newHolder.layout = inflatedView.findViewById(R.id.relativeLayout)
                newHolder.nameView = inflatedView.findViewById(R.id.textViewName)
                newHolder.timeView = inflatedView.findViewById(R.id.textViewCurrentTime)
                newHolder.dateView = inflatedView.findViewById(R.id.textViewCurrentDate)
                newHolder.countryView = inflatedView.findViewById(R.id.textViewCountry)
                newHolder.timezoneView = inflatedView.findViewById(R.id.textViewTimezone)
                newHolder.longitudeView = inflatedView.findViewById(R.id.longitudeView)
                newHolder.latitudeView = inflatedView.findViewById(R.id.latitudeView)
                newHolder.altitudeView = inflatedView.findViewById(R.id.textViewAltitude)
                newHolder.menuImageView = inflatedView.findViewById(R.id.imageViewMenu)
                newHolder.earthMapView = inflatedView.findViewById(R.id.earthMapView)
            }
            createdView.tag = newHolder
            itemView = createdView
        }

        // Every row this adapter creates carries a MyViewHolder tag, so a recycled row skips all
        // the findViewById calls.
        val myHolder = itemView.tag as MyViewHolder
        val location = geoLocations[position]
        // Points the shared observer at this location before any time or date is formatted from
        // it.
        observer.setFromSettings(CurrentDate.getInstance(context), location)

        myHolder.nameView.text = location.name
        // A textStyle of zero or below keeps the layout's own style for the name.
        if (textStyle > 0) {
            ViewUtils.applyTextStyle(mContext, myHolder.nameView, textStyle)
        }

        TimeZoneAdapter.setZoneText(mContext, myHolder.timezoneView, location.zone, julianDay)
        // Only rows whose location has a time zone id get this view made visible and restyled
        // here.
        if (location.hasTimezoneId()) {
            myHolder.timezoneView.visibility = View.VISIBLE
            ViewUtils.applyTextStyle(mContext, myHolder.timezoneView, R.style.TextViewSmall)
        }
        // An empty country hides the view, so a recycled row does not show the previous location's
        // country.
        if (location.country.isNotEmpty()) {
            myHolder.countryView.text = location.country
            myHolder.countryView.visibility = View.VISIBLE
        } else {
            myHolder.countryView.visibility = View.GONE
        }

        myHolder.longitudeView.setValueDegrees(location.longitude)
        myHolder.longitudeView.setTextAppearance(R.style.TextViewSmall)
        myHolder.latitudeView.setValueDegrees(location.latitude)
        myHolder.latitudeView.setTextAppearance(R.style.TextViewSmall)
        myHolder.altitudeView.text = context.getString(
            R.string.Altitude_m,
            location.altitude.toInt().toString()
        )
        // Resource id 0 clears any background the recycled row was given.
        myHolder.layout.setBackgroundResource(0)

        try {
            if (observer != null) {
                val fmt = ObserverDateFormatters.getInstance(context, observer)
                // The time is upper-cased using the app's language setting, not the device
                // default.
                val timeString = fmt.formatTime(observer.dateTime).uppercase(LanguageSetting.getLocale())
                val dateString = fmt.formatWeekdayAndDate(observer.dateTime)

                // The map receives its own DatePosition object instead of the shared observer,
                // which the next row will reset.
                val datePosition = DatePosition(observer, location)

                // Zoom and night shading are set before refresh so that the redraw uses them.
                myHolder.earthMapView.zoomOnLocation = true
                myHolder.earthMapView.showNight = false
                myHolder.earthMapView.refreshDatePosition(datePosition)
                myHolder.timeView.text = timeString
                myHolder.dateView.text = dateString
                myHolder.timeView.visibility = View.VISIBLE
                myHolder.dateView.visibility = View.VISIBLE
                myHolder.earthMapView.visibility = View.VISIBLE
            } else {
                myHolder.timeView.visibility = View.GONE
                myHolder.dateView.visibility = View.GONE
                myHolder.earthMapView.visibility = View.GONE
            }
        } catch (e: Exception) {
            // a failure here leaves the time, date and map views as they are
        }

        // A new listener is attached on each bind, so a recycled row reports its current position
        // and not the one it first had.
        myHolder.menuImageView.setOnClickListener(ItemClickListener(parent, position))

        return itemView
    }

    /**
     * Every field is assigned only in the inflation branch of getView, so reading one from a
     * holder built any other way would throw.
     */
    private class MyViewHolder {
        lateinit var layout: RelativeLayout
        lateinit var nameView: TextView
        lateinit var timeView: TextView
        lateinit var dateView: TextView
        lateinit var countryView: TextView
        lateinit var timezoneView: TextView
        lateinit var longitudeView: LongitudeView
        lateinit var latitudeView: LatitudeView
        lateinit var altitudeView: TextView
        lateinit var menuImageView: AppCompatImageView
        lateinit var earthMapView: EarthMapViewSmall
    }
}
