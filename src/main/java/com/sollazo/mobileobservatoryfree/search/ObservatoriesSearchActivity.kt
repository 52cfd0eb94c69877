package com.sollazo.mobileobservatoryfree.search

import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.database.ObservatorySearchDatabase
import com.sollazo.mobileobservatoryfree.tools.GeoLocationAdapter

/**
 * The city search over the observatories table (ObservatorySearchDatabase): all observatories while the
 * field is empty, those whose name starts with the text otherwise.
 */
class ObservatoriesSearchActivity : CitiesSearchActivity() {

    override fun search(text: String): GeoLocationAdapter? {
        val database = ObservatorySearchDatabase.getInstance2(this)
        if (text.isEmpty()) {
            return GeoLocationAdapter(this, database.getAllObservatories(), R.style.TextViewNormal)
        }
        return database.searchCities(this, text)
    }
}
