/*
 * Receives the result of an asynchronous sun-image load and shows it on one home-screen widget.
 * The image is decoded from the given file path, or from the bundled sun drawable when the path is
 * null or any step throws. It is then cropped to a circle and colour-adjusted. The result is set
 * on the stored RemoteViews, the same object the widget code filled with its texts, and those
 * views are pushed again for the stored widget id.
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

final class BitmapCallback implements TextureLoader.ImageCallback {
    /**
     * Context used to reach the app resources for the fallback drawable.
     */
    final Context context;
    /**
     * Views shared with the code that built the rest of the widget, so pushing them republishes
     * those settings with the sun image added.
     */
    final RemoteViews views;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    BitmapCallback(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.views = views;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void onImageLoaded(String drawable) {
        Bitmap sunBitmap;
        try {
            Bitmap b;
            if (drawable != null) {
                b = BitmapFactory.decodeFile(drawable);
                b = BitmapDrawHelper.cropCircle(b, 120.0F);
            } else {
                b = BitmapUtils.decodeResource(this.context.getResources(), R.drawable.raw_sun);
                b = BitmapDrawHelper.cropCircle(b, 120.0F);
            }

            // Both the file and drawable paths go through the same circle crop and colour
            // transform, so the widget looks alike whichever source was used.
            sunBitmap = BitmapDrawHelper.applyColorTransform(b, 1.0F, 50.0F);
        } catch (Exception e) {
            // fall back to the bundled sun image
            Bitmap b = BitmapUtils.decodeResource(this.context.getResources(), R.drawable.raw_sun);
            // Same steps as the null-path branch, so a failed file load still gives the usual
            // round, tinted sun.
            b = BitmapDrawHelper.cropCircle(b, 120.0F);
            sunBitmap = BitmapDrawHelper.applyColorTransform(b, 1.0F, 50.0F);
        }

        this.views.setImageViewBitmap(R.id.ImageViewSun, sunBitmap);
        // Setting the bitmap only changes the local views object; nothing reaches the home screen
        // until this update call.
        this.appWidgetManager.updateAppWidget(this.appWidgetId, this.views);
    }
}
