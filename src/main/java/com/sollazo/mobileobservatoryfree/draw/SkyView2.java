/*
 * Draws a zoomable, pannable world map in equirectangular form: an angle in radians maps across
 * the width and a latitude maps down the height. When a date and place arrive through
 * onObjectToggled, a FrameTask runs computeFrame off the UI thread. computeFrame turns the
 * observer, the SunCalculator and MoonCalculator results, an optional satellite's next 100 minutes
 * and a 240-point curve into fractions of the view, and the task's result replaces the shared
 * frame before a redraw. onDraw stacks the layers under the current zoom and pan, which the touch
 * handling updates and clampViewport keeps in range. The glow and phase-image sizes come from
 * setWidth.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.GeometryUtils;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;

import org.joda.time.DurationFieldType;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SkyView2 extends LinearLayout implements ObjectToggleListener {
	private final Context context;
	/**
	 * Date and place being shown; its place longitude and latitude are in degrees and are
	 * multiplied by π/180 (0.017453292) before mapping.
	 */
	private com.sollazo.mobileobservatoryfree.DatePosition currentObject;
	private ArtificialSatellite satellite;
	private float unitSize, glyphSize, halfWidth, density = 1f;
	private Bitmap satelliteIcon, backgroundBitmap, overlayBitmap;
	private Paint bitmapPaint, labelPaint, headingPaint, linePaint, maskPaint, overlayPaint, outlinePaint, glowPaint, sunPaint, gridPaint, markerPaint;
	/**
	 * Latest result handed over by FrameTask; while it is null, onDraw draws only the background.
	 */
	private SkyFrame frame;
	private FrameTask frameTask = null;
	/**
	 * When true, onObjectToggled recomputes even for an equal date; it is cleared each time a task
	 * starts.
	 */
	private boolean refreshPending;
	/**
	 * Pixel width of the elongation_000 image, used by drawSun as pivot and scale divisor.
	 */
	private final float sunSize;
	/**
	 * positionCalculator is a SunCalculator and feeds the glow and the curve; sunCalculator is a
	 * MoonCalculator and feeds the phase image's position and choice.
	 */
	private final SunCalculator positionCalculator = new SunCalculator();
	private final MoonCalculator sunCalculator = new MoonCalculator();
	/**
	 * contentHeight is the view height minus topInset; clampViewport and the touch mapping measure
	 * vertical pan within that band.
	 */
	private int contentHeight, topInset;
	private int viewWidth, drawWidth, drawHeight;
	private float centerX, centerY, touchX, lastTouchX, touchY, lastTouchY;

	private final Rect bounds = new Rect();

	/**
	 * Snapshot of one computed frame, with every position stored as a fraction of the view width
	 * or height so it fits any size. The track lists hold pointCount entries, and the path lists
	 * hold 240 in every frame computeFrame builds.
	 */
	private class SkyFrame {
		float markerX, markerY, iconX, iconY, glowX, glowY, sunX, sunY;
		int pointCount = 0;
		final ArrayList<Float> azimuths = new ArrayList<Float>();
		final ArrayList<Float> altitudes = new ArrayList<Float>();
		final ArrayList<Float> pathX = new ArrayList<Float>();
		final ArrayList<Float> pathY = new ArrayList<Float>();
		final ArrayList<Boolean> visibility = new ArrayList<Boolean>();

		SkyFrame() {
		}

		/**
		 * Copies the first pointCount entries of the three track lists and the first 240 of the
		 * path lists; shorter lists make get throw IndexOutOfBoundsException.
		 */
		SkyFrame(float sunX, float sunY, float markerX, float markerY, float iconX, float iconY, int pointCount, float glowX, float glowY, ArrayList<Float> azimuths, ArrayList<Float> altitudes, ArrayList<Boolean> visibility, ArrayList<Float> lineX, ArrayList<Float> lineY) {
			this.pointCount = pointCount;
			this.sunX = sunX;
			this.sunY = sunY;
			this.markerX = markerX;
			this.markerY = markerY;
			this.iconX = iconX;
			this.iconY = iconY;
			this.glowX = glowX;
			this.glowY = glowY;
			for (int i = 0; i < pointCount; i++) {
				this.azimuths.add(azimuths.get(i));
				this.altitudes.add(altitudes.get(i));
				this.visibility.add(visibility.get(i));
			}
			for (int i = 0; i < 240; i++) {
				this.pathX.add(lineX.get(i));
				this.pathY.add(lineY.get(i));
			}
		}

		SkyFrame copy() {
			return new SkyFrame(sunX, sunY, markerX, markerY, iconX, iconY, pointCount, glowX, glowY, azimuths, altitudes, visibility, pathX, pathY);
		}
	}

	/**
	 * Runs computeFrame on a background thread and hands the result to the UI thread; each
	 * onObjectToggled call starts a new task without cancelling earlier ones, so whichever
	 * finishes last sets frame.
	 */
	protected class FrameTask extends AsyncTask<Void, Void, SkyFrame> {

		@Override
		protected SkyFrame doInBackground(Void... params) {
			return computeFrame();
		}

		@Override
		protected void onPostExecute(SkyFrame frame) {
			// Stores a copy; invalidate runs even for a null result.
			if (frame != null)
				SkyView2.this.frame = frame.copy();
			invalidate();
		}

		@Override
		protected void onCancelled() {

		}
	}

	private SkyFrame computeFrame() {
		SkyFrame frame = new SkyFrame();
		frame.markerX = angleToFraction(currentObject.getPlaceLongitude() * 0.017453292f, 0.0f);
		frame.markerY = elevationToFraction(currentObject.getPlaceLatitude() * 0.017453292f);
		// With no satellite, pointCount stays 0 and the track lists stay empty, which drawTracks
		// and the copy constructor accept.
		if (satellite != null) {
			frame.pointCount = 100;
			Vector3 satPos = satellite.getPosition(currentObject);
			// Subtracting from 2π reverses the angle; a longitude of π/2 gives 3π/2, which
			// angleToFraction maps to 1.25 and wraps to 0.25.
			frame.iconX = angleToFraction((float) (6.283185307179586 - satPos.getLongitude()), 0.0f);
			frame.iconY = elevationToFraction((float) satPos.getLatitude());
			// Steps a copy so currentObject keeps its time; each pass advances it one minute, and
			// visibility is read right after getPosition for the same step.
			DatePosition datePos = currentObject.copy();
			for (int i = 0; i < frame.pointCount; i++) {
				Vector3 s = satellite.getPosition(datePos);
				frame.azimuths.add(angleToFraction((float) (6.283185307179586 - s.getLongitude()), 0.0f));
				frame.altitudes.add(elevationToFraction((float) s.getLatitude()));
				frame.visibility.add(satellite.isVisible());
				datePos.addToField(DurationFieldType.minutes(), 1);
			}
		}
		final Vector3 sunPos = positionCalculator.getPosition(currentObject);
		double hourAngle = AstroMath.hourAngle(currentObject, sunPos.getLongitude());
		Vector3 moonPos = sunCalculator.getPosition(currentObject);
		double moonAngle = AstroMath.hourAngle(currentObject, moonPos.getLongitude());
		// Observer longitude in radians minus the sun's hour angle places the glow horizontally;
		// the phase image uses the same formula with the MoonCalculator hour angle.
		frame.glowX = angleToFraction((float) (currentObject.getPlaceLongitude() * 0.017453292f - hourAngle), frame.markerX);
		frame.glowY = elevationToFraction((float) sunPos.getLatitude());
		frame.sunX = angleToFraction((float) (currentObject.getPlaceLongitude() * 0.017453292f - moonAngle), frame.markerX);
		frame.sunY = elevationToFraction((float) moonPos.getLatitude());
		Vector3 iPos = new Vector3(), cPos = new Vector3();
		// s runs from 0 to exactly 2π because the step divides by 239, so the first and last
		// samples coincide; each equator point is rotated by the glow's longitude and the sun's
		// latitude before mapping.
		for (int i = 0; i < 240; i++) {
			double s = i * 6.283185307179586 / 239;
			iPos.set(s, 0.0);
			AstroMath.rotate(iPos, 0.0, currentObject.getPlaceLongitude() * 0.017453292f - hourAngle, sunPos.getLatitude(), cPos);
			frame.pathX.add(angleToFraction((float) cPos.getLongitude(), 0.0f));
			frame.pathY.add(elevationToFraction((float) cPos.getLatitude()));
		}
		// Reorders pathX and pathY together; drawHorizon joins the first point to the left edge
		// and the last to the right edge.
		GeometryUtils.sortSeries(frame.pathX, frame.pathY, 1);
		return frame;
	}

	/**
	 * Keeps zoom in [1, 4] and pan within limits that depend on zoom. With topInset 0 and height
	 * 400, centerY is 200 and contentHeight 400; at zoom 2 the factor 1/zoom − 1 is −0.5, giving
	 * panY limits −100 and 100, and at zoom 1 both limits are 0 so panY is forced to 0.
	 */
	private void clampViewport() {
		if (zoom < 1f) {
			zoom = 1;
		} else if (zoom > 4) {
			zoom = 4;
		}
		// Horizontal pan may reach half the scaled width either way, e.g. ±800 for an 800-pixel
		// view at zoom 2.
		if (panX < -zoom * viewWidth / 2f) {
			panX = -zoom * viewWidth / 2f;
		} else if (panX > viewWidth * zoom / 2f) {
			panX = zoom * viewWidth / 2f;
		}
		if (panY <= (centerY - topInset) * (1 / zoom - 1f)) {
			panY = (centerY - topInset) * (1 / zoom - 1f);
		} else if (panY >= (centerY - topInset - contentHeight) * (1 / zoom - 1f)) {
			panY = (centerY - topInset - contentHeight) * (1 / zoom - 1f);
		}
	}

	private void drawBackground(Canvas canvas) {
		 // Stretches the whole map over bounds, which onSizeChanged sets to the full view.
		 canvas.drawBitmap(backgroundBitmap, null, bounds, bitmapPaint);
	}

	private void drawTracks(Canvas canvas) {
		if (frame == null || satellite == null)
			return;
		// Each segment joins consecutive track points and takes the colour of its starting point's
		// visibility flag.
		for (int i = 0; i < frame.pointCount - 1; i++) {
			float x1 = frame.azimuths.get(i) * drawWidth;
			float y1 = frame.altitudes.get(i) * drawHeight;
			float x2 = frame.azimuths.get(i + 1) * drawWidth;
			float y2 = frame.altitudes.get(i + 1) * drawHeight;
			if (frame.visibility.get(i)) {
				linePaint.setARGB(255, 255, 255, 255);
			} else {
				linePaint.setARGB(255, 150, 50, 100);
			}
			// Only segments running in the orbit's direction are drawn, which drops the jump where
			// the track wraps between edges; direction is −1 after setSatellite sees an
			// inclination above π/2.
			if (direction * x2 > direction * x1)
				canvas.drawLine(x1, y1, x2, y2, linePaint);
		}
	}

	private void drawSun(Canvas canvas) {
		// Decodes the current phase image on every draw and scales it from sunSize toward
		// glyphSize / 7; with glyphSize 120 that is about 17 pixels.
		float sunScale = glyphSize / 7f;
		float sunX = frame.sunX * drawWidth, sunY = frame.sunY * drawHeight;
		Bitmap sun = BitmapUtils.decodeResource(context.getResources(), sunCalculator.getPhaseImageId());
		BitmapDrawHelper.drawRotatedScaledPivot(canvas, sun, sunX, sunY, sunSize / 2f, sunSize / 2f, 0f, sunScale / sunSize, sunScale / sunSize, -1, 1, sunPaint);
	}

	private void drawMarker(Canvas canvas) {
		if (currentObject == null) {
			return;
		}
		// Draws the observer as a 5-pixel-radius dot; onDraw calls this only once frame is set.
		float cx = drawWidth * frame.markerX;
		float cy = drawHeight * frame.markerY;
		canvas.drawCircle(cx, cy, 5f, markerPaint);
	}

	private void drawSatelliteIcon(Canvas canvas) {
		if (frame == null || satellite == null) {
			return;
		}
		// Subtracts half of the 20-pixel icon size so the icon is centred on the satellite.
		float cx = (float) (drawWidth * frame.iconX - 20 / 2.0);
		float cy = (float) (drawHeight * frame.iconY - 20 / 2.0);
		canvas.drawBitmap(satelliteIcon, cx, cy, bitmapPaint);
	}

	private void drawGlow(Canvas canvas) {
		// A new gradient is built each draw because its centre follows the frame; the radius is
		// glyphSize / 14, about 8.6 pixels when glyphSize is 120.
		float glowSize = glyphSize / 14f;
		int[] glowColors = { Color.argb(255, 255, 255, 135), Color.argb(255, 255, 255, 135), Color.argb(255, 242, 242, 128), Color.argb(255, 216, 216, 114) };
		float[] glowPositions = {0.0f, 0.5f, 0.75f, 1.0f};
		float gx = drawWidth * frame.glowX, gy = drawHeight * frame.glowY;
		RadialGradient glowGradient = new RadialGradient(gx, gy, glowSize, glowColors, glowPositions, TileMode.CLAMP);
		glowPaint.setShader(glowGradient);
		canvas.drawCircle(gx, gy, glowSize, glowPaint);
	}

	private void drawHorizon(Canvas canvas) {
		if (frame == null)
			return;
		// Builds two paths from the curve: top is the stroked line carried to both side edges, and
		// path closes the region between the curve and the bottom edge.
		int count = 240;
		Path path = new Path();
		Path top = new Path();
		for (int i = 0; i < count; i++) {
			float px = frame.pathX.get(i) * drawWidth;
			float py = frame.pathY.get(i) * drawHeight;
			// The first point opens both paths at x = 0 at that point's height, so the shape
			// reaches the left edge even if the curve starts inside.
			if (i == 0) {
				path.moveTo(0, drawHeight);
				path.lineTo(0, py);
				path.lineTo(px, py);
				top.moveTo(0, py);
			} else {
				path.lineTo(px, py);
				// The last point extends to the right edge and then down, so closing returns along
				// the bottom.
				if (i == count - 1) {
					path.lineTo(drawWidth, py);
					path.lineTo(drawWidth, drawHeight);
					top.lineTo(px, py);
					// Setting px to the right edge makes the shared lineTo below carry the outline
					// to x = drawWidth.
					px = drawWidth;
				}
			}
			top.lineTo(px, py);
		}
		path.close();
		canvas.drawPath(top, outlinePaint);
		// When glowY is at least 0.5 the sun's latitude is zero or negative (0.6 means −0.1π), so
		// the inverse fill covers the side above the curve instead; maskPaint's DST_OUT clears
		// pixels already drawn there.
		path.setFillType(frame.glowY >= 0.5 ? FillType.INVERSE_WINDING : FillType.WINDING);
		canvas.drawPath(path, maskPaint);
	}

	private float toViewX(float screenX) {
		// Inverts the onDraw transform, giving a screen x as a content offset from centerX.
		return panX + (screenX - centerX) / zoom;
	}

	private float toViewY(float screenY) {
		return panY + centerY - topInset + (screenY - centerY) / zoom;
	}

	private float angleToFraction(float angle, float anchor) {
		// Maps 0 to 0.5, π/2 to 0.75 and −π to 0; one wrap keeps any angle between −3π and 3π
		// inside [0, 1].
		float value = angle / 6.2831855f + 0.5f;
		if (value > 1) {
			return value - 1;
		} else if (value < 0) {
			return value + 1;
		} else {
			return value;
		}
	}

	private float elevationToFraction(float altitude) {
		// North is up: π/2 gives 0, 0 gives 0.5 and −π/2 gives 1.
		return -altitude / 3.1415927f + 0.5f;
	}

	public SkyView2(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// A LinearLayout skips onDraw by default, so drawing must be re-enabled.
		setWillNotDraw(false);
		initPaints();
		ObjectCoordinatesManager map = ObjectCoordinatesManager.getInstance(context, currentObject);
		// earth_map is drawn first and earth_night last as the overlay.
		backgroundBitmap = map.earth_map;
		overlayBitmap = map.earth_night;
		satelliteIcon = BitmapUtils.decodeResource(getResources(), R.drawable.artificial_satellite);
		// The 20×20 size matches the centring offsets in drawSatelliteIcon.
		satelliteIcon = Bitmap.createScaledBitmap(satelliteIcon, 20, 20, true);
		Bitmap tmpSun = BitmapUtils.decodeResource(context.getResources(), R.drawable.elongation_000);
		sunSize = tmpSun.getWidth();
		tracker = new TouchTracker(800L, 50L, 40.0f);
		tracker.setTimeout(500L);
		tracker.setThreshold(50.0f);
	}

	private float pinchDist;
	private final TouchTracker tracker;
	/**
	 * 1 or −1; multiplies x in drawTracks to choose which way segments may run.
	 */
	private short direction = 1;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * NONE, DRAG or ZOOM; set by down, pointer-down and pointer-up events and by a tap zoom.
	 */
	private int touchMode = NONE;
	private final PointF mid = new PointF();
	private float zoom = 1;
	/**
	 * Content offset in unscaled pixels; clampViewport keeps it in range.
	 */
	private float panX = 0, panY = 0;

	// Pinch zoom methods
	private float pointerDistance(MotionEvent event) {
		// Returns 0 with fewer than two pointers; otherwise the distance between the first two,
		// e.g. 3 and 4 pixels apart gives 5.
		float result = 0;
		if (event.getPointerCount() < 2) {
			return result;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		result = (float) Math.sqrt(x * x + y * y);
		return result;
	}

	private void computeMidpoint(PointF point, MotionEvent event) {
		// Leaves point unchanged with fewer than two pointers.
		if (event.getPointerCount() < 2) {
			return;
		}
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2f, y / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Together these map a content point p to center + zoom × (p − center − pan), so zoom
		// scales about the view centre.
		canvas.translate(centerX, centerY);
		canvas.scale(zoom, zoom);
		canvas.translate(-centerX - panX, -centerY - panY);
		drawBackground(canvas);
		if (frame == null) {
			canvas.restore();
			return;
		}
		drawGlow(canvas);
		// The horizon mask must follow the map and glow so its DST_OUT can clear them; later
		// layers stay intact.
		drawHorizon(canvas);
		drawSun(canvas);
		drawMarker(canvas);
		drawSatelliteIcon(canvas);
		drawTracks(canvas);
		// DST_OVER paints the overlay only behind remaining pixels, so it shows where the mask
		// cleared them.
		canvas.drawBitmap(overlayBitmap, null, bounds, overlayPaint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		viewWidth = w;
		contentHeight = h - topInset;
		centerX = w / 2f;
		// drawWidth and drawHeight are the full view size that every frame fraction is multiplied
		// by.
		centerY = topInset + contentHeight / 2f;
		drawWidth = w;
		drawHeight = h;
		bounds.set(0, 0, w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getPointerCount();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// pan
			tracker.onTouch(event.getX(), event.getY());
			touchX = event.getX();
			touchY = event.getY();
			touchMode = DRAG;
			lastTouchX = touchX;
			lastTouchY = touchY;
			clampViewport();
			break;
		case MotionEvent.ACTION_UP:
			// An up after pointer-up or a tap zoom finds touchMode NONE and is ignored.
			if (touchMode == NONE) {
				break;
			}
			// A single tap below the tracker's movement threshold recentres on the touched point
			// and toggles zoom: 2 or less goes to 4, anything higher back to 1.
			if (!tracker.isDoubleTap() && tracker.isBelowThreshold()) {
				// toggle zoom around the touched point
				float fx = toViewX(touchX);
				float fy = toViewY(touchY);
				// onDraw shows the content at offset pan at the view centre, so this moves the
				// tapped point there.
				panX = fx;
				panY = fy - centerY + topInset;
				zoom = (zoom <= 2f ? 4f : 1f);
				touchMode = NONE;
				tracker.cancel();
				lastTouchX = touchX;
				lastTouchY = touchY;
				touchMode = NONE;
				clampViewport();
				invalidate();
				break;
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored while the tracker is not idle.
			if (!tracker.isIdle()) {
				break;
			}
			float currentDistance;
			// Distances of 4 pixels or less skip zooming and fall through to panning.
			if (touchMode == ZOOM && (currentDistance = pointerDistance(event)) > 4f) {
				// pinch zooming
				zoom *= currentDistance / pinchDist;
				// Zoom scales by the ratio of finger distances, e.g. 100 to 150 pixels multiplies
				// it by 1.5; storing the new distance makes the next step relative to this one.
				pinchDist = currentDistance;
				tracker.addMovement(event.getX() - lastTouchX, event.getY() - lastTouchY);
				lastTouchX = touchX;
				lastTouchY = touchY;
				clampViewport();
				invalidate();
				break;
			}
			// pan view
			touchX = event.getX();
			touchY = event.getY();
			float xDiff = touchX - lastTouchX;
			float yDiff = touchY - lastTouchY;
			tracker.addMovement(xDiff, yDiff);
			// Panning waits until movement passes the threshold; dividing by zoom keeps content
			// under the finger, e.g. a 40-pixel drag at zoom 4 moves pan by 10.
			if (touchMode == DRAG && !tracker.isBelowThreshold()) {
				panX = panX - (xDiff / zoom);
				panY = panY - (yDiff / zoom);
			}
			lastTouchX = touchX;
			lastTouchY = touchY;
			clampViewport();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// zoom
			pinchDist = pointerDistance(event);
			touchMode = ZOOM;
			// mid is updated only for a finger spread above 10 pixels.
			if (pinchDist > 10f) {
				computeMidpoint(mid, event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends pinching and stops dragging until the next down.
			touchMode = NONE;
			invalidate();
			clampViewport();
			break;
		}
		return true;
	}

	public void setObject(DatePosition object) {
		onObjectToggled(object, false);
	}

	public void setCelestialObjectCollection(ObjectList collection) {
	}

	public void setSatellite(ArtificialSatellite satellite) {
		// A null satellite is ignored, keeping any earlier one; its track appears only after the
		// next frame is computed.
		if (satellite == null)
			return;
		this.satellite = satellite;
		direction = (short) ((satellite.getInclination() > 1.5707963267948966) ? -1 : 1);
	}

	public void setWidth(float width) {
		// Sizes the view to width × width/2, so one radian spans the same pixels on both axes;
		// width 720 gives height 360, unitSize 60 and glyphSize 120. The existing layout params
		// must be LinearLayout params for the cast.
		LayoutParams params = (LayoutParams) getLayoutParams();
		halfWidth = width / 2f;
		unitSize = halfWidth / 6f;
		glyphSize = unitSize * 2f;
		params.width = (int) width;
		params.height = (int) halfWidth;
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		initPaints();
	}

	/* Event listener methods */
	@Override
	public void onObjectToggled(DatePosition date, boolean isAboveHorizon) {
		// date must be non-null since equals is called on it.
		if (date.equals(currentObject) && !refreshPending) {
			return;
		}
		currentObject = date.copy();
		refreshPending = false;
		frameTask = new FrameTask();
		frameTask.execute();
	}

	/* Init work methods */
	private void initPaints() {
		// Text sizes scale with screen density; linePaint's colour and glowPaint's shader are set
		// again at each draw.
		density = context.getResources().getDisplayMetrics().density;
		headingPaint = new Paint();
		headingPaint.setColor(Color.argb(255, 200, 200, 200));
		headingPaint.setStyle(Style.FILL);
		headingPaint.setStrokeWidth(1);
		headingPaint.setAntiAlias(true);
		headingPaint.setTextAlign(Paint.Align.CENTER);
		headingPaint.setTextSize(13 * density);
		bitmapPaint = new Paint();
		bitmapPaint.setColor(Color.argb(200, 255, 255, 255));
		bitmapPaint.setStyle(Style.FILL);
		bitmapPaint.setStrokeWidth(1);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setTextAlign(Paint.Align.LEFT);
		bitmapPaint.setTextSize(11 * density);
		overlayPaint = new Paint();
		overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		labelPaint = new Paint();
		labelPaint.setColor(Color.argb(200, 200, 200, 200));
		labelPaint.setStyle(Style.FILL);
		labelPaint.setStrokeWidth(1);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(12 * density);
		gridPaint = new Paint();
		gridPaint.setColor(Color.argb(100, 200, 200, 200));
		gridPaint.setStyle(Style.FILL);
		gridPaint.setStrokeWidth(1);
		gridPaint.setAntiAlias(true);
		linePaint = new Paint();
		linePaint.setColor(Color.argb(255, 255, 255, 255));
		linePaint.setStyle(Style.FILL);
		linePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(true);
		maskPaint = new Paint();
		maskPaint.setColor(Color.argb(255, 0, 0, 0));
		maskPaint.setStyle(Style.FILL);
		maskPaint.setStrokeWidth(1);
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.argb(150, 100, 100, 200));
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setAntiAlias(true);
		glowPaint = new Paint();
		glowPaint.setStyle(Style.FILL);
		glowPaint.setStrokeWidth(1);
		glowPaint.setAntiAlias(true);
		sunPaint = new Paint();
		sunPaint.setColor(Color.argb(255, 255, 255, 255));
		sunPaint.setStyle(Style.FILL);
		sunPaint.setStrokeWidth(1);
		sunPaint.setAntiAlias(true);
		markerPaint = new Paint();
		markerPaint.setColor(Color.argb(200, 200, 0, 0));
		markerPaint.setStyle(Style.FILL);
		markerPaint.setStrokeWidth(1);
		markerPaint.setAntiAlias(true);
		markerPaint.setTextAlign(Paint.Align.CENTER);
	}
}
