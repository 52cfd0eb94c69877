/*
 * Shows a variable star's data as an explanatory sentence above a one-row table. createView
 * inflates the layout once and builds eight columns: name, class, type, minimum and maximum
 * magnitude, amplitude, period and frequency. bindData fills them from the VariableStarInfo
 * computed by VariableStarLoader. It writes text columns with setCellContent and numeric ones with
 * updateCellValueFlagged. updateDatePosition does nothing, so the view changes only when data is
 * bound.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class VariableStarPage extends EphemerisRow {
    private TableView infoTable;
    private TextView infoText;
    private View infoView;

    public VariableStarPage(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean collapsible) {
        super(context, celestialObject, datePositionModel, collapsible, 1);
        title = context.getString(R.string.Variable);
        helpResId = -1;
    }

    @Override
    public View createView() {
        // The whole inflated view is cached. infoText and infoTable point into it and are set only
        // here.
        if (infoView == null) {
            infoView = LayoutInflater.from(context).inflate(R.layout.variable_information, null);
            infoText = (TextView) infoView.findViewById(R.id.textViewInfo);
            infoTable = (TableView) infoView.findViewById(R.id.tableView);
            // Column order sets cell order on screen, while bindData addresses cells by
            // ColumnField, not by position.
            TableColumns tableColumnsNew = new TableColumns(context, true);
            tableColumnsNew.addColumn(ColumnField.VarName);
            tableColumnsNew.addColumn(ColumnField.VarClass);
            tableColumnsNew.addColumn(ColumnField.VarType);
            tableColumnsNew.addColumn(ColumnField.VarMagMin);
            tableColumnsNew.addColumn(ColumnField.VarMagMax);
            tableColumnsNew.addColumn(ColumnField.VarMagAmp);
            tableColumnsNew.addColumn(ColumnField.VarPeriod);
            tableColumnsNew.addColumn(ColumnField.VarFreq);
            TableColumns tableColumnsNew2 = new TableColumns(context);
            tableColumnsNew2.addText(context.getString(R.string.EmptyString));
            infoTable.setCellGravity(3);
            infoTable.setVerticalFieldPadding(1);
            infoTable.setAutoColor(true);
            infoTable.setTableWithTags(tableColumnsNew, tableColumnsNew2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }
        return infoView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData mydata) {
        // The cast requires data from VariableStarLoader. bindData must follow createView, because
        // infoText and infoTable are assigned there.
        VariableStarLoader.VariableStarInfo variableStarInfo = (VariableStarLoader.VariableStarInfo) mydata;
        infoText.setText(variableStarInfo.description);
        infoTable.setCellContent(ColumnField.VarName, variableStarInfo.starName);
        infoTable.updateCellValueFlagged(ColumnField.VarMagMin, variableStarInfo.magMin, true);
        infoTable.updateCellValueFlagged(ColumnField.VarMagMax, variableStarInfo.magMax, true);
        infoTable.updateCellValueFlagged(ColumnField.VarMagAmp, variableStarInfo.magAmplitude, true);
        infoTable.updateCellValueFlagged(ColumnField.VarPeriod, variableStarInfo.period, true);
        infoTable.updateCellValueFlagged(ColumnField.VarFreq, variableStarInfo.frequency, true);
        infoTable.setCellContent(ColumnField.VarType, variableStarInfo.typeText);
        infoTable.setCellContent(ColumnField.VarClass, variableStarInfo.variabilityClass);
    }
}
