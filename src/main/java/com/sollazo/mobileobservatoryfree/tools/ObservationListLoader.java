/*
 * Rebuilds the observation list when the inherited change check accepts a new date and position.
 * It starts from the default objects with Earth inserted, then adds catalog groups, comets and one
 * satellite object, each only if its catalog or feature check passes. Every optional group sits in
 * its own try block, so a failure drops only that group and leaves the list built so far.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.Earth;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;

public class ObservationListLoader extends ChangeFilter {
    private boolean loadExtras = true;

    public ObservationListLoader(Context newContext, DatePositionModel newModel) {
        super(newContext, newModel);
    }

    @Override
    public boolean updateIfChanged(DatePosition newPosition, boolean concurrent) {
        if (!super.updateIfChanged(newPosition, concurrent)) {
            return false;
        }
        ObjectCoordinatesManager ocm = ObjectCoordinatesManager.getInstance(this.context, newPosition);
        clear();
        addObjects(ocm.createDefaultObjectList(this.context).getItems());
        // Earth is inserted at position 4 among the default objects instead of being added at the
        // end.
        insertObject(4, new Earth(this.context));
        if (MinorPlanetCatalog.hasMinorPlanets(this.context)) {
            try {
                addObjects(ocm.loadObjectsByName(this.context, 20, ObjectCoordinatesManager.starIndexes).getItems());
                addObjects(ocm.loadObjectsByName(this.context, 20, ObjectCoordinatesManager.meteorIndexes).getItems());
                addObjects(ocm.loadObjectsByName(this.context, 20, ObjectCoordinatesManager.earthSkyIndexes).getItems());
            } catch (Exception unused) {
            }
        }
        // Comets also require loadExtras, which is true when the loader is created.
        if (MinorPlanetCatalog.hasComets(this.context) && this.loadExtras) {
            try {
                addObjects(ocm.getObjectSublist(5).getItems());
            } catch (Exception unused2) {
            }
        }
        if (FeatureAccess.isEnabled(this.context)) {
            try {
                // The satellite object is built by its catalog id; if the factory throws, nothing
                // is added and true is still returned.
                addObject(CelestialObjectFactory.create(this.context, "ID90ArtificialSatellite25544", newPosition));
            } catch (Exception unused3) {
            }
        }
        return true;
    }
}
