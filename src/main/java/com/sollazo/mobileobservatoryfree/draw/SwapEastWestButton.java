package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;

/**
 * A small button over the moon drawings that swaps east and west: it shows the two directions in
 * their present order, and a tap exchanges them and tells the listener. The choice is kept.
 */
public class SwapEastWestButton extends View {

	public interface EastWestListener {
		/** true: the drawing's own orientation, false: mirrored. */
		void onOrientationChanged(boolean orientation);
	}

	private static final String PREFERENCE_KEY = "SwapEastWestButton";

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String first;
	private final String second;
	private final float padding;
	private EastWestListener listener;
	private boolean orientation;

	public SwapEastWestButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		first = context.getString(R.string.East).substring(0, 1);
		second = context.getString(R.string.West).substring(0, 1);
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		framePaint.setColor(Color.argb(200, 180, 180, 180));
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(padding / 4);
		orientation = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_KEY, true);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOrientation(!orientation);
			}
		});
	}

	public void setOnEastWestClickedListener(EastWestListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.onOrientationChanged(orientation);
		}
	}

	/** Back to the drawing's own orientation. */
	public void reset() {
		setOrientation(true);
	}

	public boolean getOrientation() {
		return orientation;
	}

	private void setOrientation(boolean orientation) {
		this.orientation = orientation;
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(PREFERENCE_KEY, orientation).apply();
		if (listener != null) {
			listener.onOrientationChanged(orientation);
		}
		invalidate();
	}

	private String label() {
		return orientation ? first + " \u21c4 " + second : second + " \u21c4 " + first;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = textPaint.measureText(label()) + 2 * padding + getPaddingLeft() + getPaddingRight();
		float height = textPaint.descent() - textPaint.ascent() + 2 * padding + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
				resolveSize((int) Math.ceil(height), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = framePaint.getStrokeWidth();
		canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, padding, padding, framePaint);
		float baseline = getHeight() * 0.5f - (textPaint.ascent() + textPaint.descent()) * 0.5f;
		canvas.drawText(label(), getWidth() * 0.5f, baseline, textPaint);
	}
}
