package com.sollazo.mobileobservatoryfree.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;

import java.util.Locale;

/**
 * The overlay of the planet view: the date and time shown (top left) and the field the view covers
 * (bottom left). It follows the model's date and the view's zoom.
 */
public class TimeBarView extends View implements PlanetOpenGLView.ScaleListener, ObjectToggleListener {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private DatePositionModel model;
	private DatePosition datePosition;
	private double fieldWidth;
	private double fieldHeight;

	public TimeBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.rgb(220, 220, 220));
		textPaint.setTextSize(14 * density);
		textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
	}

	public void setDatePositionModel(DatePositionModel model) {
		this.model = model;
		datePosition = model.getDatePosition();
		postInvalidate();
	}

	@Override
	public void onScaleChanged(double width, double height) {
		fieldWidth = width;
		fieldHeight = height;
		postInvalidate();
	}

	@Override
	public void onObjectToggled(DatePosition datePosition, boolean changed) {
		if (datePosition != null) {
			this.datePosition = datePosition;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float margin = 8 * density;
		if (datePosition == null && model != null)
			datePosition = model.getDatePosition();
		if (datePosition != null) {
			canvas.drawText(datePosition.getDateTime().toString("yyyy-MM-dd HH:mm"), margin,
					margin - textPaint.ascent(), textPaint);
		}
		if (fieldWidth > 0) {
			canvas.drawText(String.format(Locale.getDefault(), "%.3f\u00b0 \u00d7 %.3f\u00b0", fieldWidth, fieldHeight),
					margin, getHeight() - margin - textPaint.descent(), textPaint);
		}
	}
}
