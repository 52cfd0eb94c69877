/*
 * Receives the result of a widget's last-known-location request. It passes the Location, which may
 * be null, together with the stored context, manager and widget id to the companion's
 * updateFromLocation; the returned flag is not used.
 */
package com.sollazo.mobileobservatoryfree;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;

import org.jetbrains.annotations.NotNull;

final class LocationResultListener<TResult> implements com.google.android.gms.tasks.OnSuccessListener<Location> {

    @NotNull
    final Context context;

    @NotNull
    final AppWidgetManager manager;

    final int appWidgetId;

    LocationResultListener(@NotNull Context context, @NotNull AppWidgetManager manager, final int appWidgetId) {
        this.context = context;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onSuccess(Location location) {
        CelestialObjectListWidgetProvider.CelestialWidgetCompanion.updateFromLocation(
                CelestialObjectListWidgetProvider.Companion, context, location, manager, appWidgetId);
    }
}
