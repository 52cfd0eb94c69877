package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The word of a control that shows by its image alone: the label of the sibling view that android:labelFor names,
 * shown and hidden with it, as the code shows and hides the control.
 */
public class ControlLabel extends AppCompatTextView implements ViewTreeObserver.OnPreDrawListener {

	public ControlLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The check runs before every frame, so visibility set on the control in code reaches the
		// label without any call. It is removed on detach so the observer no longer holds this
		// view.
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onPreDraw() {
		// The parent must be a ViewGroup. The control is found among the label's siblings by the
		// labelFor id, and only its visibility is copied.
		ViewGroup parent = (ViewGroup) getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View control = parent.getChildAt(i);
			if (control.getId() == getLabelFor() && control.getVisibility() != getVisibility()) {
				setVisibility(control.getVisibility());
				return false; // the frame is laid out again with the label shown or hidden
			}
		}
		return true;
	}
}
