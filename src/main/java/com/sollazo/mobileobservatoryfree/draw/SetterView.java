/*
 * Shows a signed angle either as four texts or as four number wheels (degrees, minutes, seconds,
 * direction), switching between them with setEditMode. Subclasses supply the degree adapter and
 * fill the texts through setCurrentValueDegrees, while this class reads the wheels back into a
 * signed value and reports every wheel change to two optional listeners.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.numberwheel.ArrayWheelAdapter;
import com.sollazo.numberwheel.NumericWheelAdapter;
import com.sollazo.numberwheel.OnWheelChangedListener;
import com.sollazo.numberwheel.WheelView;

/**
 * An angle in degrees, minutes and seconds with a direction (north/south, east/west): shown as
 * text, and set on number wheels in edit mode. Latitude and longitude setters fill in the degree
 * range and the two directions.
 */
public abstract class SetterView extends LinearLayout {

	public interface ValueListener {
		void onValueChanged(SetterView setter, float value);
	}

	protected final TextView degreeText, minuteText, secondText, directionText;
	protected final WheelView degreeWheel, minuteWheel, secondWheel, directionWheel;
	/**
	 * Not set here: subclasses must assign it before getValue runs, as getValue reads the degrees
	 * through it.
	 */
	protected NumericWheelAdapter degreeAdapter;
	protected NumericWheelAdapter minuteAdapter, secondAdapter;
	protected ArrayWheelAdapter<String> directionAdapter;
	/**
	 * Nothing in this class assigns these fields or valueDegrees, so getCurrentValueDegrees
	 * returns what a subclass last stored, 0 before that.
	 */
	protected int degrees, minutes, seconds;
	protected int sign = 1;
	protected float valueDegrees;

	private final LinearLayout textRow, wheelRow;
	private boolean editMode;
	private ValueListener valueListener;
	private OnWheelChangedListener wheelListener;

	public SetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		textRow = new LinearLayout(context);
		textRow.setOrientation(HORIZONTAL);
		textRow.setGravity(Gravity.CENTER_VERTICAL);
		degreeText = addText(context);
		minuteText = addText(context);
		secondText = addText(context);
		directionText = addText(context);
		addView(textRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		wheelRow = new LinearLayout(context);
		wheelRow.setOrientation(HORIZONTAL);
		degreeWheel = addWheel(context);
		minuteWheel = addWheel(context);
		secondWheel = addWheel(context);
		directionWheel = addWheel(context);
		minuteAdapter = new NumericWheelAdapter(context, 0, 59, "%02d'", 58);
		secondAdapter = new NumericWheelAdapter(context, 0, 59, "%02d''", 58);
		minuteWheel.setViewAdapter(minuteAdapter);
		secondWheel.setViewAdapter(secondAdapter);
		// The wheel row starts hidden; only setEditMode(true) shows it.
		wheelRow.setVisibility(View.GONE);
		addView(wheelRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// One listener serves all four wheels; each change first passes the new signed value to
		// the value listener, then forwards the raw wheel event.
		OnWheelChangedListener changed = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (valueListener != null) {
					valueListener.onValueChanged(SetterView.this, getValue());
				}
				if (wheelListener != null) {
					wheelListener.onChanged(wheel, oldValue, newValue);
				}
			}
		};
		degreeWheel.addChangingListener(changed);
		minuteWheel.addChangingListener(changed);
		secondWheel.addChangingListener(changed);
		directionWheel.addChangingListener(changed);
	}

	private TextView addText(Context context) {
		TextView text = new TextView(context);
		text.setPadding(0, 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
		textRow.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return text;
	}

	private WheelView addWheel(Context context) {
		WheelView wheel = new WheelView(context, null);
		wheel.setVisibleItems(3);
		// Zero width with weight 1 splits the row into four equal wheels.
		wheelRow.addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	/** Shows the angle (signed degrees) in the texts and on the wheels. */
	public abstract void setCurrentValueDegrees(float currentValueDegrees);

	public float getCurrentValueDegrees() {
		return valueDegrees;
	}

	/** The signed angle that the wheels are set to. */
	public float getValue() {
		// Degrees come from the adapter's value rather than the item index; minutes and seconds
		// use the index directly, which equals the value since their ranges start at 0. Example:
		// degree value 12, minute item 30, second item 36 give 12 + 0.5 + 0.01 = 12.51.
		float value = degreeAdapter.getValue(degreeWheel) + minuteWheel.getCurrentItem() / 60f
				+ secondWheel.getCurrentItem() / 3600f;
		// Direction item 0 keeps the sign and any other item negates it, so item 1 turns 12.51
		// into -12.51.
		return directionWheel.getCurrentItem() == 0 ? value : -value;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Wheels in edit mode; leaving it keeps what the wheels are set to. */
	public void setEditMode(boolean editMode) {
		if (this.editMode && !editMode) {
			// On leaving edit mode the wheels' value is written back to the texts before the flag
			// changes, so setCurrentValueDegrees still sees isEditMode() true; entering edit mode
			// copies nothing.
			setCurrentValueDegrees(getValue());
		}
		this.editMode = editMode;
		textRow.setVisibility(editMode ? View.GONE : View.VISIBLE);
		wheelRow.setVisibility(editMode ? View.VISIBLE : View.GONE);
	}

	public void setOnValueChangedListener(ValueListener listener) {
		this.valueListener = listener;
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.wheelListener = listener;
	}
}
