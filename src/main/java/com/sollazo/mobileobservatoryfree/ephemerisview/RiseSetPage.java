/*
 * Shows an object's rise, transit and set times in a three-row table, and a tap on a row opens a
 * date/time dialog for that row's moment. createView builds the table once. bindData fills it from
 * RiseSetLoader's data in the model's time zone and sets the row tags the tap handler reads.
 * bindData returns early if createView has not run yet.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

public class RiseSetPage extends EphemerisRow {

    private TableView riseSetTable;

    public RiseSetPage(Context context, CelestialObject object, DatePositionModel model, boolean isTablet) {
        super(context, object, model, isTablet, 1);
        this.title = context.getString(R.string.RiseSet);
        helpResId = R.raw.help_rise_set;
    }


    @Override
    public View createView() {
        // The rows and styling are set up only on the first call; later calls return the existing
        // table untouched.
        if (riseSetTable == null) {
            riseSetTable = new TableView(context, null);
            riseSetTable.setVerticalScroll(false);
        } else
            return riseSetTable;

        TableColumns rows = new TableColumns(context, true);
        rows.addField(ColumnField.Rise);
        rows.addField(ColumnField.Transit);
        rows.addField(ColumnField.Set);

        TableColumns rows2 = new TableColumns(context);
        rows2.addLabel(context.getString(R.string.EmptyString));

        riseSetTable.setCellGravity(Gravity.LEFT);
        riseSetTable.setVerticalFieldPadding(1);
        riseSetTable.setAutoColor(true);
        riseSetTable.setTableWithTags(rows, rows2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        return riseSetTable;
    }

    @Override
    public void updateDatePosition(DatePosition rowInfo) {

    }

    @Override
    public void bindData(EphemerisData data) {

        if (riseSetTable == null)
            return;

        RiseSetLoader.RiseSetData tdata = (RiseSetLoader.RiseSetData) data;


        // The click listeners below read each row's DatePosition from its tag, so the tags come
        // from the same data as the times.
        riseSetTable.setRowTags(tdata.rowTags);

        // Rows 1 to 3 follow the order Rise, Transit and Set were added in createView, and column
        // 0 is the single empty-labelled value column. Times use the time zone of the model's
        // current DatePosition.
        riseSetTable.cellViews[1][0].setEventTime(tdata.rise, model.getDatePosition().getTimeZone(), false);
        riseSetTable.cellViews[2][0].setTransitTime(tdata.transit, model.getDatePosition().getTimeZone(), false);
        riseSetTable.cellViews[3][0].setEventTime(tdata.set, model.getDatePosition().getTimeZone(), false);

        // Listeners are reassigned on every bind. A row whose tag is null ignores the tap instead
        // of opening the dialog.
        for (int rowId = 1; rowId < 4; rowId++) {
            riseSetTable.rowViews[rowId].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DatePosition rowInfo = (DatePosition) v.getTag();

                    if (rowInfo == null)
                        return;

                    TimeDateDialog.show(context, rowInfo, model, null);
                }
            });
        }
    }
}
