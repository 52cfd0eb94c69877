/*
 * Draws a one-year chart of day, twilight and night zones, with the sample columns of the year
 * running across and the time of day running down. It can also overlay the rise, transit and set
 * curves of a second object, and a touch crosshair with event labels. onObjectToggled is the entry
 * point: when the year, place or forceUpdate flag changes, it recomputes data through
 * TwilightCache and the optional RiseSetCalculator, either in AsyncTasks or inline; otherwise it
 * only moves the current-time marker. Each result is resized to the view for drawing, and a
 * cachedCopy is kept so onSizeChanged can resize again. Paints exist only after setDiagramSize,
 * setH or onSizeChanged has run, and onDraw draws nothing until twilight data is present.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.OrbitMath;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

import org.joda.time.DateTimeFieldType;

import java.util.List;

/**
 * Implements ObjectToggleListener so that date or place changes reach onObjectToggled. All diagram
 * drawing goes onto this layout's own canvas, which is drawn before the inflated child views.
 */
@SuppressLint("NewApi")
public class TwilightDiagramView extends RelativeLayout implements
		ObjectToggleListener {
	
	/**
	 * Computes the Sun events for the crosshair labels, recomputed for the touched date on every
	 * frame.
	 */
	private final SunPosition positionCalculator;

	private final Context context;

	private Paint whitePaint;
	private Paint backgroundPaint;
	private Paint dayPaint;
	private Paint nightPaint;
	private Paint deepNightPaint;
	private Paint twilightPaint;
	private Paint translucentPaint;
	private Paint markerPaint;
	private Paint currentPositionPaint;
	private Paint labelPaint;
	private Paint tickLabelPaint;
	private Paint gridPaint;
	private Paint crosshairPaint;
	private Paint cursorTextPaint;
	private Paint cursorDatePaint;
	private Paint cursorSmallTextPaint;
	private Paint infoTextPaint;
	private Paint infoStrokePaint;
	/**
	 * riseSetData is the resized form that gets drawn, and lastTwilightData keeps the result's
	 * cachedCopy so onSizeChanged can resize it again. Both stay null while no RiseSetCalculator
	 * is set.
	 */
	private RiseSetData riseSetData = null;
	private RiseSetData lastTwilightData = null;
	/**
	 * Same pairing for the twilight zones: twilightData is drawn and cachedTwilightData is resized
	 * on size changes. onDraw returns early while twilightData is null.
	 */
	private EphemerisData twilightData = null;
	private EphemerisData cachedTwilightData = null;
	private TwilightCache twilightCalculator;
	private CelestialObject riseSetTable;
	private TwilightTask twilightTask = null;
	/**
	 * Touch coordinates in view pixels; touchX and touchY place the crosshair and pick the column
	 * for the labels.
	 */
	private float touchX, touchY, touchDownX, touchDownY;
	/**
	 * Stays 1 until initPaints reads the display metrics.
	 */
	private float density = 1;
	private RiseSetCalculator riseSetCalculator;
	/**
	 * Holds -1 after setDiagramSize with square set, until onSizeChanged stores the laid-out
	 * height.
	 */
	private float height;
	private ObserverDateFormatters observerLocation;
	private DatePosition time;
	/**
	 * Starts true so that the first onObjectToggled always loads data.
	 */
	private boolean forceUpdate = true;
	private boolean threaded = true;
	private final TextProgressBar progressBar;
	private boolean touchEnabled = false;
	/**
	 * Epoch value of 1 January 00:00 of the shown year, set by computeTimeOffset; computePosition
	 * counts forward from it.
	 */
	private double timeOffset = 0.0;
	/**
	 * When true, the diagram is centred on midnight: computePosition adds half a day and the
	 * middle hour label becomes 0 instead of 12.
	 */
	private boolean southern = false;
	private boolean touching = false;
	private float width;
	/**
	 * Zone offset at 1 January as a fraction of a day; only computeTimeOffset writes it.
	 */
	private double declination;

	public TwilightDiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// A ViewGroup skips onDraw unless this flag is cleared, so without this line no diagram
		// would appear.
		setWillNotDraw(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		// The inflated layout becomes this view's children and supplies the progress bar looked up
		// next.
		LayoutInflater.from(context).inflate(R.layout.twilight_diagram, this);

		progressBar = (TextProgressBar) findViewById(R.id.progressBarLong);
		positionCalculator = new SunPosition();
	}
	

	/**
	 * Recomputes the rise, transit and set curves off the UI thread and hands them to the UI
	 * thread for drawing.
	 */
	class RiseSetTask extends AsyncTask<Void, Void, RiseSetData> {

		@Override
		protected RiseSetData doInBackground(Void... params) {
			// Reads the time field when it runs, so it uses the position set by the latest
			// onObjectToggled.
			riseSetCalculator.compute(time, progressBar);
			return riseSetCalculator.getData();
		}

		@Override
		protected void onPostExecute(RiseSetData result) {
			// The progress bar is shared with TwilightTask, so whichever task finishes first hides
			// it.
			progressBar.setVisibility(View.GONE);
			if (result != null) {
				// Resized to the current width and height; the cachedCopy is stored only when
				// resizing returned a value.
				riseSetData = result.resizedTo(width, height);
				if (riseSetData != null) {
					lastTwilightData = result.cachedCopy();
				}
			}
			invalidate();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Recomputes the twilight zone curves through TwilightCache off the UI thread and publishes
	 * them for onDraw.
	 */
	protected class TwilightTask extends AsyncTask<Void, Void, EphemerisData> {

		@Override
		protected EphemerisData doInBackground(Void... params) {
			// Like RiseSetTask, this reads the time field when the task runs rather than when it
			// is created.
			twilightCalculator.update(context, time, progressBar);
			return twilightCalculator.getCache();
		}

		@Override
		protected void onPostExecute(EphemerisData result) {
			progressBar.setVisibility(View.GONE);
			if (result != null) {
				// A null result leaves the previous twilightData in place, but the view is still
				// invalidated.
				twilightData = result.resizedTo(width, height);
				if (twilightData != null) {
					cachedTwilightData = result.cachedCopy();
				}
			}
			invalidate();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

		@Override
		protected void onCancelled() {
		}

	}

	// x at which the line through (x1, y1) and (x2, y2) reaches the given y
	private float interpolate(float y, float x1, float y1, float x2, float y2) {
		// Example: y=300 between (10, 290) and (20, 310) gives 10 + 10*10/20 = 15.
		float x = x1 + ((x2 - x1) * (y - y1)) / (y2 - y1);
		return x;
	}


	/**
	 * Rebuilds every paint, scaling text sizes by screen density; for example, 13 * density gives
	 * 26 px at density 2. The sizing methods call this, and any draw before them would find null
	 * paints.
	 */
	private void initPaints() {
		density = context.getResources().getDisplayMetrics().density;
		Paint tPaint;
		tPaint = new Paint();
		tPaint.setColor(Color.argb(255, 200, 200, 200));
		tPaint.setStyle(Paint.Style.FILL);
		tPaint.setStrokeWidth(2);
		tPaint.setAntiAlias(true);
		tPaint.setTextAlign(Paint.Align.CENTER);
		tPaint.setTextSize(16 * density);

		backgroundPaint = new Paint();
		// Shows wherever no zone paint covers the background.
		backgroundPaint.setColor(Color.argb(255, 150, 150, 255)); // for outside
																	// night
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setStrokeWidth(1);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setTextAlign(Paint.Align.CENTER);
		backgroundPaint.setTextSize(15 * density);

		dayPaint = new Paint();
		dayPaint.setColor(Color.argb(255, 50, 100, 220)); // for day zone
		dayPaint.setStyle(Paint.Style.FILL);
		dayPaint.setStrokeWidth(1);
		dayPaint.setAntiAlias(false);
		
		markerPaint = new Paint();
		markerPaint.setColor(Color.argb(200, 255, 255, 0));
		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setStrokeWidth(1);
		markerPaint.setAntiAlias(true);

		Paint dayZonePaint = new Paint();
		dayZonePaint.setColor(Color.argb(255, 50, 100, 220));
		dayZonePaint.setStyle(Paint.Style.FILL);
		dayZonePaint.setStrokeWidth(1);
		dayZonePaint.setAntiAlias(false);

		twilightPaint = new Paint();
		twilightPaint.setColor(Color.argb(255, 0, 50, 220)); // for twilight
																// zone
		twilightPaint.setStyle(Paint.Style.FILL);
		twilightPaint.setStrokeWidth(1);
		twilightPaint.setAntiAlias(false);

		deepNightPaint = new Paint();
		deepNightPaint.setColor(Color.argb(255, 0, 0, 140)); // for deep night
																// zone
		deepNightPaint.setStyle(Paint.Style.FILL);
		deepNightPaint.setStrokeWidth(1);
		deepNightPaint.setAntiAlias(false);

		nightPaint = new Paint();
		nightPaint.setColor(Color.argb(255, 0, 0, 50)); // for night zone
		nightPaint.setStyle(Paint.Style.FILL);
		nightPaint.setStrokeWidth(1);
		nightPaint.setAntiAlias(false);

		currentPositionPaint = new Paint();
		currentPositionPaint.setColor(Color.argb(200, 255, 0, 0));
		currentPositionPaint.setStyle(Paint.Style.FILL);
		currentPositionPaint.setStrokeWidth(1);
		currentPositionPaint.setAntiAlias(true);
		currentPositionPaint.setTextAlign(Paint.Align.CENTER);

		labelPaint = new Paint();
		labelPaint.setColor(Color.argb(100, 255, 255, 255));
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setStrokeWidth(2);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(13 * density);
		float labelTextSize = labelPaint.getTextSize();

		tickLabelPaint = new Paint();
		tickLabelPaint.setColor(Color.argb(100, 255, 255, 255));
		tickLabelPaint.setStyle(Paint.Style.FILL);
		tickLabelPaint.setStrokeWidth(1);
		tickLabelPaint.setAntiAlias(true);
		tickLabelPaint.setTextAlign(Paint.Align.CENTER);
		tickLabelPaint.setTextSize(11 * density);

		gridPaint = new Paint();
		gridPaint.setColor(Color.argb(50, 255, 255, 255));
		gridPaint.setStyle(Paint.Style.FILL);
		gridPaint.setStrokeWidth(1);
		gridPaint.setAntiAlias(true);

		// The crosshair and all cursor text share this one colour.
		int color = Color.argb(200, 150, 255, 0);
		crosshairPaint = new Paint();
		crosshairPaint.setColor(color);
		crosshairPaint.setStyle(Paint.Style.STROKE);
		crosshairPaint.setStrokeWidth(2);
		crosshairPaint.setAntiAlias(true);
		
		cursorTextPaint = new Paint();
		cursorTextPaint.setColor(color);
		cursorTextPaint.setStyle(Paint.Style.FILL);
		cursorTextPaint.setStrokeWidth(1);
		cursorTextPaint.setAntiAlias(true);
		cursorTextPaint.setTextSize(13 * density);
		cursorTextPaint.setTextAlign(Paint.Align.LEFT);

		cursorDatePaint = new Paint();
		cursorDatePaint.setColor(color);
		cursorDatePaint.setStyle(Paint.Style.FILL);
		cursorDatePaint.setStrokeWidth(1);
		cursorDatePaint.setAntiAlias(true);
		cursorDatePaint.setTextSize(13 * density);
		cursorDatePaint.setTextAlign(Paint.Align.LEFT);

		cursorSmallTextPaint = new Paint();
		cursorSmallTextPaint.setColor(color);
		cursorSmallTextPaint.setStyle(Paint.Style.FILL);
		cursorSmallTextPaint.setStrokeWidth(1);
		cursorSmallTextPaint.setAntiAlias(true);
		cursorSmallTextPaint.setTextSize(9 * density);
		cursorSmallTextPaint.setTextAlign(Paint.Align.LEFT);

		whitePaint = new Paint();
		whitePaint.setColor(Color.argb(255, 255, 255, 255)); // for rise and set
																// times
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setStrokeWidth(2);
		whitePaint.setAntiAlias(true);

		whitePaint = new Paint();
		whitePaint.setColor(Color.argb(255, 255, 255, 255)); // for rise and set
																// times
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setStrokeWidth(2);
		whitePaint.setAntiAlias(true);

		infoTextPaint = new Paint();
		infoTextPaint.setColor(Color.argb(255, 255, 255, 255)); // for
																// information
		infoTextPaint.setStyle(Paint.Style.FILL);
		infoTextPaint.setStrokeWidth(2);
		infoTextPaint.setAntiAlias(true);
		infoTextPaint.setTextSize(9 * density);
		infoTextPaint.setTextAlign(Paint.Align.LEFT);

		infoStrokePaint = new Paint();
		infoStrokePaint.setColor(Color.argb(255, 255, 255, 255)); // for rise
																	// and set
																	// times
		infoStrokePaint.setStyle(Paint.Style.STROKE);
		infoStrokePaint.setStrokeWidth(1);
		infoStrokePaint.setAntiAlias(true);

		translucentPaint = new Paint();
		translucentPaint.setColor(Color.argb(100, 255, 255, 255));
		translucentPaint.setStyle(Paint.Style.FILL);
		translucentPaint.setStrokeWidth(1);
		translucentPaint.setAntiAlias(true);

	}

	/**
	 * Draws the overlay of the second object only once riseSetData exists. The white curves go
	 * first, then the translucent fill outside the band between the set and rise curves, then the
	 * touch labels on top.
	 */
	private void drawTwilight(Canvas g) {
		if (riseSetData != null) {
			drawLineSegments(g, riseSetData.times, riseSetData.rise,
					whitePaint);
			drawLineSegments(g, riseSetData.times, riseSetData.transit,
					whitePaint);
			drawLineSegments(g, riseSetData.times, riseSetData.set, whitePaint);
			drawTwilightBands(g, riseSetData.times, riseSetData.set,
					riseSetData.rise, translucentPaint);
			drawRiseSetLabels(g);
		}
	}

	/**
	 * Labels the rise, transit and set times of the second object at the touched column, only
	 * while touch is enabled and a finger has been down.
	 */
	private void drawRiseSetLabels(Canvas g) {
		if (touchEnabled&&touching && riseSetData != null) {
			// Uses twilightData.sampleCount, which is non-null here because onDraw returns earlier
			// without it.
			DatePosition here = computePosition(time, touchX, touchY,
					width, height, timeOffset, twilightData.sampleCount);
			int xMargin;
			// On the left half the text grows to the right, and on the right half to the left, so
			// labels stay toward the centre.
			if (touchX < width / 2) {
				infoTextPaint.setTextAlign(Paint.Align.LEFT);
				xMargin = 10;
			} else {
				infoTextPaint.setTextAlign(Paint.Align.RIGHT);
				xMargin = -10;
			}
			PlanetEvent rise = riseSetTable.computeRiseTime(here);
			PlanetEvent transit = riseSetTable.computeTransitTime(here);
			PlanetEvent set = riseSetTable.computeSetTime(here);
			String label;
			String timeText;

			label = context.getString(R.string.Rise) + ": ";
			timeText = Formatter.formatEventTime(rise.getTime(), DateFormat.is24HourFormat(context));
			drawLabel(g, label + timeText, rise, riseSetData.rise, here, xMargin,
					infoTextPaint, infoStrokePaint);

			label = context.getString(R.string.Transit) + ": ";
			timeText = Formatter.formatEventTime(transit.getTime(), DateFormat.is24HourFormat(context));
			drawLabel(g, label + timeText, transit, riseSetData.transit, here, xMargin,
					infoTextPaint, infoStrokePaint);

			label = context.getString(R.string.Set) + ": ";
			timeText = Formatter.formatEventTime(set.getTime(), DateFormat.is24HourFormat(context));
			drawLabel(g, label + timeText, set, riseSetData.set, here, xMargin,
					infoTextPaint, infoStrokePaint);
		}
	}


	private void drawCurrentMarker(Canvas g) {
		// TwilightCache maps the current time to a point; the dot radius is 2 * density, so 4 px
		// at density 2.
		PointF p = twilightCalculator.projectToScreen(time, width, height);
		float xp = p.x;
		float yp = p.y;
		g.drawCircle(xp, yp, 2 * density, currentPositionPaint);
	}

	// Fills the areas outside the band between y1 and y2; segments that wrap
	// across the top or bottom edge are split at the crossing point.
	private void drawTwilightBands(Canvas g, List<Float> x, List<Float> y1,
			List<Float> y2, Paint p) {
		Path path = new Path();
		Path path2 = new Path();
		int i;
		for (i = 0; i < x.size() - 1; i++) {
			path.reset();
			path2.reset();
			// Neighbouring samples less than half the height apart form a continuous segment. A
			// larger jump means the curve left the chart at one edge and came back in at the
			// other.
			if (Math.abs(y1.get(i) - y1.get(i + 1)) < height / 2
					&& Math.abs(y2.get(i) - y2.get(i + 1)) < height / 2) {
				// When y1 lies above y2, two strips are filled: from the top down to y1 and from
				// y2 down to the bottom. Otherwise a single strip between the two curves is
				// filled.
				if (y1.get(i) <= y2.get(i)) {
					path.moveTo(x.get(i), 0);
					path.lineTo(x.get(i), y1.get(i));
					path.lineTo(x.get(i + 1), y1.get(i + 1));
					path.lineTo(x.get(i + 1), 0);
					path.close();
					path2.moveTo(x.get(i), height);
					path2.lineTo(x.get(i + 1), height);
					path2.lineTo(x.get(i + 1), y2.get(i + 1));
					path2.lineTo(x.get(i), y2.get(i));
					path2.close();
					g.drawPath(path, p);
					g.drawPath(path2, p);
				} else {
					path.moveTo(x.get(i), y2.get(i));
					path.lineTo(x.get(i), y1.get(i));
					path.lineTo(x.get(i + 1), y1.get(i + 1));
					path.lineTo(x.get(i + 1), y2.get(i + 1));
					path.close();
					g.drawPath(path, p);
				}
			} else if (y2.get(i) - y2.get(i + 1) > height / 2) {
				float xNew = interpolate(height, x.get(i), y2.get(i),
						x.get(i + 1), y2.get(i + 1) + height);
				path.moveTo(xNew, 0);
				path.lineTo(x.get(i), 0);
				path.lineTo(x.get(i), y1.get(i));
				path.lineTo(x.get(i + 1), y1.get(i + 1));
				path.lineTo(x.get(i + 1), y2.get(i + 1));
				path.close();
				path2.moveTo(x.get(i), height);
				path2.lineTo(xNew, height);
				path2.lineTo(x.get(i), y2.get(i));
				path2.close();
				g.drawPath(path, p);
				g.drawPath(path2, p);
			} else if (y2.get(i + 1) - y2.get(i) > height / 2) {
				float xNew = interpolate(0, x.get(i), y2.get(i), x.get(i + 1),
						y2.get(i + 1) - height);
				path.moveTo(x.get(i), y2.get(i));
				path.lineTo(x.get(i), y1.get(i));
				path.lineTo(x.get(i + 1), y1.get(i + 1));
				path.lineTo(x.get(i + 1), 0);
				path.lineTo(xNew, 0);
				path.close();
				path2.moveTo(xNew, height);
				path2.lineTo(x.get(i + 1), height);
				path2.lineTo(x.get(i + 1), y2.get(i + 1));
				path2.close();
				g.drawPath(path, p);
				g.drawPath(path2, p);
			} else if (y1.get(i) - y1.get(i + 1) > height / 2) {
				float xNew;
				xNew = interpolate(height, x.get(i), y1.get(i), x.get(i + 1),
						y1.get(i + 1) + height);
				path.moveTo(x.get(i), y2.get(i));
				path.lineTo(x.get(i), y1.get(i));
				path.lineTo(xNew, height);
				path.lineTo(x.get(i + 1), height);
				path.lineTo(x.get(i + 1), y2.get(i + 1));
				path.close();
				path2.moveTo(xNew, 0);
				path2.lineTo(x.get(i + 1), y1.get(i + 1));
				path2.lineTo(x.get(i + 1), 0);
				path2.close();
				g.drawPath(path, p);
				g.drawPath(path2, p);
			} else if (y1.get(i + 1) - y1.get(i) > height / 2) {
				float xNew;
				xNew = interpolate(0, x.get(i), y1.get(i), x.get(i + 1),
						y1.get(i + 1) - height);
				path.moveTo(x.get(i), height);
				path.lineTo(xNew, height);
				path.lineTo(x.get(i + 1), y1.get(i + 1));
				path.lineTo(x.get(i + 1), y2.get(i + 1));
				path.lineTo(x.get(i), y2.get(i));
				path.close();
				path2.moveTo(x.get(i), 0);
				path2.lineTo(x.get(i), y1.get(i));
				path2.lineTo(xNew, 0);
				path2.close();
				g.drawPath(path, p);
				g.drawPath(path2, p);
			}

		}
	}

	private void drawLineSegments(Canvas g, List<Float> x, List<Float> y,
			Paint p) {
		int i;
		float xp1, yp1, xp2, yp2;
		for (i = 0; i < x.size() - 1; i++) {
			// Steps of half the height or more are edge wraps and are skipped, leaving a gap
			// rather than a line across the chart.
			if (Math.abs(y.get(i) - y.get(i + 1)) < height / 2) {
				xp1 = x.get(i);
				yp1 = y.get(i);
				xp2 = x.get(i + 1);
				yp2 = y.get(i + 1);
				g.drawLine(xp1, yp1, xp2, yp2, p);
			}
		}
	}

	private void drawLabel(Canvas g, String label, PlanetEvent e,
			List<Float> twilight, DatePosition p, float dx, Paint textPaint, Paint linePaint) {
		// An event whose isValid is false draws neither text nor marker.
		if (!e.isValid())
			return;
		// Column under the finger. Example: touchX 350 of width 700 with 365 samples gives
		// floor(182.5) = 182.
		int index = (int) Math.floor(touchX / width * twilightData.sampleCount);
		// Clamped so that touchX equal to width, which gives index sampleCount, reads the last
		// sample instead of overrunning the list.
		index = Math.max(0, Math.min(index, twilight.size() - 1));
		float y = twilight.get(index);
		// The baseline sits half a text height below the curve point, so the text lines up roughly
		// on the curve. The marker radius is 3 px and is not scaled by density.
		g.drawText(label, touchX + dx,
				y + textPaint.getTextSize() / 2, textPaint);
		g.drawCircle(touchX, y, 3, linePaint);
	}

	/**
	 * Draws one horizontal line per hour, and labels three of them, rotated.
	 */
	private void drawHourTicks(Canvas g, Paint tickPaint, Paint gridPaint) {
		DatePosition p = time.copy();
		int year = time.getField(DateTimeFieldType.year());
		// All hours are projected on 1 January of the shown year, and only the hour changes in the
		// loop.
		p.setDateTimeFields(year, 1, 1, 0, 0, 0);
		int hour;
		for (hour = 0; hour < 24; hour++) {
			p.setFieldSafely(DateTimeFieldType.hourOfDay(), hour);
			PointF point = twilightCalculator.projectToScreen(p,width, height);
			float yp = point.y;
			Paint paint = tickPaint;
			// Hours 0, 6, 12 and 18 use tickPaint; every labelled hour is among them, so labels
			// always use tickPaint's text size.
			if (hour % 6 != 0)
				paint = gridPaint;
			g.drawLine(0, yp, width, yp, paint);
			float labelTextSize = paint.getTextSize();
			String timeLabel;
			// The middle label is 12, or 0 when the diagram is centred on midnight.
			int nt = southern ? 0 : 12;
			if (hour == 6 || hour == nt || hour == 18) {
				// This local time shadows the field and holds the hour converted by
				// AstroMath.fromHours.
				double time = AstroMath.fromHours(hour);
				timeLabel = Html.fromHtml(
						Formatter.formatHourHtml(time, p.getTimeZone())).toString();
				BitmapDrawHelper.drawRotatedText(g, timeLabel, labelTextSize, point.y, -90,
						paint);
			}
		}

	}

	private void drawMonthLabels(Canvas g, Paint labelPaint) {
		try {
			DatePosition firstOfYear = time.copy();
			DatePosition labelPos = time.copy();
			firstOfYear.setDateTimeFields(time.getField(DateTimeFieldType.year()), 1, 1, 0, 0, 0);
			// A vertical line marks the first of each month, and the month name is centred on the
			// 15th, a day that exists in every month.
			labelPos.setDateTimeFields(time.getField(DateTimeFieldType.year()), 1, 15, 0, 0, 0);
			float labelTextSize = labelPaint.getTextSize();
			int month;
			for (month = 1; month <= 12; month++) {
				firstOfYear.setFieldSafely(DateTimeFieldType.monthOfYear(), month);
				PointF point = twilightCalculator.projectToScreen(
						firstOfYear, width, height);
				float xp = point.x;
				g.drawLine(xp, 0, xp, height, labelPaint);

				labelPos.setFieldSafely(DateTimeFieldType.monthOfYear(), month);
				point = twilightCalculator.projectToScreen(labelPos, width,
						height);
				xp = point.x;
				String monthLabel = ObserverDateFormatters.formatMonthAbbrev(context, month);
				// The baseline is one text height from the top, so the names sit along the top
				// edge.
				g.drawText(monthLabel, xp, labelTextSize, labelPaint);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Draws the crosshair at the last touch point, then the date, the time and the Sun's events
	 * for that point.
	 */
	private void drawCrosshair(Canvas g) {
		
		if (!touchEnabled||!touching)
			return;
		final int textMargin=10;
		// Each arm stops 5 px short of the point, leaving room for the radius-5 circle.
		g.drawLine(0, touchY, touchX - 5, touchY, crosshairPaint);
		g.drawLine(touchX + 5, touchY, width, touchY, crosshairPaint);
		g.drawLine(touchX, 0, touchX, touchY - 5, crosshairPaint);
		g.drawLine(touchX, height, touchX, touchY + 5, crosshairPaint);
		g.drawCircle(touchX, touchY, 5, crosshairPaint);
		DatePosition date = computePosition( time, touchX, touchY,
				width, height, timeOffset, twilightData.sampleCount);
		String timeLabel = observerLocation.formatShortTime(date.getDateTime());
		String dateLabel = observerLocation.formatIsoDate(date.getDateTime());
		int xm;
		if (touchX < width / 2) {
			xm = textMargin;
			cursorDatePaint.setTextAlign(Paint.Align.LEFT);
			cursorSmallTextPaint.setTextAlign(Paint.Align.LEFT);
		}
		else {
			xm = -textMargin;
			cursorDatePaint.setTextAlign(Paint.Align.RIGHT);
			cursorSmallTextPaint.setTextAlign(Paint.Align.RIGHT);
		}
		int labeltextofs = -textMargin;
		// The time label goes at x = |xm| = 10 from the left edge on either half, just above the
		// horizontal line; the date goes at the bottom edge beside the vertical line.
		g.drawText(timeLabel, Math.abs(xm), touchY + labeltextofs,
				cursorTextPaint);
		g.drawText(dateLabel, touchX + xm, height + labeltextofs, cursorDatePaint);

		PlanetEvent rise,
		transit, 
		antiTransit, 
		set, 
		twilightEnd, 
		twilightBegin;

		rise = positionCalculator.computeRiseTime(date);
		transit = positionCalculator.computeTransitTime(date);
		antiTransit = positionCalculator.computeCulmination(date);
		set = positionCalculator.computeSetTime(date);
		// The limit of -18 degrees is the astronomical twilight boundary, converted to radians as
		// these calls take it.
		twilightEnd = positionCalculator.computeTwilightEnd(date, Math.toRadians(-18));
		twilightBegin = positionCalculator.computeTwilightBegin(date, Math.toRadians(-18));
		// Each event is placed on the twilightData curve of the touched column: rise on dayUpper,
		// transit on transit, anti-transit on antiTransit, set on dayLower, twilight end on
		// nightLower, twilight begin on nightUpper.
		drawLabel(g,	context.getString(R.string.Rise) + ": " + Formatter.formatEventTime(rise.getTime(), DateFormat.is24HourFormat(context)),
				rise, twilightData.dayUpper, date, xm, cursorSmallTextPaint, crosshairPaint);
		
		drawLabel(g, context.getString(R.string.Transit) + ": " + Formatter.formatEventTime(transit.getTime(), DateFormat.is24HourFormat(context)),
				transit, twilightData.transit, date, xm, cursorSmallTextPaint, crosshairPaint);


		drawLabel(g,
				context.getString(R.string.AntiTransit) + ": " + Formatter.formatEventTime(antiTransit.getTime(), DateFormat.is24HourFormat(context)),
				antiTransit, twilightData.antiTransit, date, xm, cursorSmallTextPaint, crosshairPaint);

		drawLabel(g,	context.getString(R.string.Set) + ": " + Formatter.formatEventTime(set.getTime(), DateFormat.is24HourFormat(context)),
				set, twilightData.dayLower, date, xm, cursorSmallTextPaint, crosshairPaint);

		drawLabel(g,	context.getString(R.string.TwilightEnds) + ": " + Html.fromHtml(Formatter.formatTimeHtml(twilightEnd.getAngle(), date.getTimeZone())).toString(),
				twilightEnd, twilightData.nightLower, date, xm, cursorSmallTextPaint, crosshairPaint);
		drawLabel(g,	context.getString(R.string.TwilightBegins) + ": " + Html.fromHtml(Formatter.formatTimeHtml(twilightBegin.getAngle(), date.getTimeZone())).toString(), 
				twilightBegin, twilightData.nightUpper, date, xm, cursorSmallTextPaint, crosshairPaint);	
	}	

	
	/**
	 * Converts a touch point to a date and time: columns add whole days from timeOffset, and the
	 * vertical fraction adds part of a day. The zone offsets are divided by 86400000, the
	 * milliseconds in a day, so every term is counted in days.
	 */
	private DatePosition computePosition(DatePosition currentPosition,
			float touchX, float touchY, float width, float height,
			double timeOffset, int sampleCount) {
		double dy = timeOffset;
		// Example: touchX 350 of 700 with 365 samples adds 182, and touchY 150 of 300 then adds
		// 0.5.
		dy += Math.floor(touchX / width * sampleCount);
		dy += touchY / height;
		DatePosition newPosition = OrbitMath.cloneAtEpoch(dy,
				currentPosition);
		// The first clone exists only to look up the zone offset at the touched instant.
		double dstOffset = ((double) newPosition.getDateTime().getZone().getOffset(newPosition.getMillis()))
				/ 86400000.0;
		// Difference between the 1 January offset and this one. With +1 h in January and +2 h
		// here, it adds -1/24 ≈ -0.0417 day.
		double declination = this.declination - dstOffset;
		dy += declination;
		if (southern)
			dy += 0.5;
		// Rebuilt from currentPosition with the corrected day count.
		newPosition = OrbitMath.cloneAtEpoch(dy, currentPosition);
		return newPosition;
	}

	/**
	 * Returns the epoch value of 1 January 00:00 of here's year, and as a side effect stores that
	 * instant's zone offset in declination.
	 */
	private double computeTimeOffset(DatePosition here) {
		DatePosition p = here.copy();
		// Setting the day to 1 before the month keeps every intermediate date valid.
		p.setFieldSafely(DateTimeFieldType.dayOfMonth(), 1);
		p.setFieldSafely(DateTimeFieldType.monthOfYear(), 1);
		p.setTimeFields(0, 0, 0, 0);
		declination = ((double) p.getDateTime().getZone().getOffset(p.getMillis())) / 86400000.0;
		double dt = OrbitMath.getEpochValue(p);
		return dt;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (twilightData==null)
			return;
		
		drawDiagram(canvas);
		drawCurrentMarker(canvas);
		drawTwilight(canvas);
	}

	/**
	 * Example: width 500 gives height 300. Square passes -1 as the height, which LayoutParams
	 * treats as MATCH_PARENT, until onSizeChanged stores the real height.
	 */
	public void setDiagramSize(float width, boolean square) {
		this.width = width;
		if (square)
			this.height = -1;
		else
			this.height = 3 * width / 5;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) width, (int) height);
		setLayoutParams(params);
		setGravity(Gravity.CENTER);
		initPaints();
	}

	/**
	 * Never forces a reload, so a position in the same year and place only moves the marker.
	 */
	public void setDatePosition(DatePosition pos) {
		onObjectToggled(pos, false);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		width = newWidth;
		height = newHeight;
		// Both resized data sets are rebuilt from their kept copies for the new size.
		if (cachedTwilightData != null)
			twilightData = cachedTwilightData.resizedTo(width, height);
		if (lastTwilightData != null)
			riseSetData = lastTwilightData.resizedTo(width, height);
		initPaints();
		// Posted so that requestLayout runs after the current layout pass rather than during it.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch is ignored when disabled, and the default handling applies.
		if (!touchEnabled)
			return super.onTouchEvent(event);
		event.getPointerCount();
		// Masking strips the pointer index bits, so the switch compares only the action code.
		int action = event.getAction()&MotionEvent.ACTION_MASK;
		// No case clears touching, so after a lift the crosshair and labels stay at the last
		// point. DOWN records the point without invalidating, so the first redraw comes with the
		// first MOVE.
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			touching=true;
			touchX = event.getX();
			touchY = event.getY();
			touchDownX = touchX;
			touchDownY = touchY;
			break;
			
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			touchY = event.getY();		
			touchDownX = touchX;
			touchDownY = touchY;
			invalidate();
			break;
		}
		// Consuming every event while enabled keeps the rest of the gesture coming to this view.
		return true;

	}

	/**
	 * Requires twilightCalculator to be set already. Setting forceUpdate makes the next
	 * onObjectToggled recompute even for the same year and place.
	 */
	public void setCenterOnMidnight(boolean southernAlignment) {
		this.southern = southernAlignment;
		twilightCalculator.setSouthern(southernAlignment);
		if (riseSetCalculator != null)
			riseSetCalculator.setSouthern(southernAlignment);
		forceUpdate = true;
	}

	@Override
	public void onObjectToggled(DatePosition currentPosition, boolean forceReload) {
		// Fast path: same year and place and not forced, so only time moves and no data is
		// recomputed.
		if (time != null && currentPosition.isSameYearAndPlace(time)
				&& currentPosition.getPlaceRef().equals(time.getPlaceRef())
				&& !forceUpdate) {
			time = currentPosition.copy();
			invalidate();
			return;
		}

		// A default cache is built only when none has been injected.
		if (twilightCalculator == null) {
			twilightCalculator = new TwilightCache(context, "twilight.dat");
		}
		time = currentPosition.copy();
		observerLocation = ObserverDateFormatters.getInstance(context, currentPosition);
		// Also sets declination; both values are read by computePosition while drawing.
		timeOffset = computeTimeOffset(currentPosition);
		forceUpdate = false;
		if (twilightCalculator != null) {
			twilightCalculator.setDirty(true);
			// Threaded mode starts a task that reads the time field set above; otherwise the data
			// is computed on the calling thread before returning.
			if (threaded) {
				twilightTask = new TwilightTask();
				twilightTask.execute();
			} else {
				twilightCalculator.update(getContext(), currentPosition,
						progressBar);
				twilightData = twilightCalculator.getCache().resizedTo(width, height);
				cachedTwilightData = twilightCalculator.getCache()
						.cachedCopy();
			}
		}
		// The second object's curves are computed only if setRiseSetDiagramCalculator was called.
		if (riseSetCalculator != null) {
			if (threaded) {
				RiseSetTask riseSetTask = new RiseSetTask();
				riseSetTask.execute();
			} else {
				riseSetCalculator.compute(currentPosition, progressBar);
				riseSetData = riseSetCalculator.getData().resizedTo(width, height);
				lastTwilightData = riseSetCalculator.getData().cachedCopy();
			}
		}
	}

	public void setEnableTouch(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * Fixes a 7:5 shape from the height; for example, height 300 gives width 420.
	 */
	public void setH(float height) {
		this.height = height;
		width = 7 * height / 5;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) width, (int) height);
		setLayoutParams(params);
		initPaints();

	}

	public void setRiseSetDiagramCalculator(
			RiseSetCalculator riseSetCalculator) {
		// The table kept here supplies the rise, transit and set times for the touch labels, and
		// the current southern flag is passed on so both calculators agree.
		this.riseSetCalculator = riseSetCalculator;
		riseSetTable = riseSetCalculator.getRiseSetTable();
		riseSetCalculator.setSouthern(southern);
	}

	public void setThreaded(boolean threaded) {
		this.threaded = threaded;
	}

	public void setTwilightDiagramCalculator(
			TwilightCache twilightDiagramCalculator) {
		this.twilightCalculator = twilightDiagramCalculator;
		// Centring defaults to false when the preference has never been saved.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		setCenterOnMidnight(settings.getBoolean(
				"preferenceTwilightCenter", false));
	}
	
	/**
	 * Fills the background, then the four zone layers in order, with each later layer painting
	 * over the earlier ones where they overlap, then the transit lines, hour ticks, month labels,
	 * marker and crosshair. Needs twilightData non-null and paints created.
	 */
	public void drawDiagram(Canvas g) {
		g.drawRect(0, 0, width, height, backgroundPaint);
		drawTwilightBands(g, twilightData.times, twilightData.dayUpper,
				twilightData.dayLower, dayPaint);
		drawTwilightBands(g, twilightData.times, twilightData.twilightUpper,
				twilightData.twilightLower, twilightPaint);
		drawTwilightBands(g, twilightData.times, twilightData.deepNightUpper,
				twilightData.deepNightLower, deepNightPaint);
		drawTwilightBands(g, twilightData.times, twilightData.nightUpper,
				twilightData.nightLower, nightPaint);
		drawLineSegments(g, twilightData.times, twilightData.transit, markerPaint);
		drawLineSegments(g, twilightData.times, twilightData.antiTransit,
				markerPaint);

		drawHourTicks(g, tickLabelPaint, gridPaint);
		drawMonthLabels(g, labelPaint);
		drawCurrentMarker(g);
		drawCrosshair(g);
	}
}
