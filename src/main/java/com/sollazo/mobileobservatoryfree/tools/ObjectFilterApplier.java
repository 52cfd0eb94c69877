/*
 * Narrows a BaseLoader's objects to those passing the filter set in default shared preferences for
 * a given date and place, returning a new BaseLoader over the matches or the original loader
 * unchanged. Settings are read again on every applyFilter call: an enable switch, a mode code from
 * 0 to 3, magnitude bounds and a minimum altitude in degrees. Every mode runs the same optional
 * magnitude and altitude tests, and modes 1 to 3 add a horizon test; an object is kept, in input
 * order, only if all its tests pass.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.BaseLoader;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

public class ObjectFilterApplier
{
	final BaseLoader filter;
	final Context context;

	public ObjectFilterApplier(Context context, BaseLoader filter)
	{
		this.context = context;
		this.filter = filter;
	}

	/**
	 * Returns the input loader itself when filtering is off, when mode 0 has both sub-filters off,
	 * or when the mode code is not 0 to 3.
	 */
	public BaseLoader applyFilter(DatePosition datePosition)
	{
		ObjectList objectList = new ObjectList();

		// Read shared preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		if (!settings.getBoolean("preferenceUseFilter", false))
			return filter;

		// Unlike the float settings below, a non-numeric mode string is not caught here, so
		// Integer.parseInt throws NumberFormatException out of the method.
		int filterCode = Integer.parseInt(settings.getString("preferenceObjectListDisplayFilter", "0"));
		float minMag, maxMag, minAlt;
		try
		{
			// An unparsable or non-string value falls back to the same default as a missing key;
			// for example "abc" gives -30.
			minMag = Float.parseFloat(settings.getString("preferenceObjectListDisplayBright", "-30"));
		}
		catch (Exception ignored)
		{
			minMag = -30.0f;
		}
		try
		{
			maxMag = Float.parseFloat(settings.getString("preferenceObjectListDisplayFaint", "30"));
		}
		catch (Exception ignored)
		{
			maxMag = 30.0f;
		}
		try
		{
			minAlt = Float.parseFloat(settings.getString("preferenceObjectListAltitudeFilter", "30"));
		}
		catch (Exception ignored)
		{
			minAlt = 30.0f;
		}
		// Converted to radians before being compared with getAltitude; the default 30 becomes
		// about 0.524.
		minAlt = (float) Math.toRadians(minAlt);
		boolean useMagnitudeFilter = settings.getBoolean("preferenceUseMagnitudeFilter", false);
		boolean useAltitudeFilter = settings.getBoolean("preferenceUseAltitudeFilter", false);

		// Reused as the output of every equatorialToHorizontal call, so each object's altitude is
		// read from it before the next object overwrites it.
		Vector3 coordinatesB = new Vector3();
		double latitude, maxHeight;

		switch (filterCode)
		{
			case 0: // Filter by magnitude and altitude
				if (!useMagnitudeFilter && !useAltitudeFilter)
					return filter;
				// Check magnitude and altitude
				for (CelestialObject celestialObject : filter.getObjects())
				{
					AstroMath.equatorialToHorizontal(datePosition, celestialObject.getCoordinates(datePosition),coordinatesB,
                        ObjectCoordinatesManager.ephemerisSourceB);

					float magnitude = celestialObject.getMagnitude();
					double altitude = coordinatesB.getAltitude();
					boolean matchMag = true, matchAlt = true;

					if (useMagnitudeFilter)
					{
						// An object fails when its magnitude lies outside minMag to maxMag, except
						// that a magnitude of exactly -99 always passes; with bounds -30 and 6, a
						// magnitude of 7.5 is dropped and -99 is kept.
						if (!(magnitude >= minMag && magnitude <= maxMag) && magnitude != -99)
							matchMag = false;
					}
					if (useAltitudeFilter)
					{
						if (altitude < minAlt)
							matchAlt = false;
					}
					if (matchMag && matchAlt)
					{
						objectList.add(celestialObject);
					}
				}
				return new BaseLoader(context, objectList);
			case 1: // Check if object is above horizon
				for (CelestialObject celestialObject : filter.getObjects())
				{
					AstroMath.equatorialToHorizontal(datePosition, celestialObject.getCoordinates(datePosition),coordinatesB,ObjectCoordinatesManager.ephemerisSourceB);

					float magnitude = celestialObject.getMagnitude();
					double altitude = coordinatesB.getAltitude();
					boolean above = true, geaterThanMag = true, greaterThanAlt = true;


					// The object counts as up only when its current altitude is at least the value
					// getTimeOffset returns for it.
					if (coordinatesB.getAltitude() < celestialObject.getTimeOffset())
					{
						above = false;
					}

					if (useMagnitudeFilter)
					{
						if (!(magnitude >= minMag && magnitude <= maxMag) && magnitude != -99)
							geaterThanMag = false;
					}
					if (useAltitudeFilter)
					{

						if (altitude < minAlt)
							greaterThanAlt = false;
					}
					if (above && geaterThanMag && greaterThanAlt)
					{
						objectList.add(celestialObject);
					}
				}
				return new BaseLoader(context, objectList);
			case 2: // Check if object gets above the horizon during the night
				for (CelestialObject celestialObject : filter.getObjects())
				{
					AstroMath.equatorialToHorizontal(datePosition, celestialObject.getCoordinates(datePosition),coordinatesB,ObjectCoordinatesManager.ephemerisSourceB);

					// A new finder is built for each object; the highest altitude maxHeight finds
					// with the object's own search step is compared with getTimeOffset, while the
					// altitude filter below still uses the current altitude.
					RiseSetFinder riseSetFinder = new RiseSetFinder(datePosition);
					maxHeight = riseSetFinder.maxHeight(celestialObject, datePosition, celestialObject.getSearchStep(), false);
					float magnitude = celestialObject.getMagnitude();
					double altitude = coordinatesB.getAltitude();
					boolean above = true, geaterThanMag = true, greaterThanAlt = true;

					if (maxHeight < celestialObject.getTimeOffset())
						above = false;

					if (useMagnitudeFilter)
					{
						if (!(magnitude >= minMag && magnitude <= maxMag) && magnitude != -99)
							geaterThanMag = false;
					}

					if (useAltitudeFilter)
					{

						if (altitude < minAlt)
							greaterThanAlt = false;
					}
					if (above && geaterThanMag && greaterThanAlt)
					{
						objectList.add(celestialObject);
					}
				}
				return new BaseLoader(context, objectList);
			case 3: // Check if object can rise above the horizon at the observer's latitude
				latitude = Math.toRadians(datePosition.getPlaceLatitude());
				for (CelestialObject celestialObject : filter.getObjects())
				{
					Vector3 coordinatesTopo = celestialObject.getCoordinates(datePosition);
					AstroMath.equatorialToHorizontal(datePosition, coordinatesTopo,coordinatesB,ObjectCoordinatesManager.ephemerisSourceB);
					float magnitude = celestialObject.getMagnitude();
					double altitude = coordinatesB.getAltitude();
					boolean above = true, geaterThanMag = true, greaterThanAlt = true;

					// An object can rise only if its declination clears a latitude-dependent
					// limit: at 40 degrees north it must exceed 40 - 90 = -50 degrees, so -60 is
					// dropped; at 30 degrees south it must stay below -30 + 90 = 60 degrees.
					if (latitude >= 0)
					{
						if (!(coordinatesTopo.getDeclination() > latitude - Math.PI / 2))
							above = false;
					}
					else
					if (!(coordinatesTopo.getDeclination() < latitude + Math.PI / 2))
						above = false;
					if (useMagnitudeFilter)
					{
						if (!(magnitude >= minMag && magnitude <= maxMag) && magnitude != -99)
							geaterThanMag = false;
					}
					if (useAltitudeFilter)
					{

						if (altitude < minAlt)
							greaterThanAlt = false;
					}
					if (above && geaterThanMag && greaterThanAlt)
					{
						objectList.add(celestialObject);
					}
				}
				return new BaseLoader(context, objectList);
		}
		return filter;
	}
}
