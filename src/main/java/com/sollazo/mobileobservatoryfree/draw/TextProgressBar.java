package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a line of text drawn over it (the step that is being
 * calculated). Long calculations call {@link #advance()} after each step and
 * {@link #setText(int)} with the name of the next one; both may be called from a worker thread.
 */
public class TextProgressBar extends ProgressBar {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();
	/**
	 * Volatile because setText may run on a worker thread while onDraw reads it on the main
	 * thread. It is never null: setText turns null into "".
	 */
	private volatile String text = "";

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setIndeterminate(false);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	/** One more step done. */
	public void advance() {
		incrementProgressBy(1);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		// postInvalidate, not invalidate, because callers may be on a worker thread.
		postInvalidate();
	}

	public void setText(int resId) {
		setText(getContext().getString(resId));
	}

	public String getText() {
		return text;
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		postInvalidate();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the bar is at least as high as its line of text
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		// The view only grows when the parent leaves the height open. resolveSize still caps it at
		// an AT_MOST limit.
		if (getMeasuredHeight() < textHeight && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), resolveSize(textHeight, heightMeasureSpec));
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read the field once, so a setText in between cannot change the text between measuring
		// and drawing it.
		final String label = text;
		if (label.length() == 0) {
			return;
		}
		textPaint.getTextBounds(label, 0, label.length(), textBounds);
		// The bounds are relative to the baseline origin, so left and top are subtracted. Example:
		// width 200, bounds width 60 and left 2 give x = 70 - 2 = 68. Top is negative, so y puts
		// the baseline below the middle.
		float x = (getWidth() - textBounds.width()) * 0.5f - textBounds.left;
		float y = (getHeight() - textBounds.height()) * 0.5f - textBounds.top;
		canvas.drawText(label, x, y, textPaint);
	}

	/** One more step of the work done (the loaders count their steps under these names). */
	public void increment() {
		advance();
	}

	public void incrementProgress() {
		advance();
	}
}
