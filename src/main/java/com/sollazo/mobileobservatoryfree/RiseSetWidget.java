/*
 * Draws a home-screen widget with sun and moon rise and set times, a moon phase image and a sun
 * image, coloured by per-widget settings. The provider passes each update to the Companion
 * singleton. Its updateWidget either hands off to a last-known-location request, when the widget
 * follows the device location and fine-location permission is granted, or reads the widget's
 * stored location JSON. Both paths end in updateWidgetViews, which builds the RemoteViews and
 * pushes them, and a location fix is also saved as the stored location. Deleting a widget clears
 * its stored location and colours.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.Arrays;

public final class RiseSetWidget extends AppWidgetProvider {
	/**
	 * The single Companion instance, since its constructor is private; all widget logic runs
	 * through it.
	 */
	public static final Companion Companion=new Companion();

	// The small rise/set widget ("RiseSetWidgetSmall"): each instance is updated by the Companion, and its
	// settings are forgotten when it is removed
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id is drawn on its own, and the Companion looks up that id's settings.
		for (int appWidgetId : appWidgetIds)
			Companion.updateWidget(context, appWidgetManager, appWidgetId);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Removes the three settings stored under this id and the RiseSetWidgetSmall name, so none
		// are left behind for the removed widget.
		for (int appWidgetId : appWidgetIds) {
			WidgetSettingsActivity.Companion.deleteLocation(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
			WidgetSettingsActivity.Companion.deleteBackgroundColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
			WidgetSettingsActivity.Companion.deleteTextColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
		}
	}

	// what WidgetSettingsActivity calls after the widget's settings change
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		Companion.updateWidget(context, appWidgetManager, appWidgetId);
	}

  public static final class Companion {
    private Companion() {
    }

    /**
     * Asks the fused provider for the last known location. The listener runs only on success, and
     * updateWidgetWithLocation handles both a fix and a null result. The permission check is done
     * by the caller, requestLocationIfEnabled.
     */
    @SuppressLint("MissingPermission")
    private final void fetchLastLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
      FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
      fusedLocationClient.getLastLocation().addOnSuccessListener(
          location -> updateWidgetWithLocation(context, location, appWidgetManager, appWidgetId));
    }

    /**
     * Returns true only if every listed permission is granted, stopping at the first denied one.
     * An empty list or a null context also yields true.
     */
    private final boolean hasPermissions(Context context, String... permissions) {
      boolean granted;
      if (context != null) {
        String[] permissionList = permissions;
        int index = 0;

        while(true) {
          if (index >= permissions.length) {
            granted = true;
            break;
          }

          if (ContextCompat.checkSelfPermission(context, permissionList[index]) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            break;
          }

          ++index;
        }
      } else {
        granted = true;
      }

      return granted;
    }

    /**
     * A true result from requestLocationIfEnabled leaves drawing to the location callback, so
     * nothing is drawn here. Otherwise the stored JSON is parsed. If Gson throws, the repaired
     * JSON is parsed again, and if that also fails geoLocation stays null, which later shows the
     * select-location prompt. The repaired string, not the original, goes on to the settings
     * intent.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
      String locationJson = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
      Gson gson = new Gson();
      if (!this.requestLocationIfEnabled(context, appWidgetManager, appWidgetId)) {
        GeoLocation geoLocation;
        try {
          geoLocation = gson.fromJson(locationJson, GeoLocation.class);
        } catch (Exception e) {
          locationJson = JsonRepair.repair(locationJson);
          geoLocation = null;
          try {
            geoLocation = gson.fromJson(locationJson, GeoLocation.class);
          } catch (Exception e1) {
            // the stored location stays unset
          }
        }

        this.updateWidgetViews(context, appWidgetManager, appWidgetId, locationJson, geoLocation);
      }

    }

    /**
     * Applies the widget colours and wires the tap targets. It then either fills in sun and moon
     * data for geoLocation or, when that is null or empty, shows the select-location text linked
     * to the settings screen.
     */
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String nameJSONlocation, GeoLocation geoLocation) {
      JodaTimeAndroid.init(context);
      Log.d("RiseSetWidgetSmall", "onUpdateWidget " + appWidgetId);
      final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rise_set_widget_small);
      int backgroundColor = WidgetSettingsActivity.WIDGET_PREFS.getBackgroundColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
      int textColor = WidgetSettingsActivity.WIDGET_PREFS.getTextColor(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
      // The background image is tinted with the colour and also takes its alpha channel. For
      // example, 0x80000000 gives alpha 128, a roughly half-transparent black background.
      views.setInt(R.id.widget_background_image, "setColorFilter", backgroundColor);
      views.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(backgroundColor));
      views.setInt(R.id.TextViewRise, "setTextColor", textColor);
      views.setInt(R.id.TextViewSet, "setTextColor", textColor);
      views.setInt(R.id.TextViewMoonRise, "setTextColor", textColor);
      views.setInt(R.id.TextViewMoonSet, "setTextColor", textColor);
      views.setInt(R.id.ImageViewSunRiseArrow, "setColorFilter", textColor);
      views.setInt(R.id.ImageViewSunSetArrow, "setColorFilter", textColor);
      views.setInt(R.id.ImageViewMoonRiseArrow, "setColorFilter", textColor);
      views.setInt(R.id.ImageViewMoonSetArrow, "setColorFilter", textColor);
      Intent settingsIntent = new Intent(context, WidgetSettingsActivity.class);
      settingsIntent.putExtra("Widget", true);
      settingsIntent.putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
      settingsIntent.putExtra(WidgetSettingsActivity.WIDGET_PREFS.getCurrentGeoLocationKey(), nameJSONlocation);
      settingsIntent.putExtra("appWidgetId", appWidgetId);
      settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The request code is the widget id, so each widget keeps its own pending intent.
      // FLAG_CANCEL_CURRENT drops any earlier one, so the extras, including the location JSON, are
      // those of this update.
      PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
      Intent splashIntent = new Intent(context, SplashScreen.class);
      splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // This intent shares the request code with the settings one but targets a different
      // activity, so neither replaces the other.
      PendingIntent splashPendingIntent = PendingIntent.getActivity(context, appWidgetId, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT);
      views.setOnClickPendingIntent(R.id.RelativeLayout01, splashPendingIntent);
      CurrentDate currentDate = CurrentDate.getInstance(context);
      if (geoLocation != null && !geoLocation.isEmpty()) {
        // 8 is View.GONE and 0 is View.VISIBLE: the prompt is hidden and the data layout shown.
        views.setViewVisibility(R.id.textViewPleaseSelectLocation, 8);
        views.setViewVisibility(R.id.linearLayout, 0);
        DatePosition datePosition = new DatePosition(currentDate, geoLocation);
        boolean universalTime = currentDate.isUniversalTime();
        // Times are computed for the current instant in the location's own time zone, not for the
        // date held by CurrentDate. Only the universal-time display flag comes from CurrentDate.
        datePosition.replaceDateTime(org.joda.time.MutableDateTime.now(geoLocation.getZone()));
        VsopData.getInstanceWithData(context);
        SunCalculator sunCalculator = new SunCalculator();
        Vector3 coord = sunCalculator.getCoordinates(datePosition);
        Vector3 sunPosition = new Vector3();
        AstroMath.convertCoordinates(datePosition, coord.getLongitude(), coord.getLatitude(), sunPosition, ObjectCoordinatesManager.ephemerisSourceB);
        PlanetEvent jdRise = sunCalculator.computeRiseTime(datePosition);
        PlanetEvent jdSet = sunCalculator.computeSetTime(datePosition);
        MoonCalculator moonCalculator = new MoonCalculator();
        Vector3 coordMoon = moonCalculator.getCoordinates(datePosition);
        // The moon phase image is rendered at 200 by 200 on every update.
        views.setImageViewBitmap(R.id.ImageViewMoonPhase,
            moonCalculator.renderImage(context, datePosition, null, null, 200, 200, 0.0F, 1.0F, true, false));
        Vector3 moonPosition = new Vector3();
        AstroMath.convertCoordinates(datePosition, coordMoon.getLongitude(), coordMoon.getLatitude(), moonPosition, ObjectCoordinatesManager.ephemerisSourceB);
        CelestialObject moon = moonCalculator;
        PlanetEvent jdRiseMoon = moon.computeRiseTime(datePosition);
        PlanetEvent jdSetMoon = moon.computeSetTime(datePosition);
        TextureLoader textureLoader = new TextureLoader(context);
        textureLoader.setImageSource(ImageSource.SDOVisible);
        textureLoader.setMaxAge(12.0F);
        textureLoader.setResolution(256);
        // the sun image is loaded asynchronously and pushed to the widget once available
        textureLoader.load(false, imagePath -> {
          Bitmap sunBitmap;
          try {
            Bitmap clippedBitmap;
            // A null path, or any exception while decoding, cropping or transforming, falls back
            // to the bundled raw_sun drawable.
            if (imagePath != null) {
              clippedBitmap = BitmapDrawHelper.cropCircle(BitmapFactory.decodeFile(imagePath), 120.0F);
            } else {
              clippedBitmap = BitmapDrawHelper.cropCircle(BitmapUtils.decodeResource(context.getResources(), R.drawable.raw_sun), 120.0F);
            }

            sunBitmap = BitmapDrawHelper.applyColorTransform(clippedBitmap, 1.0F, 50.0F);
          } catch (Exception e) {
            Bitmap clippedBitmap = BitmapDrawHelper.cropCircle(BitmapUtils.decodeResource(context.getResources(), R.drawable.raw_sun), 120.0F);
            sunBitmap = BitmapDrawHelper.applyColorTransform(clippedBitmap, 1.0F, 50.0F);
          }

          views.setImageViewBitmap(R.id.ImageViewSun, sunBitmap);
          appWidgetManager.updateAppWidget(appWidgetId, views);
        });
        // Each PlanetEvent's angle is formatted as a time, in universal time when that setting is
        // on. The formatter's HTML is turned into styled text with Html.fromHtml.
        views.setTextViewText(R.id.TextViewRise, Html.fromHtml(Formatter.formatTime(jdRise.getAngle(), universalTime)));
        views.setTextViewText(R.id.TextViewSet, Html.fromHtml(Formatter.formatTime(jdSet.getAngle(), universalTime)));
        views.setTextViewText(R.id.TextViewMoonRise, Html.fromHtml(Formatter.formatTime(jdRiseMoon.getAngle(), universalTime)));
        views.setTextViewText(R.id.TextViewMoonSet, Html.fromHtml(Formatter.formatTime(jdSetMoon.getAngle(), universalTime)));
      } else {
        // Without a usable location only the prompt opens settings; the splash intent stays on the
        // root layout.
        views.setViewVisibility(R.id.textViewPleaseSelectLocation, 0);
        views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, settingsPendingIntent);
        views.setViewVisibility(R.id.linearLayout, 8);
      }

      // Pushes the views at once, so the times appear without waiting for the sun image.
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Called from the location listener, which discards the return value. A null location redraws
     * from the stored JSON, using the same parse-then-repair steps as updateWidget, and returns
     * false. A fix is turned into a GeoLocation, saved as the widget's location and drawn,
     * returning true. Any exception returns true without drawing.
     */
    @SuppressLint("MissingPermission")
    private final boolean updateWidgetWithLocation(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
      try {
        GeoLocation geoLocation = null;
        if (location == null) {
          // no current fix: fall back to the stored location
          String locationJson = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
          Gson gson = new Gson();
          try {
            geoLocation = gson.fromJson(locationJson, GeoLocation.class);
          } catch (Exception e) {
            locationJson = JsonRepair.repair(locationJson);
            try {
              geoLocation = gson.fromJson(locationJson, GeoLocation.class);
            } catch (Exception e1) {
              // the stored location stays unset
            }
          }

          this.updateWidgetViews(context, appWidgetManager, appWidgetId, locationJson, geoLocation);
          return false;
        }

        CurrentDate cd = CurrentDate.getInstance(context);
        org.joda.time.MutableDateTime mdt = cd.getDateTime();
        // The zone is set to the device default before its ID is read, so the new location takes
        // the phone's zone rather than one derived from the coordinates.
        mdt.setZone(org.joda.time.DateTimeZone.getDefault());
        String locationName = context.getString(R.string.CurrentLocation);
        org.joda.time.DateTimeZone zone = mdt.getZone();
        String zoneId = zone.getID();
        float longitude = (float) location.getLongitude();
        float latitude = (float) location.getLatitude();
        GeoLocation currentLocation = new GeoLocation(0, locationName, zoneId, longitude, latitude, -999);
        currentLocation.setAltitude((float) location.getAltitude());
        currentLocation.initialize(context);
        LocationDatabase2 locationDatabase = LocationDatabase2.getInstance(context);
        // take over the id of the nearest known location
        currentLocation.id = locationDatabase.findNearestCity(context, currentLocation.getLongitude(), currentLocation.getLatitude(), false).id;
        String jsonLocation = new Gson().toJson(currentLocation);
        // Stores the fix as the widget's location JSON. A later update with no fix, or with
        // follow-location off, then draws this place.
        WidgetSettingsActivity.WIDGET_PREFS.setLocationName(context, appWidgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall", jsonLocation);
        this.updateWidgetViews(context, appWidgetManager, appWidgetId, jsonLocation, currentLocation);
        return true;
      } catch (Exception e) {
        return true;
      }
    }

    /**
     * Reads this widget's follow-location flag from the default shared preferences, defaulting to
     * false. Only when it is set and fine location is granted does it start the fetch and return
     * true, which tells updateWidget not to draw.
     */
    public final boolean requestLocationIfEnabled(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      boolean followLocation = preferences.getBoolean(WidgetSettingsActivity.WIDGET_PREFS.getFollowLocationKey(appWidgetId), false);
      String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
      if (followLocation && this.hasPermissions(context, Arrays.copyOf(permissions, 1))) {
        this.fetchLastLocation(context, appWidgetManager, appWidgetId);
        return true;
      } else {
        return false;
      }
    }
  }
}
