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

// A moon of a planet: its head, its rising and setting and its position, for the time.
public class NaturalSatelliteDataProvider extends BasisInformationPanel {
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
    private final List<EphemerisRow> rows = new ArrayList<EphemerisRow>();

    public NaturalSatelliteDataProvider(CelestialObject moon) {
        super(moon, R.string.Overview, R.raw.help_ephemeris, "NaturalSatelliteView");
    }

    protected NaturalSatelliteDataProvider(Parcel in) {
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
        CelestialObject moon = getEphemerisModel(context);
        rows.clear();
        rows.add(new ObjectHeaderRow(context, moon, model, false));
        RiseSetPage riseSet = new RiseSetPage(context, moon, model, false);
        riseSet.setLoader(new RiseSetLoader(context, moon, model));
        rows.add(riseSet);
        EphemerisTableView position = new EphemerisTableView(context, moon, model, false);
        position.setLoader(new CelestialPositionLoader(context, moon, model));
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
