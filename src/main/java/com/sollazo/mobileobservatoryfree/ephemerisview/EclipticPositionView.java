package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.SunSeries;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

/**
 * Computes an object's ecliptic longitude and latitude in degrees for the loader's current time.
 * computeValue prepares the object for that time and takes its position at that time. It converts
 * that position from equatorial to ecliptic coordinates with the true obliquity for the time's
 * Julian day, then stores the angles in one reused result.
 */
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
		// Reused across calls, and each call overwrites both fields.
		if(this.result == null)
			this.result = new EclipticPosition();

		this.ephemeris.prepare(this.time);
		final Vector3 ecliptic = new Vector3(); // geocentric ecliptic place of the date
		AstroMath.equatorialToEcliptic(this.ephemeris.getPositionAt(this.time), SunSeries.trueObliquity(AstroMath.julianDay(this.time)), ecliptic);
		this.result.longitude = Math.toDegrees(ecliptic.getLongitude());
		this.result.latitude = Math.toDegrees(ecliptic.getLatitude());
	}
}
