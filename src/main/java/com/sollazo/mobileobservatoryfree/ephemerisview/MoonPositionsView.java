/*
 * Panel for Jupiter that shows a help text above a PositionsView and is driven by the shared time
 * slider. Each slider move shifts the model's time by a scaled amount, redraws the positions
 * without the flag that refresh and bindModel pass, and pushes the model to modelController.
 * Refresh reloads the model first and then redraws. The positionsView field is created in show, so
 * refresh, slider moves and bindModel all depend on a successful show having run earlier. The
 * state saved to a Parcel is the title, the ids, the tag and the model.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.Jupiter;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

public class MoonPositionsView extends BasisInformationPanel implements TimeSliderView.TimeSliderListener {
    public static final Parcelable.Creator<MoonPositionsView> CREATOR = new Parcelable.Creator<MoonPositionsView>() {
        @Override
        public MoonPositionsView createFromParcel(Parcel source) {
            return new MoonPositionsView(source);
        }

        @Override
        public MoonPositionsView[] newArray(int size) {
            return new MoonPositionsView[size];
        }
    };
    private PositionsView positionsView;

    public MoonPositionsView() {
        // Passes -1 as the help resource id, unlike the overview panel.
        super(new Jupiter(), R.string.MoonPositions, -1, "JupiterMoonsView");
    }

    protected MoonPositionsView(Parcel in) {
        super();
        this.title = in.readString();
        this.titleResId = in.readInt();
        this.viewTag = in.readString();
        this.helpResId = in.readInt();
        // Read order matches writeToParcel field for field.
        this.model = in.readParcelable(com.sollazo.mobileobservatoryfree.DatePosition.class.getClassLoader());
    }

    @Override
    public void refresh(Context context) {
        // Reloads the model through the controller before redrawing, and the redraw passes true.
        modelController.reload(context, model, false, false);
        positionsView.updatePositions(model, true);
    }

    @Override
    public com.sollazo.mobileobservatoryfree.DatePosition onTimeSliderMove(float change, int index, float r) {
        // Scale the slider change according to the selected time step
        change *= (index == 0 ? 1e-5f : index == 1 ? 0.0001f : index == 2 ? 0.001f : index == 3 ? 0.01f : index == 4 ? 1f : index == 5 ? 0.000001f : index == 6 ? 1f : 1f);
        model.addHours(change);
        positionsView.updatePositions(model, false);
        // The model is changed in place and the same object is returned to the slider.
        modelController.applyPosition(context, model);
        return model;
    }

    @Override
    public void updateTimeSlider() {
        // Calls the base release rather than this class's override, so the slider is not hidden or
        // unsubscribed here before it is reset and this panel is added as a listener.
        super.releaseTimeSlider();
        timeSlider.reset();
        timeSlider.addListener(this);
    }

    @Override
    public void loadModel() {
        model = modelController.getModel();
    }

    @Override
    public boolean show(Context context, ViewGroup container, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model, TimeSliderView view) {
        // When the base show refuses, nothing is built and positionsView keeps any earlier value.
        if (!super.show(context, container, model, view))
            return false;
        positionsView = new PositionsView(context, ephemerisModel, model, false);
        view.setVisibility(View.VISIBLE);
        view.setShowTimeForTimeStepS(true);
        view.setShowTimeForTimeStepH(true);
        view.setShowTimeForTimeStepD(true);
        view.setShowTimeForTimeStepW(true);
        view.setShowTimeForTimeStepM(true);
        // Clears the container so the help text and the positions view are its only children, in
        // that order.
        container.removeAllViews();
        View help = LayoutInflater.from(context).inflate(R.layout.simple_text_view, null);
        ((TextView) help.findViewById(R.id.textView)).setText(R.string.JupiterMoonsHelp);
        container.addView(help);
        container.addView(positionsView.createView());
        return true;
    }

    @Override
    public void releaseTimeSlider() {
        // Runs the base release first, then unsubscribes this panel and hides the slider.
        super.releaseTimeSlider();
        timeSlider.removeListener(this);
        timeSlider.hide();
    }

    @Override
    public void bindModel(com.sollazo.mobileobservatoryfree.DatePosition datePosition) {
        positionsView.updatePositions(datePosition, true);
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
