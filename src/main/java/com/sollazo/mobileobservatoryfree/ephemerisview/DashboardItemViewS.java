package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

// The dashboard card of the general data of the time: equation of time, Julian date, sidereal time
// (from its TimeDataLoader), in the table of the object pages' general data (GeneralDataTableView).
public class DashboardItemViewS extends AbstractDashboardItemView {

    private final GeneralDataTableView generalData;
    private View table;

    public DashboardItemViewS(Context context, ViewGroup parent, DatePositionModel model, boolean dynamicTop, int scale) {
        super(context, parent, model, dynamicTop, scale);
        title = context.getString(R.string.GeneralData);
        helpResId = R.raw.help_general_ephemeris;
        // The table is built with no parent and shares this card's model, dynamicTop and scale.
        generalData = new GeneralDataTableView(context, null, model, dynamicTop, scale);
    }

    @Override
    public View createView() {
        if (table == null)
            table = generalData.getView();
        return table;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        // With no loader set, a time change does nothing. Otherwise the values are recomputed for
        // the new time and shown at once.
        if (loader != null) {
            loader.update(datePosition);
            bindData(loader.getData());
        }
    }

    @Override
    public void bindData(EphemerisData data) {
        // Nothing is bound before createView has made the table.
        if (table == null || data == null)
            return;
        generalData.bindData(data);
    }
}
