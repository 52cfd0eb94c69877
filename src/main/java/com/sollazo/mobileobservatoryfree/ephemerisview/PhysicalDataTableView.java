/*
 * Row whose view is the object's own physical-data table, built by the CelestialObject on first
 * use and then cached. It takes no loader data, so updateDatePosition and bindData do nothing.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.table.TableView;

public class PhysicalDataTableView extends EphemerisRow
{
	TableView table;

	public PhysicalDataTableView(final Context context, final CelestialObject ephemeris, final DatePositionModel model, final boolean computeAlways)
	{
		super(context, ephemeris, model, computeAlways, 1);

		this.title = context.getString(R.string.PhysicalData);
		// Uses -1 in place of a raw help resource id, unlike the other rows in this package.
		this.helpResId = -1;
	}

	@Override
	public View createView()
	{
		// Reuses the cached table, so the object's createPhysicalDataTable runs once per row.
		if(this.table == null)
			this.table = this.ephemeris.createPhysicalDataTable(this.context);

		return this.table;
	}

	@Override
	public void updateDatePosition(final DatePosition time)
	{
	}

	@Override
	public void bindData(final EphemerisData value)
	{
	}
}
