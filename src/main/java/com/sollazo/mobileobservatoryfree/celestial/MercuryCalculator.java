package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

/** Mercury's catalogue entry: its key, pictures (its map, as the app has no other picture of it) and kind, as Mercury.getOrbitData hands it on. */
public class MercuryCalculator extends BasisObject {

	public MercuryCalculator() {
		super("ID10SolarSystem2");
	}

	@Override
	public int getImage(Context context) {
		return R.drawable.map_mercury;
	}

	@Override
	public int getSmallImage() {
		// The small picture is the same map as the large one.
		return R.drawable.map_mercury;
	}

	@Override
	public String getTitle(Context context) {
		// The title is the kind of object, not Mercury's name.
		return context.getString(R.string.Planet);
	}
}
