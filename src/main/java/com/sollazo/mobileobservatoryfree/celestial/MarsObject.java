/*
 * Describes Mars under the fixed ID "ID10SolarSystem4", giving its large and small drawables and
 * the localized Planet title.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class MarsObject extends BasisObject {

	public MarsObject() {
		super("ID10SolarSystem4");
	}
	
	@Override
	public int getImage(Context context) {
		return R.drawable.image_mars;
	}
	@Override
	public int getSmallImage() {
		return R.drawable.small_image_mars;
	}
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.Planet);
	}

}
