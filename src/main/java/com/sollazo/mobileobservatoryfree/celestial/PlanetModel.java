package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

/** Jupiter's catalogue entry: its key, pictures and kind, as Jupiter.getOrbitData hands it on. */
public class PlanetModel extends BasisObject {

	public PlanetModel() {
		// A fixed key: every PlanetModel carries this same key.
		super("ID10SolarSystem5");
	}

	@Override
	public int getImage(Context context) {
		return R.drawable.image_jupiter;
	}

	@Override
	public int getSmallImage() {
		return R.drawable.small_image_jupiter;
	}

	@Override
	public String getTitle(Context context) {
		// The title is the kind, "Planet", not the planet's name.
		return context.getString(R.string.Planet);
	}
}
