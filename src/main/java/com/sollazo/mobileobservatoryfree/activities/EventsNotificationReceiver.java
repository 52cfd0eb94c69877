/*
 * Runs when its broadcast arrives and posts a notification listing upcoming sky events for the
 * observer's location. onReceive sets the display language, loads planetary data and copies the
 * event toggles from the notification preferences database into the default shared preferences.
 * The sharedPrefs field carries those toggles to showEventsNotification, so onReceive must assign
 * it first. The location comes from one of two places. If location following is on and fine
 * location is granted, the device's last known location is fetched asynchronously and handled in
 * updateFromLocation. Otherwise a saved location JSON is parsed. Both paths go through
 * showEventsNotification, which computes the events, and then buildNotification, which trims them
 * to a date window and posts the result.
 */
package com.sollazo.mobileobservatoryfree.activities;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.text.SpannableString;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.JsonRepair;
import com.sollazo.mobileobservatoryfree.LocationHolder;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EventFactory;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.EventsCalculator;
import com.sollazo.mobileobservatoryfree.fragments.EventPreferences;
import com.sollazo.mobileobservatoryfree.newlayout.NotificationHelper;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.mobileobservatoryfree.tools.TonightsBestTextBuilder;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

import java.util.Locale;

public final class EventsNotificationReceiver extends BroadcastReceiver  {
    /**
     * Assigned at the start of onReceive and read by showEventsNotification through
     * EventPreferences, so it holds the event toggles copied there.
     */
    public SharedPreferences sharedPrefs;

    /**
     * Does nothing for a null location. Otherwise it builds a DatePosition for the current date at
     * that place and gets a calculator of the NOTIFICATIONS type. Events are loaded against a copy
     * of the position, while the position itself goes to buildNotification, which derives the date
     * window and place name from it.
     */
    private final void showEventsNotification(final Context context, final GeoLocation geoLocation) {
        if (geoLocation != null) {
            CurrentDate currentDate = CurrentDate.getInstance(context);
            DatePosition position = new DatePosition(currentDate, geoLocation);
            EventFactory.EventType type = EventFactory.EventType.NOTIFICATIONS;
            position.reloadDaylight(context);
            EventsCalculator calc = EventFactory.create(type, context, null, position);
            EventPreferences preferences = new EventPreferences(this.sharedPrefs, type);
            TextProgressBar bar = new TextProgressBar(context);
            DatePosition cloned = position.copy();

            try {
                // A null calculator yields null events, and buildNotification receives them as
                // they are.
                EventList events = calc != null ? calc.loadEvents(preferences, cloned, bar) : null;
                this.buildNotification(context, position, events);
            } catch (SQLiteException e) {
            }

        }
    }

