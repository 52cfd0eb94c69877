/*
 * Shows a meteor shower's activity as a one-row table with start, maximum and end dates, ZHR and
 * velocity. createView builds the table once and caches it. bindData then fills it from the
 * PositionData made by PlanetPositionsLoader, so createView must run before bindData. The three
 * date cells carry DatePosition tags taken from the loader's rowTags, and tapping one opens the
 * time dialog at that date. updateDatePosition does nothing, so the page changes only when new
 * data is bound.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

public class MeteorActivityPage extends EphemerisRow {
    private TableView activityTable;

    public MeteorActivityPage(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean collapsible) {
        super(context, celestialObject, datePositionModel, collapsible, 1);
        title = context.getString(R.string.ActivityData);
        helpResId = R.raw.help_meteor_activity;
    }

    @Override
    public View createView() {
        // Built only on the first call. Later calls return the same table, which keeps any values
        // already bound into it.
        if (activityTable == null) {
            activityTable = new TableView(context, null);
            activityTable.setVerticalScroll(false);
            // Column order here sets cell order on screen. The loader's rowTags list follows the
            // same order, so indices 0, 1 and 2 line up with From, Maximum and To.
            TableColumns tableColumnsNew = new TableColumns(context, true);
            tableColumnsNew.addColumn(ColumnField.From);
            tableColumnsNew.addColumn(ColumnField.Maximum);
            tableColumnsNew.addColumn(ColumnField.To);
            tableColumnsNew.addColumn(ColumnField.ZHR);
            tableColumnsNew.addColumn(ColumnField.MeteorVelocity);
            TableColumns tableColumnsNew2 = new TableColumns(context);
            tableColumnsNew2.addText(context.getString(R.string.EmptyString));
            activityTable.setCellGravity(3);
            activityTable.setVerticalFieldPadding(1);
            activityTable.setAutoColor(true);
            activityTable.setTableWithTags(tableColumnsNew, tableColumnsNew2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }
        return activityTable;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // The cast throws ClassCastException if the loader for this page produces any other data
        // type.
        PlanetPositionsLoader.PositionData positionData = (PlanetPositionsLoader.PositionData) data;
        SpannableString visibilityText = ephemeris.getVisibilityText(context, model.getDatePosition());
        // An empty visibility text leaves the table's current header in place.
        if (visibilityText.length() > 0) {
            activityTable.setHeader(visibilityText);
        }
        // Tapping a date cell opens the time dialog for the date stored in its tag
        View.OnClickListener lambdaForMeteorActivityView = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DatePosition datePosition = (DatePosition) view.getTag();
                // Cells without a DatePosition tag ignore the tap.
                if (datePosition == null) {
                    return;
                }
                TimeDateDialog.show(context, datePosition, model, null);
            }
        };
        // rowTags must hold at least three entries, because indices 0 to 2 are read below.
        activityTable.setRowTags(positionData.rowTags);
        activityTable.setCellClickListenerTagged(ColumnField.From, positionData.fromText, lambdaForMeteorActivityView, positionData.rowTags.get(0));
        activityTable.setCellClickListenerTagged(ColumnField.Maximum, positionData.maximumText, lambdaForMeteorActivityView, positionData.rowTags.get(1));
        activityTable.setCellClickListenerTagged(ColumnField.To, positionData.toText, lambdaForMeteorActivityView, positionData.rowTags.get(2));
        activityTable.updateCellValue(ColumnField.ZHR, positionData.zhr);
        activityTable.updateCellValue(ColumnField.MeteorVelocity, positionData.velocity);
    }
}
