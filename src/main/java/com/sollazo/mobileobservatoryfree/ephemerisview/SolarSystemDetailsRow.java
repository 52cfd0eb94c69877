/*
 * Builds a table from the columns that the celestial object itself declares through
 * populateDetails, and refills its cells through the object's fillTable. The table is created on
 * the first createView. After that, date changes and data binds both refresh it for the model's
 * current date position, and the loader data passed to bindData is ignored.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.table.TableView;

// The body's own details (the columns it adds and fills itself); no section when it has none.
public class SolarSystemDetailsRow extends EphemerisRow {

    private TableView detailsTable;

    public SolarSystemDetailsRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.PhysicalEphemeris);
    }

    @Override
    public View createView() {
        // Built once. When populateDetails adds no column, detailsTable stays null, so every later
        // createView asks the object again and updateDatePosition skips filling.
        if (detailsTable == null) {
            TableColumns columns = new TableColumns(context, true);
            ephemeris.populateDetails(context, columns);
            if (columns.size() == 0)
                return null;
            detailsTable = createDataTable(columns);
        }
        return detailsTable;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        // The given datePosition is not passed on: fillTable reads the date from the model.
        if (detailsTable != null)
            ephemeris.fillTable(context, model, detailsTable);
    }

    @Override
    public void bindData(EphemerisData data) {
        // The data argument is unused; the cells come from the object for the model's date.
        updateDatePosition(model.getDatePosition());
    }
}
