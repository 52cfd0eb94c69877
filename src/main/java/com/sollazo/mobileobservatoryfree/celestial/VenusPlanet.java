/*
 * Catalogue entry for Venus under the id "ID10SolarSystem3", supplying its image resources and the
 * localized "Planet" type name.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class VenusPlanet extends BasisObject {
    public VenusPlanet() {
        super("ID10SolarSystem3");
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.image_venus;
    }

    @Override
    public int getSmallImageResource() {
        return R.drawable.small_image_venus;
    }

    @Override
    public String getTypeName(Context ctx) {
        return ctx.getString(R.string.Planet);
    }
}
