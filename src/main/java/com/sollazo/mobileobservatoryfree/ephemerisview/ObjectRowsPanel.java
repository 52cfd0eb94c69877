package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

import java.util.ArrayList;
import java.util.List;

// A page of rows about one object: its head, the rows a subclass adds, its rising and setting and its
// position; each row follows the page's time (through its loader where it has one).
public abstract class ObjectRowsPanel extends BasisInformationPanel {
    /**
     * Rebuilt on every show; bindModel walks this list.
     */
    private final List<EphemerisRow> rows = new ArrayList<EphemerisRow>();

    ObjectRowsPanel(CelestialObject object, int titleResId, int helpResId, String viewTag) {
        super(object, titleResId, helpResId, viewTag);
    }

    ObjectRowsPanel(Parcel in) {
        super(in);
    }

    // the rows between the head and the rising and setting (a natural satellite has none)
    protected void addObjectRows(Context context, CelestialObject object, DatePositionModel model, List<EphemerisRow> rows) {
    }

    @Override
    public boolean show(Context context, ViewGroup container, DatePositionModel model, TimeSliderView view) {
        // When the base panel does not show, neither the rows nor the container are touched.
        if (!super.show(context, container, model, view))
            return false;
        CelestialObject object = getEphemerisModel(context);
        // Cleared so that a second show does not keep the rows of the first.
        rows.clear();
        rows.add(new ObjectHeaderRow(context, object, model, false));
        // Order of the rows and of their views: head, the subclass's rows, rising and setting,
        // position.
        addObjectRows(context, object, model, rows);
        RiseSetPage riseSet = new RiseSetPage(context, object, model, false);
        riseSet.setLoader(new RiseSetLoader(context, object, model));
        rows.add(riseSet);
        EphemerisTableView position = new EphemerisTableView(context, object, model, false);
        position.setLoader(new CelestialPositionLoader(context, object, model));
        rows.add(position);
        // Emptied first so the views of an earlier show are not left in the container.
        container.removeAllViews();
        for (EphemerisRow row : rows) {
            // A row without a view stays in the list and still gets bindModel.
            if (row.getView() != null)
                container.addView(row.getView());
        }
        return true;
    }

    @Override
    public void bindModel(DatePosition datePosition) {
        for (EphemerisRow row : rows) {
            // A row with a loader gets the loader's data for the time; any other row gets the time
            // itself.
            if (row.getLoader() != null) {
                row.getLoader().update(datePosition);
                row.bindData(row.getLoader().getData());
            } else {
                row.updateDatePosition(datePosition);
            }
        }
    }
}
