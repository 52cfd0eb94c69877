package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;

public class Moon2 extends CelestialObject
{
	private Moon	moon;

	public Moon2(BasisObject object)
	{
		super(object.getId());
		moon = (Moon) object;
	}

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
	public SkyObject.ObjectType getKind()
	{
		return SkyObject.ObjectType.SolarSystem;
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
	public String getSubtitle(Context context)
	{
		return moon.getLocalizedName();
	}

	@Override
	public Vector3 getBaseCoordinates()
	{
		return new Vector3();
	}

	@Override
	public Vector3 getCoordinates(DatePosition time)
	{
		return new Vector3();
	}

	@Override
	public double getDistanceEarth()
	{
		return 0;
	}

	@Override
	public void computePosition(DatePosition time, Vector3 result)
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
	public float getBrightness()
	{
		return -99f;
	}

	@Override
	public double getMinimumAltitude(double time)
	{
		return 0;
	}

	@Override
	public String getFileKey(Context context)
	{
		return getName(context) + " (moon)";
	}

	@Override
	public Vector3 getPositionAt(DatePosition time)
	{
		return new Vector3();
	}

	@Override
	public double getRefraction()
	{
		return 0;
	}

	@Override
	public int getDrawSize()
	{
		return 800;
	}
}
