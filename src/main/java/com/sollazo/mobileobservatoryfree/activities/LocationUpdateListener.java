package com.sollazo.mobileobservatoryfree.activities;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Receives the fixes of a location provider and keeps the latest; LocationPollingThread asks it once a
 * second whether a position has come in.
 */
public class LocationUpdateListener implements LocationListener {
	private volatile Location location;

	/** The latest fix, or null while none has come. */
	public Location getLocation() {
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
