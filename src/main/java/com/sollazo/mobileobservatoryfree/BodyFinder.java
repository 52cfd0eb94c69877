/*
 * Exposes one static search that asks the DeepSkyCatalog singleton for objects matching a name at
 * a given time and place, passing a fixed 25F value, and hands back the result list.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.database.DeepSkyCatalog;

import java.util.List;

public class BodyFinder extends BaseLoader {
    protected BodyFinder() {
        super(null);
    }

    public static List<CelestialObject> searchBodies(Context context, String name, DatePosition position) {
        return DeepSkyCatalog.getInstance(context).search(name, 25F, position).getResults();
    }
}
