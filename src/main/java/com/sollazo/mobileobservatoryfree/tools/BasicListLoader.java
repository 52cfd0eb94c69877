/*
 * Rebuilds an object list when the inherited change check accepts a new date and position. It
 * clears the list, then adds the default objects followed by the first ten catalog objects.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public class BasicListLoader extends ChangeFilter {
    public BasicListLoader(Context newContext, DatePositionModel newModel) {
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
        // subList(0, 10) needs at least ten objects from getObjects(); with fewer it throws
        // IndexOutOfBoundsException.
        addObjects(ocm.getObjects().getItems().subList(0, 10));
        return true;
    }
}
