package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

/**
 * The visibility of an object through one day (local midnight to midnight): the sky's colour for the Sun's
 * altitude along the day, the horizon in the middle and the object's altitude as a curve above or below it,
 * with a mark at the time the app shows.
 */
public class VisibilityBar extends View {
	private DatePositionModel model;
	private ColorUtils calculator;
	private final Paint skyPaint = new Paint();
	private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint horizonPaint = new Paint();
	private final Paint markerPaint = new Paint();
	private final Path curve = new Path();

	public VisibilityBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setModelController(DatePositionModel model) {
		this.model = model;
	}

	/** Sets up the paints; called once before the bar is shown. */
	public void initialize() {
		// Stroke widths are given in dp and scaled by the screen density.
		float density = getResources().getDisplayMetrics().density;
		skyPaint.setStyle(Paint.Style.FILL);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setStrokeWidth(2 * density);
		curvePaint.setColor(Color.rgb(255, 200, 60));
		horizonPaint.setColor(Color.rgb(120, 120, 120));
		horizonPaint.setStrokeWidth(density);
		markerPaint.setColor(Color.RED);
		markerPaint.setStrokeWidth(2 * density);
	}

	public void setCalculator(ColorUtils calculator) {
		this.calculator = calculator;
	}

	/** Computes the day that contains the given time and draws it. */
	public void setDatePosition(DatePosition datePosition) {
		if (calculator != null && datePosition != null) {
			calculator.compute(datePosition);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A day start of 0 is taken as no day computed yet, so nothing is drawn.
		if (calculator == null || calculator.getDayStart() == 0) {
			return;
		}
		int width = getWidth(), height = getHeight();
		int samples = calculator.getSampleCount();
		// n samples span n - 1 intervals across the width. Example: 145 samples on 720 px gives 5
		// px each.
		float step = width / (float) (samples - 1);
		float horizonY = height / 2f;

		for (int i = 0; i < samples - 1; i++) {
			// Each band takes the sky colour of its left sample.
			skyPaint.setColor(calculator.getSkyColorAt(i));
			// The extra pixel overlaps the next band, so rounding leaves no gaps.
			canvas.drawRect(i * step, 0, (i + 1) * step + 1, height, skyPaint);
		}
		canvas.drawLine(0, horizonY, width, horizonY, horizonPaint);

		curve.reset();
		for (int i = 0; i < samples; i++) {
			// Linear scale: +90 at the top, 0 on the horizon, -90 at the bottom. Example: height
			// 100 and 45 degrees give y = 25.
			float y = (float) (horizonY - calculator.getObjectAltitude(i) / 90.0 * horizonY);
			if (i == 0)
				curve.moveTo(0, y);
			else
				curve.lineTo(i * step, y);
		}
		canvas.drawPath(curve, curvePaint);

		if (model != null && model.getDatePosition() != null) {
			long offset = model.getDatePosition().getMillis() - calculator.getDayStart();
			// The mark is drawn only when the shown time falls within the 24 h after the day
			// start. Example: 6 h in gives x = width / 4.
			if (offset >= 0 && offset <= 24 * 3600000L) {
				float x = offset / (24 * 3600000f) * width;
				canvas.drawLine(x, 0, x, height, markerPaint);
			}
		}
	}
}
