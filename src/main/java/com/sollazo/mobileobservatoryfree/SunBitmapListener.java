/*
 * Receives the path of the asynchronously loaded sun image and places it on a widget's sun view.
 * The image is cut to a circle and colour-adjusted before the widget's RemoteViews, which
 * updateWidget already filled, are pushed again. If no path is given the bundled sun drawable is
 * used. If decoding or processing fails, the bundled drawable goes through the same crop and
 * colour transform instead.
 */
package com.sollazo.mobileobservatoryfree;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

final class SunBitmapListener implements TextureLoader.ImageCallback {
    final Context context;
    final RemoteViews views;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    SunBitmapListener(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.views = views;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void onImageLoaded(String imagePath) {
        Bitmap bitmap;
        try {
            Bitmap sunBitmap;
            if (imagePath != null) {
                // BitmapFactory.decodeFile returns null for an unreadable file; any exception that
                // follows from it lands in the fallback below.
                sunBitmap = BitmapDrawHelper.cropCircle(BitmapFactory.decodeFile(imagePath), 120.0f);
            } else {
                sunBitmap = BitmapDrawHelper.cropCircle(BitmapUtils.decodeResource(this.context.getResources(), R.drawable.raw_sun), 120.0f);
            }
            // Both sources get the same circle crop of 120 and the same colour transform, so the
            // widget looks alike whichever image was used.
            bitmap = BitmapDrawHelper.applyColorTransform(sunBitmap, 1.0f, 50.0f);
        } catch (Exception unused) {
            // Fall back to the bundled sun image
            bitmap = BitmapDrawHelper.cropCircle(BitmapUtils.decodeResource(this.context.getResources(), R.drawable.raw_sun), 120.0f);
            bitmap = BitmapDrawHelper.applyColorTransform(bitmap, 1.0f, 50.0f);
        }
        this.views.setImageViewBitmap(R.id.ImageViewSun, bitmap);
        // Sends the whole RemoteViews captured at construction, so the texts and rows set in
        // updateWidget are reapplied along with the sun image.
        this.appWidgetManager.updateAppWidget(this.appWidgetId, this.views);
    }
}
