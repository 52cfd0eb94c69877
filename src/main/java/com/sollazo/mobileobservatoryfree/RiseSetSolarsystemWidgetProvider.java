/*
 * Builds and pushes a home-screen widget showing sunrise and sunset times plus rise and set times
 * and images for nine solar-system bodies at one location. A refresh either starts an asynchronous
 * last-known-location request or reads the widget's stored location JSON from
 * WidgetSettingsActivity's preferences. The request's result comes back through
 * LocationSuccessListener into applyLocationToWidget, and both paths end in updateWidget.
 * updateWidget fills a RemoteViews, computes the sun's times with SunCalculator and each body's
 * row with updatePlanetRow, then starts a sun image load whose SunBitmapListener pushes the same
 * RemoteViews again. A fresh fix is saved back as JSON, so later refreshes that get no fix reuse
 * it.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Stateless apart from the static Companion instance, so every entry point works only from its
 * arguments and the per-widget preferences.
 */
public final class RiseSetSolarsystemWidgetProvider extends AppWidgetProvider {
    // the system's periodic update of each placed widget
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is handled on its own, so a failure inside one widget's refresh does not stop
        // the loop for the others unless it throws out of refreshWidget.
        for (int appWidgetId : appWidgetIds) Companion.refreshWidget(context, appWidgetManager, appWidgetId);
    }

    // what WidgetSettingsActivity calls after the widget's settings change
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Companion.refreshWidget(context, appWidgetManager, appWidgetId);
    }

    public static final Companion Companion = new Companion();
    /**
     * Passed with each preference read and write so this widget's settings are kept apart from
     * those of other widget types, and sent to the settings screen as the "WidgetName" extra.
     */
    static final String WIDGET_NAME = "com.sollazo.mobileobservatoryfree.RiseSetSolarsystemWidget";

    public static final class Companion {
        private Companion() {
        }

        /**
         * Static bridge that takes the Companion instance explicitly, letting
         * LocationSuccessListener reach the private applyLocationToWidget.
         */
        public static final boolean updateWidgetWithLocation(Companion companion, Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
            return companion.applyLocationToWidget(context, location, appWidgetManager, appWidgetId);
        }

        @SuppressLint({"MissingPermission"})
        private final void requestLocationUpdate(Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
            // Only the cached last-known fix is asked for; no new fix is requested, so the result
            // can be null. The widget is then redrawn later in the listener, not in this call.
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            fusedLocationClient.getLastLocation().addOnSuccessListener(new LocationSuccessListener<>(context, appWidgetManager, appWidgetId));
        }

        private final boolean hasPermissions(Context context, String... permissions) {
            // A null context counts as having every permission, so the caller goes on to request a
            // location.
            if (context == null) {
                return true;
            }
            // All listed permissions must be granted; an empty list returns true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        @SuppressLint({"MissingPermission"})
        private final boolean applyLocationToWidget(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
            try {
                GeoLocation fromJson = null;
                if (location == null) {
                    // No fix available: fall back to the location stored for this widget
                    String locationName = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, WIDGET_NAME);
                    Gson jsonConverter = new Gson();
                    try {
                        fromJson = jsonConverter.fromJson(locationName, GeoLocation.class);
                    } catch (Exception e) {
                        locationName = JsonRepair.repair(locationName);
                        try {
                            fromJson = jsonConverter.fromJson(locationName, GeoLocation.class);
                        } catch (Exception e2) {
                        }
                    }
                    // The repaired string, not the original, goes to the settings intent when
                    // repair happened.
                    updateWidget(context, appWidgetManager, appWidgetId, locationName, fromJson);
                    return false;
                }
                CurrentDate cd = CurrentDate.getInstance(context);
                MutableDateTime mdt = cd.getDateTime();
                // The location takes the device's default time zone, since a raw fix carries no
                // zone; the zone id read next is the one stored with the coordinates.
                mdt.setZone(DateTimeZone.getDefault());
                String string = context.getString(R.string.CurrentLocation);
                DateTimeZone zone = mdt.getZone();
                String zoneId = zone.getID();
                // Coordinates are narrowed from double to float, which keeps about seven
                // significant digits, so a longitude of 12.3456789 becomes about 12.345679.
                float longitude = (float) location.getLongitude();
                float latitude = (float) location.getLatitude();
                GeoLocation geoLocation = new GeoLocation(0, string, zoneId, longitude, latitude, -999);
                geoLocation.setAltitude((float) location.getAltitude());
                geoLocation.initialize(context);
                LocationDatabase2 database = LocationDatabase2.getInstance(context);
                // Only the region of the nearest known city is copied; the place name stays the
                // current-location string set above.
                geoLocation.region = database.findNearestCity(context, geoLocation.getLongitude(), geoLocation.getLatitude(), false).region;
                String json = new Gson().toJson(geoLocation);
                WidgetSettingsActivity.Companion prefs = WidgetSettingsActivity.WIDGET_PREFS;
                // Saving the new location as this widget's stored JSON is what lets a later
                // refresh with no fix, or with following turned off, show this place.
                prefs.setLocationName(context, appWidgetId, WIDGET_NAME, json);
                updateWidget(context, appWidgetManager, appWidgetId, json, geoLocation);
                return true;
            } catch (Exception e4) {
                // Any exception here means nothing is redrawn by this call, yet it still reports
                // true.
                return true;
            }
        }

        /**
         * Returns true only when following is on and the permission is granted, meaning a location
         * request was started and the caller must not redraw now; false means the caller should
         * redraw from the stored location.
         */
        public final boolean requestLocationIfEnabled(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The follow-location flag is stored per widget in the default shared preferences and
            // defaults to off, so a widget with no setting never requests a location.
            boolean followLocation = preferences.getBoolean(WidgetSettingsActivity.WIDGET_PREFS.getFollowLocationKey(appWidgetId), false);
            String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            if (followLocation) {
                if (hasPermissions(context, Arrays.copyOf(permissions, permissions.length))) {
                    requestLocationUpdate(context, appWidgetManager, appWidgetId);
                    return true;
                }
            }
            return false;
        }

        /**
         * Fills one body's row: its rendered image, rise and set times and tinted arrows. Any
         * exception leaves that row as it was in the layout without affecting the other rows or
         * the sun.
         */
        public final void updatePlanetRow(Context context, String id, DatePosition datePosition, RemoteViews remoteViews, int imageViewId, int riseTextViewId, int setTextViewId, boolean is24HourFormat, int textColor, int riseArrowViewId, int setArrowViewId, Bitmap bitmap, IntBuffer intBuffer) {
            try {
                // The string id chooses which body the factory builds.
                CelestialObject celestialObject = CelestialObjectFactory.create(context, id, datePosition);
                Vector3 coordinates = celestialObject.getCoordinates(datePosition);
                // Passing null bitmap and buffer hands allocation to renderImage; the image is
                // requested at 200 by 200.
                remoteViews.setImageViewBitmap(imageViewId, celestialObject.renderImage(context, datePosition, bitmap, intBuffer, 200, 200, 0.0f, 1.0f, true, false));
                Vector3 vector3 = new Vector3();
                AstroMath.toHorizontal(datePosition, coordinates.getRightAscension(), coordinates.getDeclination(), vector3, ObjectCoordinatesManager.ephemerisSourceB);
                PlanetEvent jdRise = celestialObject.computeRiseTime(datePosition);
                PlanetEvent jdSet = celestialObject.computeSetTime(datePosition);
                // The rise and set angles are formatted as clock times in 24-hour or 12-hour form;
                // the formatted text is parsed as HTML, so the styled text is set, not the raw
                // markup.
                remoteViews.setTextViewText(riseTextViewId, Html.fromHtml(Formatter.formatJulianTime(jdRise.getAngle(), is24HourFormat)));
                remoteViews.setTextViewText(setTextViewId, Html.fromHtml(Formatter.formatJulianTime(jdSet.getAngle(), is24HourFormat)));
                remoteViews.setInt(riseTextViewId, "setTextColor", textColor);
                remoteViews.setInt(setTextViewId, "setTextColor", textColor);
                remoteViews.setInt(riseArrowViewId, "setColorFilter", textColor);
                remoteViews.setInt(setArrowViewId, "setColorFilter", textColor);
            } catch (Exception unused) {
            }
        }

        /**
         * Always ends in one updateAppWidget call, even when no location is known;
         * geoLocationString is only forwarded to the settings screen.
         */
        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String geoLocationString, GeoLocation geoLocation) {
            // Joda-Time's Android time-zone data is set up here, before CurrentDate and the time
            // zones below are used, because this can run in a widget process where no activity has
            // done so.
            JodaTimeAndroid.init(context);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onUpdateWidget ");
            stringBuilder.append(appWidgetId);
            Log.d("RiseSetWidget", stringBuilder.toString());
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.rise_set_solarsystem_widget);
            int backgroundColor = WidgetSettingsActivity.WIDGET_PREFS.getBackgroundColor(context, appWidgetId, WIDGET_NAME);
            int textColor = WidgetSettingsActivity.WIDGET_PREFS.getTextColor(context, appWidgetId, WIDGET_NAME);
            remoteViews.setInt(R.id.widget_background_image, "setColorFilter", backgroundColor);
            // The background tint's alpha channel also becomes the image alpha, so a colour of
            // 0x80000000 draws the background at half opacity.
            remoteViews.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(backgroundColor));
            remoteViews.setInt(R.id.TextViewRise, "setTextColor", textColor);
            remoteViews.setInt(R.id.TextViewSet, "setTextColor", textColor);
            remoteViews.setInt(R.id.ImageViewSunRiseArrow, "setColorFilter", textColor);
            remoteViews.setInt(R.id.ImageViewSunSetArrow, "setColorFilter", textColor);
            remoteViews.setInt(R.id.textViewLocation, "setTextColor", textColor);
            Intent settingsActivityIntent = new Intent(context, WidgetSettingsActivity.class);
            settingsActivityIntent.putExtra("Widget", true);
            settingsActivityIntent.putExtra("WidgetName", WIDGET_NAME);
            settingsActivityIntent.putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), geoLocationString);
            settingsActivityIntent.putExtra("appWidgetId", appWidgetId);
            settingsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the widget id as the request code keeps each widget's pending intent and
            // extras separate, and FLAG_CANCEL_CURRENT replaces the previous one so new extras
            // such as the location string take effect.
            PendingIntent settingsIntent = PendingIntent.getActivity(context, appWidgetId, settingsActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.settings, settingsIntent);
            Intent splashIntent = new Intent(context, SplashScreen.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This reuses the same request code, but the intent targets a different activity, so
            // it does not replace the settings pending intent.
            remoteViews.setOnClickPendingIntent(R.id.RelativeLayout01, PendingIntent.getActivity(context, appWidgetId, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            CurrentDate instance = CurrentDate.getInstance(context);
            // With no usable location the content rows are hidden and the prompt opens the same
            // settings screen as the settings button.
            if (geoLocation == null || geoLocation.isEmpty()) {
                remoteViews.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, settingsIntent);
                remoteViews.setViewVisibility(R.id.linearLayout, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
                remoteViews.setViewVisibility(R.id.linearLayout, View.VISIBLE);
                DatePosition datePosition = new DatePosition(instance, geoLocation);
                boolean is24HourFormat = instance.is24HourFormat();
                // The computation time is now in the location's own zone, not the date held by
                // CurrentDate, so rise and set times are for the current moment at that place.
                datePosition.replaceDateTime(MutableDateTime.now(geoLocation.getZone()));
                // The returned instance is not kept; the call is made before any sun or planet
                // computation below.
                VsopData.getInstanceWithData(context);
                SunCalculator sunCalculator = new SunCalculator();
                Vector3 coord = sunCalculator.getCoordinates(datePosition);
                Vector3 vector3 = new Vector3();
                AstroMath.toHorizontal(datePosition, coord.getRightAscension(), coord.getDeclination(), vector3, ObjectCoordinatesManager.ephemerisSourceB);
                PlanetEvent jdRise = sunCalculator.computeRiseTime(datePosition);
                PlanetEvent jdSet = sunCalculator.computeSetTime(datePosition);
                // Nine rows follow, each with its own id and view ids; the null bitmap and buffer
                // let every row allocate its own image.
                updatePlanetRow(context, "ID10SolarSystem1", datePosition, remoteViews, R.id.ImageViewMoon, R.id.TextViewMoonRise, R.id.TextViewMoonSet, is24HourFormat, textColor, R.id.ImageViewMoonRiseArrow, R.id.ImageViewMoonSetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem2", datePosition, remoteViews, R.id.ImageViewMercury, R.id.TextViewMercuryRise, R.id.TextViewMercurySet, is24HourFormat, textColor, R.id.ImageViewMercuryRiseArrow, R.id.ImageViewMercurySetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem3", datePosition, remoteViews, R.id.ImageViewVenus, R.id.TextViewVenusRise, R.id.TextViewVenusSet, is24HourFormat, textColor, R.id.ImageViewVenusRiseArrow, R.id.ImageViewVenusSetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem4", datePosition, remoteViews, R.id.ImageViewMars, R.id.TextViewMarsRise, R.id.TextViewMarsSet, is24HourFormat, textColor, R.id.ImageViewMarsRiseArrow, R.id.ImageViewMarsSetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem5", datePosition, remoteViews, R.id.ImageViewJupiter, R.id.TextViewJupiterRise, R.id.TextViewJupiterSet, is24HourFormat, textColor, R.id.ImageViewJupiterRiseArrow, R.id.ImageViewJupiterSetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem6", datePosition, remoteViews, R.id.ImageViewSaturn, R.id.TextViewSaturnRise, R.id.TextViewSaturnSet, is24HourFormat, textColor, R.id.ImageViewSaturnRiseArrow, R.id.ImageViewSaturnSetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem7", datePosition, remoteViews, R.id.ImageViewUranus, R.id.TextViewUranusRise, R.id.TextViewUranusSet, is24HourFormat, textColor, R.id.ImageViewUranusRiseArrow, R.id.ImageViewUranusSetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem8", datePosition, remoteViews, R.id.ImageViewNeptune, R.id.TextViewNeptuneRise, R.id.TextViewNeptuneSet, is24HourFormat, textColor, R.id.ImageViewNeptuneRiseArrow, R.id.ImageViewNeptuneSetArrow, null, null);
                updatePlanetRow(context, "ID10SolarSystem9", datePosition, remoteViews, R.id.ImageViewVesta, R.id.TextViewVestaRise, R.id.TextViewVestaSet, is24HourFormat, textColor, R.id.ImageViewVestaRiseArrow, R.id.ImageViewVestaSetArrow, null, null);
                // The sun image is loaded asynchronously and pushed to the widget by the listener
                TextureLoader textureLoader = new TextureLoader(context);
                textureLoader.setImageSource(ImageSource.SDOVisible);
                // Images older than this age are not reused, at 256 pixels resolution.
                textureLoader.setMaxAge(12.0f);
                textureLoader.setResolution(256);
                textureLoader.load(false, new SunBitmapListener(context, remoteViews, appWidgetManager, appWidgetId));
                // Unlike the planet rows, toString drops any styling from the parsed HTML, so the
                // sun times are set as plain text.
                remoteViews.setTextViewText(R.id.TextViewRise, Html.fromHtml(Formatter.formatJulianTime(jdRise.getAngle(), is24HourFormat)).toString());
                remoteViews.setTextViewText(R.id.TextViewSet, Html.fromHtml(Formatter.formatJulianTime(jdSet.getAngle(), is24HourFormat)).toString());
                remoteViews.setTextViewText(R.id.textViewLocation, datePosition.getPlaceName());
            }
            // The sun image arrives in a second update from SunBitmapListener, so until then the
            // sun view shows whatever the layout or the previous update left there.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        /**
         * Stored location JSON is read up front but parsed only when no location request was
         * started; otherwise the redraw happens when the request completes.
         */
        public final void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            String locationName = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, WIDGET_NAME);
            Gson jsonConverter = new Gson();
            if (!requestLocationIfEnabled(context, appWidgetManager, appWidgetId)) {
                GeoLocation fromJson;
                try {
                    // A null or unparsable stored value ends as null after the repair attempt,
                    // which updateWidget shows as the please-select-location prompt.
                    fromJson = jsonConverter.fromJson(locationName, GeoLocation.class);
                } catch (Exception e) {
                    locationName = JsonRepair.repair(locationName);
                    fromJson = null;
                    try {
                        fromJson = jsonConverter.fromJson(locationName, GeoLocation.class);
                    } catch (Exception e2) {
                    }
                }
                updateWidget(context, appWidgetManager, appWidgetId, locationName, fromJson);
            }
        }
    }
}
