/*
 * Jupiter panel that fills its container with a single SpiralView. Show builds the view once the
 * base show succeeds, and bindModel passes each new date position on to it. For that reason
 * bindModel must follow a successful show. A Parcel round trip carries the title, the ids, the tag
 * and the model, in matching order on both sides.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

public class MoonSpiralView extends BasisInformationPanel {
    public static final Parcelable.Creator<MoonSpiralView> CREATOR = new Parcelable.Creator<MoonSpiralView>() {
        @Override
        public MoonSpiralView createFromParcel(Parcel source) {
            return new MoonSpiralView(source);
        }

        @Override
        public MoonSpiralView[] newArray(int size) {
            return new MoonSpiralView[size];
        }
    };
    private SpiralView spiralView;

    public MoonSpiralView() {
        // Passes -1 as the help resource id.
        super(new Jupiter(), R.string.MoonSpiral, -1, "JupiterMoonsSpiralView");
    }

    protected MoonSpiralView(Parcel in) {
        super();
        this.title = in.readString();
        this.titleResId = in.readInt();
        this.viewTag = in.readString();
        this.helpResId = in.readInt();
        this.model = in.readParcelable(com.sollazo.mobileobservatoryfree.DatePosition.class.getClassLoader());
    }

    @Override
    public boolean show(Context context, ViewGroup container, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model, TimeSliderView view) {
        // A refused base show leaves spiralView unchanged and reports false.
        if (!super.show(context, container, model, view))
            return false;
        spiralView = new SpiralView(context, ephemerisModel, model, false);
        // Removes earlier children so the spiral view is the only one.
        container.removeAllViews();
        container.addView(spiralView.createView());
        return true;
    }

    @Override
    public void bindModel(com.sollazo.mobileobservatoryfree.DatePosition datePosition) {
        // Throws NullPointerException if show has not yet succeeded, because spiralView is still
        // null.
        spiralView.updateDatePosition(datePosition);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor's reads.
        dest.writeString(this.title);
        dest.writeInt(this.titleResId);
        dest.writeString(this.viewTag);
        dest.writeInt(this.helpResId);
        dest.writeParcelable(this.model, flags);
    }

}
