/*
 * Wheel-based editor for a latitude: the constructor installs a 0–89 degree wheel and a
 * North/South wheel, and setCurrentValueDegrees splits a signed decimal latitude into hemisphere,
 * degrees, minutes and seconds. The parts go both to the text fields and to the wheel selections
 * inherited from SetterView, and are kept in the shared degrees, minutes, seconds and sign fields.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.numberwheel.ArrayWheelAdapter;
import com.sollazo.numberwheel.NumericWheelAdapter;

public class LatitudeSetterView extends SetterView {
    public LatitudeSetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        degreeAdapter = new NumericWheelAdapter(context, 0, 89, "%2d°", 88);
        degreeWheel.setViewAdapter(degreeAdapter);
        // Index 0 is North and index 1 is South; setCurrentValueDegrees relies on this order when
        // it selects the direction item.
        directionAdapter = new ArrayWheelAdapter<>(context, new String[]{context.getString(R.string.North), context.getString(R.string.South)}, 1);
        directionWheel.setViewAdapter(directionAdapter);
    }

    @Override
    public void setCurrentValueDegrees(float currentValueDegrees) {
        valueDegrees = currentValueDegrees;
        if (currentValueDegrees >= 0) {
            directionText.setText(R.string.North);
            sign = 1;
        } else {
            directionText.setText(R.string.South);
            sign = -1;
        }
        // Example: -12.3456 gives sign -1 and South, then 12 degrees, minutes from 0.3456 × 60 ≈
        // 20.74 truncated to 20, and seconds from 0.74 × 60 ≈ 44.2 rounded to 44.
        currentValueDegrees = Math.abs(currentValueDegrees);

        degrees = (int) currentValueDegrees;
        minutes = (int) ((currentValueDegrees - degrees) * 60);
        seconds = Math.round(((currentValueDegrees - degrees) * 60 - minutes) * 60);

        degreeText.setText(String.format("%2d°", degrees));
        minuteText.setText(String.format("%02d'", minutes));
        secondText.setText(String.format("%02d''", seconds));

        degreeWheel.setCurrentItem(degreeAdapter.getItemIndex(degrees));
        minuteWheel.setCurrentItem(this.degreeAdapter.getItemIndex(minutes));
        secondWheel.setCurrentItem(this.degreeAdapter.getItemIndex(seconds));
        if (sign == 1) {
            directionWheel.setCurrentItem(0);
        } else {
            directionWheel.setCurrentItem(1);
        }
    }
}
