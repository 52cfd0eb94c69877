package com.sollazo.numberwheel;

import android.content.Context;

import java.util.Locale;

/**
 * Wheel items for the whole numbers from minValue to maxValue, each written with a format such as "%02d".
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	protected final Context context;
	protected final int minValue;
	protected final int maxValue;
	private final String format;
	private final int templateValue;

	/** templateValue: the value whose text is the widest (it sets the wheel's width). */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int templateValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.templateValue = templateValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 0..59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = getValueAt(index);
		// The default locale chooses the digits. Without a format the plain decimal number is
		// shown.
		return format != null ? String.format(Locale.getDefault(), format, value) : Integer.toString(value);
	}

	@Override
	public int getTemplateIndex() {
		// A template value outside the range falls back to index 0.
		return getItemIndex(templateValue);
	}

	/** The number shown at an index. */
	public int getValueAt(int index) {
		return minValue + index;
	}

	/** The index of a number, 0 when it is outside the range. */
	public int getItemIndex(int value) {
		if (value < minValue || value > maxValue) {
			// An out-of-range value reads as the first item rather than failing, so callers cannot
			// tell it apart from minValue.
			return 0;
		}
		return value - minValue;
	}

	/** The number the wheel stands on. */
	public int getValue(WheelView wheel) {
		return getValueAt(wheel.getCurrentItem());
	}
}
