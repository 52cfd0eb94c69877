package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.astro.AstroException;
import com.sollazo.mobileobservatoryfree.astro.OrbitPropagator;
import com.sollazo.mobileobservatoryfree.astro.SatelliteTracker;
import com.sollazo.mobileobservatoryfree.astro.SpaceObject;
import com.sollazo.mobileobservatoryfree.database.SatelliteDatabase;

import java.io.IOException;

public class SatelliteModel extends BasisObject {

	private String designation;
	private final int noradId;
	private SatelliteTracker propagator;
	private final Context context;
	private final float sizeFactor;

	private SatelliteModel(final SatelliteModel s) {
		super(s);
		this.designation = s.designation;
		this.noradId = s.noradId;
		this.sizeFactor = s.sizeFactor;
		this.context = s.context;
		this.propagator = new SatelliteTracker();
		try {
			this.propagator.load(this.context, noradId);
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final AstroException e) {
			e.printStackTrace();
		}
	}

	public SatelliteModel(final Context context, final int noradid) {
		super("ID90ArtificialSatellite" + noradid);
		this.noradId = noradid;
		this.context = context;
		this.sizeFactor = SatelliteDatabase.getInstance(context).getSizeFactor(noradid);
		this.propagator = new SatelliteTracker();
		try {
			this.propagator.load(context, noradid);
			this.designation = this.propagator.getElements().getName();
		} catch (final IOException e) {
			Log.d("not found noradid", "" + noradid);
			this.propagator = null;
		} catch (final AstroException e) {
			Log.d("not found noradid", "" + noradid);
			this.propagator = null;
		}
	}

	public double getRange() {
		return this.propagator.getTopocentric().length() * 1000000.0;
	}

	public double getPeriod() {
		return this.propagator.getElements().getPeriod();
	}

	public Vector3 getPosition() {
		return this.propagator.getPosition();
	}

	public float getRadius() {
		return this.sizeFactor + 1;
	}

	public int getRevolutions() {
		return this.propagator.getElements().getRevolutions();
	}

	public double getInclination() {
		return this.propagator.getElements().getInclination();
	}

	public double getEccentricity() {
		return this.propagator.getEccentricity();
	}

	public double getSpeed() {
		return this.propagator.getSpeed();
	}

	public boolean isValid() {
		if (propagator != null)
			return this.propagator.isValid();
		return false;
	}

	@Override
	public int getImageResId(final Context context) {
		switch (objectId) {
		case "ID90ArtificialSatellite25544":
			return R.drawable.photo_icon_iss;
		}
		return R.drawable.artificial_satellite;
	}

	@Override
	public String getId() {
		return this.designation;
	}

	@Override
	public int getSmallImageResId() {
		switch (objectId) {
		case "ID90ArtificialSatellite25544":
			return R.drawable.iss_128;
		}

		return R.drawable.artificial_satellite;
	}

	@Override
	public String getTypeName(final Context context) {
		return context.getString(R.string.ArtificialSatellites);
	}

	public SatelliteModel(final Context context,
			final SpaceObject spaceObject) {
		super("ID90ArtificialSatellite" + spaceObject.getNoradId());
		this.designation = spaceObject.getName();
		this.noradId = spaceObject.getNoradId();
		this.sizeFactor = SatelliteDatabase.getInstance(context).getSizeFactor(noradId);
		this.context = context;
		this.propagator = new SatelliteTracker();
		this.propagator.setSpaceObject(spaceObject);
	}

	public void updatePosition(final DatePosition date,
			final OrbitPropagator observer) {
		this.propagator.update(date, observer);
		this.ra = (float) this.propagator.getTopocentric().getRa();
		this.dec = (float) this.propagator.getTopocentric().getDec();
	}

	public SatelliteModel copy() {
		return new SatelliteModel(this);
	}

	// subtracts the Earth's mean radius in km
	public double getAltitudeKm() {
		return this.propagator.getPosition().length() * 1000000.0 - 6371.0087890625;
	}

	public double getOrbitRadius() {
		return this.propagator.getOrbitRadius();
	}

}
