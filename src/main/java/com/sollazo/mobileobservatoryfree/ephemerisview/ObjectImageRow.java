/*
 * Wraps an object image view that draws the object for a time: createView makes it once and hands
 * it the object and the model, and each later time change redraws it.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The object's picture (a photo, or the planet or the Moon drawn for the time).
public class ObjectImageRow extends EphemerisRow {

    private NewObjectImageView imageView;

    public ObjectImageRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = ephemeris.getName(context);
    }

    @Override
    public View createView() {
        if (imageView == null) {
            imageView = new NewObjectImageView(context, null);
            imageView.showEphemeris(ephemeris, model);
        }
        return imageView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        // Before createView has run there is no view, so a time change is dropped.
        if (imageView != null)
            imageView.showImage(datePosition);
    }

    @Override
    public void bindData(EphemerisData data) {
        // The loaded data are not used; the picture is redrawn for the model's current time.
        if (imageView != null)
            imageView.showImage(model.getDatePosition());
    }
}
