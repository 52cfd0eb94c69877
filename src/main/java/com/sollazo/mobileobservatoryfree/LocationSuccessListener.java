/*
 * Forwards the result of a last-known-location request, with the context, widget manager and
 * widget id captured when it was built, to the widget provider so that widget is redrawn for that
 * place.
 */
package com.sollazo.mobileobservatoryfree;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

final class LocationSuccessListener<TResult> implements OnSuccessListener<Location> {
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    LocationSuccessListener(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onSuccess(Location location) {
        // A null location is passed on unchanged, and applyLocationToWidget then redraws from the
        // stored location; its boolean result is dropped here.
        RiseSetSolarsystemWidgetProvider.Companion.updateWidgetWithLocation(RiseSetSolarsystemWidgetProvider.Companion, this.context, location, this.appWidgetManager, this.appWidgetId);
    }
}
