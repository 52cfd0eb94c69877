/*
 * Defines a BasisObject entry with a fixed identifier and the fixed name "Umbra". It reports no
 * icons (resource id 0), labels itself with the localized Planet string, and declares a public
 * clone that defers to the superclass.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class UmbraObject extends BasisObject {

	public UmbraObject() {
		super("ID10SolarSystem11");
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int getIconResId(Context context) {
		return 0;
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.Planet);
	}

	@Override
	public String getName() {
		return "Umbra";
	}

	@Override
	public int getSmallIconResId() {
		return 0;
	}

}
