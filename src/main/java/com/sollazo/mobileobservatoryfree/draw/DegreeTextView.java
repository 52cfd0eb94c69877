package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An angle shown as degrees, minutes and seconds with a direction letter (N/S, E/W), as in
 * 52°31'12" N. Latitude and longitude views fill in the numbers and the direction.
 */
public abstract class DegreeTextView extends LinearLayout {
	protected final TextView degreeText, minuteText, secondText, directionText;
	protected int sign = 1;

	public DegreeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Children alternate value and unit texts in the order degrees, minutes, seconds, and the
		// direction comes last; subclasses fill in the value views.
		degreeText = addPart(context, "\u00b0");
		minuteText = addPart(context, "'");
		secondText = addPart(context, "\"");
		directionText = new TextView(context);
		// A gap of 4 dp before the direction letter, turned into pixels by the display density.
		directionText.setPadding((int) (4 * getResources().getDisplayMetrics().density), 0, 0, 0);
		addView(directionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView addPart(Context context, String unit) {
		TextView value = new TextView(context);
		addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView unitText = new TextView(context);
		unitText.setText(unit);
		addView(unitText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return value;
	}

	/** Shows the signed angle in degrees. */
	public abstract void setValueDegrees(float newValueDegrees);

	/** The text style of all parts. */
	public void setTextAppearance(int resId) {
		for (int i = 0; i < getChildCount(); i++) {
			// Applies to the unit texts too, so every part shares one style.
			if (getChildAt(i) instanceof TextView) {
				((TextView) getChildAt(i)).setTextAppearance(resId);
			}
		}
	}
}
