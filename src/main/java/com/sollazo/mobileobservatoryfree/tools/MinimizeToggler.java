/*
 * Compound view with a minimize and a maximize image button, only one of which a click leaves
 * visible. Each click sets the minimized flag, swaps which button shows and then tells the
 * observer the new state. setState sets the flag without touching the buttons or notifying anyone.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.R;

public class MinimizeToggler extends LinearLayout {
	interface OnMinimizeListener {
		void onMinimizeChanged(boolean minimized);
	}

	private boolean minimized = false;
	private final ImageView minimizeButton;
	private final ImageView maximizeButton;
	private OnMinimizeListener observer;

	public MinimizeToggler(Context context, AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.minimize_toggler, this);

		minimizeButton = (ImageView) findViewById(R.id.imageViewMinimize);
		maximizeButton = (ImageView) findViewById(R.id.imageViewMaximize);

		minimizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				minimize();
			}
		});
		maximizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				maximize();
			}
		});
	}

	/**
	 * Visibility is switched before the observer is called, so the observer sees the view already
	 * in its new state.
	 */
	private void maximize() {
		minimized = false;
		minimizeButton.setVisibility(View.VISIBLE);
		maximizeButton.setVisibility(View.GONE);
		if (observer != null)
			observer.onMinimizeChanged(this.minimized);
	}

	private void minimize() {
		minimized = true;
		minimizeButton.setVisibility(View.GONE);
		maximizeButton.setVisibility(View.VISIBLE);
		if (observer != null)
			observer.onMinimizeChanged(this.minimized);
	}

	/**
	 * Null is allowed; clicks then only swap the buttons.
	 */
	public void setMinimizeTogglerObserver(OnMinimizeListener observer_) {
		observer = observer_;
	}

	public void setState(boolean minimized_) {
		minimized = minimized_;
	}
}
