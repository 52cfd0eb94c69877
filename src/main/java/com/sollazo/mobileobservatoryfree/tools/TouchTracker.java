package com.sollazo.mobileobservatoryfree.tools;

import android.os.Handler;
import android.util.Log;

/**
 * Tracks taps, double taps, the distance a finger travels, and an idle timeout.
 */
public class TouchTracker {
	public interface TouchListener {
		void onTimeout();
	}

	private final long tapTimeout;
	private final long idleTimeout;

	/**
	 * Starts above lastCancelTime, so isIdle() can be true before any cancel() happens.
	 */
	private long lastTapTime = -99;
	private long lastCancelTime = -100;
	private boolean doubleTap;

	/**
	 * Starts off-screen. A first touch near the origin is therefore beyond the slop unless the
	 * slop exceeds about 141 px.
	 */
	private float lastX = -100;
	private float lastY = -100;
	private float distance;

	/**
	 * Kept squared so distances can be compared without a square root.
	 */
	private final float touchSlopSquared;

	private final Handler handler = new Handler();

	private TouchListener listener;
	private boolean enabled = false;

	private float threshold = 10f;

	public TouchTracker(long tapTimeout, long idleTimeout, float touchSlop) {
		this.tapTimeout = tapTimeout;
		this.idleTimeout = idleTimeout;
		this.touchSlopSquared = touchSlop * touchSlop;
	}

	private float distanceSquared(float x1, float y1, float x2, float y2) {
		return (float)(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	public void addMovement(float dx, float dy) {
		// Adds up path length, not displacement. A move of (3, 4) and then (-3, -4) gives 10.
		distance += Math.sqrt(dx*dx+dy*dy);
	}

	public void onTouch(float x, float y) {
		distance = 0;
		// A touch beyond the slop from the last one starts a new tap and restarts the timeout,
		// which has a fixed 1000 ms delay that does not depend on idleTimeout. A touch within the
		// slop does not restart the timeout.
		if (distanceSquared(lastX, lastY, x, y) > touchSlopSquared) {
			lastX = x;
			lastY = y;
			lastTapTime = System.currentTimeMillis();
			doubleTap = false;
			// launch timeout
			handler.removeCallbacks(timeoutRunnable);
			handler.postDelayed(timeoutRunnable, 1000);
		} else {
			// check if we have a double tap
			doubleTap = System.currentTimeMillis() - lastTapTime < tapTimeout;
			// update tap time always
			lastTapTime = System.currentTimeMillis();
			lastX = x;
			lastY = y;
		}
	}

	public float getDistance() {
		return distance;
	}

	public float getLastX() {
		return lastX;
	}

	public float getLastY() {
		return lastY;
	}

	public boolean isDoubleTap() {
		return doubleTap;
	}

	public boolean isIdle() {
		// Idle means there has been no tap for idleTimeout and no cancel() since the last tap.
		return System.currentTimeMillis() - lastTapTime > idleTimeout && lastCancelTime < lastTapTime;
	}

	public boolean isBelowThreshold() {
		// Strict comparison: a distance equal to the threshold (default 10) counts as a drag.
		return distance < threshold;
	}

	public void setThreshold(float v) {
		this.threshold = v;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTimeout(long timeout) {
	}

	public void setListener(TouchListener listener) {
		this.listener = listener;
	}

	/**
	 * Also makes isIdle() false until the next tap.
	 */
	public void cancel() {
		lastCancelTime = System.currentTimeMillis();
		handler.removeCallbacks(timeoutRunnable);
	}
	
	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("Runnable", "Runnable");
			// Fires only after setEnabled(true) has been called and a listener has been set.
			if (listener != null && enabled) {
				listener.onTimeout();
			}
		}
	};

	// State of the gesture begun by start()/onDown() and ended by reset()/onUp().
	private boolean tracking;
	private long downTime;

	/** Begins a gesture at (x, y): taps, double taps and the travelled distance are counted from here. */
	public void start(float x, float y) {
		// onTouch() resets the distance, so every gesture starts counting from 0.
		onTouch(x, y);
		tracking = true;
		downTime = System.currentTimeMillis();
	}

	public void onDown(float x, float y) {
		start(x, y);
	}

	/** Adds one move step (dx, dy) of the gesture. */
	public void track(float dx, float dy) {
		addMovement(dx, dy);
	}

	public void onMove(float dx, float dy) {
		addMovement(dx, dy);
	}

	/** Ends the gesture; the tap times stay for the next double-tap check. */
	public void reset() {
		tracking = false;
		distance = 0;
	}

	public void onUp() {
		// Unlike reset(), this keeps the distance, so the threshold checks after the finger lifts
		// still see this gesture's travel.
		tracking = false;
	}

	/** True between start() and reset(): moves belong to a gesture. */
	public boolean isTracking() {
		return tracking;
	}

	public boolean isMoving() {
		return tracking;
	}

	/** True while a gesture is going on, so moves are taken (the sky views' move guard). */
	public boolean isEnabled() {
		return tracking;
	}

	/** The finger stayed within the threshold: the gesture is a tap, not a drag. */
	public boolean isStationary() {
		return isBelowThreshold();
	}

	public boolean isTap() {
		return isBelowThreshold();
	}

	public boolean isTapped() {
		return isBelowThreshold();
	}

	/** Cardboard's drag guard: true while the move has not left the threshold, so no scroll is applied yet. */
	public boolean isFlinging() {
		return isBelowThreshold();
	}

	/** The finger has been down longer than the tap timeout. */
	public boolean isLongPress() {
		// downTime is set only by start(), and the comparison uses the same timeout as double
		// taps.
		return tracking && System.currentTimeMillis() - downTime > tapTimeout;
	}

	/** A second touch followed the first within the tap timeout (a double tap). */
	public boolean hadMultiTouch() {
		return doubleTap;
	}
}
