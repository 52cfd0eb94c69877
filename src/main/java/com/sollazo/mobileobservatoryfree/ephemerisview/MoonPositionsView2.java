/*
 * Full-screen panel that hosts a MoonPositionsPage and drives it from the shared time slider. show
 * builds the page and turns on the slider's time display for the S, H, D, W and M steps. Each
 * slider move shifts the panel's DatePosition by a scaled number of hours, pushes it to the page
 * and notifies the model controller. The panel is Parcelable: writeToParcel and the Parcel
 * constructor handle the same five fields in the same order. show must succeed before refresh,
 * onTimeSliderMove or bindModel is called, since they all use the page it creates.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.SaturnPlanet;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

public class MoonPositionsView2 extends BasisInformationPanel implements TimeSliderView.TimeSliderListener {
    public static final Parcelable.Creator<MoonPositionsView2> CREATOR = new Parcelable.Creator<MoonPositionsView2>() {
        @Override
        public MoonPositionsView2 createFromParcel(Parcel parcel) {
            return new MoonPositionsView2(parcel);
        }

        @Override
        public MoonPositionsView2[] newArray(int i) {
            return new MoonPositionsView2[i];
        }
    };
    private MoonPositionsPage moonsView;

    public MoonPositionsView2() {
        super(new SaturnPlanet(), R.string.MoonPositions, -1, "JupiterMoonsView");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any change on one side must
     * be made on the other.
     */
    protected MoonPositionsView2(Parcel parcel) {
        super();
        title = parcel.readString();
        titleResId = parcel.readInt();
        viewTag = parcel.readString();
        helpResId = parcel.readInt();
        model = (DatePosition) parcel.readParcelable(DatePosition.class.getClassLoader());
    }

    @Override
    public void refresh(Context context) {
        // Pushes the panel's own date to the controller first, then refreshes the page with it.
        this.modelController.setDatePosition(context, this.model, false, false);
        this.moonsView.updateDatePosition(this.model);
    }

    @Override
    public DatePosition onTimeSliderMove(float offset, int timeStep, float rate) {
        // Scale the slider offset according to the selected time step
        switch (timeStep) {
            case 0:
                offset *= 1.0E-5f;
                break;
            case 1:
                offset *= 1.0E-4f;
                break;
            case 2:
                offset *= 0.001f;
                break;
            case 3:
                offset *= 0.01f;
                break;
            // Step 5 scales the offset the most. Step 4, and any step not listed, leaves the
            // offset unchanged.
            case 5:
                offset *= 1.0E-6f;
                break;
        }
        // Example: an offset of 50 at step 2 becomes 0.05, which is passed to addHours. The same
        // offset at step 4 passes 50.
        this.model.addHours(offset);
        this.moonsView.updateDatePosition(this.model);
        this.modelController.notifyDatePositionChanged(this.context, this.model);
        return this.model;
    }

    @Override
    public void updateTimeSlider() {
        // Calls the base release, not this class's override, so the slider is not stopped here.
        // The reset and then the listener registration make this panel the receiver of slider
        // moves.
        super.releaseTimeSlider();
        this.timeSlider.reset();
        this.timeSlider.addListener(this);
    }

    @Override
    public void loadModel() {
        this.model = this.modelController.getDatePosition();
    }

    @Override
    public boolean show(Context context, ViewGroup viewGroup, DatePositionModel datePositionModel, TimeSliderView timeSliderView) {
        if (!super.show(context, viewGroup, datePositionModel, timeSliderView)) {
            return false;
        }
        // A new page is created on every successful show and replaces the previous one.
        this.moonsView = new MoonPositionsPage(context, this.ephemerisModel, datePositionModel, false);
        timeSliderView.setVisibility(View.VISIBLE);
        timeSliderView.setShowTimeForTimeStepS(true);
        timeSliderView.setShowTimeForTimeStepH(true);
        timeSliderView.setShowTimeForTimeStepD(true);
        timeSliderView.setShowTimeForTimeStepW(true);
        timeSliderView.setShowTimeForTimeStepM(true);
        // The container is cleared so that only this page's view is shown.
        viewGroup.removeAllViews();
        viewGroup.addView(this.moonsView.getView());
        return true;
    }

    @Override
    public void releaseTimeSlider() {
        super.releaseTimeSlider();
        // The listener is removed before the slider stops, so no further moves reach this panel.
        this.timeSlider.removeListener(this);
        this.timeSlider.stop();
    }

    @Override
    public void bindModel(DatePosition datePosition) {
        this.moonsView.updateDatePosition(datePosition);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeInt(this.titleResId);
        parcel.writeString(this.viewTag);
        parcel.writeInt(this.helpResId);
        parcel.writeParcelable(this.model, i);
    }
}
