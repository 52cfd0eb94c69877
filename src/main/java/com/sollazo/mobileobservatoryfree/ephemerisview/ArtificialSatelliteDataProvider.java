package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

import java.util.ArrayList;
import java.util.List;

// An artificial satellite: its track over the map of the Earth, its rising and setting and its position.
public class ArtificialSatelliteDataProvider extends BasisInformationPanel {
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
    private final List<EphemerisRow> rows = new ArrayList<EphemerisRow>();

    public ArtificialSatelliteDataProvider(CelestialObject satellite) {
        super(satellite, R.string.Overview, R.raw.help_ephemeris, "ArtificialSatelliteView");
    }

    protected ArtificialSatelliteDataProvider(Parcel in) {
        super();
        this.title = in.readString();
        this.titleResId = in.readInt();
        this.viewTag = in.readString();
        this.helpResId = in.readInt();
        this.model = in.readParcelable(DatePosition.class.getClassLoader());
    }

    @Override
    public boolean show(Context context, ViewGroup container, DatePositionModel model, TimeSliderView view) {
        if (!super.show(context, container, model, view))
            return false;
        CelestialObject satellite = getEphemerisModel(context);
        rows.clear();
        rows.add(new ObjectHeaderRow(context, satellite, model, false));
        rows.add(new SatellitePage(context, satellite, model, false));
        RiseSetPage riseSet = new RiseSetPage(context, satellite, model, false);
        riseSet.setLoader(new RiseSetLoader(context, satellite, model));
        rows.add(riseSet);
        EphemerisTableView position = new EphemerisTableView(context, satellite, model, false);
        position.setLoader(new CelestialPositionLoader(context, satellite, model));
        rows.add(position);
        container.removeAllViews();
        for (EphemerisRow row : rows) {
            if (row.getView() != null)
                container.addView(row.getView());
        }
        return true;
    }

    @Override
    public void bindModel(DatePosition datePosition) {
        for (EphemerisRow row : rows) {
            if (row.getLoader() != null) {
                row.getLoader().update(datePosition);
                row.bindData(row.getLoader().getData());
            } else {
                row.updateDatePosition(datePosition);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.titleResId);
        dest.writeString(this.viewTag);
        dest.writeInt(this.helpResId);
        dest.writeParcelable(this.model, flags);
    }
}
