/*
 * Saturn as a sky object, with a fixed object id, its large and small image resources, the
 * localized Planet type name, and no state of its own.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class SaturnModel extends BasisObject {

	public SaturnModel() {
		super("ID10SolarSystem6");
	}

	@Override
	public int getImageResId(final Context context) {
		return R.drawable.image_saturn;
	}

	@Override
	public int getSmallImageResId() {
		return R.drawable.small_image_saturn;
	}

	@Override
	public String getTypeName(final Context context) {
		return context.getString(R.string.Planet);
	}

}
