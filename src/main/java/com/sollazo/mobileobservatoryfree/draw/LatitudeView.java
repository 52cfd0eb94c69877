/*
 * Read-only latitude display: setValueDegrees picks the N or S label from the sign, with zero
 * counting as north. It then shows the absolute value as whole degrees, truncated minutes and
 * rounded seconds, with minutes and seconds padded to two digits.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.sollazo.mobileobservatoryfree.R;

public class LatitudeView extends DegreeTextView {
    public LatitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValueDegrees(float newValueDegrees) {
        if (newValueDegrees >= 0) {
            directionText.setText(R.string.DirectionN);
            sign = 1;
        } else {
            directionText.setText(R.string.DirectionS);
            sign = -1;
        }
        newValueDegrees = Math.abs(newValueDegrees);

        int degrees = (int) newValueDegrees;
        int minutes = (int) ((newValueDegrees - degrees) * 60.0);
        int seconds = (int) Math.round(((newValueDegrees - degrees) * 60.0 - minutes) * 60.0);

        degreeText.setText(Integer.toString(degrees));
        minuteText.setText(String.format("%02d", minutes));
        secondText.setText(String.format("%02d", seconds));
    }

}
