/*
 * Hands the widget host an EventsWidgetFactory built from the application context and the
 * request's intent, logging each request.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class EventsWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d("EventsWidgetService", "onGetViewFactory");
        return new EventsWidgetFactory(this.getApplicationContext(), intent);
    }
}
