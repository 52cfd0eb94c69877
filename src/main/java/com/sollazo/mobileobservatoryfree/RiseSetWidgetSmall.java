/*
 * Builds and pushes the home-screen view for each instance of a small rise/set widget. onUpdate
 * hands every widget id to one shared SmallWidgetUpdater, which reads that widget's stored
 * location and colors, computes rise and set times for two bodies and fills a RemoteViews. A
 * SmallWidgetBitmapCallback then adds a rendered sun image to the same RemoteViews and pushes it
 * again. Without a usable location the widget shows only a prompt that opens the settings screen.
 * onDeleted removes the stored settings, keyed by widget id and this class's name string.
 */
package com.sollazo.mobileobservatoryfree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.draw.SunImageRenderer;
import com.sollazo.mobileobservatoryfree.t0.Astronomy;
import com.sollazo.mobileobservatoryfree.t0.JulianDay;
import com.sollazo.mobileobservatoryfree.t0.PlanetLayer;
import com.sollazo.mobileobservatoryfree.t0.MoonBody;
import com.sollazo.mobileobservatoryfree.t0.SkyModel;
import com.sollazo.mobileobservatoryfree.t0.SolarOption;

import net.danlew.android.joda.JodaTimeAndroid;
import org.joda.time.DateTimeZone;

@SuppressWarnings("deprecation")
public final class RiseSetWidgetSmall extends AppWidgetProvider {

