package com.sollazo.mobileobservatoryfree.newlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

/**
 * Turns a sky view smoothly to a new direction: it moves the model's projection centre from where it is
 * to the target along the great circle between them, and reports each step (onAnimationRepeat), the end
 * and a cancel, so that the view redraws and settles on the target.
 */
public abstract class ViewAnimator implements SkyAnimator {
	private static final long DURATION_MS = 600;

	private final DatePositionModel skyState;
	private ValueAnimator valueAnimator;
	private boolean cancelled;

	public ViewAnimator(DatePositionModel skyState) {
		this.skyState = skyState;
	}

	public abstract void onAnimationStart();

	public abstract void onAnimationEnd();

	public abstract void onAnimationCancel();

	public abstract void onAnimationRepeat();

	/** Starts turning towards the target direction. */
	public void start(final Vector3 target) {
		// A running animation is cancelled first, so its cancel callback comes before the new
		// start.
		cancel();
		// A copy, so the start point stays fixed while the centre is replaced on each step.
		final Vector3 from = skyState.getProjectionCenter() == null ? null : skyState.getProjectionCenter().copy();
		// Reset after cancel(), whose callback sets the flag; otherwise the new animation would
		// never report its end.
		cancelled = false;
		valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setDuration(DURATION_MS);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.addUpdateListener(animation -> {
			// Without a centre nothing moves, but each step is still reported.
			if (from != null) {
				skyState.setProjectionCenter(interpolate(from, target, (Float) animation.getAnimatedValue()));
			}
			onAnimationRepeat();
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				ViewAnimator.this.onAnimationStart();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
				ViewAnimator.this.onAnimationCancel();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Android calls onAnimationEnd after onAnimationCancel as well; the flag keeps a
				// cancelled turn from also reporting an end.
				if (!cancelled) {
					ViewAnimator.this.onAnimationEnd();
				}
			}
		});
		valueAnimator.start();
	}

	@Override
	public boolean isRunning() {
		return valueAnimator != null && valueAnimator.isRunning();
	}

	public void cancel() {
		if (valueAnimator != null && valueAnimator.isRunning()) {
			valueAnimator.cancel();
		}
	}

	/** The direction a fraction of the way from one direction to another (on the great circle). */
	static Vector3 interpolate(Vector3 from, Vector3 to, float fraction) {
		double fromLength = from.length();
		double toLength = to.length();
		// A zero-length vector has no direction, so the centre jumps to the target.
		if (fromLength == 0 || toLength == 0) {
			return to.copy();
		}
		double ax = from.x / fromLength, ay = from.y / fromLength, az = from.z / fromLength;
		double bx = to.x / toLength, by = to.y / toLength, bz = to.z / toLength;
		// Clamped so that rounding past ±1 cannot make acos return NaN.
		double dot = Math.max(-1.0, Math.min(1.0, ax * bx + ay * by + az * bz));
		double angle = Math.acos(dot);
		// The length changes linearly. For example, from 1 to 3 at fraction 0.5 gives 2.
		double radius = fromLength + (toLength - fromLength) * fraction;
		double sin = Math.sin(angle);
		if (angle < 1e-9 || sin < 1e-9) {
			// same direction, or opposite ones (no single great circle): go straight to the target
			return new Vector3(bx * radius, by * radius, bz * radius);
		}
		// At fraction 0 the weights are 1 and 0. For a 90° turn at fraction 0.5, both are sin 45°
		// / 1 ≈ 0.707.
		double wa = Math.sin((1 - fraction) * angle) / sin;
		double wb = Math.sin(fraction * angle) / sin;
		return new Vector3((wa * ax + wb * bx) * radius, (wa * ay + wb * by) * radius, (wa * az + wb * bz) * radius);
	}
}
