package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.sollazo.mobileobservatoryfree.R;

/**
 * A small button over the moon drawings that swaps east and west (see SwapDirectionButton).
 */
public class SwapEastWestButton extends SwapDirectionButton {

	/**
	 * An empty marker type, so only listeners meant for the east and west pair can be set on this
	 * button.
	 */
	public interface EastWestListener extends OrientationListener {
	}

	public SwapEastWestButton(Context context, AttributeSet attrs) {
		super(context, attrs, R.string.East, R.string.West, "SwapEastWestButton");
	}

	public void setOnEastWestClickedListener(EastWestListener listener) {
		setOrientationListener(listener);
	}
}
