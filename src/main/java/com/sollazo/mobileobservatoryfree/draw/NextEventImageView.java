/*
 * Shows an image of the bound object at the model's current date, rendered as a square bitmap.
 * bind stores the object and model and renders at once, at the current width or, before layout, at
 * 64 dp; onSizeChanged renders again at the new size. onMeasure asks for 64 dp each way, which an
 * exact size from the layout overrides.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

/**
 * The picture of a bound object (the Moon's phase) at the model's date, drawn at the view's
 * size. Measures as a square of 64 dp unless the layout gives it a size.
 */
public class NextEventImageView extends AppCompatImageView {
	private CelestialObject object;
	private DatePositionModel model;

	public NextEventImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void bind(CelestialObject object, DatePositionModel model) {
		this.object = object;
		this.model = model;
		render(getWidth() > 0 ? getWidth() : defaultSize());
	}

	private int defaultSize() {
		// 64 dp converted to pixels: at a density of 2 that is 128.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
	}

	private void render(int size) {
		if (object == null || model == null) {
			return;
		}
		DatePosition date = model.getDatePosition();
		if (date == null) {
			return;
		}
		// A null image keeps whatever bitmap the view showed before.
		Bitmap image = object.renderImage(getContext(), date, null, null, size, size, 0, 1, true, false);
		if (image != null) {
			setImageBitmap(image);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = defaultSize();
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && w != oldw) {
			// Only a new, non-zero width triggers a render; the square side is the smaller of
			// width and height, so 200 by 120 gives 120, and a zero height falls back to the
			// width.
			render(Math.min(w, h > 0 ? h : w));
		}
	}
}
