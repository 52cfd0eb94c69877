/*
 * Puts a TimeSliderView into an object's page, bound to the page's model. It is created once on
 * createView, at full width and a fixed height converted from dp to pixels. resume and pause start
 * and stop it, and date changes or data binds only ask it to update. All of these do nothing until
 * the slider exists.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

// A time slider inside an object's page: sliding moves the page's time.
public class TimeSliderRow extends EphemerisRow {

    /**
     * Height in density-independent pixels; createView scales it by the screen density, so a
     * density of 2.0 gives 112 pixels.
     */
    private static final int SLIDER_HEIGHT_DP = 56;

    private TimeSliderView timeSlider;

    public TimeSliderRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
    }

    @Override
    public View createView() {
        if (timeSlider == null) {
            timeSlider = new TimeSliderView(context);
            timeSlider.setPreferenceKey(TimeSliderView.TIME_FACTOR_KEY);
            timeSlider.setModelController(model);
            float density = context.getResources().getDisplayMetrics().density;
            // The cast truncates: at density 2.625 the height is 56 × 2.625 = 147 pixels, and at
            // 1.33 it is 74.48, which becomes 74.
            timeSlider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (SLIDER_HEIGHT_DP * density)));
        }
        return timeSlider;
    }

    // the page is shown again
    public void resume() {
        // Before createView there is no slider to start.
        if (timeSlider != null)
            timeSlider.start();
    }

    // the page is paused: a running slide ends
    public void pause() {
        if (timeSlider != null)
            timeSlider.stop();
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        // The given date is not passed on; the slider's update takes no argument.
        if (timeSlider != null)
            timeSlider.update();
    }

    @Override
    public void bindData(EphemerisData data) {
        updateDatePosition(model.getDatePosition());
    }
}
