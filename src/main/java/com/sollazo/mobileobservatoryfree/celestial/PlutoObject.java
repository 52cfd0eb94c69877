/*
 * Describes Pluto under the fixed ID "ID10SolarSystem9", giving its large and small drawables and
 * the localized DwarfPlanet title.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class PlutoObject extends BasisObject {

	public PlutoObject() {
		super("ID10SolarSystem9");
	}
	
	@Override
	public int getImage(Context context) {
		return R.drawable.image_pluto;
	}
	@Override
	public int getSmallImage() {
		return R.drawable.small_image_pluto;
	}
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.DwarfPlanet);
	}

}
