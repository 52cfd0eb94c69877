/*
 * Panel that shows a MoonSpiralPage for the date it is bound to. show lets the base panel set up
 * first, then creates the spiral page and makes its view the container's only child. bindModel
 * passes each new DatePosition to that page, so it needs a successful show first. Instances are
 * Parcelable: title, title resource, view tag, help resource and model are written in one fixed
 * order, and the Parcel constructor reads them back in that order.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.SaturnPlanet;
import com.sollazo.mobileobservatoryfree.draw.MoonSpiralPage;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

public class MoonSpiralView2 extends BasisInformationPanel {

    public static final Parcelable.Creator<MoonSpiralView2> CREATOR = new Parcelable.Creator<MoonSpiralView2>(){
        @Override
        public MoonSpiralView2 createFromParcel(Parcel parcel)
        {
            return new MoonSpiralView2(parcel);
        }
        @Override
        public MoonSpiralView2[] newArray(int i)
        {
            return new MoonSpiralView2[i];
        }
    };
    private MoonSpiralPage spiralView;

    public MoonSpiralView2(){
        super(new SaturnPlanet(), R.string.MoonSpiral, -1, "JupiterMoonsSpiralView");
    }

    /**
     * Field reads must stay in the same order as the writes in writeToParcel.
     */
    protected MoonSpiralView2(Parcel parcel){
        super();
        title = parcel.readString();
        titleResId = parcel.readInt();
        viewTag = parcel.readString();
        helpResId = parcel.readInt();
        model = (DatePosition) parcel.readParcelable(DatePosition.class.getClassLoader());
    }

    @Override
    public boolean show(Context context, ViewGroup viewGroup, DatePositionModel datePositionModel, TimeSliderView timeSliderView) {
        // If the base panel declines to show, no spiral page is created and the container is left
        // as it was.
        if (!super.show(context, viewGroup, datePositionModel, timeSliderView)) {
            return false;
        }
        spiralView = new MoonSpiralPage(context, ephemerisModel, datePositionModel, false);
        viewGroup.removeAllViews();
        viewGroup.addView(spiralView.getView());
        return true;

    }

    @Override
    public void bindModel(DatePosition datePosition) {
        // Throws NullPointerException if called before a successful show, because spiralView is
        // still null.
        spiralView.updateDate(datePosition);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)  {
        parcel.writeString(title);
        parcel.writeInt(titleResId);
        parcel.writeString(viewTag);
        parcel.writeInt(helpResId);
        parcel.writeParcelable(model, i);
    }
}
