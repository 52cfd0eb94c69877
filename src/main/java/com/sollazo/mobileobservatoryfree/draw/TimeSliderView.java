package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

import java.util.ArrayList;

/**
 * The time change bar under the sky views, the maps and the moon pages. Dragging the knob away
 * from the middle moves the time: while the knob is held, each tick hands every listener the
 * knob's offset (-1..1), the selected time step and how many ticks the drag has lasted, and the
 * listener answers with the date it moved to. A tap on the step label on the left chooses the
 * next time step, which is kept under the page's preference key.
 */
public class TimeSliderView extends View {

	/**
	 * The slider moves no time itself: each listener moves its own date and reports it back.
	 */
	public interface TimeSliderListener {
		/** Moves the time by the knob's offset in the given step; returns the new date, or null if it did not move. */
		DatePosition onTimeSliderMove(float offset, int timeStep, float ticks);

		default void onSlidingStarted() {
		}

		default void onSlidingStopped(Context context) {
		}

		/** The slider came into view (a sky view shows the help tip for it). */
		default void onTimeChangeBarShown() {
		}
	}

	/** The time step that the sky views read for their own time-lapse speed. */
	public static final String TIME_FACTOR_KEY = "preferenceTimeSliderViewTimeStepSky";

	/** Time steps, in the order of their index: minutes, hours, days, weeks, sidereal days, seconds. */
	/** The sky views read the slider's time step under these names: one preference for all of them. */
	public static final String TIME_STEP_KEY = TIME_FACTOR_KEY;
	public static final String TIME_SPEED_KEY = TIME_FACTOR_KEY;
	public static final String PREFERENCE_KEY_SPEED = TIME_FACTOR_KEY;
	public static final String SPEED_KEY = TIME_FACTOR_KEY;
	public static final String TIME_SCALE_KEY = TIME_FACTOR_KEY;
	/**
	 * Indexes into STEP_LABELS and showTimeForStep. They must stay 0..5, in the order of the
	 * labels.
	 */
	public static final int STEP_MINUTES = 0;
	public static final int STEP_HOURS = 1;
	public static final int STEP_DAYS = 2;
	public static final int STEP_WEEKS = 3;
	public static final int STEP_SIDEREAL_DAYS = 4;
	public static final int STEP_SECONDS = 5;
	private static final String[] STEP_LABELS = {"min", "h", "d", "wk", "sd", "s"};
	/**
	 * 20 ticks a second while the knob is held, so one second of dragging gives ticks = 20.
	 */
	private static final long TICK_MILLIS = 50;

	private final ArrayList<TimeSliderListener> listeners = new ArrayList<>();
	/**
	 * All false at first: no step shows the time until a setter turns it on.
	 */
	private final boolean[] showTimeForStep = new boolean[STEP_LABELS.length];
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;

