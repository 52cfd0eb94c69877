/*
 * Shows an Earth map that tracks one artificial satellite as a dashboard item. createView inflates
 * the map once, caches it, sizes it from the screen width and the item's scale, and attaches a
 * satellite made by the factory. Each later date change goes straight to the cached map through
 * updateDatePosition, so createView must run before the first update. bindData does nothing here.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.DisplayUtils
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.draw.EarthMapView

class EarthMapBehavior(
    ctx: Context, model: DatePositionModel?,
    dynamicTop: Boolean,
    scale: Int
) : AbstractDashboardItemView(ctx, null, model, dynamicTop, scale) {
    private var earthMapView: EarthMapView? = null
    override fun createView(): View {
        // The map is built and sized only on the first call, and every later call returns the same
        // cached view.
        if (earthMapView == null) {
            val baseView = LayoutInflater.from(context).inflate(R.layout.earth_map, null)
            earthMapView = baseView.findViewById(R.id.earthmap)


            // Worked example: a 1080 px screen with scale 2 gives 1080 × 0.95 = 1026, so the width
            // is 513 and the height is 256.5, which becomes 256 after toInt, keeping a 2:1 map.
            val screenWidth = DisplayUtils.screenWidth(context) * .95f
            val sizeScale = screenWidth / this.scale
            val height = sizeScale / 2

            earthMapView!!.setWidth(sizeScale)
            val lp = earthMapView!!.layoutParams

            lp.height = height.toInt()
            lp.width = sizeScale.toInt()

            earthMapView!!.setLayoutParams(lp)

            // The satellite is placed for the model's current date position. The cast throws if
            // the factory returns an object of any other type, while a null result is passed on as
            // is.
            val iss = CelestialObjectFactory.create(context,
                "ID90ArtificialSatellite25544", model.datePosition)
            earthMapView!!.setSatellite(iss as ArtificialSatellite?)
        }
        return earthMapView!!
    }

    override fun updateDatePosition(datePosition: DatePosition) {
        // Uses the view cached by createView, so calling this before createView throws a
        // NullPointerException.
        earthMapView!!.refreshDatePosition(datePosition)
    }

    override fun bindData(mydata: EphemerisData) {
        //Not implemented
    }

    init {
        title = ctx.getString(R.string.EarthMap)
        type = -1
    }
}
