/*
 * Loader that prepares the object for the loader's current time and copies two values from it into
 * an EclipticPosition. The result is created once and reused.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class EclipticPositionView extends EphemerisLoader<EclipticPositionView.EclipticPosition>
{
	public EclipticPositionView(final Context context, final CelestialObject ephemeris, final DatePositionModel model)
	{
		super(context, ephemeris, model);
	}

	public class EclipticPosition extends EphemerisData
	{
		public double longitude;
		public double latitude;
	}

	@Override
	public void computeValue()
	{
		if(this.result == null)
			this.result = new EclipticPosition();

		// prepare must run first, so that the getters below return values for this time.
		this.ephemeris.prepare(this.time);
		this.result.longitude = this.ephemeris.getMagnitude();
		// Converted from radians to degrees; for example, 0.5 rad gives about 28.65°.
		this.result.latitude = Math.toDegrees(this.ephemeris.getSpecialValue());
	}
}
