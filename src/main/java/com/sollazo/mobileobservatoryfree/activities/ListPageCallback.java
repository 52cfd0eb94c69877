/*
 * Callbacks a list page invokes on completion and on selecting a GeoLocation from a
 * LocationDatabase table.
 */
package com.sollazo.mobileobservatoryfree.activities;

import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;

public interface ListPageCallback {
    void onFinished();

    void onItemSelected(int i, GeoLocation geoLocation, LocationDatabase.LocationTable locationTable);
}