	private DatePositionModel modelController;
	private String preferenceKey = TIME_FACTOR_KEY;
	private int timeStep = STEP_MINUTES;
	private float offset;
	private int ticks;
	private boolean sliding;
	private boolean running;
	private String timeText;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick posted before the drag ended or the page stopped may still run. This check
			// ends it.
			if (!sliding || !running) {
				return;
			}
			ticks++;
			DatePosition moved = null;
			// Iterates over a copy, so a listener may add or remove listeners during the call.
			for (TimeSliderListener listener : new ArrayList<>(listeners)) {
				DatePosition position = listener.onTimeSliderMove(offset, timeStep, ticks);
				if (position != null) {
					// When several listeners answer, the last non-null date is the one shown.
					moved = position;
				}
			}
			if (moved != null) {
				showTime(moved);
			}
			// Reposts itself. The loop ends only when stopSliding or onDetachedFromWindow removes
			// the callback.
			handler.postDelayed(this, TICK_MILLIS);
		}
	};

	public TimeSliderView(Context context) {
		this(context, null);
	}

	public TimeSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		barPaint.setColor(Color.argb(160, 60, 60, 60));
		knobPaint.setColor(Color.argb(230, 200, 200, 200));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				context.getResources().getDisplayMetrics()));
	}

	public void addListener(TimeSliderListener listener) {
		// Duplicates are ignored, so no listener is called twice per tick.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TimeSliderListener listener) {
		listeners.remove(listener);
	}

	/** A sky view follows the slider as a listener. */
	public void registerSkyView(TimeSliderListener skyView) {
		addListener(skyView);
	}

	public void unregisterSkyView(TimeSliderListener skyView) {
		removeListener(skyView);
	}

	/** Removes every listener and stops a running drag. */
	public void release() {
		stopSliding();
		listeners.clear();
	}

	public void setModelController(DatePositionModel modelController) {
		this.modelController = modelController;
		update();
	}

	/** The preference under which this page keeps its time step. */
	public void setPreferenceKey(String preferenceKey) {
		this.preferenceKey = preferenceKey;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// A stored value outside 0..5 is clamped to the nearest end. Minutes is the default.
		timeStep = Math.max(0, Math.min(STEP_LABELS.length - 1, preferences.getInt(preferenceKey, STEP_MINUTES)));
		invalidate();
	}

	public int getTimeStep() {
		return timeStep;
	}

	public void setTimeStep(int step) {
		// Wraps both ways: 6 becomes 0 and -1 becomes 5, so a tap past seconds comes back to
		// minutes.
		timeStep = ((step % STEP_LABELS.length) + STEP_LABELS.length) % STEP_LABELS.length;
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(preferenceKey, timeStep).apply();
		update();
	}

	public void setShowTimeForTimeStepS(boolean show) {
		showTimeForStep[STEP_SECONDS] = show;
		// Minutes is also set by setShowTimeForTimeStepM, and whichever of the two runs last wins.
		showTimeForStep[STEP_MINUTES] = show;
	}

	public void setShowTimeForTimeStepH(boolean show) {
		showTimeForStep[STEP_HOURS] = show;
	}

	public void setShowTimeForTimeStepD(boolean show) {
		showTimeForStep[STEP_DAYS] = show;
		showTimeForStep[STEP_SIDEREAL_DAYS] = show;
	}

	public void setShowTimeForTimeStepW(boolean show) {
		showTimeForStep[STEP_WEEKS] = show;
	}

	public void setShowTimeForTimeStepM(boolean show) {
		showTimeForStep[STEP_MINUTES] = show;
	}

	/** Lets the slider react to touches (the page is shown). */
	public void start() {
		running = true;
		update();
	}

	/** The page is paused: a running drag ends. */
	public void stop() {
		stopSliding();
		running = false;
	}

	/** Back to the middle, with no drag running. */
	public void reset() {
		stopSliding();
		offset = 0;
		timeText = null;
		invalidate();
	}

	public void hide() {
		reset();
		setVisibility(View.GONE);
	}

	/** Shows the model's current time when the step shows times. */
	public void update() {
		// With no model or no date, the slider just redraws.
		if (modelController != null && modelController.getDatePosition() != null) {
			showTime(modelController.getDatePosition());
		} else {
			invalidate();
		}
	}

	private void showTime(DatePosition position) {
		// The seconds step shows seconds; every other step shows minutes.
		timeText = showTimeForStep[timeStep]
				? position.getDateTime().toString(timeStep == STEP_SECONDS ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm")
				: null;
		invalidate();
	}

	private void stopSliding() {
		handler.removeCallbacks(tick);
		// Pending ticks are always removed, but listeners hear of the stop only when a drag was
		// running.
		if (sliding) {
			sliding = false;
			offset = 0;
			for (TimeSliderListener listener : new ArrayList<>(listeners)) {
				listener.onSlidingStopped(getContext());
			}
			invalidate();
		}
	}

	private float labelWidth() {
		return 48 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantedWidth = (int) (240 * density) + getPaddingLeft() + getPaddingRight();
		int wantedHeight = (int) (44 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float left = getPaddingLeft();
		final float top = getPaddingTop();
		final float bottom = getHeight() - getPaddingBottom();
		final float right = getWidth() - getPaddingRight();
		final float height = bottom - top;
		final float radius = height * 0.5f;
		// Half of (descent + ascent) is negative, and subtracting it centres the text. Example:
		// ascent -12 and descent 3 give -4.5, so the baseline sits 4.5 px below the middle.
		final float textOffset = (textPaint.descent() + textPaint.ascent()) * 0.5f;

		// time step label
		rect.set(left, top, left + labelWidth(), bottom);
		canvas.drawRoundRect(rect, radius, radius, barPaint);
		canvas.drawText(STEP_LABELS[timeStep], rect.centerX(), rect.centerY() - textOffset, textPaint);

		// the bar with its middle mark
		final float barLeft = left + labelWidth() + 4 * density;
		rect.set(barLeft, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, barPaint);
		final float centerX = rect.centerX();
		// Keeps the knob inside the rounded ends. Example: a 200 px bar with height 44 (radius 22)
		// gives 78. The floor of 1 keeps onTouchEvent from dividing by zero.
		final float halfRange = Math.max(1f, (right - barLeft) * 0.5f - radius);
		canvas.drawLine(centerX, top + height * 0.25f, centerX, bottom - height * 0.25f, textPaint);
		if (timeText != null) {
			canvas.drawText(timeText, centerX, rect.centerY() - textOffset, textPaint);
		} else if (!sliding) {
			canvas.drawText("\u25c0  \u25b6", centerX, rect.centerY() - textOffset, textPaint);
		}

		// the knob
		final float knobX = centerX + offset * halfRange;
		canvas.drawCircle(knobX, rect.centerY(), radius * 0.8f, knobPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same geometry as onDraw; both must change together. (barLeft + right) / 2 is the bar
		// rect's centre.
		final float barLeft = getPaddingLeft() + labelWidth() + 4 * density;
		final float right = getWidth() - getPaddingRight();
		final float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.5f;
		final float centerX = (barLeft + right) * 0.5f;
		final float halfRange = Math.max(1f, (right - barLeft) * 0.5f - radius);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A tap on the label changes the step even while the slider is not running.
				if (event.getX() < barLeft) {
					setTimeStep(timeStep + 1);
					performClick();
					return true;
				}
				if (!running) {
					// Returning false leaves the gesture to other views.
					return false;
				}
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				sliding = true;
				ticks = 0;
				offset = Math.max(-1f, Math.min(1f, (event.getX() - centerX) / halfRange));
				for (TimeSliderListener listener : new ArrayList<>(listeners)) {
					listener.onSlidingStarted();
				}
				// One loop only. The first tick runs at once rather than 50 ms later.
				handler.removeCallbacks(tick);
				handler.post(tick);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (sliding) {
					offset = Math.max(-1f, Math.min(1f, (event.getX() - centerX) / halfRange));
					invalidate();
				}
				// Moves are consumed only during a drag.
				return sliding;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopSliding();
				// After the drag the label goes back to the model's time, shown or not as the step
				// decides.
				update();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the tick loop on detach without calling onSlidingStopped.
		handler.removeCallbacks(tick);
		sliding = false;
		super.onDetachedFromWindow();
	}

	/** The slider's own visibility as last seen, -1 before the first report (when it is attached). */
	private int lastVisibility = -1;

	/** Tells the listeners when the hidden slider is shown again (not when it is first attached). */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Reacts only to this view's own visibility, not to that of its ancestors.
		if (changedView != this) {
			return;
		}
		final int previous = lastVisibility;
		lastVisibility = visibility;
		// -1 marks the first report, so being attached is not treated as being shown again.
		if (visibility == VISIBLE && previous != -1 && previous != VISIBLE) {
			for (TimeSliderListener listener : new ArrayList<>(listeners)) {
				listener.onTimeChangeBarShown();
			}
		}
	}
}
