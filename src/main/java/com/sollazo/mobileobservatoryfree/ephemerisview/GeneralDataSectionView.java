/*
 * Shows the equation of time, the Julian date and the sidereal time as a three-row table inside a
 * titled information section that has its own help resource. Values arrive only through bindData,
 * which takes a TimeDataLoader result; the date callback does nothing. Each createView call builds
 * a new table, and bindData writes to the table from the most recent call.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class GeneralDataSectionView extends EphemerisRow {
    private TableView table;

    public GeneralDataSectionView(Context context, com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model, boolean tabletMode) {
        // The event mode is fixed at 1 for this row.
        super(context, ephemeris, model, tabletMode, 1);

    }

    @Override
    public View createView() {
        // A new table is built on every call and replaces the one bindData writes to, so binding
        // must follow the latest createView.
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
        // The section's seventh argument is true only when preferenceString is null.
        return new EphemerisInformationSectionView(context, null, R.string.GeneralData, table, true, R.raw.help_general_ephemeris, preferenceString == null, true);
    }

    @Override
    public void updateDatePosition(com.sollazo.mobileobservatoryfree.DatePosition datePosition) {

    }

    @Override
    public void bindData(EphemerisData data) {
        // The data must be a TimeData; null data, or a call before createView, throws
        // NullPointerException at the first cell update.
        TimeDataLoader.TimeData result = (TimeDataLoader.TimeData) data;
        table.updateCellValue(ColumnField.EquationOfTime, result.equationOfTime);
        table.updateCellValue(ColumnField.JulianDate, result.julianDate);
        table.updateCellValue(ColumnField.SiderealTime, result.siderealTime);
    }
}
