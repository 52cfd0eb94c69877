/*
 * Wraps a Moon catalog entry as a CelestialObject so it can appear in lists and open a
 * natural-satellite page. Names, icon, note and category all come from the wrapped Moon. Position
 * queries are inert: coordinates are new empty SkyCoordinate objects, computePosition does
 * nothing, distances and diameters are 0, and altitude and magnitude return the fixed values
 * -99.999 and -99.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;

public class Moon2 extends CelestialObject
{
	private Moon	moon;

	/**
	 * getId is read before the cast, and the cast throws ClassCastException when object is not a
	 * Moon.
	 */
	public Moon2(BasisObject object)
	{
		super(object.getId());
		moon = (Moon) object;
	}

	/**
	 * Used by copy(); an exception from Moon.copy is caught and dropped, which leaves moon null.
	 */
	private Moon2(Moon2 pro)
	{
		super(pro);
		try {
			moon = pro.moon.copy();
		} catch (Exception ex) {}
	}

	@Override
	public String getName(Context context)
	{
		return moon.getName();
	}

	@Override
	public Moon2 copy()
	{
		return new Moon2(this);
	}

	@Override
	public CelestialObjectFactory.ObjectType getImageType()
	{
		return CelestialObjectFactory.ObjectType.SolarSystem;
	}

	@Override
	public float getPlotSize(ScaleProvider provider)
	{
		return 0;
	}

	@Override
	public String getShortName(Context context)
	{
		return moon.getName();
	}

	@Override
	public CelestialPageFactory.PageType getActivityType()
	{
		return CelestialPageFactory.PageType.NaturalSatellite;
	}

	@Override
	public BasisObject getCatalogEntry()
	{
		return moon;
	}

	@Override
	public int getIconResource(Context context)
	{
		return moon.getSmallImageId(context);
	}

	@Override
	public String getTitle(Context context)
	{
		return moon.getName();
	}

	@Override
	public String getNote(Context context)
	{
		return moon.getLocalizedName();
	}

	@Override
	public SkyCoordinate getBaseCoordinates()
	{
		return new SkyCoordinate();
	}

	@Override
	public SkyCoordinate getCoordinates(DatePosition time)
	{
		return new SkyCoordinate();
	}

	@Override
	public double getDistanceEarth()
	{
		return 0;
	}

	@Override
	public void computePosition(DatePosition time, SkyCoordinate result)
	{
	}

	@Override
	public double getAltitude()
	{
		return -99.999f;
	}

	@Override
	public double getAngularDiameter()
	{
		return 0;
	}

	@Override
	public float getMagnitude()
	{
		return -99f;
	}

	@Override
	public double getTimeOffset()
	{
		return 0;
	}

	/**
	 * Appends " (moon)" to the name, so a moon named Io gives "Io (moon)".
	 */
	public String getFileKey(Context context)
	{
		return getName(context) + " (moon)";
	}

	@Override
	public SkyCoordinate getPositionAt(DatePosition time)
	{
		return new SkyCoordinate();
	}

	@Override
	public double getRefraction()
	{
		return 0;
	}

	public int getDrawSize()
	{
		return 800;
	}

	// A moon of another planet in the lists: no ephemeris of its own, so no events, phases or category text.

	@Override
	public int getEventKind()
	{
		return 0;
	}

	/**
	 * Ignores distance and returns the angular diameter, which is always 0 here.
	 */
	@Override
	public double getFractionAt(double distance)
	{
		return getAngularDiameter();
	}

	@Override
	public String getCategory(Context context)
	{
		return moon.getLocalizedName();
	}
}
