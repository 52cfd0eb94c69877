/*
 * Supplies one list row that draws the object's altitude and azimuth in an AltazimuthView. The
 * row's loader result, a CompassInformation, reaches that view only through bindData.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.AltazimuthView;

public class AltitudeAzimuthView extends EphemerisRow
{
	private AltazimuthView altazimuthView;

	public AltitudeAzimuthView(final Context context, final CelestialObject ephemeris, final DatePositionModel model, final boolean computeAlways)
	{
		super(context, ephemeris, model, computeAlways, 1);

		this.title = context.getString(R.string.AltitudeAzimuth);
		this.helpResId = R.raw.help_compass;
	}

	@Override
	public View createView()
	{
		// The view is built once and reused, so later calls return the same instance. bindData
		// dereferences this field, so createView must have run before it.
		if(this.altazimuthView == null)
		{
			this.altazimuthView = new AltazimuthView(this.context, null);
			// Width is 80% of the screen width; on a 1080 px wide screen that is 864 px.
			this.altazimuthView.setWidth((DisplayUtils.getScreenWidth(this.context) * 0.8f));
		}

		return this.altazimuthView;
	}

	@Override
	public void updateDatePosition(final DatePosition time)
	{
	}

	@Override
	public void bindData(final EphemerisData value)
	{
		final CompassInformationView.CompassInformation info = (CompassInformationView.CompassInformation) value;

		this.altazimuthView.setCompassCalculator(info.compassCalculator);
		this.altazimuthView.setDatePosition(info.compassModel);
	}
}
