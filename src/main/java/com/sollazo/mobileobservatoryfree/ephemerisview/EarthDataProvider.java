/*
 * Page of the Earth built on BasisInformationPanel. show first lets the parent set up the panel,
 * then inflates the earth_map layout, sizes its EarthMapView and puts that layout alone in the
 * container. bindModel passes each new DatePosition to the map. Until show has succeeded,
 * bindModel does nothing, since the map is still null.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.EarthMapView;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

// The Earth's page: the map of day and night on the Earth for the time.
public class EarthDataProvider extends BasisInformationPanel {
    public static final Parcelable.Creator<EarthDataProvider> CREATOR = new Parcelable.Creator<EarthDataProvider>() {
        @Override
        public EarthDataProvider createFromParcel(Parcel source) {
            return new EarthDataProvider(source);
        }

        @Override
        public EarthDataProvider[] newArray(int size) {
            return new EarthDataProvider[size];
        }
    };
    private EarthMapView earthMapView;

    public EarthDataProvider(CelestialObject earth) {
        super(earth, R.string.EarthMap, -1, "EarthMapView");
    }

    protected EarthDataProvider(Parcel in) {
        super(in);
    }

    @Override
    public boolean show(Context context, ViewGroup container, DatePositionModel model, TimeSliderView view) {
        // If the parent's show fails, the container is left untouched and false is passed on.
        if (!super.show(context, container, model, view))
            return false;
        View baseView = LayoutInflater.from(context).inflate(R.layout.earth_map, null);
        earthMapView = (EarthMapView) baseView.findViewById(R.id.earthmap);
        // The map takes 95 % of the screen width and half of that in height, and setWidth gives
        // the view the same figure as its layout. For example, 1000 px gives a map of 950 by 475
        // px.
        float width = context.getResources().getDisplayMetrics().widthPixels * 0.95f;
        earthMapView.setWidth(width);
        ViewGroup.LayoutParams layoutParams = earthMapView.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) (width / 2);
        earthMapView.setLayoutParams(layoutParams);
        // Earlier content is removed so that the map layout is the container's only child.
        container.removeAllViews();
        container.addView(baseView);
        return true;
    }

    @Override
    public void bindModel(DatePosition datePosition) {
        if (earthMapView != null)
            earthMapView.refreshDatePosition(datePosition);
    }
}
