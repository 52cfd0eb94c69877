/*
 * Draws a framed label of two direction letters around an arrow and flips their order on each tap.
 * The flag is read from the default shared preferences under the subclass's key (true when
 * absent), written back on every change, and passed to the listener both when it is set and on
 * each change.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.PreferenceManager;

/**
 * A small button over the moon drawings that swaps two opposite directions: it shows them in
 * their present order, and a tap exchanges them and tells the listener. The choice is kept under
 * the subclass's preference key.
 */
public abstract class SwapDirectionButton extends View {

	public interface OrientationListener {
		/** true: the drawing's own orientation, false: mirrored. */
		void onOrientationChanged(boolean orientation);
	}

	private final String preferenceKey;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String first;
	private final String second;
	private final float padding;
	private OrientationListener listener;
	private boolean orientation;

	protected SwapDirectionButton(Context context, AttributeSet attrs, int firstResId, int secondResId, String preferenceKey) {
		super(context, attrs);
		this.preferenceKey = preferenceKey;
		// Only the first character of each string is shown, so both strings must be non-empty.
		first = context.getString(firstResId).substring(0, 1);
		second = context.getString(secondResId).substring(0, 1);
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		framePaint.setColor(Color.argb(200, 180, 180, 180));
		framePaint.setStyle(Paint.Style.STROKE);
		// The frame's stroke is a quarter of the 6 dp padding, 1.5 dp.
		framePaint.setStrokeWidth(padding / 4);
		orientation = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preferenceKey, true);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOrientation(!orientation);
			}
		});
	}

	protected void setOrientationListener(OrientationListener listener) {
		this.listener = listener;
		// The listener hears the current flag at once, so the drawing follows the stored choice
		// without a tap.
		if (listener != null) {
			listener.onOrientationChanged(orientation);
		}
	}

	/** Back to the drawing's own orientation. */
	public void reset() {
		// Also written to preferences and reported to the listener like a tap, even when the flag
		// is already true.
		setOrientation(true);
	}

	public boolean getOrientation() {
		return orientation;
	}

	private void setOrientation(boolean orientation) {
		this.orientation = orientation;
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(preferenceKey, orientation).apply();
		if (listener != null) {
			listener.onOrientationChanged(orientation);
		}
		// The label holds the same characters in either order, so a redraw without a new layout is
		// enough.
		invalidate();
	}

	private String label() {
		return orientation ? first + " \u21c4 " + second : second + " \u21c4 " + first;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Text width plus the inner padding on both sides plus the view's own padding; resolveSize
		// lets the parent's measure spec limit it.
		float width = textPaint.measureText(label()) + 2 * padding + getPaddingLeft() + getPaddingRight();
		float height = textPaint.descent() - textPaint.ascent() + 2 * padding + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
				resolveSize((int) Math.ceil(height), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = framePaint.getStrokeWidth();
		// Inset by the stroke width so the frame is not cut at the view's edges; the corner radius
		// equals the padding.
		canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, padding, padding, framePaint);
		// Centres the text vertically: with ascent -13 and descent 3 the baseline sits 5 px below
		// the middle, at 25 in a 40 px high view.
		float baseline = getHeight() * 0.5f - (textPaint.ascent() + textPaint.descent()) * 0.5f;
		canvas.drawText(label(), getWidth() * 0.5f, baseline, textPaint);
	}
}
