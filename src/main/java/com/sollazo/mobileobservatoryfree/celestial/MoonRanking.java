/*
 * Ranks named positions read from a ConstellationTable by their angular distance to a focal point
 * and keeps the ten nearest names. update recomputes every distance, sorts the list in place and
 * copies out the first ten names. getNearest returns the closest name, and returns an empty string
 * until update has run.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MoonRanking 
{
	private final ArrayList<MoonEntry> moons=new ArrayList<MoonEntry>();	
	private final ArrayList<String> names=new ArrayList<String>();	
	
	public MoonRanking(final ConstellationTable moonCoordinates)
	{
		final int rowCount=moonCoordinates.getRowCount();
		
		for (int row=0;row<rowCount;row++)
		{
			final String moon=moonCoordinates.getField(row,1);
			final float cx=moonCoordinates.getLongitude(row);
			final float cy=moonCoordinates.getLatitude(row);
			
			moons.add(new MoonEntry(cx,cy,moon));
		}
		
		// Ten slots exist from the start, so getNearest works before the first update.
		for (int i=0;i<10;i++)
			names.add("");
	}
	
	private class MoonEntry
	{
		final float longitude;
		final float latitude;		
		final String name;
		double distance;
		
		MoonEntry(final float longitude,final float latitude,final String name)
		{
			this.longitude=longitude;
			this.latitude=latitude;
			this.name=name;		
			this.distance=0;
		}
		
		void computeDistance(final double longitude,final double latitude)
		{
			distance=SphericalGeometry.angularDistance(this.longitude,this.latitude,longitude,latitude);
		}
	}
	
	public String getNearest()
	{
		return names.get(0);
	}
	
	/**
	 * Reads sorted entries 0 to 9, so the table needs at least ten rows. Collections.sort is
	 * stable, so entries at equal distance keep their previous relative order.
	 */
	public void update(final Vector3 focalPoint)
	{
		for (final MoonEntry moon:moons)
			moon.computeDistance(focalPoint.getRightAscension(),focalPoint.getDeclination());	
		
		Collections.<MoonEntry>sort(moons,new DistanceComparator());
		
		for (int i=0;i<10;i++)
			names.set(i,moons.get(i).name);
	}
	
	private class DistanceComparator implements Comparator<MoonEntry>
	{
		private float offset; private float bias;
		DistanceComparator()
		{
			offset=offset;
			bias=bias;
		}
		@Override public int compare(final MoonEntry a,final MoonEntry b) 
		{
			return Double.compare(a.distance,b.distance);
		}
	}
}
