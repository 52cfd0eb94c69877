/*
 * Shows the equation of time, the Julian date and the sidereal time as a bare three-row table,
 * with no section wrapper. This row sets its own title and help resource. The table is built once
 * and then reused, and bindData fills it from a TimeDataLoader result.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class GeneralDataTableView extends EphemerisRow {
    private TableView table;

    public GeneralDataTableView(Context context, com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model, boolean tabletMode, int eventMode) {
        super(context, ephemeris, model, tabletMode, eventMode);
        // Title and help are stored on the row itself because createView returns the table without
        // a section wrapper.
        this.title = context.getString(R.string.GeneralData);
        this.helpResId = R.raw.help_general_ephemeris;
    }

    @Override
    public View createView() {
        // Built only on the first call; later calls return the same table, so values already bound
        // stay in place.
        if (table == null) {
            table = new TableView(context, null);
            table.setVerticalScroll(false);
            TableColumns columns = new TableColumns(context, true);
            columns.add(ColumnField.EquationOfTime);
            columns.add(ColumnField.JulianDate);
            columns.add(ColumnField.SiderealTime);
            TableColumns header1 = new TableColumns(context);
            header1.setHeader(context.getString(R.string.EmptyString));
            table.setCellGravity(Gravity.LEFT);
            table.setVerticalFieldPadding(1);
            table.setAutoColor(true);
            table.setTableWithTags(columns, header1, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }
        return table;
    }

    @Override
    public void updateDatePosition(com.sollazo.mobileobservatoryfree.DatePosition datePosition) {

    }

    @Override
    public void bindData(EphemerisData data) {
        // The data must be a TimeData, and createView must have run first; otherwise table is null
        // and the update throws.
        TimeDataLoader.TimeData result = (TimeDataLoader.TimeData) data;
        table.updateCellValue(ColumnField.EquationOfTime, result.equationOfTime);
        table.updateCellValue(ColumnField.JulianDate, result.julianDate);
        table.updateCellValue(ColumnField.SiderealTime, result.siderealTime);
    }
}
