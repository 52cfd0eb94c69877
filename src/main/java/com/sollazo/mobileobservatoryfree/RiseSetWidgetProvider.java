/*
 * Keeps the rise/set home-screen widget current. On each refresh it asks the fused location
 * provider for the last known position when the widget follows location and fine-location
 * permission is granted. Otherwise it parses the widget's saved location JSON, retrying once with
 * repaired JSON. A fix that arrives through LocationCallback gets the device zone and altitude,
 * plus the nearest city's name when the location database is available. It is then saved back as
 * this widget's location and drawn. applyWidgetViews computes sun and moon rise/set times and the
 * moon phase image, applies colours, wires taps and pushes the views. BitmapCallback later pushes
 * the same views with the sun image. One shared helper with no fields carries all of this.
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
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

import java.util.Arrays;

/**
 * App widget showing sunrise, sunset, moonrise and moonset times for a location.
 */
public final class RiseSetWidgetProvider extends AppWidgetProvider {
    // the system's periodic update of each placed widget
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is refreshed on its own; an empty array does nothing.
        for (int appWidgetId : appWidgetIds) helper.refreshWidget(context, appWidgetManager, appWidgetId);
    }

    // what WidgetSettingsActivity calls after the widget's settings change
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Static entry point that runs the same path as the periodic update for a single widget.
        helper.refreshWidget(context, appWidgetManager, appWidgetId);
    }


    /**
     * The helper's constructor is private, so this is the one instance code outside the provider
     * uses.
     */
    public static final RiseSetWidgetHelper helper
            = new RiseSetWidgetHelper();

    public static final class RiseSetWidgetHelper {

        private RiseSetWidgetHelper() {
        }

        /**
         * @see #updateWidget(Context, Location, AppWidgetManager, int)
         */
        public static boolean updateWidgetWithLocation(final RiseSetWidgetHelper instance,
                                                       final Context context,
                                                       final Location location,
                                                       final AppWidgetManager appWidgetManager,
                                                       final int appWidgetId) {
            // Static bridge that lets LocationCallback reach the private updateWidget; that caller
            // ignores the boolean result.
            return instance.updateWidget(context, location, appWidgetManager, appWidgetId);
        }

        /**
         * Returns true only when a location request was started. The widget is then drawn later by
         * the callback, not now. The follow-location key is per widget and defaults to false.
         */
        public final boolean requestLocationIfEnabled(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            boolean followLocationPref = prefs.getBoolean(WidgetSettingsActivity.WIDGET_PREFS.getFollowLocationKey(appWidgetId), false);
            String[] perms = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            if (followLocationPref && hasPermissions(context, Arrays.copyOf(perms, perms.length))) {
                requestLocation(context, appWidgetManager, appWidgetId);
                return true;
            }

            return false;
        }

        @SuppressLint("MissingPermission")
        private void requestLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            // getLastLocation can deliver a null location; updateWidget handles that by drawing
            // from the saved location instead.
            fusedLocationClient.getLastLocation().addOnSuccessListener(new LocationCallback<>(context, appWidgetManager, appWidgetId));
        }

        /**
         * True when every listed permission is granted, stopping at the first denied one. A null
         * context or an empty list also gives true.
         */
        private boolean hasPermissions(Context context, String... permissions) {
            if (context == null) {
                return true;
            } else {
                for (String permission : permissions) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }

                return true;
            }
        }

        /**
         * When a location request starts, nothing is drawn here and the callback draws instead.
         * Otherwise the saved JSON is parsed and drawn straight away.
         */
        public final void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            String geoLocationString = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            if (!requestLocationIfEnabled(context, appWidgetManager, appWidgetId)) {
                GeoLocation loc = null;

                try {
                    loc = gson.fromJson(geoLocationString, GeoLocation.class);
                } catch (Exception e) {
                    // the stored JSON may be malformed; retry with the repaired text
                    geoLocationString = JsonRepair.repair(geoLocationString);

                    try {
                        loc = gson.fromJson(geoLocationString, GeoLocation.class);
                    } catch (Exception ignored) {
                    }
                }

                // loc may still be null here; applyWidgetViews then shows the select-location
                // prompt.
                applyWidgetViews(context, appWidgetManager, appWidgetId, geoLocationString, loc);
            }

        }

        @SuppressLint("MissingPermission")
        private boolean updateWidget(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
            try {
                GeoLocation loc = null;
                if (location == null) {
                    String geoLocationString = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    try {
                        loc = gson.fromJson(geoLocationString, GeoLocation.class);
                    } catch (Exception e) {
                        // the stored JSON may be malformed; retry with the repaired text
                        geoLocationString = JsonRepair.repair(geoLocationString);

                        try {
                            loc = gson.fromJson(geoLocationString, GeoLocation.class);
                        } catch (Exception ignored) {
                        }
                    }

                    applyWidgetViews(context, appWidgetManager, appWidgetId, geoLocationString, loc);
                    return false;
                }

                CurrentDate cd = CurrentDate.getInstance(context);
                MutableDateTime mdt = cd.getDateTime();
                // The fix takes the device's default zone, because a raw Location carries no zone
                // of its own.
                mdt.setZone(DateTimeZone.getDefault());
                String currentLocationName = context.getString(R.string.CurrentLocation);
                DateTimeZone zone = mdt.getZone();
                String zoneId = zone.getID();
                float longitude = (float) location.getLongitude();
                float latitude = (float) location.getLatitude();
                // The name starts as the localized "current location" string and is replaced below
                // by the nearest city when the location database is available.
                loc = new GeoLocation(0, currentLocationName, zoneId, longitude, latitude, -999);
                loc.setAltitude((float) location.getAltitude());
                loc.initialize(context);
                LocationDatabase2 database = LocationDatabase2.getInstance(context);
                if (database != null) {
                    // The nearest-city lookup ignores altitude and uses only longitude and
                    // latitude.
                    loc.name = database.findNearestCity(context, loc.getLongitude(), loc.getLatitude(), false).name;
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String jsonLocation = gson.toJson(loc);
                    WidgetSettingsActivity.Companion prefs = WidgetSettingsActivity.WIDGET_PREFS;
                    // Saving the location means a later refresh without a fix, or with following
                    // switched off, still shows this place.
                    prefs.setLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidget", jsonLocation);
                    // The freshly serialized JSON, not the old saved text, goes to the settings
                    // intent.
                    applyWidgetViews(context, appWidgetManager, appWidgetId, jsonLocation, loc);
                    return true;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }

        /**
         * Builds the complete widget view from location, which may be null or empty, and pushes
         * it. geoLocationString is only handed to the settings screen.
         */
        public final void applyWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String geoLocationString, GeoLocation location) {
            JodaTimeAndroid.init(context);
            Log.d("RiseSetWidget", "onUpdateWidget " + appWidgetId);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rise_set_widget);
            int bgColor = WidgetSettingsActivity.WIDGET_PREFS.getBackgroundColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
            int textColor = WidgetSettingsActivity.WIDGET_PREFS.getTextColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidget");
            // The colour filter tints the background image, and its alpha is applied separately
            // from the colour's alpha channel. For example, 0x80000000 gives alpha 128, a
            // half-transparent black.
            views.setInt(R.id.widget_background_image, "setColorFilter", bgColor);
            views.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(bgColor));
            views.setInt(R.id.TextViewRise, "setTextColor", textColor);
            views.setInt(R.id.TextViewSet, "setTextColor", textColor);
            views.setInt(R.id.TextViewMoonRise, "setTextColor", textColor);
            views.setInt(R.id.TextViewMoonSet, "setTextColor", textColor);
            views.setInt(R.id.textViewLocation, "setTextColor", textColor);
            views.setInt(R.id.ImageViewSunRiseArrow, "setColorFilter", textColor);
            views.setInt(R.id.ImageViewSunSetArrow, "setColorFilter", textColor);
            views.setInt(R.id.ImageViewMoonRiseArrow, "setColorFilter", textColor);
            views.setInt(R.id.ImageViewMoonSetArrow, "setColorFilter", textColor);
            Intent activityIntent = new Intent(context, WidgetSettingsActivity.class);
            activityIntent.putExtra("Widget", true);
            activityIntent.putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.RiseSetWidget");
            activityIntent.putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), geoLocationString);
            activityIntent.putExtra("appWidgetId", appWidgetId);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is the widget id, so each widget keeps its own settings
            // PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one so the new extras are
            // used. The splash intent below uses the same code but targets another activity, so
            // the two do not collide.
            PendingIntent pendingActivityIntent = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.settings, pendingActivityIntent);
            Intent splashIntent = new Intent(context, SplashScreen.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent splashActivityIntent = PendingIntent.getActivity(context, appWidgetId, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.RelativeLayout01, splashActivityIntent);
            CurrentDate cd = CurrentDate.getInstance(context);
            // Without a usable location, only the prompt is shown, and tapping it opens the same
            // settings screen.
            if (location != null && !location.isEmpty()) {
                views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
                views.setViewVisibility(R.id.linearLayout, View.VISIBLE);
                DatePosition pos = new DatePosition(cd, location);
                boolean is24HourPref = cd.is24Hour();
                // Events are computed for now in the location's own zone, so "today" follows the
                // selected place.
                pos.replaceDateTime(MutableDateTime.now(location.getZone()));
                VsopData.getInstanceWithData(context);
                SunCalculator cal = new SunCalculator();
                Vector3 coord = cal.getCoordinates(pos);
                Vector3 pos1 = new Vector3();
                AstroMath.computePosition(pos, coord.getRightAscension(), coord.getDeclination(), pos1, ObjectCoordinatesManager.ephemerisSourceB);
                PlanetEvent jdRise = cal.computeRiseTime(pos);
                PlanetEvent jdSet = cal.computeSetTime(pos);
                MoonCalculator moon = new MoonCalculator();
                Vector3 coordMoon = moon.getCoordinates(pos);
                // The moon phase is drawn as a 200 by 200 bitmap.
                views.setImageViewBitmap(R.id.ImageViewMoonPhase, moon.renderImage(context, pos, null, null, 200, 200, 0.0F, 1.0F, true, false));
                Vector3 posMoon = new Vector3();
                AstroMath.computePosition(pos, coordMoon.getRightAscension(), coordMoon.getDeclination(), posMoon, ObjectCoordinatesManager.ephemerisSourceB);
                CelestialObject moonObject = moon;
                PlanetEvent riseMoon = moonObject.computeRiseTime(pos);
                PlanetEvent setMoon = moonObject.computeSetTime(pos);
                // the sun image is loaded asynchronously and set by the callback
                TextureLoader textureLoader = new TextureLoader(context);
                textureLoader.setImageSource(ImageSource.SDOVisible);
                textureLoader.setMaxAge(12.0F);
                textureLoader.setResolution(256);
                BitmapCallback callback = new BitmapCallback(context, views, appWidgetManager, appWidgetId);
                // The callback shares this views object. Whichever push comes later, this one or
                // the final one below, carries both the texts set here and the sun image once the
                // callback has set it.
                textureLoader.load(false, callback);
                // Each event's getAngle value is formatted in 12-hour or 24-hour style according
                // to the date setting, then rendered as HTML.
                views.setTextViewText(R.id.TextViewRise, Html.fromHtml(Formatter.formatEventTime(jdRise.getAngle(), is24HourPref)));
                views.setTextViewText(R.id.TextViewSet, Html.fromHtml(Formatter.formatEventTime(jdSet.getAngle(), is24HourPref)));
                views.setTextViewText(R.id.TextViewMoonRise, Html.fromHtml(Formatter.formatEventTime(riseMoon.getAngle(), is24HourPref)));
                views.setTextViewText(R.id.TextViewMoonSet, Html.fromHtml(Formatter.formatEventTime(setMoon.getAngle(), is24HourPref)));
                views.setTextViewText(R.id.textViewLocation, pos.getPlaceName());
                views.setInt(R.id.textViewLocation, "setTextColor", textColor);
            } else {
                views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, pendingActivityIntent);
                views.setViewVisibility(R.id.linearLayout, View.GONE);
            }

            // A single push publishes every view change made above, including the prompt case.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
