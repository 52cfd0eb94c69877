/*
 * Builds the page of one artificial satellite on top of ObjectRowsPanel. The public constructor
 * fixes the page's title string, help text and view tag, and the panel then asks addObjectRows for
 * the sections to show. CREATOR and the protected Parcel constructor let the page be written to a
 * Parcel and rebuilt, with all the restoring done by the parent.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

import java.util.List;

// An artificial satellite: its track over the map of the Earth, its rising and setting and its position.
public class ArtificialSatelliteDataProvider extends ObjectRowsPanel {
    /**
     * Android needs this for Parcelable types; createFromParcel hands the Parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<ArtificialSatelliteDataProvider> CREATOR = new Parcelable.Creator<ArtificialSatelliteDataProvider>() {
        @Override
        public ArtificialSatelliteDataProvider createFromParcel(Parcel source) {
            return new ArtificialSatelliteDataProvider(source);
        }

        @Override
        public ArtificialSatelliteDataProvider[] newArray(int size) {
            return new ArtificialSatelliteDataProvider[size];
        }
    };

    public ArtificialSatelliteDataProvider(CelestialObject satellite) {
        super(satellite, R.string.Overview, R.raw.help_ephemeris, "ArtificialSatelliteView");
    }

    protected ArtificialSatelliteDataProvider(Parcel in) {
        super(in);
    }

    @Override
    protected void addObjectRows(Context context, CelestialObject satellite, DatePositionModel model, List<EphemerisRow> rows) {
        // Called by ObjectRowsPanel to fill the page. This class adds exactly one row, a
        // SatellitePage.
        rows.add(new SatellitePage(context, satellite, model, false));
    }
}
