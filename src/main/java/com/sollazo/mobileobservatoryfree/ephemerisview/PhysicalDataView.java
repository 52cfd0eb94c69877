/*
 * Row that wraps the object's physical-data table in an EphemerisInformationSectionView titled
 * with the PhysicalData string. It takes no loader data and ignores time changes.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView;

public class PhysicalDataView extends EphemerisRow
{
	public PhysicalDataView(final Context context, final CelestialObject ephemeris, final DatePositionModel model, final boolean computeAlways)
	{
		super(context, ephemeris, model, computeAlways, 1);
	}

	@Override
	public View createView()
	{
		// Nothing is cached: each createView call builds a new section and a new table, unlike
		// PhysicalDataTableView.
		return new EphemerisInformationSectionView(this.context, null, R.string.PhysicalData, this.ephemeris.createPhysicalDataTable(this.context), true, -1, false, true);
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
