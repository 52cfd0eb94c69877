package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;

// The dashboard card of the general data of the time: equation of time, Julian date, sidereal time
// (from its TimeDataLoader).
public class DashboardItemViewS extends AbstractDashboardItemView {

    private TableView table;

    public DashboardItemViewS(Context context, ViewGroup parent, DatePositionModel model, boolean dynamicTop, int scale) {
        super(context, parent, model, dynamicTop, scale);
        title = context.getString(R.string.GeneralData);
        helpResId = R.raw.help_general_ephemeris;
    }

    @Override
    public View createView() {
        if (table == null) {
            table = new TableView(context, null);
            table.setVerticalScroll(false);
            TableColumns columns = new TableColumns(context, true);
            columns.add(ColumnField.EquationOfTime);
            columns.add(ColumnField.JulianDate);
            columns.add(ColumnField.SiderealTime);
            TableColumns header = new TableColumns(context);
            header.setHeader(context.getString(R.string.EmptyString));
            table.setCellGravity(Gravity.LEFT);
            table.setVerticalFieldPadding(1);
            table.setAutoColor(true);
            table.setTableWithTags(columns, header, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }
        return table;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        if (loader != null) {
            loader.update(datePosition);
            bindData(loader.getData());
        }
    }

    @Override
    public void bindData(EphemerisData data) {
        TimeDataLoader.TimeData timeData = (TimeDataLoader.TimeData) data;
        if (table == null || timeData == null)
            return;
        table.updateCellValue(ColumnField.EquationOfTime, timeData.equationOfTime);
        table.updateCellValue(ColumnField.JulianDate, timeData.julianDate);
        table.updateCellValue(ColumnField.SiderealTime, timeData.siderealTime);
    }
}
