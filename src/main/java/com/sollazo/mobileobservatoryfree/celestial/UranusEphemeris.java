package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

/** Uranus's catalogue entry: its key, pictures (the small one for both) and kind, as Uranus.getOrbitData hands it on. */
public class UranusEphemeris extends BasisObject {

	public UranusEphemeris() {
		// The key this entry goes by; the whole string is handed to BasisObject as it stands.
		super("ID10SolarSystem7");
	}

	@Override
	public int getImage(Context context) {
		// The small drawable serves as the large image too, so both getters return the same
		// resource.
		return R.drawable.small_image_uranus;
	}

	@Override
	public int getSmallImage() {
		return R.drawable.small_image_uranus;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.Planet);
	}
}
