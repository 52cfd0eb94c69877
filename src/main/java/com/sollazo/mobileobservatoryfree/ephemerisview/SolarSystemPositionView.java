/*
 * Shows a SolarSystemPositionLoader result as a labelled table of position rows. Rows for
 * heliocentric latitude and longitude, distance to the Sun and elongation appear only when the
 * object's event kind is nonzero. createView and bindData test the same condition, so that
 * bindData writes only to rows that exist. The table is built once and reused.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class SolarSystemPositionView extends EphemerisRow {
    private TableView table;

    public SolarSystemPositionView(Context context, com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model, boolean tabletMode) {
        super(context, ephemeris, model, tabletMode, 1);
        this.title = context.getString(R.string.Ephemeris);
        this.helpResId = R.raw.help_position_solarsystem;
    }

    private boolean hasHelioData() {
        // Event kind 0 removes five rows from the table. For example, the table has 13 rows when
        // the kind is 0 and 18 rows otherwise.
        return ephemeris.getEventKind() != 0;
    }

    @Override
    public View createView() {
        // Built only on the first call, so the set of rows is fixed by the event kind at that
        // moment.
        if (table == null) {
            table = new TableView(context, null);
            table.setVerticalScroll(false);
            TableColumns columns = new TableColumns(context, true);
            columns.add(ColumnField.Constellation);
            columns.add(ColumnField.RAGeo);
            columns.add(ColumnField.DeclinationGeo);
            columns.add(ColumnField.RATopo);
            columns.add(ColumnField.DeclinationTopo);
            columns.add(ColumnField.EclipticLongitudeGeo);
            columns.add(ColumnField.EclipticLatitudeGeo);
            if (hasHelioData()) {
                columns.add(ColumnField.EclipticLongitudeHelio);
                columns.add(ColumnField.EclipticLatitudeHelio);
            }
            columns.add(ColumnField.Distance);
            columns.add(ColumnField.DistanceEarthAU);
            if (hasHelioData()) {
                columns.add(ColumnField.DistanceSun);
                columns.add(ColumnField.DistanceAU);
            }
            columns.add(ColumnField.HourAngle);
            columns.add(ColumnField.Azimuth);
            columns.add(ColumnField.Altitude);
            if (hasHelioData()) {
                columns.add(ColumnField.Elongation);
            }
            columns.add(ColumnField.AngularVelocity);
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
        // Null data is ignored, and the table keeps its previous values.
        if (data == null)
            return;
        SolarSystemPositionLoader.SolarSystemData result = (SolarSystemPositionLoader.SolarSystemData) data;
        table.setCellContent(ColumnField.Constellation, result.sunPosition);
        table.updateCellValueFlagged(ColumnField.RAGeo, result.rightAscension, true);
        table.updateCellValueFlagged(ColumnField.DeclinationGeo, result.declination, true);
        table.updateCellValueFlagged(ColumnField.RATopo, result.topoRightAscension, true);
        table.updateCellValueFlagged(ColumnField.DeclinationTopo, result.topoDeclination, true);
        table.updateCellValueFlagged(ColumnField.EclipticLongitudeGeo, result.eclipticLongitudeGeo, true);
        table.updateCellValueFlagged(ColumnField.EclipticLatitudeGeo, result.eclipticLatitudeGeo, true);
        // Uses the same test as createView so that every update targets an existing row.
        if (hasHelioData()) {
            table.updateCellValueFlagged(ColumnField.EclipticLongitudeHelio, result.eclipticLongitudeHelio, true);
            table.updateCellValueFlagged(ColumnField.EclipticLatitudeHelio, result.eclipticLatitudeHelio, true);
        }
        table.updateCellValueFlagged(ColumnField.Distance, result.distanceEarth, true);
        // Distance and DistanceEarthAU both receive distanceEarth, and the Sun rows below receive
        // distanceSun in the same way.
        table.updateCellValueFlagged(ColumnField.DistanceEarthAU, result.distanceEarth, true);
        if (hasHelioData()) {
            table.updateCellValueFlagged(ColumnField.DistanceSun, result.distanceSun, true);
            table.updateCellValueFlagged(ColumnField.DistanceAU, result.distanceSun, true);
        }
        table.updateCellValueFlagged(ColumnField.HourAngle, result.hourAngle, true);
        table.updateCellValueFlagged(ColumnField.Azimuth, result.azimuth, true);
        table.updateCellValueFlagged(ColumnField.Altitude, result.altitude, true);
        if (hasHelioData()) {
            table.updateCellValueFlagged(ColumnField.Elongation, result.elongation, true);
        }
        table.updateCellValueFlagged(ColumnField.AngularVelocity, result.angularVelocity, true);
    }
}
