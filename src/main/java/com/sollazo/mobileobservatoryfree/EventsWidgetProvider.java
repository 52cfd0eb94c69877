/*
 * Drives a home-screen widget that shows, for one location per widget id, the date, sun and moon
 * rise and set times, a moon icon, a tonight's-best text and an events list fed by
 * EventsWidgetService. Updates start in onUpdate or refreshWidget and go through
 * Companion.updateWidget. If follow-location is on and fine-location permission is granted, it
 * asks the fused location provider for the last known fix; otherwise it decodes the JSON location
 * stored in the widget preferences. Either way the work normally ends in renderWidget. A fix that
 * arrives is written back as that widget's stored location, and the stored location is removed
 * when the widget is deleted. renderWidget switches the app Resources to the chosen language
 * before building the RemoteViews, so every string looked up afterwards uses that locale.
 */
package com.sollazo.mobileobservatoryfree;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.mobileobservatoryfree.tools.TonightsBestTextBuilder;

import java.util.Arrays;
import java.util.Locale;

/**
 * System callbacks only loop over widget ids; all real work is delegated to the single shared
 * companion instance.
 */
public final class EventsWidgetProvider extends AppWidgetProvider {
    // what WidgetSettingsActivity calls after the widget's settings change
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        companion.updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * The Companion has no fields, so sharing one instance across all widget ids and callbacks
     * carries no per-widget state.
     */
    public static final EventsWidgetProvider.Companion companion = new EventsWidgetProvider.Companion();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Drops the stored location entry of each deleted widget id, keyed by the same widget name
        // string used everywhere else in this class.
        for (int appWidgetId : appWidgetIds) {
            WidgetSettingsActivity.WIDGET_PREFS.removeLocationKey(context, appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget");
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is updated on its own; when the location path is taken, rendering happens later
        // in a callback, so this loop can return before any widget is redrawn.
        for (int appWidgetId : appWidgetIds) {
            companion.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns false at the first permission not granted; with a null context or an empty list
         * nothing is checked and the result is true. Example: one permission that is denied gives
         * false.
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

        /**
         * Returns false only when the fix is null and the stored location was rendered instead; it
         * returns true after rendering a new fix, when the location database is missing, or after
         * any exception, and in those last two cases nothing is rendered. The single caller
         * ignores the result.
         */
        @SuppressLint("MissingPermission")
        private final boolean updateWidgetWithLocation(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
            try {
                if (location == null) {
                    // A null fix, meaning the provider has no last known location, falls back to
                    // the location already stored for this widget.
                    String locationName = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget");
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    GeoLocation geoLocation = null;

                    try {
                        // A parse failure triggers one JsonRepair pass and a retry; if that also
                        // fails geoLocation stays null, and renderWidget then leaves the widget
                        // unchanged.
                        geoLocation = gson.fromJson(locationName, GeoLocation.class);
                    } catch (Exception parseError) {
                        // The stored JSON may be malformed; retry after repairing it.
                        locationName = JsonRepair.repair(locationName);

                        try {
                            geoLocation = gson.fromJson(locationName, GeoLocation.class);
                        } catch (Exception repairedParseError) {
                        }
                    }

                    renderWidget(context, appWidgetManager, appWidgetId, locationName, geoLocation);
                    return false;
                } else {
                    CurrentDate cd = CurrentDate.getInstance(context);
                    org.joda.time.MutableDateTime mdt = cd.getDateTime();
                    // The zone id of this default-zone date-time becomes only a provisional time
                    // zone for the new location; it is replaced a few lines below.
                    mdt.setZone(org.joda.time.DateTimeZone.getDefault());
                    String placeName = context.getString(R.string.CurrentLocation);
                    org.joda.time.DateTimeZone zone = mdt.getZone();
                    // The constructor takes longitude before latitude, and both doubles are
                    // narrowed to float.
                    GeoLocation decodedPosition = new GeoLocation(0, placeName, zone.getID(), (float) location.getLongitude(), (float) location.getLatitude(), -999);
                    decodedPosition.setAltitude((float) location.getAltitude());
                    decodedPosition.initialize(context);
                    LocationDatabase2 locationDatabase = LocationDatabase2.getInstance(context);
                    if (locationDatabase == null) {
                        return true;
                    }
                    // The time zone is taken from the nearest city in the location database, so
                    // times follow the position rather than the device setting.
                    decodedPosition.timezoneId = locationDatabase.findNearestCity(context, decodedPosition.getLongitude(), decodedPosition.getLatitude(), false).timezoneId;
                    String jsonLocation = new com.google.gson.Gson().toJson(decodedPosition);
                    WidgetSettingsActivity.Companion widgetPrefs = WidgetSettingsActivity.WIDGET_PREFS;
                    // Persisting the fix as JSON lets later updates reuse it when no fix is
                    // available or follow-location is switched off.
                    widgetPrefs.setLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget", jsonLocation);
                    renderWidget(context, appWidgetManager, appWidgetId, jsonLocation, decodedPosition);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }

        @SuppressLint("MissingPermission")
        private final void requestCurrentLocation(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
            // getLastLocation gives a cached fix that may be null, and rendering runs in the
            // success callback after this method has returned. No failure listener is attached, so
            // a failed task renders nothing.
            com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
            fusedLocationClient.getLastLocation().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                @Override
                public final void onSuccess(Location location) {
                    companion.updateWidgetWithLocation(context, location, appWidgetManager, appWidgetId);
                }
            });
        }

        /**
         * Returns true only after starting an asynchronous location request; updateWidget reads
         * that as a sign to skip rendering the stored location. Follow-location defaults to false
         * when the key is absent.
         */
        public final boolean useCurrentLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            boolean followLocation = prefs.getBoolean(WidgetSettingsActivity.WIDGET_PREFS.getFollowLocationKey(appWidgetId), false);
            String[] permission = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            if (followLocation && hasPermissions(context, Arrays.copyOf(permission, permission.length))) {
                requestCurrentLocation(context, appWidgetManager, appWidgetId);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Builds the whole RemoteViews from scratch on every call, so each update sets every view,
         * click target and colour again.
         */
        public final void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String jsonLocation, GeoLocation geoLocation) {
            // Joda-Time is initialised before any date or time-zone work below.
            net.danlew.android.joda.JodaTimeAndroid.init(context);
            NotificationPreferencesDatabase mDatabase = NotificationPreferencesDatabase.getInstance(context);
            // The stored value "default" means the system locale's language code is used instead.
            String language = mDatabase.getPreference("preferenceLanguage", "default");
            if ("default".equals(language)) {
                Locale defaultLocale = Locale.getDefault();
                language = defaultLocale.getLanguage();
            }

            Resources res = context.getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            Locale newLocale = new Locale(language);
            conf.setLocale(newLocale);
            // updateConfiguration changes the app's shared Resources, so later string lookups in
            // this process use this language too, not just this widget.
            res.updateConfiguration(conf, res.getDisplayMetrics());
            LanguageSetting.setCurrentLanguage(context, language);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.events_widget);
            // 8 is View.GONE and 0 is View.VISIBLE: content is shown and the prompt hidden by
            // default, and the no-location branch reverses this.
            views.setViewVisibility(R.id.textViewPleaseSelectLocation, 8);
            views.setViewVisibility(R.id.linearLayout, 0);
            int backgroundColor = WidgetSettingsActivity.WIDGET_PREFS.getBackgroundColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget");
            int textColor = WidgetSettingsActivity.WIDGET_PREFS.getTextColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget");
            views.setInt(R.id.widget_background_image, "setColorFilter", backgroundColor);
            // The image alpha comes from the colour's own alpha channel, so for example 0x80000000
            // draws the background at alpha 128 of 255.
            views.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(backgroundColor));
            Intent intent = new Intent(context, WidgetSettingsActivity.class);
            intent.putExtra("Widget", true);
            intent.putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.EventsWidget");
            intent.putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), jsonLocation);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the widget id as request code keeps PendingIntents apart per widget, and
            // FLAG_CANCEL_CURRENT replaces any older one so the location extra is current. The
            // main-app PendingIntent uses the same code but targets a different component, so it
            // stays distinct.
            PendingIntent pendingSettings = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.settings, pendingSettings);
            Intent intentRefresh = new Intent(context, EventsWidgetProvider.class);
            // The refresh button broadcasts the standard update action to this provider for this
            // id only, which leads back into onUpdate.
            intentRefresh.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            intentRefresh.putExtra("appWidgetIds", new int[]{appWidgetId});
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);
            Intent mainAppIntent = new Intent(context, SplashScreen.class);
            mainAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.RelativeLayout01, PendingIntent.getActivity(context, appWidgetId, mainAppIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            // Any exception while rendering is swallowed, and if it happens before updateAppWidget
            // the widget keeps its previous content.
            try {
                CurrentDate dt = CurrentDate.getInstance(context);
                // A location that is present but empty shows the select-location prompt instead of
                // content.
                if (geoLocation != null && !geoLocation.isEmpty()) {
                    Log.d("EventsWidget", "geolocation " + geoLocation.name);
                    DatePosition datePosition = new DatePosition(dt, geoLocation);
                    DatePositionModel model = new DatePositionModel(context, null, false);
                    dt.refresh();
                    // The date is replaced with the current time in the location's own zone, so
                    // the displayed day and the events are local to that place.
                    datePosition.replaceDateTime(org.joda.time.MutableDateTime.now(geoLocation.getZone()));
                    model.setDatePosition(context, datePosition, false, false);
                    VsopData.getInstanceWithData(context);
                    Intent svcIntent = new Intent(context, EventsWidgetService.class);
                    svcIntent.putExtra("appWidgetId", appWidgetId);
                    // Embedding the intent, extras included, in its data URI (flag 1 is
                    // Intent.URI_INTENT_SCHEME) makes the intent differ per widget id, since
                    // extras alone do not make intents unequal and each widget would otherwise
                    // share one adapter.
                    svcIntent.setData(Uri.parse(svcIntent.toUri(1)));
                    views.setRemoteAdapter(R.id.listView, svcIntent);
                    views.setTextViewText(R.id.textViewLocation, datePosition.getPlaceName());
                    String jsonPosition = datePosition.toString();
                    String jsonPlaceRef = datePosition.getPlaceRef().toString();
                    DatePosition modelPosition = model.getDatePosition();
                    Log.d("EventsWidget", "datePosition " + jsonPosition + ' ' + jsonPlaceRef + ' ' + modelPosition.getPlaceRef().toString());
                    TonightsBestTextBuilder tonightsBestBuilder = new TonightsBestTextBuilder(context);
                    tonightsBestBuilder.setObserver(datePosition);
                    views.setTextViewText(R.id.textViewInformation, tonightsBestBuilder.getFullText());
                    views.setTextViewText(R.id.textViewDate, ObserverDateFormatters.getInstance(context, datePosition).formatWeekdayAndDate(datePosition.getDateTime()));
                    CelestialObject sunC = new SunCalculator();
                    MoonCalculator moonC = new MoonCalculator();
                    // The getAngle values are treated as event times and formatted as HTML in 12-
                    // or 24-hour style, following the date settings.
                    double sunRiseTime = sunC.computeRiseTime(datePosition).getAngle();
                    double sunSetTime = sunC.computeSetTime(datePosition).getAngle();
                    double moonRiseTime = moonC.computeRiseTime(datePosition).getAngle();
                    double moonSetTime = moonC.computeSetTime(datePosition).getAngle();
                    views.setTextViewText(R.id.textViewSunRise, Html.fromHtml(Formatter.formatEventHtml(sunRiseTime, dt.is24Hour())));
                    views.setTextViewText(R.id.textViewSunSet, Html.fromHtml(Formatter.formatEventHtml(sunSetTime, dt.is24Hour())));
                    views.setTextViewText(R.id.textViewMoonRise, Html.fromHtml(Formatter.formatEventHtml(moonRiseTime, dt.is24Hour())));
                    views.setTextViewText(R.id.textViewMoonSet, Html.fromHtml(Formatter.formatEventHtml(moonSetTime, dt.is24Hour())));
                    Log.d("EventsWidget", "datePosition " + datePosition.toString());
                    Log.d("EventsWidget", "sunRiseTime " + sunRiseTime);
                    views.setImageViewResource(R.id.imageViewMoon, moonC.getIconResource(context));
                    views.setInt(R.id.textViewDate, "setTextColor", textColor);
                    views.setInt(R.id.textViewSunRise, "setTextColor", textColor);
                    views.setInt(R.id.textViewSunSet, "setTextColor", textColor);
                    views.setInt(R.id.textViewMoonRise, "setTextColor", textColor);
                    views.setInt(R.id.textViewMoonSet, "setTextColor", textColor);
                    views.setInt(R.id.textViewInformation, "setTextColor", textColor);
                    views.setInt(R.id.textViewLocation, "setTextColor", textColor);
                    // The list is notified after the views are pushed, so EventsWidgetService
                    // reloads its items for the new date and position.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                } else {
                    // Without any location the widget is left unchanged.
                    if (geoLocation == null) {
                        return;
                    }

                    Log.d("EventsWidget", "geolocation " + geoLocation.name);
                    // The prompt reuses the settings PendingIntent, so tapping it opens the
                    // settings screen where a location can be chosen.
                    views.setViewVisibility(R.id.textViewPleaseSelectLocation, 0);
                    views.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseSelectLocation));
                    views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, pendingSettings);
                    views.setViewVisibility(R.id.linearLayout, 8);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            } catch (Exception e) {
            }

        }

        /**
         * The stored JSON is read before deciding on follow-location; if a location request
         * starts, nothing renders now and the callback renders later.
         */
        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            String locationName = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            if (!useCurrentLocation(context, appWidgetManager, appWidgetId)) {
                GeoLocation geoLocation = null;

                try {
                    geoLocation = gson.fromJson(locationName, GeoLocation.class);
                } catch (Exception parseError) {
                    // The stored JSON may be malformed; retry after repairing it.
                    locationName = JsonRepair.repair(locationName);

                    try {
                        geoLocation = gson.fromJson(locationName, GeoLocation.class);
                    } catch (Exception repairedParseError) {
                    }
                }

                // The repaired string, if a repair happened, is what goes on into the settings
                // intent extra, not the original.
                renderWidget(context, appWidgetManager, appWidgetId, locationName, geoLocation);
            }

        }
    }
}
