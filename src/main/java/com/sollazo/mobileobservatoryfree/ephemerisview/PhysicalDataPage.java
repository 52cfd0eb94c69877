/*
 * Shows a deep-sky object's physical data in a table whose rows depend on which values
 * PhysicalDataLoader supplied. The first bindData decides the row layout from the fields present,
 * and every bind, including the first, writes the values into their cells. createView must run
 * before bindData, because bindData uses the table that createView creates.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class PhysicalDataPage extends EphemerisRow {

    private TableView physicalDataTable;
    /**
     * Stays null until the first bind, so its being set marks that the table layout already
     * exists.
     */
    TableColumns tableRows;

    public PhysicalDataPage(Context context, CelestialObject object, DatePositionModel model, boolean isTablet) {
        super(context, object, model, isTablet, 1);
        this.title = context.getString(R.string.PhysicalData);
        helpResId = R.raw.help_physical_deepsky;
    }


    @Override
    public View createView() {
        if (physicalDataTable == null)
            physicalDataTable = new TableView(context, null);
        return physicalDataTable;
    }

    @Override
    public void updateDatePosition(DatePosition rowInfo) {
    }

    @Override
    public void bindData(EphemerisData data) {


        PhysicalDataLoader.PhysicalData tdata = (PhysicalDataLoader.PhysicalData) data;

        // Rows are chosen only here, from the first data bound; later binds neither add nor remove
        // rows.
        if (tableRows == null) {
            tableRows = new TableColumns(context, true);
            physicalDataTable.clearTable();

            physicalDataTable.setVerticalScroll(false);
            // A field gets a row only when it has a value: distance and star count above zero,
            // magnitude above -30, and the size, type and subtype strings non-empty. A magnitude
            // of exactly -30 therefore omits the Magnitude row.
            if (tdata.distanceLy > 0)
                tableRows.addField(ColumnField.DistanceLy);
            if (tdata.magnitude > -30)
                tableRows.addField(ColumnField.Magnitude);
            if (tdata.size.length() > 0)
                tableRows.addField(ColumnField.SizeDeepSky);
            if (tdata.type.length() > 0)
                tableRows.addField(ColumnField.Type);
            if (tdata.subType.length() > 0)
                tableRows.addField(ColumnField.DeepSkySubType);
            if (tdata.numberOfStars > 0)
                tableRows.addField(ColumnField.NumberOfStars);

            // A single column with an empty label holds every value cell.
            TableColumns rows2 = new TableColumns(context);
            rows2.addLabel(context.getString(R.string.EmptyString));
            physicalDataTable.setCellGravity(Gravity.LEFT);
            physicalDataTable.setVerticalFieldPadding(1);
            physicalDataTable.setAutoColor(true);
            physicalDataTable.setTableWithTags(tableRows, rows2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);

        }

        // The same tests guard each update, so a cell is written only when its field passes the
        // test that created its row on the first bind.
        if (tdata.distanceLy > 0)
            physicalDataTable.updateCellValue(ColumnField.DistanceLy, tdata.distanceLy);
        if (tdata.magnitude > -30)
            physicalDataTable.updateCellValueFlagged(ColumnField.Magnitude, tdata.magnitude, true);
        if (tdata.size.length() > 0)
            physicalDataTable.setCellContent(ColumnField.SizeDeepSky, tdata.size);

        if (tdata.type.length() > 0)
            physicalDataTable.setCellContent(ColumnField.Type, tdata.type);
        if (tdata.subType.length() > 0)
            physicalDataTable.setCellContent(ColumnField.DeepSkySubType, tdata.subType);
        if (tdata.numberOfStars > 0)
            physicalDataTable.updateCellValue(ColumnField.NumberOfStars, tdata.numberOfStars);


    }
}
