/*
 * Holds the app's one current observing place as a lazily created singleton. The place is restored
 * from JsonRepair storage or, failing that, from the latest History entry in LocationDatabase.
 * Changing the place moves the zone of the CurrentDate singleton to the new place's zone, and can
 * also persist the place.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.database.LocationDatabase;

import org.joda.time.MutableDateTime;

import java.util.Objects;

public class LocationHolder {
    private static LocationHolder instance;
    private GeoLocation place;

    /**
     * Without restore the place starts as an empty GeoLocation at 0,0.
     */
    private LocationHolder(Context context, boolean restore) {
        if (restore) {
            loadSavedPlace(context);
        } else {
            place = new GeoLocation("", "", 0F, 0F);
        }
    }

    /**
     * Synchronized so only one instance is ever created; the first call keeps the application
     * context, and every call with restore true reloads the stored place into the existing
     * instance.
     */
    public static synchronized LocationHolder getInstance(Context context, boolean restore) {
        if (instance == null) {
            instance = new LocationHolder(context.getApplicationContext(),
                    restore);
        } else if (restore)
            instance.loadSavedPlace(context);

        return instance;
    }

    // Falls back to the latest history entry when no valid place was stored
    private boolean loadSavedPlace(Context context) {
        // An id of -1 is treated like no stored place.
        place = JsonRepair.loadLocation(context);
        if (place == null || place.getId() == -1) {
            GeoLocation databasePlace;
            try {
                databasePlace = LocationDatabase.getInstance(context)
                        .getLatestLocation(LocationDatabase.LocationTable.History);
            } catch (Exception exception) {
                // On a database error the place keeps whatever JsonRepair returned, possibly null.
                return false;
            }

            if (databasePlace == null)
                return false;

            // Not persisted here, since it was read from the database.
            setPlace(context, databasePlace, false);
            return true;
        }

        // True only when the fallback entry was used; a place found in storage gives false.
        return false;
    }

    public GeoLocation getPlace() {
        return place;
    }

    public void setPlace(Context context, GeoLocation newPlace, boolean persist) {
        if (newPlace == null)
            return;

        // Only a different place is copied and pushes its zone into CurrentDate; persisting
        // happens even when the place is unchanged.
        if (!Objects.equals(place, newPlace)) {
            place = newPlace.copy();
            CurrentDate currentDate = CurrentDate.getInstance(context);
            MutableDateTime dateTime = currentDate.getDateTime();
            dateTime.setZone(place.getZone());
            currentDate.setDateTime(dateTime);
        }
        if (persist)
            JsonRepair.saveLocation(context, place);
    }
}
