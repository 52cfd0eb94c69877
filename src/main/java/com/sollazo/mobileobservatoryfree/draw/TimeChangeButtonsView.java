package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

import org.joda.time.DurationFieldType;

/**
 * The row of time buttons of the shell: a day, an hour or a minute back, the present moment,
 * and a minute, an hour or a day forward. Each step moves the time of the attached model.
 */
public class TimeChangeButtonsView extends LinearLayout {
	private DatePositionModel model;

	public TimeChangeButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		addStep(context, "-1d", DurationFieldType.days(), -1);
		addStep(context, "-1h", DurationFieldType.hours(), -1);
		addStep(context, "-1m", DurationFieldType.minutes(), -1);
		// The middle button, a dot, sets the model back to the present moment.
		Button now = addButton(context, "\u25cf");
		now.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model != null) {
					model.setToNow(getContext(), true);
				}
			}
		});
		addStep(context, "+1m", DurationFieldType.minutes(), 1);
		addStep(context, "+1h", DurationFieldType.hours(), 1);
		addStep(context, "+1d", DurationFieldType.days(), 1);
	}

	private Button addButton(Context context, String text) {
		Button button = new Button(context, null, android.R.attr.buttonStyleSmall);
		button.setText(text);
		// Keeps the labels as written, so "m", "h" and "d" keep their case.
		button.setAllCaps(false);
		// Width 0 with weight 1 gives all seven buttons an equal share of the row.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	private void addStep(Context context, String text, final DurationFieldType field, final int delta) {
		addButton(context, text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model != null) {
					// Before attach() or after release(), clicks do nothing.
					model.adjustField(getContext(), field, delta, true);
				}
			}
		});
	}

	/** The buttons move the time of this model. */
	public void attach(DatePositionModel model) {
		this.model = model;
	}

	/**
	 * Drops the model so this view no longer holds it.
	 */
	public void release() {
		this.model = null;
	}
}
