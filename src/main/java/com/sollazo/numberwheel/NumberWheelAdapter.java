package com.sollazo.numberwheel;

import android.content.Context;

/**
 * The numeric wheel items as the image orientation tool uses them; getCurrentValue is the number the
 * wheel stands on.
 */
public class NumberWheelAdapter extends NumericWheelAdapter {

	public NumberWheelAdapter(Context context, int minValue, int maxValue, String format, int templateValue) {
		super(context, minValue, maxValue, format, templateValue);
	}

	public int getCurrentValue(WheelView wheel) {
		// This is minValue plus the wheel's current index.
		return getValue(wheel);
	}

	/** Index of the wheel item that shows the value. */
	public int indexOf(int value) {
		// A value outside the range gives 0, the first item.
		return getItemIndex(value);
	}
}
