/*
 * Text view that shrinks its font until the current text fits inside the padded width and height,
 * fitting again after measure, layout, width changes and text changes. fitText binary-searches a
 * pixel size on a copy of the view's paint, then applies the smaller of that size and the current
 * size, so a fit never enlarges the text.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {
	private Paint paint;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.set(this.getPaint());
	}

	/**
	 * A zero or negative width, as before the first layout, leaves the size unchanged.
	 */
	private void fitText(String text, int viewWidth, int viewHeight) {
		if (viewWidth <= 0)
			return;
		final float textSize = getTextSize();
		final int targetWidth = viewWidth - this.getPaddingLeft()
				- this.getPaddingRight();
		final int targetHeight = viewHeight - this.getPaddingTop()
				- this.getPaddingBottom();
		// Upper bound is 100 px capped by the padded height, and lower bound is 30 px for text
		// with a space, else 2 px. For example, a 60 px padded height searches 30–60 for
		// "Andromeda Galaxy". If the cap falls below the lower bound the loop never runs and lo is
		// used.
		float hi = 100;
		hi = Math.min(targetHeight, hi);
		float lo = text.contains(" ") ? 30 : 2;

		final Rect bounds = new Rect();

		// Refreshes the copy so the view's current typeface and style are measured.
		paint.set(this.getPaint());

		// Halves the range until it is within 0.5 px. A candidate that reaches the width, or the
		// height estimate from the glyph bounds, becomes the upper bound, otherwise the lower one,
		// so lo ends at the largest tested size that fit or at its starting value.
		while ((hi - lo) > 0.5f) {
			final float size = (hi + lo) / 2;
			paint.setTextSize(size);

			paint.getTextBounds(text, 0, text.length(), bounds);

			if (paint.measureText(text) >= targetWidth
					|| (size + bounds.top) * 2 - bounds.bottom + 1 >= targetHeight)
				hi = size;
			else
				lo = size;
		}
		// Pixel units, because the search works in pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (lo > textSize) ? textSize : lo);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitText(this.getText().toString(), this.getWidth(), this.getHeight());
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		final int widthSize = MeasureSpec.getSize(widthSpec);
		final int heightSize = MeasureSpec.getSize(heightSpec);
		final int specHeight = this.getMeasuredHeight();

		fitText(this.getText().toString(), widthSize, specHeight);
		// Reports the spec's width rather than the text's own width, with the height super
		// measured.
		setMeasuredDimension(widthSize, specHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw)
			fitText(this.getText().toString(), w, h);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		fitText(text.toString(), this.getWidth(), this.getHeight());
	}
}