	/**
	 * The constructor is private, so code outside this class reaches updateWidget only through
	 * this shared field.
	 */
	public static final SmallWidgetUpdater updater = new SmallWidgetUpdater();

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updater.updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	    // Each stored setting is keyed by widget id plus the class-name string; it must match the
	    // string updateWidget reads with, or these deletes miss and stale settings remain.
	    for (int i : appWidgetIds) {
	        WidgetSettingsActivity.Companion.deleteLocation(context, i, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
            WidgetSettingsActivity.Companion.deleteBackgroundColor(context, i, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
            WidgetSettingsActivity.Companion.deleteTextColor(context, i, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
		}
	}

	@Override
	public void onDisabled(Context context) {
	}

	public static final class SmallWidgetUpdater {
		private SmallWidgetUpdater() {
		}

		/**
		 * Rebuilds the whole widget for one id on every update: it parses the stored location,
		 * applies colors and click handlers, and either fills the four time fields or shows the
		 * location prompt. The sun image arrives separately through the render callback.
		 */
		public final void updateWidget(final Context context,
				final AppWidgetManager appWidgetManager, final int widgetId) {
			Gson gson = new Gson();
            String location_json = WidgetSettingsActivity.Companion.getLocation(context, widgetId,
                "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
		    SavedLocation location;
            try {
                // A parse failure gets one retry on repaired JSON, and the repaired string
                // replaces location_json, so the settings intent below carries the repaired form.
                // A second failure leaves location null, which selects the prompt branch.
                location = gson.fromJson(location_json, SavedLocation.class);
            } catch (Exception e1) {
                // Retry after repairing the stored JSON
                location_json = JsonCompat.repairJson(location_json);
                try {
                    location = gson.fromJson(location_json, SavedLocation.class);
                } catch (Exception e2) {
                    location = null;
                }
            }

			// Joda's time zone data must be loaded before DateTimeZone.forID is called below.
			JodaTimeAndroid.init(context);
			Log.d("RiseSetWidgetSmall", "onUpdateWidget " + widgetId);
            final RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.rise_set_widget_small);

            final int widgetBackgroundColor = WidgetSettingsActivity.Companion.getBackgroundColor(context,
                widgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
            final int widgetTextColor = WidgetSettingsActivity.Companion.getTextColor(context,
                widgetId, "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
            // The background is tinted with the chosen color, and its alpha comes from that
            // color's top byte: 0x80000000 gives 128, a half-transparent black.
            views.setInt(R.id.widget_background_image, "setColorFilter",
                widgetBackgroundColor);
            views.setInt(R.id.widget_background_image, "setImageAlpha",
                Color.alpha(widgetBackgroundColor));
            views.setInt(R.id.TextViewRise, "setTextColor", widgetTextColor);
            views.setInt(R.id.TextViewSet, "setTextColor", widgetTextColor);
            views.setInt(R.id.TextViewMoonRise, "setTextColor", widgetTextColor);
            views.setInt(R.id.TextViewMoonSet, "setTextColor", widgetTextColor);
            views.setInt(R.id.ImageViewSunRiseArrow, "setColorFilter", widgetTextColor);
            views.setInt(R.id.ImageViewSunSetArrow, "setColorFilter", widgetTextColor);
            views.setInt(R.id.ImageViewMoonRiseArrow, "setColorFilter", widgetTextColor);
            views.setInt(R.id.ImageViewMoonSetArrow, "setColorFilter", widgetTextColor);

            // The settings intent carries the widget flag, this class's name, the location JSON
            // and the widget id, so settings can be saved under the same keys the getters above
            // read.
            final Intent configIntent = new Intent(context,
                    WidgetSettingsActivity.class);
            configIntent.putExtra("Widget", true);
            configIntent.putExtra("WidgetName", "com.sollazo.mobileobservatoryfree.RiseSetWidgetSmall");
            configIntent.putExtra(WidgetSettingsActivity.Companion.getLocationExtraKey(), location_json);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    widgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    widgetId, configIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

            final Intent intent = new Intent(context, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent pendingIntent2 = PendingIntent.getActivity(context,
                    widgetId, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            // A tap anywhere on the root layout opens the splash screen; only the prompt branch
            // below wires the settings intent.
            views.setOnClickPendingIntent(R.id.RelativeLayout01, pendingIntent2);

            DateTimeInfo currentDate = DateTimeInfo.of(context);
            if (location != null && !location.isEmpty()) {
			    views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.GONE);
                views.setViewVisibility(R.id.linearLayout, View.VISIBLE);
                ObserverLocation loc = new ObserverLocation(currentDate, location);
                boolean is24hformat = currentDate.is24Hour();
                // Times are computed in the saved location's time zone, not the device's.
                loc.setZone(DateTimeZone.forID(location.getTimeZoneId()));
                AppInit.getInstance().init(context);

                //Sun
                MoonBody moon = new MoonBody();
                SkyModel coordT = moon.getPosition(loc);
                SkyModel coordSun = new SkyModel();
                Astronomy.computePosition(loc, coordT.getRightAscension(),
                        coordT.getDeclination(),
                        coordSun, SkyState.DEFAULT_MODE);
                // These times fill TextViewRise and TextViewSet; the PlanetLayer times below fill
                // the moon fields.
                final JulianDay jdRise = moon.getRiseTime(loc);
                final JulianDay jdSet = moon.getSetTime(loc);

                //Moon
                PlanetLayer planet = new PlanetLayer();
                SkyModel coordTMoon = planet.getPosition(loc);
                // The phase bitmap is set directly on views, so it goes out with the push at the
                // end of this method.
                views.setImageViewBitmap(R.id.ImageViewMoonPhase,
                        planet.renderPhase(context, loc, null, null, 200, 200, 0f, 1f, true, false));
                SkyModel coordMoon = new SkyModel();
                Astronomy.computePosition(loc, coordTMoon.getRightAscension(),
                        coordTMoon.getDeclination(),
                        coordMoon, SkyState.DEFAULT_MODE);
                final JulianDay jdRiseMoon = planet.getRiseTime(loc);
                final JulianDay jdSetMoon = planet.getSetTime(loc);

                SunImageRenderer renderer = new SunImageRenderer(context);
                renderer.setOption(SolarOption.SDOVisible);
                renderer.setScale(12.0f);
                renderer.setResolution(256);
                // The callback holds this same views instance and widget id and calls
                // updateAppWidget itself, so the sun image may reach the screen in a separate
                // push.
                renderer.render(false, new SmallWidgetBitmapCallback(context, views,
                        appWidgetManager, widgetId));

                // Passing formatTime's result through Html.fromHtml and toString strips any
                // markup, leaving plain text for the TextView.
                views.setTextViewText(R.id.TextViewRise,
                        Html.fromHtml(TimeFormatter.formatTime(jdRise.getValue(), is24hformat)).toString());
                views.setTextViewText(R.id.TextViewSet,
                        Html.fromHtml(TimeFormatter.formatTime(jdSet.getValue(), is24hformat)).toString());
                views.setTextViewText(R.id.TextViewMoonRise,
                        Html.fromHtml(TimeFormatter.formatTime(jdRiseMoon.getValue(), is24hformat)).toString());
                views.setTextViewText(R.id.TextViewMoonSet,
                        Html.fromHtml(TimeFormatter.formatTime(jdSetMoon.getValue(), is24hformat)).toString());
			} else {
                // With no location, the prompt is the only view that opens settings for this
                // widget id.
                views.setViewVisibility(R.id.textViewPleaseSelectLocation, View.VISIBLE);
			    views.setOnClickPendingIntent(R.id.textViewPleaseSelectLocation, pendingIntent);
			    views.setViewVisibility(R.id.linearLayout, View.GONE);
            }
            // Pushes whatever views holds at this point: colors, click handlers, and either the
            // times or the prompt.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
	}
}
