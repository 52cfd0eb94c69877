package com.sollazo.numberwheel;

/**
 * The items a WheelView turns through.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * WheelView skips an item whose text is null, so null may stand for "nothing to show".
	 */
	CharSequence getItemText(int index);

	/** The index of the item whose text sets the width of the wheel (the widest). */
	int getTemplateIndex();
}
