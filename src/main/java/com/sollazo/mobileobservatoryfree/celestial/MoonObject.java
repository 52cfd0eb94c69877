/*
 * Supplies the catalog entry for the Moon: it hands a fixed identifier to BasisObject and returns
 * a localized label plus a large and a small drawable for display.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class MoonObject extends BasisObject {

	public MoonObject() {
		super("ID10SolarSystem1");
	}

	@Override
	public int getIconResId(Context context) {
		return R.drawable.elongation_180;
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.Moon);
	}

	@Override
	public int getSmallIconResId() {
		return R.drawable.image_moon_full_small;
	}

}
