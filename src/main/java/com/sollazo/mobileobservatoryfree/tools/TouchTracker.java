package com.sollazo.mobileobservatoryfree.tools;

import android.os.Handler;
import android.util.Log;

public class TouchTracker {
	public interface TouchListener {
		void onTimeout();
	}

	private final long tapTimeout;
	private final long idleTimeout;

	private long lastTapTime = -99;
	private long lastCancelTime = -100;
	private boolean doubleTap;

	private float lastX = -100;
	private float lastY = -100;
	private float distance;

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
		distance += Math.sqrt(dx*dx+dy*dy);
	}

	public void onTouch(float x, float y) {
		distance = 0;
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
		return System.currentTimeMillis() - lastTapTime > idleTimeout && lastCancelTime < lastTapTime;
	}

	public boolean isBelowThreshold() {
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

	public void cancel() {
		lastCancelTime = System.currentTimeMillis();
		handler.removeCallbacks(timeoutRunnable);
	}
	
	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("Runnable", "Runnable");
			if (listener != null && enabled) {
				listener.onTimeout();
			}
		}
	};
}
