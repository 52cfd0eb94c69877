/*
 * Column-style store of meteor showers. Each slot index addresses the parallel arrays here and the
 * inherited ones, where ra, dec and two zeroed values take four floats per slot. resize has to run
 * before any setMeteorShower, and it wipes all earlier content. transformOnGpu then runs a kernel
 * over the inherited allocations and copies the output into the xyr array.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

public final class MeteorShowerSink extends SkyObjectBuffer {
	public MeteorShower[] showers;
	public String[] names;
	public int[] monthStarts;
	public int[] dayStarts;
	public int[] monthEnds;
	public int[] dayEnds;
	public int[] monthMaxes;
	public int[] dayMaxes;
	public float[] velocities;
	public int[] zhr;

	@Override
	public void resize(int dim1) {
		super.resize(dim1);
		this.showers = new MeteorShower[dim1];
		this.names = new String[dim1];
		this.monthStarts = new int[dim1];
		this.dayStarts = new int[dim1];
		this.monthEnds = new int[dim1];
		this.dayEnds = new int[dim1];
		this.monthMaxes = new int[dim1];
		this.dayMaxes = new int[dim1];
		this.velocities = new float[dim1];
		this.zhr = new int[dim1];
	}

	@Override
	public void transformOnGpu(boolean toGpu) {
		// toGpu picks the full kernel, otherwise the simple one. In both cases the output
		// allocation is then copied into the xyr array.
		if (toGpu) {
			this.getRenderScript().forEachFull(this.getInputAllocation(), this.getOutputAllocation());
		} else {
			this.getRenderScript().forEachSimple(this.getInputAllocation(), this.getOutputAllocation());
		}

		this.getOutputAllocation().copyTo(this.getXyr());
	}

	public final MeteorShower[] getMeteorShowers() {
		return this.showers;
	}

	public final void setMeteorShower(Context context, int index,
			String objectID, float ra, float dec, String name,
			int mStart, int dStart, int mEnd, int dEnd, int mMax, int dMax,
			float velocity, int zhrValue) {
		CelestialObject celestialObject = CelestialObjectFactory.getCelestialObject(context,
				objectID, null);
		// Throws ClassCastException if the catalog entry for objectID is not a MeteorShower.
		this.showers[index] = (MeteorShower) celestialObject
				.getCatalogEntry();
		this.getObjectIds()[index] = objectID;
		this.getRaDecMag()[4 * index] = ra;
		this.getRaDecMag()[4 * index + 1] = dec;
		this.getRaDecMag()[4 * index + 2] = 0.0F;
		this.getRaDecMag()[4 * index + 3] = 0.0F;
		this.getAzAltMag()[4 * index] = 0.0F;
		this.getAzAltMag()[4 * index + 1] = 0.0F;
		this.getAzAltMag()[4 * index + 2] = 0.0F;
		this.getAzAltMag()[4 * index + 3] = 0.0F;
		this.names[index] = name;
		this.monthStarts[index] = mStart;
		this.dayStarts[index] = dStart;
		this.monthEnds[index] = mEnd;
		this.dayEnds[index] = dEnd;
		this.monthMaxes[index] = mMax;
		this.dayMaxes[index] = dMax;
		this.velocities[index] = velocity;
		this.zhr[index] = zhrValue;
	}

}
