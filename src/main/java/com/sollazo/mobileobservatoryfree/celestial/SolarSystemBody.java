/*
 * A generic solar system body: it passes a fixed identifier to BasisObject, reports category and
 * rank 0 for any context, and displays the localized Planet string.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class SolarSystemBody extends BasisObject {
    public SolarSystemBody() {
        super("ID10SolarSystem10");
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public int getRank(Context context) {
        return 0;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.Planet);
    }
}
