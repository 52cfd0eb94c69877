/*
 * Keeps a home-screen list widget of celestial objects up to date. Every refresh goes through
 * refreshWidget, called by onUpdate, by the widget's refresh button and by the settings screen. If
 * the widget follows the device location and fine location is granted, the fused provider's last
 * location is read asynchronously and turned into a named GeoLocation, which is stored as JSON and
 * rendered. Otherwise the stored JSON location is parsed and rendered directly. applyWidgetViews
 * is the single rendering step. It shows either a prompt or the object list, whose rows come from
 * WidgetService.
 */
package com.sollazo.mobileobservatoryfree;

import android.Manifest.permission;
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
import android.view.View;
import android.widget.RemoteViews;

import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.database.FavoriteObjectsDatabase;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/**
 * A widget showing a list of celestial objects
 */
public final class CelestialObjectListWidgetProvider extends AppWidgetProvider {
    // what WidgetSettingsActivity calls after the widget's settings change
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Static entry point that forwards to the singleton companion, so Java callers need not go
        // through Companion.
        Companion.refreshWidget(context, appWidgetManager, appWidgetId);
    }


    /**
     * The one shared companion instance; it holds no fields, so widgets share no state through it.
     */
    public static final@NotNull CelestialWidgetCompanion Companion = new CelestialWidgetCompanion(null);

    /**
     * Holds all widget logic; each method takes the context, manager and widget id it works on.
     */
    public static final class CelestialWidgetCompanion {
        private CelestialWidgetCompanion() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is ignored.
         */
        public CelestialWidgetCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds and pushes the full RemoteViews for one widget. It shows an add-favorites prompt,
         * a select-location prompt or the object list, and passes jsonLocation to the settings
         * screen.
         */
        public final void applyWidgetViews(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId, String jsonLocation, GeoLocation geoLocation) {
            // Joda time zone data must be loaded before MutableDateTime.now(zone) runs further
            // down.
            net.danlew.android.joda.JodaTimeAndroid.init(context);
            String currentLanguage = NotificationPreferencesDatabase.getInstance(context)
                    .getPreference("preferenceLanguage", "default");

            // A stored "default" language means the device's own locale language is used, e.g.
            // "en" on an English device.
            if ("default".equals(currentLanguage))
                currentLanguage = Locale.getDefault().getLanguage();

            Resources resources = context.getResources();
            // The locale is changed on a copy that is then applied to the resources, so the
            // context.getString labels below come out in the chosen language.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(new Locale(currentLanguage));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

            // Starts from the list layout with the prompt hidden; the prompt branches below flip
            // both.
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.celestial_object_list_widget);
            remoteViews.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
            remoteViews.setViewVisibility(R.id.linearLayout, View.VISIBLE);

            int backgroundColor = WidgetSettingsActivity.WIDGET_PREFS.getBackgroundColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");
            int textColor = WidgetSettingsActivity.WIDGET_PREFS.getTextColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");
            // The background colour tints the image, but the tint does not carry its transparency,
            // so the alpha is applied separately; for example, 0x80000000 gives image alpha 128.
            remoteViews.setInt(R.id.widget_background_image, "setColorFilter", backgroundColor);
            remoteViews.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(backgroundColor));
            for (int textView : new int[]{R.id.textViewColumn1, R.id.textViewColumn2, R.id.textViewColumn3, R.id.textViewColumn4, R.id.textViewColumn5, R.id.textViewLocation})
                remoteViews.setTextColor(textView, textColor);

            Intent startActivityIntent = new Intent(context, WidgetSettingsActivity.class);
            startActivityIntent.putExtra("Widget", true);
            startActivityIntent.putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");
            startActivityIntent.putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), jsonLocation);
            startActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the widget id as request code keeps one PendingIntent per widget.
            // FLAG_CANCEL_CURRENT replaces any older one, so the latest location JSON reaches the
            // settings screen.
            PendingIntent intent = PendingIntent.getActivity(context, appWidgetId,
                    startActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.settings, intent);

            // The refresh button sends this provider an update broadcast for just this id, which
            // arrives in onUpdate and runs refreshWidget again.
            Intent updateIntent = new Intent(context, CelestialObjectListWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ appWidgetId });
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.refresh, updatePendingIntent);

            // Any exception below is swallowed and no update is pushed, so the widget keeps
            // whatever it showed before.
            try {
                CurrentDate cd = CurrentDate.getInstance(context);

                // An empty favorites list takes precedence: the add-favorites prompt is shown even
                // when a valid location exists.
                boolean promptForLocation = FavoriteObjectsDatabase.getInstance(context).getObjectIds().size() == 0;

                if (promptForLocation) {
                    remoteViews.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseAddFavorites));
                    remoteViews.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, intent);
                } else if (geoLocation != null && !geoLocation.isEmpty()) {
                    // Observer state for this render: the shared current date paired with the
                    // widget's location, with its time reset to now in that location's zone.
                    DatePosition widgetObserverState = new DatePosition(cd, geoLocation);
                    DatePositionModel model = new DatePositionModel(context, null, true);

                    cd.is24HourClock();

                    widgetObserverState.replaceDateTime(org.joda.time.MutableDateTime.now(geoLocation.getTimeZone()));

                    model.setDatePosition(context, widgetObserverState, false, false);

                    // Column headers are set in the configured language; the magnitude label is a
                    // string with HTML markup, flattened to plain text for the TextView.
                    remoteViews.setTextViewText(R.id.textViewColumn1, context.getString(ColumnField.Name.getLabelResId()));
                    remoteViews.setTextViewText(R.id.textViewColumn2, context.getString(ColumnField.Rise.getLabelResId()));
                    remoteViews.setTextViewText(R.id.textViewColumn3, context.getString(ColumnField.Transit.getLabelResId()));
                    remoteViews.setTextViewText(R.id.textViewColumn4, context.getString(ColumnField.Set.getLabelResId()));
                    remoteViews.setTextViewText(R.id.textViewColumn5, Html.fromHtml(context.getString(ColumnField.Magnitude.getLabelResId())).toString());

                    Intent serviceIntent = new Intent(context, WidgetService.class);
                    serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Extras are ignored when intents are compared, so the intent's own URI, which
                    // includes the widget id, is stored as its data. This keeps each widget's list
                    // bound to its own service intent instead of sharing one.
                    serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    remoteViews.setRemoteAdapter(R.id.listView, serviceIntent);
                    remoteViews.setTextViewText(R.id.textViewLocation, widgetObserverState.getPlaceName());

                    // Pushes the views first and then tells the list its data changed so the
                    // adapter reloads. The return skips the prompt-only hiding step below.
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
                    return;
                } else {
                    // Reached when the location is null or empty, for example when the stored JSON
                    // could not be parsed even after repair.
                    remoteViews.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.textViewPleaseSelectLocation, context.getString(R.string.PleaseSelectLocation));
                    remoteViews.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, intent);
                }

                // Both prompt branches hide the list and header layout before pushing the views.
                remoteViews.setViewVisibility(R.id.linearLayout, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } catch (Exception ignore) {
            }
        }

        /**
         * Tries to update the widget with current location data (if enabled)
         *
         * @param appWidgetId appWidgetId
         * @return true if update triggered, false otherwise
         */
        public final boolean tryLocationUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId) {
            // The follow-location flag is stored per widget id in the default shared preferences
            // and is off unless set.
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

            boolean followObserver = prefs.getBoolean(
                    WidgetSettingsActivity.WIDGET_PREFS.getFollowLocationKey(appWidgetId), false);

            String[] permissions = { permission.ACCESS_FINE_LOCATION };

            // True here means only that an asynchronous location request was started; the widget
            // is redrawn later from the location listener.
            if (followObserver && hasPermissions(context, permissions)) {
                requestLocationUpdate(context, appWidgetManager, appWidgetId);
                return true;
            } else
                return false;
        }

        /**
         * Updates the widget views
         *
         * @param appWidgetId appWidgetId
         */
        public final void refreshWidget(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId) {
            WidgetSettingsActivity.Companion preferences = WidgetSettingsActivity.WIDGET_PREFS;
            // The stored value is the GeoLocation serialized as JSON, despite the variable's name.
            String locationName = preferences.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");

            com.google.gson.Gson converter = new com.google.gson.Gson();
            GeoLocation geoLocation = null;

            // When a location request was started, nothing is drawn here, which avoids rendering
            // the stale location before the new one arrives.
            if (!tryLocationUpdate(context, appWidgetManager, appWidgetId)) {
                try {
                    // Parsing is tried once as stored, then once after JsonRepair. If both fail,
                    // geoLocation stays null and the select-location prompt is shown.
                    geoLocation = converter.fromJson(locationName, GeoLocation.class);
                } catch (Exception e) {
                    locationName = JsonRepair.repair(locationName);
                    try {
                        geoLocation = converter.fromJson(locationName, GeoLocation.class);
                    } catch (Exception ignore) {
                    }
                }

                // The repaired JSON, if repair ran, is what gets passed on to the settings intent.
                applyWidgetViews(context, appWidgetManager, appWidgetId, locationName, geoLocation);
            }
        }

        @SuppressLint("MissingPermission")
        private final void requestLocationUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId) {
            // Reads only the last known location rather than requesting a fresh fix, so the result
            // handed to the listener may be null.
            com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);

            fusedLocationClient
                    .getLastLocation().addOnSuccessListener(new LocationResultListener<>(context, appWidgetManager, appWidgetId));
        }

        /**
         * Returns false on the first permission not granted. It returns true for a null context or
         * an empty list, since no check runs then.
         */
        private final boolean hasPermissions(Context context, String... permissions) {
            if (context != null) {
                for (String permission : permissions) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

        @SuppressLint("MissingPermission")
        private final boolean updateWidgetWithLocation(@NotNull Context context, @Nullable Location location, @NotNull AppWidgetManager appWidgetManager, int appWidgetId) {
            try {
                // With no device location available, it falls back to the stored location exactly
                // as refreshWidget does and reports false.
                if (location == null) {
                    WidgetSettingsActivity.Companion preferences = WidgetSettingsActivity.WIDGET_PREFS;
                    String locationName = preferences.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");

                    com.google.gson.Gson converter = new com.google.gson.Gson();
                    GeoLocation geoLocation = null;
                    try {
                        geoLocation = converter.fromJson(locationName, GeoLocation.class);
                    } catch (Exception e) {
                        locationName = JsonRepair.repair(locationName);
                        try {
                            geoLocation = converter.fromJson(locationName, GeoLocation.class);
                        } catch (Exception ignore) {
                        }
                    }

                    applyWidgetViews(context, appWidgetManager, appWidgetId, locationName, geoLocation);
                    return false;
                }
                CurrentDate cd = CurrentDate.getInstance(context);
                // Only the zone of the current date is used: after it is set to the device
                // default, its ID becomes the new location's time zone.
                org.joda.time.MutableDateTime mdt = cd.getDateTime();
                mdt.setZone(org.joda.time.DateTimeZone.getDefault());

                String name = context.getString(R.string.CurrentLocation);

                org.joda.time.DateTimeZone zone = mdt.getZone();

                // The location starts with id 0 and a placeholder "current location" label; the
                // label is overwritten below.
                GeoLocation gl = new GeoLocation(0, name,
                        zone.getID(),
                        (float) location.getLongitude(),
                        (float) location.getLatitude(), -999);

                gl.setAltitude((float) location.getAltitude());
                // Initialized before the nearest-city lookup, which reads its longitude and
                // latitude.
                gl.initialize(context);
                LocationDatabase2 db = (LocationDatabase2.getInstance(context));
                GeoLocation nearestCity =
                        db.findNearestCity(context, gl.getLongitude(), gl.getLatitude(), false);

                // The shown place name becomes the nearest city's name while the coordinates stay
                // the device's own. If the lookup throws or returns null, the catch below ends the
                // update without redrawing.
                gl.name = nearestCity.name;

                String currentGeoLocationJson = new com.google.gson.Gson().toJson(gl);

                WidgetSettingsActivity.Companion preferences = WidgetSettingsActivity.WIDGET_PREFS;
                // Persisting the JSON lets later refreshes, or refreshes with following turned
                // off, reuse this location without a new fix.
                preferences.setLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget", currentGeoLocationJson);

                applyWidgetViews(context, appWidgetManager, appWidgetId, currentGeoLocationJson, gl);

                return true;
            } catch (Exception ignore) {
            }

            // The exception path also returns true, even though no views were pushed.
            return true;
        }

        /**
         * Static bridge that lets code outside the companion call the private
         * updateWidgetWithLocation on a given instance.
         */
        public static final boolean updateFromLocation(CelestialWidgetCompanion instance, Context context, Location location, final AppWidgetManager appWidgetManager, final int appWidgetId) {
            return instance.updateWidgetWithLocation(context, location, appWidgetManager, appWidgetId);
        }
    }

    /**
     * @param context context
     * @param oldWidgetIds ids of old widgets
     */
    @Override
    public void onDeleted(@NotNull Context context, @NotNull int[] oldWidgetIds) {
        // Removes each deleted widget's stored location so the id leaves no leftover preference.
        for (int appWidgetId : oldWidgetIds) {
            // Delete the prefs for each deleted widget
            WidgetSettingsActivity.WIDGET_PREFS.removeLocationKey(context, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");
        }
    }

    /**
     * @param context context
     */
    @Override
    public void onDisabled(@NotNull Context context) {
    }

    /**
     * @param context context
     */
    @Override
    public void onEnabled(@NotNull Context context) {
    }

    /**
     * @param context context
     * @param appWidgetManager manager for widget
     * @param appWidgetIds ids of widgets
     */
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {

        // Each id is refreshed on its own; a failure in one widget is caught inside
        // applyWidgetViews and does not stop the rest.
        for (int appWidgetId : appWidgetIds) {
            CelestialObjectListWidgetProvider.Companion.refreshWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
