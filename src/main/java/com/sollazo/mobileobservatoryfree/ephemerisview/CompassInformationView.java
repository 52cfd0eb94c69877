/*
 * Loader that gives the compass row a CompassInformation. The result holds one
 * EphemerisTableBuilder for the object, made once, and a copy of the loader's current time,
 * refreshed on every computeValue.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.EphemerisTableBuilder;

public class CompassInformationView extends EphemerisLoader<CompassInformationView.CompassInformation>
{
	public CompassInformationView(final Context context, final CelestialObject ephemeris, final DatePositionModel model)
	{
		super(context, ephemeris, model);
	}

	/**
	 * Declared as an inner class so its constructor can reach the loader's context and ephemeris.
	 */
	public class CompassInformation extends EphemerisData
	{
		public DatePosition compassModel;
		public final EphemerisTableBuilder compassCalculator;

		public CompassInformation()
		{
			this.compassCalculator = new EphemerisTableBuilder(CompassInformationView.this.context, CompassInformationView.this.ephemeris);
		}
	}

	@Override
	public void computeValue()
	{
		// The result and its builder survive later computations; only the time is replaced.
		if(this.result == null)
			this.result = new CompassInformation();

		this.result.compassModel = this.time.copy();
	}
}
