/*
 * Supplies the collection views of an app widget through a CelestialObjectRemoteViewsFactory built
 * from the application context and the binding intent.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new CelestialObjectRemoteViewsFactory(getApplicationContext(), intent);
    }

}
