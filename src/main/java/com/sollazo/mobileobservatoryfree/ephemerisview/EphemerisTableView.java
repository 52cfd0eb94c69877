/*
 * Row showing the object's current position as a one-line table. createView builds a TableView
 * once with six columns: constellation, geocentric RA and declination, hour angle, azimuth and
 * altitude. bindData fills those cells from the CelestialPositionLoader's result.
 * updateDatePosition does nothing, so new values arrive only through bindData.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class EphemerisTableView extends EphemerisRow
{
	private TableView table;

	public EphemerisTableView(final Context context, final CelestialObject ephemeris, final DatePositionModel model, final boolean computeAlways)
	{
		super(context, ephemeris, model, computeAlways, 1);

		this.title = context.getString(R.string.Ephemeris);
		this.helpResId = R.raw.help_position;
	}

	@Override
	public View createView()
	{
		// Built once. bindData writes into this same table, so createView must run before
		// bindData.
		if(this.table == null)
		{
			// create the table columns for the sky table
			this.table = new TableView(this.context, null);
			this.table.setVerticalScroll(false);
			// bindData addresses cells by these same ColumnField keys, so every field it writes
			// must be added here.
			TableColumns headerColumns = new TableColumns(this.context, true);
			headerColumns.addColumn(ColumnField.Constellation);
			headerColumns.addColumn(ColumnField.RAGeo);
			headerColumns.addColumn(ColumnField.DeclinationGeo);
			headerColumns.addColumn(ColumnField.HourAngle);
			headerColumns.addColumn(ColumnField.Azimuth);
			headerColumns.addColumn(ColumnField.Altitude);

			TableColumns detailsColumnsColumns = new TableColumns(this.context);
			// The details row holds a single text taken from the EmptyString resource.
			detailsColumnsColumns.addText(this.context.getString(R.string.EmptyString));

			this.table.setCellGravity(Gravity.LEFT);
			this.table.setVerticalFieldPadding(1);
			this.table.setAutoColor(true);
			this.table.setTableWithTags(headerColumns, detailsColumnsColumns, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}

		return this.table;
	}

	@Override
	public void updateDatePosition(final DatePosition time)
	{
	}

	@Override
	public void bindData(final EphemerisData value)
	{
		// The cast fails unless the row's loader yields CelestialPositionData, as the overview
		// pages arrange by pairing this row with a CelestialPositionLoader.
		final CelestialPositionLoader.CelestialPositionData position = (CelestialPositionLoader.CelestialPositionData) value;

		this.table.setCellContent(ColumnField.Constellation, position.location);
		// Numeric cells go through updateCellValueFlagged with the flag true; only the
		// constellation is set as plain content.
		this.table.updateCellValueFlagged(ColumnField.RAGeo, position.rightAscensionHours, true);
		this.table.updateCellValueFlagged(ColumnField.DeclinationGeo, position.declinationDegrees, true);

		// The hour-angle column is filled from transitHours.
		this.table.updateCellValueFlagged(ColumnField.HourAngle, position.transitHours, true);
		this.table.updateCellValueFlagged(ColumnField.Azimuth, position.azimuthDegrees, true);
		this.table.updateCellValueFlagged(ColumnField.Altitude, position.altitudeDegrees, true);
	}
}
