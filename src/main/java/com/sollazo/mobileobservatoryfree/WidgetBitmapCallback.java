/*
 * Takes the image path handed to onBitmapReady and uses it to update ImageViewSun on one widget.
 * It falls back to the bundled raw_sun drawable when the path is null. The image is clipped and
 * its brightness adjusted before it goes into the RemoteViews and widget id given at construction,
 * and the result is pushed with updateAppWidget.
 */
package com.sollazo.mobileobservatoryfree;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.sollazo.mobileobservatoryfree.draw.DrawingTools;
import com.sollazo.mobileobservatoryfree.draw.SunImageRenderer;
import com.sollazo.mobileobservatoryfree.tools.BitmapLoader;

final class WidgetBitmapCallback implements SunImageRenderer.ImageCallback {
    final Context context;

    final RemoteViews views;

    final AppWidgetManager appWidgetManager;

    final int widgetId;

    WidgetBitmapCallback(final Context context, final RemoteViews views,
        final AppWidgetManager appWM, final int widId) {
        this.context = context;
        this.views = views;
        appWidgetManager = appWM;
        widgetId = widId;
    }

    @Override
    public final void onBitmapReady(final String drawable) {
        Bitmap sunBitmap;

        // Both the decoded file and the fallback drawable get identical clipping and brightness
        // treatment, so they look alike on the widget.
        if (drawable != null) {
            sunBitmap = DrawingTools.getBitmapClipped(BitmapFactory.decodeFile(drawable), 120f);
        } else {
            sunBitmap = DrawingTools.getBitmapClipped(BitmapLoader.loadResource(
                context.getResources(), R.drawable.raw_sun), 120f);
        }

        sunBitmap = DrawingTools.changeBitmapBrightness(sunBitmap, 1f, 50f);

        // Push update for this widget to the home screen
        views.setImageViewBitmap(R.id.ImageViewSun, sunBitmap);
        // Pushing the captured views resends everything already set on them, together with the new
        // sun image.
        appWidgetManager.updateAppWidget(widgetId, views);
    }
}
