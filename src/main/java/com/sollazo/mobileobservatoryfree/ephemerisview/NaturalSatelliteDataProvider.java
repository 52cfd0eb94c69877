/*
 * Gives a moon the object page of ObjectRowsPanel with the Overview title, the ephemeris help text
 * and its own view tag; since it adds no rows of its own, the page holds the head, the rising and
 * setting and the position.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// A moon of a planet: its head, its rising and setting and its position, for the time.
public class NaturalSatelliteDataProvider extends ObjectRowsPanel {
    /**
     * Android rebuilds Parcelable objects through a public static field of this name; each rebuilt
     * provider reads its state in the Parcel constructor.
     */
    public static final Parcelable.Creator<NaturalSatelliteDataProvider> CREATOR = new Parcelable.Creator<NaturalSatelliteDataProvider>() {
        @Override
        public NaturalSatelliteDataProvider createFromParcel(Parcel source) {
            return new NaturalSatelliteDataProvider(source);
        }

        @Override
        public NaturalSatelliteDataProvider[] newArray(int size) {
            return new NaturalSatelliteDataProvider[size];
        }
    };

    public NaturalSatelliteDataProvider(CelestialObject moon) {
        super(moon, R.string.Overview, R.raw.help_ephemeris, "NaturalSatelliteView");
    }

    protected NaturalSatelliteDataProvider(Parcel in) {
        super(in);
    }
}
