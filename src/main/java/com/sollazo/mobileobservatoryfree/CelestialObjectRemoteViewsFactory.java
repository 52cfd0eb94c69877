/*
 * Supplies the rows of one widget's object list to the list view that the widget provider attaches
 * through WidgetService. The widget id comes from the intent. Both the constructor and
 * onDataSetChanged read that widget's stored location JSON, build an observer state for now in
 * that location's zone, set it into the model, and refill an ObjectListAdapter with EventLoader's
 * events. getCount and getViewAt then read from the adapter and format rise, transit, set and
 * magnitude against the same observer state. Without a usable location, no adapter is built and
 * the list is empty.
 */
package com.sollazo.mobileobservatoryfree;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.mylistview.ObjectListAdapter;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.mobileobservatoryfree.tools.SkyObjectFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides data for a remote view service
 */
public final class CelestialObjectRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /** application context */
    private final@NotNull Context appContext;

    /** app widget identifier */
    private final int appWidgetId;

    /** widget settings */
    private@Nullable GeoLocation widgetSettings;

    /** observer state */
    private@Nullable DatePosition observerState;

    /** adapter for displaying the data */
    private@Nullable ObjectListAdapter adapter;

    /** model with observation data */
    private@Nullable DatePositionModel model;

    /**
     * @param context context
     * @param intent intent
     */
    public CelestialObjectRemoteViewsFactory(@NotNull Context context, @NotNull Intent intent) {
        appContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the extra is missing; the preference lookup then
        // uses that id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        String locName = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(appContext, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");
        com.google.gson.Gson converter = new com.google.gson.Gson();
        try {
            widgetSettings =
                    converter.fromJson(locName, GeoLocation.class);
        } catch (Exception e) {
            // Same repair-and-retry as the provider; if both parses fail, widgetSettings stays
            // null.
            locName = JsonRepair.repair(locName);
            try {
                widgetSettings =
                        converter.fromJson(locName, GeoLocation.class);
            } catch (Exception ignore) {
            }
        }

        net.danlew.android.joda.JodaTimeAndroid.init(appContext);
        CurrentDate cd = CurrentDate.getInstance(appContext);

        // Without a usable location, model, observerState and adapter stay null. getCount then
        // returns 0 until onDataSetChanged finds a stored location.
        if (widgetSettings != null && !widgetSettings.isEmpty()) {
            model = new DatePositionModel(appContext, null, false);
            observerState = new DatePosition(cd, widgetSettings);
            cd.is24HourClock();

            // Uses now in the location's own zone, so list times are local to the observer's
            // place.
            observerState.replaceDateTime(org.joda.time.MutableDateTime.now(widgetSettings.getTimeZone()));

            model.setDatePosition(appContext, observerState, false, false);

            // The adapter takes the model, so it is created only after setDatePosition has filled
            // it.
            createAdapter();

            loadItems();
        }
    }

    private void createAdapter() {
        // Called for its data loading before the adapter is built; the returned instance is not
        // kept.
        VsopData.getInstanceWithData(appContext);

        adapter = new ObjectListAdapter(appContext, model, null);
        // These settings and the "widget" search filter decide which of the loaded events the
        // adapter keeps.
        adapter.setQuery("widget");
        adapter.setOnlyVisible(true);
        adapter.setReportEnabled(false);
        adapter.setSearchFilter(new SkyObjectFilter("widget"));
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Re-reads the stored location on each call, so a location that the provider saved just
        // before notifying is picked up here.
        CurrentDate cd = CurrentDate.getInstance(appContext);

        String locName = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(appContext, appWidgetId, "com.sollazo.mobileobservatoryfree.CelestialObjectListWidget");
        GeoLocation gl = null;
        com.google.gson.Gson converter = new com.google.gson.Gson();
        try {
            gl = converter.fromJson(locName, GeoLocation.class);
        } catch (Exception e) {
            locName = JsonRepair.repair(locName);
            try {
                gl =
                        converter.fromJson(locName, GeoLocation.class);
            } catch (Exception ignore) {
            }
        }

        // If the location cannot be parsed or is empty, the items already loaded are kept.
        if (gl != null && !gl.isEmpty()) {
            if (model == null)
                model = new DatePositionModel(appContext, null, false);
            // A new observer state is built on each call, timed to now in the location's zone.
            observerState = new DatePosition(cd, gl);
            //noinspection ConstantConditions
            observerState.replaceDateTime(org.joda.time.MutableDateTime.now(gl.getTimeZone()));

            model.setDatePosition(appContext, observerState, false, false);

            // Created here when the constructor had no location to build it.
            if (adapter == null)
                createAdapter();

            loadItems();
        }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * @return number of items
     */
    @Override
    public int getCount() {
        // Returns 0 until a location has produced an adapter.
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * @param position position
     * @return view for position
     */
    @Override
    public RemoteViews getViewAt(int position) {
        // Positions come from getCount, which is above 0 only once the adapter exists.
        RemoteViews factoryRemoteViews = new RemoteViews(appContext.getPackageName(),
                R.layout.celestial_object_list_view_item_widget);

        //noinspection ConstantConditions
        CelestialObject item = adapter.getItem(position);
        // Has an effect only when assertions are enabled.
        assert item != null;

        factoryRemoteViews.setImageViewBitmap(R.id.imageView, loadImage(item));

        factoryRemoteViews.setTextViewText(R.id.textViewName, Html.fromHtml(item.getTitle(appContext)));

        String note = item.getNote(appContext);
        if (note != null)
            factoryRemoteViews.setTextViewText(R.id.textViewSubName, note);
        factoryRemoteViews.setTextViewText(R.id.textView1, ColumnField.Rise.format(appContext, item, observerState, null, null, null));
        factoryRemoteViews.setTextViewText(R.id.textView2, ColumnField.Transit.format(appContext, item, observerState, null, null, null));
        factoryRemoteViews.setTextViewText(R.id.textView3, ColumnField.Set.format(appContext, item, observerState, null, null, null));
        factoryRemoteViews.setTextViewText(R.id.textView4, ColumnField.Magnitude.format(appContext, item, observerState, null, null, null));

        // horizontalPos receives the horizontal form of the object's equatorial coordinates at the
        // observer's time.
        Vector3 equatorialPos = item.getCoordinates(observerState);
        Vector3 horizontalPos = new Vector3();
        AstroMath.convertToHorizontal(observerState, equatorialPos, horizontalPos, ObjectCoordinatesManager.ephemerisSourceB);
        //noinspection ConstantConditions
        boolean isAboveHorizon = AstroMath.isAboveHorizon(observerState.getPlaceRef(), equatorialPos, 0.0);
        // True when the horizontal Z component is below the item's time offset.
        boolean isOffsetPositive = horizontalPos.getZ() < item.getTimeOffset();

        // The default is Color.rgb(100, 120, 170). When isOffsetPositive is true, it becomes
        // rgb(30, 30, 30) above the horizon and DKGRAY below it.
        int backgroundColor = Color.rgb(100, 120, 170);

        if (isOffsetPositive) {
            backgroundColor = isAboveHorizon ? Color.rgb(30, 30, 30) : Color.DKGRAY;
        }

        factoryRemoteViews.setInt(R.id.linearLayoutName, "setBackgroundColor", backgroundColor);

        return factoryRemoteViews;
    }

    /**
     * @return view to display while loading new content
     */
    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the list show its default loading view.
        return null;
    }

    /**
     * @return number of different view types
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * @param position position
     * @return id for the item at position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @return true, if id values are stable, i.e. wont't change
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    // ----------------------------------------------------------------------------------------------

    /**
     * @param item object
     * @return image for the item
     */
    @Nullable
    private Bitmap loadImage(CelestialObject item) {
        // Square bitmap: both sides use the item image height dimension in pixels.
        int size = appContext.getResources().getDimensionPixelSize(R.dimen.ImageViewCelestialObjectHeight);
        return loadBitmap(item, size);
    }

    /**
     * @param item object
     * @param size width and height
     * @return image
     */
    @Nullable
    private Bitmap loadBitmap(CelestialObject item, int size) {
        // A null item gives no bitmap.
        if (item == null)
            return null;
        else
            return BitmapUtils.decodeSampledResource(appContext.getResources(),
                    item.getSortRank(observerState, appContext),
                    size, size);
    }

    /**
     * loads all items for the celestial object list
     */
    private void loadItems() {
        //noinspection ConstantConditions
        adapter.clear();
        //noinspection ConstantConditions
        adapter.addAll(EventLoader.loadEvents(appContext, observerState));
    }
}
