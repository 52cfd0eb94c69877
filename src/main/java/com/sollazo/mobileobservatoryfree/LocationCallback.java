/*
 * Forwards the device's last known location from the fused location task to the rise/set widget's
 * shared helper. The helper redraws the widget with the stored context, manager and id. When the
 * location is null, the helper falls back to the widget's saved location.
 */
package com.sollazo.mobileobservatoryfree;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;

final class LocationCallback<TResult> implements com.google.android.gms.tasks.OnSuccessListener<Location> {
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    LocationCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onSuccess(Location location) {
        RiseSetWidgetProvider.RiseSetWidgetHelper.updateWidgetWithLocation(RiseSetWidgetProvider.helper, this.context, location, this.appWidgetManager, this.appWidgetId);
    }
}