    /**
     * The permission lint is suppressed because the caller requestLocationIfEnabled checks fine
     * location before calling this.
     */
    @SuppressLint({"MissingPermission"})
    private final void requestLocation(final Context context) {
        FusedLocationProviderClient fused = LocationServices.getFusedLocationProviderClient(context);
        // The result arrives later on the listener, and the last known location may be null when
        // none is cached. updateFromLocation handles that case by falling back to the saved
        // location.
        fused.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public final void onSuccess(Location location) {
                EventsNotificationReceiver.this.updateFromLocation(context, location);
            }
        });
    }

    /**
     * Returns true only when every listed permission is granted. A null context or an empty list
     * also returns true, because no check runs.
     */
    private final boolean hasPermissions(Context context, String... permissions) {
        if (context != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressLint({"MissingPermission"})
    private final boolean updateFromLocation(Context context, Location location) {
        try {
            GeoLocation position = null;
            if (location == null) {
                NotificationPreferencesDatabase preferencesDatabase = NotificationPreferencesDatabase.getInstance(context);
                Gson converter = new Gson();
                LocationHolder locationHolder = LocationHolder.getInstance(context, false);
                GeoLocation currentPosition = locationHolder.getPlace();
                String currentLocationJSON = converter.toJson(currentPosition);
                // The serialized place from LocationHolder is the default, so with no saved
                // preference the holder's current place is used.
                String prefLocationJSON = preferencesDatabase.getPreference(LocationListActivity.Companion.getSavedLocationKey(), currentLocationJSON);

                try {
                    // If the stored JSON fails to parse, JsonRepair.repair is tried and the result
                    // parsed again. If that also fails, position stays null and
                    // showEventsNotification does nothing.
                    position = converter.fromJson(prefLocationJSON, GeoLocation.class);
                } catch (Exception e) {
                    String repairedSavedLocationJSON = JsonRepair.repair(prefLocationJSON);

                    try {
                        position = converter.fromJson(repairedSavedLocationJSON, GeoLocation.class);
                    } catch (Exception e1) {
                    }
                }

                this.showEventsNotification(context, position);
                return false;
            } else {
                CurrentDate cd = CurrentDate.getInstance(context);
                MutableDateTime mdt = cd.getDateTime();
                // The zone ID read from this date becomes the location's initial zone and is
                // replaced below by the nearest city's zone.
                mdt.setZone(DateTimeZone.getDefault());
                String currentLocationStr = context.getString(R.string.CurrentLocation);
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                DateTimeZone zone = mdt.getZone();
                // Coordinates are narrowed from double to float when stored.
                position = new GeoLocation(0, currentLocationStr, zone.getID(), (float)longitude, (float)latitude, -999);
                position.setDefaultName(context);
                LocationDatabase2 dataBaseLocationsHelper2 = LocationDatabase2.getInstance(context);
                // Only the time zone is taken from the nearest city; the coordinates and name stay
                // those of the device location.
                GeoLocation near = dataBaseLocationsHelper2.findNearestCity(context, position.getLongitude(), position.getLatitude(), false);
                position.setZone(near.getZone());
                Gson converter = new Gson();
                String currentLocationJSON = converter.toJson(position);
                this.showEventsNotification(context, position);
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Keeps only the events between noon on the position's day and midnight two days later. For
     * example, a position at 21:30 on day D gives a window from D 12:00:00 to D+2 00:00:00. Events
     * are then sorted, and an empty list posts nothing.
     */
    private final void buildNotification(Context context, DatePosition position, EventList events) {
        DatePosition dateFrom;
        if (position != null) {
            dateFrom = position.copy();
        } else {
            dateFrom = null;
        }

        if (dateFrom != null) {
            dateFrom.setFieldSafely(DateTimeFieldType.hourOfDay(), 12);
        }

        if (dateFrom != null) {
            dateFrom.setFieldSafely(DateTimeFieldType.minuteOfHour(), 0);
        }

        if (dateFrom != null) {
            dateFrom.setFieldSafely(DateTimeFieldType.secondOfMinute(), 0);
        }

        DatePosition dateTo;
        if (position != null) {
            dateTo = position.copy();
        } else {
            dateTo = null;
        }

        if (dateTo != null) {
            // Days are added before the time is zeroed, so the window ends at the start of the
            // second day after, not two full days after now.
            dateTo.addToField(DurationFieldType.days(), 2);
        }

        if (dateTo != null) {
            dateTo.setFieldSafely(DateTimeFieldType.hourOfDay(), 0);
        }

        if (dateTo != null) {
            dateTo.setFieldSafely(DateTimeFieldType.minuteOfHour(), 0);
        }

        if (dateTo != null) {
            dateTo.setFieldSafely(DateTimeFieldType.secondOfMinute(), 0);
        }

        if (events != null) {
            events.filterByDate(dateFrom, dateTo);
        }

        if (events != null) {
            events.sortAndReset();
        }

        if (events != null && events.size() == 0) {
            return;
        }

        TonightsBestTextBuilder textBuilder = new TonightsBestTextBuilder(context);
        textBuilder.setObserver(position);
        NotificationHelper notificationText = new NotificationHelper(context);
        Integer size = events.size();
        // Slot 0 holds the summary text from TonightsBestTextBuilder and the events follow in
        // sorted order. For example, 3 events fill an array of 4.
        SpannableString[] notificationItems = new SpannableString[size + 1];
        notificationItems[0] = textBuilder.getSimpleText();
        int index = 0;
        for (EventItem event : events.getEvents()) {
            index++;
            notificationItems[index] = new SpannableString(event.formatText(context, position));
        }

        GeoLocation placeRef = position.getPlaceRef();
        CharSequence placeName = placeRef != null ? placeRef.getName() : null;

        // An empty place name posts the title with the no-location text and no item lines.
        // Otherwise the short text shows the event count and place name, with all item lines
        // attached.
        if (placeName.length() == 0) {
            GeoLocation titlePlace = position.getPlaceRef();
            String title = context.getString(R.string.EventsNotificationTitle, titlePlace != null ? titlePlace.getName() : null);
            String noLocationText = context.getString(R.string.EventsNotificationNoLocation);
            notificationText.showNotification(title, noLocationText, null, 0);
        } else {
            GeoLocation titlePlace = position.getPlaceRef();
            String title = context.getString(R.string.EventsNotificationTitle, titlePlace != null ? titlePlace.getName() : null);
            GeoLocation textPlace = position.getPlaceRef();
            String simpleText = context.getString(R.string.EventsNotificationShortText, size, textPlace != null ? textPlace.getName() : null);
            notificationText.showNotification(title, simpleText, notificationItems, 0);
        }
    }

    /**
     * The follow-location setting defaults to true. It returns true only when a location request
     * was started; the notification then comes from the async callback. A false result tells the
     * caller to show events for the saved location itself.
     */
    public final boolean requestLocationIfEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean auto = prefs.getBoolean(LocationListActivity.Companion.getFollowLocationKey(), true);
        String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        if (auto && this.hasPermissions(context, permissions)) {
            this.requestLocation(context);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("EventsNotificationReceiver", "onReceive");

        try {
            this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            JodaTimeAndroid.init(context);
            NotificationPreferencesDatabase preferencesDatabase = NotificationPreferencesDatabase.getInstance(context);
            String prefLanguage = preferencesDatabase.getPreference("preferenceLanguage", "default");
            // The stored value "default" stands for the device language.
            if ("default".equals(prefLanguage)) {
                prefLanguage = Locale.getDefault().getLanguage();
            }

            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(new Locale(prefLanguage));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            // LanguageSetting receives the raw stored value, including "default", not the resolved
            // language code.
            LanguageSetting.setCurrentLanguage(context, preferencesDatabase.getPreference("preferenceLanguage", "default"));
            VsopData.getInstanceWithData(context);
            SharedPreferences.Editor prefEditor = this.sharedPrefs.edit();
            // Sixteen event toggles are copied, each with true as its default, so EventPreferences
            // can read them from the shared preferences.
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventSmallestSeparation", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventMoonPhases", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventConjunctionMoon", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventMoonOther", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventConjunctionPlanets", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventPlanetaryConstellations", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventStationary", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventPeroApogee", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventPerAphelion", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventBrilliance", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventMaxElongation", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventSunRiseSet", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventMorningEveningVisibility", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventOppositionStarsConstellations", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventMeteorShowers", (Boolean)true);
            preferencesDatabase.copyBooleanToEditor(prefEditor, "preferenceShowNotificationsEventISS", (Boolean)true);
            // The toggles are committed before any event loading reads them.
            prefEditor.commit();
            Gson converter = new Gson();
            LocationHolder locationHolder = LocationHolder.getInstance(context, false);
            GeoLocation currentPosition = locationHolder.getPlace();
            String currentLocationJSON = converter.toJson(currentPosition);
            // Read before the branch, but only used when no location request is started.
            String prefLocationJSON = preferencesDatabase.getPreference(LocationListActivity.Companion.getSavedLocationKey(), currentLocationJSON);
            // When a request was started, the callback shows the notification, so nothing more
            // happens here.
            if (!this.requestLocationIfEnabled(context)) {
                GeoLocation position = null;

                try {
                    position = converter.fromJson(prefLocationJSON, GeoLocation.class);
                } catch (Exception e) {
                    String repairedSavedLocationJSON = JsonRepair.repair(prefLocationJSON);

                    try {
                        position = converter.fromJson(repairedSavedLocationJSON, GeoLocation.class);
                    } catch (Exception e1) {
                    }
                }

                this.showEventsNotification(context, position);
            }
        } catch (Exception e) {
            return;
        }
    }
}
