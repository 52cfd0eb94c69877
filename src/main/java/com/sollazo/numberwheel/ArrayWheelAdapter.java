package com.sollazo.numberwheel;

import android.content.Context;

/**
 * Wheel items taken from an array (month names, AM/PM, the compass directions).
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	protected final Context context;
	private final T[] items;
	private final int templateIndex;

	/** templateIndex: the item whose text is the widest (it sets the wheel's width). */
	public ArrayWheelAdapter(Context context, T[] items, int templateIndex) {
		this.context = context;
		this.items = items;
		this.templateIndex = templateIndex;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index gives null, which WheelView skips when drawing.
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		// Items that are not text are shown through String.valueOf, so a null element reads
		// "null".
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}

	@Override
	public int getTemplateIndex() {
		return templateIndex;
	}
}
