package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.sollazo.mobileobservatoryfree.R;

/**
 * A small button over the moon drawings that swaps north and south (see SwapDirectionButton).
 */
public class SwapNorthSouthButton extends SwapDirectionButton {

	/**
	 * An empty marker type, so only listeners meant for the north and south pair can be set on
	 * this button.
	 */
	public interface NorthSouthListener extends OrientationListener {
	}

	public SwapNorthSouthButton(Context context, AttributeSet attrs) {
		// Same base behaviour as the east-west button, with north and south as the two labels.
		super(context, attrs, R.string.North, R.string.South, "SwapNorthSouthButton");
	}

	public void setOnNorthSouthClickedListener(NorthSouthListener listener) {
		setOrientationListener(listener);
	}
}
