/*
 * Shows a solar system body's magnitude, angular diameter, illuminated fraction and distances from
 * Earth and Sun in one table. The table is built on the first createView, and its values arrive
 * only through bindData as a SolarSystemPhysicalDataLoader.PhysicalData. A new date therefore
 * reaches the cells through the loader's result, while updateDatePosition does nothing.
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
import com.sollazo.mobileobservatoryfree.table.TableView;

// The table of the physical ephemeris of SolarSystemPhysicalDataLoader.
public class SolarSystemPhysicalDataRow extends EphemerisRow {

    /**
     * Null until createView; bindData skips its work while it is null.
     */
    private TableView table;

    public SolarSystemPhysicalDataRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.PhysicalEphemeris);
        helpResId = R.raw.help_position_solarsystem;
    }

    @Override
    public View createView() {
        if (table == null) {
            TableColumns columns = new TableColumns(context, true);
            // The order of these adds sets the column order. bindData then addresses each cell by
            // the same ColumnField key, so a field added here and not bound there stays unfilled.
            columns.add(ColumnField.Magnitude);
            columns.add(ColumnField.AngularDiameter);
            columns.add(ColumnField.IlluminatedFraction);
            columns.add(ColumnField.DistanceEarthAU);
            columns.add(ColumnField.DistanceSun);
            table = createDataTable(columns);
        }
        return table;
    }

    /**
     * Empty on purpose: the values for a new date come through the loader and bindData.
     */
    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // The data must be the loader's PhysicalData, and any other EphemerisData subtype throws
        // ClassCastException here. A null passes the cast and is handled on the next line.
        SolarSystemPhysicalDataLoader.PhysicalData physical = (SolarSystemPhysicalDataLoader.PhysicalData) data;
        // Binding before the view exists, or before the loader has a result, leaves the cells
        // unchanged.
        if (table == null || physical == null)
            return;
        table.updateCellValueFlagged(ColumnField.Magnitude, physical.magnitude, true);
        table.updateCellValue(ColumnField.AngularDiameter, physical.angularDiameter);
        table.updateCellValue(ColumnField.IlluminatedFraction, physical.illuminatedFraction); // 0..1: the PERCENT cell writes it in %
        table.updateCellValue(ColumnField.DistanceEarthAU, physical.distanceEarth);
        table.updateCellValue(ColumnField.DistanceSun, physical.distanceSun);
    }
}
