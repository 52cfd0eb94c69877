/*
 * Shows a one-row table of the Sun's physical data. Magnitude and angular diameter arrive through
 * bindData as SunInfo. Sunspot number, visible sunspots, radio flux and X-ray flux arrive
 * separately through the PhysicalSunLoader's solar data listener. bindView installs that listener
 * together with a refresh button that asks the loader to fetch again. The table is built once in
 * createView and must exist before bindData runs.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class PhysicalSunPage extends EphemerisRow {
    private TableView sunTable;

    public PhysicalSunPage(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel, boolean collapsible) {
        super(context, celestialObject, datePositionModel, collapsible, 1);
        title = context.getString(R.string.PhysicalEphemeris);
        helpResId = R.raw.help_physical_sun;
    }

    @Override
    public View createView() {
        // Created once and reused on later calls.
        if (sunTable == null) {
            sunTable = new TableView(context, null);
            sunTable.setVerticalScroll(false);
            TableColumns tableColumnsNew = new TableColumns(context, true);
            tableColumnsNew.addColumn(ColumnField.Magnitude);
            tableColumnsNew.addColumn(ColumnField.AngularDiameter);
            tableColumnsNew.addColumn(ColumnField.SunspotNumber);
            tableColumnsNew.addColumn(ColumnField.VisibleSunspots);
            tableColumnsNew.addColumn(ColumnField.RadioFlux);
            tableColumnsNew.addColumn(ColumnField.XRayFlux);
            TableColumns tableColumnsNew2 = new TableColumns(context);
            tableColumnsNew2.addText(context.getString(R.string.EmptyString));
            sunTable.setCellGravity(3);
            sunTable.setVerticalFieldPadding(1);
            sunTable.setAutoColor(true);
            sunTable.setTableWithTags(tableColumnsNew, tableColumnsNew2, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        }
        return sunTable;
    }

    @Override
    public void bindView(EphemerisInformationSectionView ephemerisInformationSectionView) {
        super.bindView(ephemerisInformationSectionView);
        // The button shows a loading state until the listener below reports back.
        ephemerisInformationSectionView.showRefreshButton(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ephemerisInformationSectionView.setRefreshButtonLoading(true);
                ((PhysicalSunLoader) loader).refresh();
            }
        });
        ((PhysicalSunLoader) loader).setSolarDataListener(solarData -> {
            // The loading state is cleared before the null check, so the button recovers even if
            // the table was never built.
            ephemerisInformationSectionView.setRefreshButtonLoading(false);
            if (sunTable == null) {
                return;
            }
            // If any of the four updates throws, the catch block overwrites all four cells with
            // placeholders, including any already written. The literal is the float -99.999
            // widened to double.
            try {
                sunTable.updateCellValueFlagged(ColumnField.SunspotNumber, solarData.sunspotNumber, true);
                // Visible sunspots are the sunspot number divided by 15; for example, 150 gives
                // 10.0.
                sunTable.updateCellValueFlagged(ColumnField.VisibleSunspots, solarData.sunspotNumber / 15.0d, true);
                sunTable.updateCellValueFlagged(ColumnField.RadioFlux, solarData.radioFlux, true);
                sunTable.setCellContent(ColumnField.XRayFlux, solarData.xRayFlux);
            } catch (Exception e) {
                // -99.999 marks a missing value
                sunTable.updateCellValueFlagged(ColumnField.SunspotNumber, -99.9990005493164d, true);
                sunTable.updateCellValueFlagged(ColumnField.VisibleSunspots, -99.9990005493164d, true);
                sunTable.updateCellValueFlagged(ColumnField.RadioFlux, -99.9990005493164d, true);
                sunTable.setCellContent(ColumnField.XRayFlux, "-");
            }
        });
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // A null result leaves magnitude and diameter as they are.
        if (data == null) {
            return;
        }
        // The cast requires the page's loader to produce SunInfo.
        PhysicalSunLoader.SunInfo sunInfo = (PhysicalSunLoader.SunInfo) data;
        sunTable.updateCellValueFlagged(ColumnField.Magnitude, sunInfo.magnitude, true);
        sunTable.updateCellValueFlagged(ColumnField.AngularDiameter, sunInfo.angularDiameter, true);
    }
}
