/*
 * Shows the apparent sizes of the Sun, the Moon and the seven planets at the page's time, redrawn
 * whenever the time or place changes while the page is resumed. refresh builds two lists of
 * objects, one for the Sun and Moon and one for the planets, through CelestialObjectFactory and
 * hands them to a custom SizesView. SizesView then sizes itself to the number of rows and draws
 * each group on its own scale, so the small planets are not dwarfed by the Sun and Moon.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The apparent sizes of the Sun, the Moon and the planets at the page's time: each body's disk drawn to
 * scale from its angular diameter (Sun and Moon on one scale, the planets on a larger one), with the
 * diameter written beside it.
 */
public class ApparentSizeFragment extends AbstractSubPageFragment {

	/** The planets, Mercury to Neptune, by their solar system ids. */
	private static final String[] PLANET_IDS = {"ID10SolarSystem2", "ID10SolarSystem3", "ID10SolarSystem4",
			"ID10SolarSystem5", "ID10SolarSystem6", "ID10SolarSystem7", "ID10SolarSystem8"};

	private SizesView sizesView;

	/**
	 * The empty arguments bundle lets setDatePositionArgs store the time and place later, since it
	 * only writes into existing arguments; a help id of -1 means the page has no help page.
	 */
	public static ApparentSizeFragment newInstance(Context context) {
		ApparentSizeFragment fragment = new ApparentSizeFragment();
		fragment.setArguments(new Bundle());
		fragment.init(context, "ApparentSizes", R.drawable.ic_tab_moon, R.string.DiameterHeader, -1);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view grows with its row count, so it sits in a ScrollView to stay reachable on short
		// screens.
		ScrollView scrollView = new ScrollView(inflater.getContext());
		sizesView = new SizesView(inflater.getContext());
		scrollView.addView(sizesView);
		return scrollView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Time changes that arrive while paused are ignored by setCurrentDate, so the page catches
		// up here with the model's current position.
		refresh(getDatePosition());
	}

	@Override
	public void setCurrentDate(DatePosition datePosition, boolean repaint) {
		super.setCurrentDate(datePosition, repaint);
		if (isResumed()) {
			refresh(datePosition);
		}
	}

	private void refresh(DatePosition datePosition) {
		if (sizesView == null || datePosition == null || getContext() == null) {
			return;
		}
		ArrayList<CelestialObject> sunAndMoon = new ArrayList<>();
		addObject(sunAndMoon, new SunCalculator().getObjectId(), datePosition);
		addObject(sunAndMoon, new MoonCalculator().getObjectId(), datePosition);
		ArrayList<CelestialObject> planets = new ArrayList<>();
		// A body the factory cannot create is skipped, which leaves one row fewer.
		for (String id : PLANET_IDS) {
			addObject(planets, id, datePosition);
		}
		sizesView.setObjects(sunAndMoon, planets);
	}

	private void addObject(ArrayList<CelestialObject> list, String id, DatePosition datePosition) {
		CelestialObject object = CelestialObjectFactory.create(getContext(), id, datePosition);
		if (object != null) {
			list.add(object);
		}
	}

	/** Draws one row per body: its disk to scale and its name and angular diameter. */
	private static class SizesView extends View {
		private final Paint diskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final ArrayList<CelestialObject> sunAndMoon = new ArrayList<>();
		private final ArrayList<CelestialObject> planets = new ArrayList<>();
		private final float rowHeight;

		SizesView(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			rowHeight = 96 * density;
			diskPaint.setColor(Color.rgb(255, 230, 160));
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(16 * density);
		}

		void setObjects(ArrayList<CelestialObject> sunAndMoon, ArrayList<CelestialObject> planets) {
			this.sunAndMoon.clear();
			this.sunAndMoon.addAll(sunAndMoon);
			this.planets.clear();
			this.planets.addAll(planets);
			// requestLayout is needed because the row count sets the view's height in onMeasure;
			// invalidate alone would not resize it.
			requestLayout();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int rows = sunAndMoon.size() + planets.size();
			// The extra half row is top margin, because onDraw places the first disk centre at
			// rowHeight / 2. With 9 rows and rowHeight 192 px (density 2), the height is 1824 px.
			setMeasuredDimension(width, (int) (rows * rowHeight + rowHeight / 2));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float y = rowHeight / 2;
			y = drawGroup(canvas, sunAndMoon, y);
			drawGroup(canvas, planets, y);
		}

		/** The largest disk of a group fills its row; the others are drawn at the same scale. */
		private float drawGroup(Canvas canvas, ArrayList<CelestialObject> objects, float y) {
			double largest = 0;
			for (CelestialObject object : objects) {
				largest = Math.max(largest, object.getAngularDiameter());
			}
			// If no body has a positive diameter, nothing is drawn, but y still moves past the
			// group's rows so the next group keeps its place.
			if (largest <= 0) {
				return y + objects.size() * rowHeight;
			}
			float maxRadius = rowHeight * 0.45f;
			for (CelestialObject object : objects) {
				double diameter = object.getAngularDiameter();
				// Radii scale linearly with the group's largest diameter, clamped to at least 1
				// px. For example, Sun 1900 and Moon 1800 give the Moon 0.45 × 1800/1900 ≈ 0.43 of
				// a row.
				float radius = (float) Math.max(1.0, maxRadius * diameter / largest);
				canvas.drawCircle(rowHeight / 2, y, radius, diskPaint);
				canvas.drawText(object.getName(getContext()) + "   " + formatDiameter(diameter), rowHeight * 1.2f,
						y + textPaint.getTextSize() / 3, textPaint);
				y += rowHeight;
			}
			return y;
		}

		/** Angular diameter (in arc seconds) as arc minutes and seconds. */
		private static String formatDiameter(double arcSeconds) {
			if (arcSeconds >= 60) {
				// Whole minutes come first and the rest is rounded to seconds; for example, 1865.3
				// becomes 31' 5".
				int minutes = (int) (arcSeconds / 60);
				return String.format(Locale.getDefault(), "%d' %.0f\"", minutes, arcSeconds - minutes * 60);
			}
			return String.format(Locale.getDefault(), "%.1f\"", arcSeconds);
		}
	}
}
