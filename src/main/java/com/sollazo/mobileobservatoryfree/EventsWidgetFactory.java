/*
 * Supplies the rows of an events widget's list. On each data refresh it applies the language
 * preference to the app resources and reads this widget's stored location JSON, retrying once with
 * repaired JSON. It then builds an observer at the current time in that location's zone and
 * computes all-object events for today. The events kept lie between midnight of the observer's day
 * and two days after now, sorted. The resulting eventList is the state that getCount and getViewAt
 * read. A missing location leaves whatever list was loaded before in place, and a failed load sets
 * it to null, which shows as zero rows.
 */
package com.sollazo.mobileobservatoryfree;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.activities.WidgetSettingsActivity;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EventFactory;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.EventsCalculator;
import com.sollazo.mobileobservatoryfree.fragments.EventPreferences;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.Locale;

/**
 * Factory for filling the ListView of the events widget
 */
public final class EventsWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * Null before the first successful load and after any failed one; every reader treats null as
     * an empty list.
     */
    private EventList eventList;
    /**
     * Selects this widget's colour and location settings; it is INVALID_APPWIDGET_ID when the
     * intent lacks the extra, and stays 0 if reading the intent throws.
     */
    private int appWidgetId;
    /**
     * Source for the EventPreferences that decide which events are computed; left null if the
     * constructor's try block fails.
     */
    private SharedPreferences preferences;
    private DatePositionModel eventModel;
    private DatePosition observer;
    /**
     * Location most recently parsed from the widget settings; null when parsing failed even after
     * repair.
     */
    private GeoLocation widgetLocation;

    /**
     * Only captures the widget id and preferences; no events are computed until onDataSetChanged
     * runs.
     */
    public EventsWidgetFactory(Context context, Intent intent) {
        super();
        this.context = context;

        try {
            this.appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces eventList with the events for newObserver's day, filtered to the date window and
     * sorted; any failure leaves eventList null.
     */
    private final void loadEvents(Context context, DatePosition newObserver) {
        EventFactory.EventType eventType = EventFactory.EventType.ALL_OBJECT_EVENTS_TODAY;

        newObserver.reloadDaylight(context);
        EventsCalculator calculator = EventFactory.create(eventType, context, null, newObserver);
        EventPreferences eventPreferences = new EventPreferences(this.preferences, eventType);
        TextProgressBar progressBar = new TextProgressBar(context);
        // The calculator works on its own copy, while the window bounds below are taken from
        // newObserver itself.
        DatePosition observerCopy = newObserver.copy();

        try {
            // A null calculator gives a null list, which shows as zero rows.
            this.eventList = calculator != null ? calculator.loadEvents(eventPreferences, observerCopy, progressBar) : null;
            // bounds of the time range the loaded events are filtered to
            DatePosition startDate = newObserver.copy();
            // The three field resets move startDate to midnight of the observer's day. For
            // example, an observer at 14:35:20 on day D gives a start of D 00:00:00 and an end of
            // D+2 14:35:20, so the window spans a little over two days.
            if (startDate != null) {
                startDate.setFieldSafely(org.joda.time.DateTimeFieldType.hourOfDay(), 0);
            }

            if (startDate != null) {
                startDate.setFieldSafely(org.joda.time.DateTimeFieldType.minuteOfHour(), 0);
            }

            if (startDate != null) {
                startDate.setFieldSafely(org.joda.time.DateTimeFieldType.secondOfMinute(), 0);
            }

            DatePosition endDate = newObserver.copy();
            if (endDate != null) {
                endDate.addToField(org.joda.time.DurationFieldType.days(), 2);
            }

            if (this.eventList != null) {
                EventList list = this.eventList;
                list.filterByDate(startDate, endDate);
            }

            if (this.eventList != null) {
                EventList list = this.eventList;
                list.sortAndReset();
            }
        } catch (Exception e) {
            // Any exception from loading, filtering or sorting drops the whole list rather than
            // keeping a partial one.
            this.eventList = null;
        }
    }

    /**
     * Returns early on a null or empty location, leaving observer, eventModel and eventList as
     * they were. Otherwise it sets the observer to now in the location's own zone before loading
     * events.
     */
    public final void applyLocation(GeoLocation locPos) {
        JodaTimeAndroid.init(this.context);
        CurrentDate currentDate = CurrentDate.getInstance(this.context);
        if (locPos == null || locPos.isEmpty()) {
            return;
        }
        this.eventModel = new DatePositionModel(this.context, null, false);
        this.observer = new DatePosition(currentDate, locPos);
        currentDate.is24Hour();
        // Using the location's zone means "today" and the midnight bound follow the selected
        // place, not the device's zone.
        this.observer.replaceDateTime(org.joda.time.MutableDateTime.now(locPos.getZone()));
        this.eventModel.setDatePosition(this.context, this.observer, false, false);
        VsopData.getInstanceWithData(this.context);
        this.loadEvents(this.context, this.observer);
    }

    @Override
    public int getCount() {
        if (this.eventList != null) {
            this.eventList.size();
        }

        // Zero rows while no list is loaded.
        return this.eventList == null ? 0 : this.eventList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which matches hasStableIds because the list only changes
        // inside onDataSetChanged.
        return (long) position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // An empty row layout is returned as-is when there is no list, or when any lookup below
        // throws, such as a position beyond the current list.
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.events_list_view_item_widget);

        try {
            if (this.eventList == null)
                return views;

            // The text colour is read per widget, so two event widgets can use different colours.
            int textColor = WidgetSettingsActivity.WIDGET_PREFS.getTextColor(this.context, this.appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget");
            String data = this.eventList.getEvents().get(position).getText();

            int res = this.eventList.getEvents().get(position).getIconResource();

            int res2 = this.eventList.getEvents().get(position).getSecondIconResource();
            // Event text is treated as HTML, so markup in it is rendered rather than shown
            // literally.
            views.setTextViewText(R.id.textView1, Html.fromHtml(data));
            views.setInt(R.id.textView1, "setTextColor", textColor);
            views.setImageViewResource(R.id.imageView1, res);
            // The second icon appears only when it is a positive resource id that differs from the
            // first. For example, res=5 and res2=5 hides it, and so does res2=0. INVISIBLE keeps
            // its space, so rows stay aligned either way.
            if (res2 > 0 && res != res2) {
                views.setViewVisibility(R.id.imageView2, View.VISIBLE);
                views.setImageViewResource(R.id.imageView2, res2);
            } else {
                views.setViewVisibility(R.id.imageView2, View.INVISIBLE);
            }
        } catch (Exception e) {
        }

        return views;
    }

    @Override
    public int getViewTypeCount() {
        // All rows use the single events_list_view_item_widget layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        try {
            String val = NotificationPreferencesDatabase.getInstance(this.context).getPreference("preferenceLanguage", "default");
            // "default" means the device language. For example, a device locale of fr_FR gives
            // "fr".
            if ("default".equals(val)) {
                Locale locale = Locale.getDefault();
                val = locale.getLanguage();
            }

            Resources res = this.context.getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            conf.setLocale(new Locale(val));
            // Updating the shared app resources before the events are computed means strings
            // looked up during loading use the chosen language.
            res.updateConfiguration(conf, res.getDisplayMetrics());
            LanguageSetting.setCurrentLanguage(this.context, val);
            String geoLocationString = WidgetSettingsActivity.WIDGET_PREFS.getLocationName(this.context, this.appWidgetId, "com.sollazo.mobileobservatoryfree.EventsWidget");
            com.google.gson.Gson gson = new com.google.gson.Gson();

            GeoLocation loc;
            try {
                loc = gson.fromJson(geoLocationString, GeoLocation.class);
            } catch (Exception e) {
                // the stored JSON may be malformed; retry with the repaired text
                String corrected = JsonRepair.repair(geoLocationString);
                // loc is cleared first so that if the repaired text also fails to parse,
                // applyLocation gets null and returns without changing the list.
                loc = null;

                try {
                    loc = gson.fromJson(corrected, GeoLocation.class);
                } catch (Exception ignored) {
                }
            }

            this.widgetLocation = loc;
            this.applyLocation(this.widgetLocation);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
    }
}
