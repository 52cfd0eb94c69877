/*
 * Full-size overlay that, while NIGHTLAYOUT_PREFERENCE is on, fills itself with red in Porter-Duff
 * MULTIPLY mode and otherwise stays gone. It declines every touch event, so it never consumes
 * input. Callers either add it over a dialog with showOverDialog, or pair register with unregister
 * so it follows the preference while registered. Both first sync visibility with the stored value.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;

public class NightLayout extends LinearLayout implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private boolean nightEnabled = false;
	Paint tintPaint;
	private SharedPreferences preferences;

	public NightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.night_layout, this);
		tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tintPaint.setColor(getResources().getColor(R.color.red));
		tintPaint.setStyle(Paint.Style.FILL);
		tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		// ViewGroups skip onDraw by default; clearing the flag lets the tint be drawn.
		setWillNotDraw(false);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void showOverDialog(Dialog dialog) {
		// The empty key is ignored, because the handler always rereads the preference; this only
		// syncs visibility before the overlay is added.
		onSharedPreferenceChanged(preferences, "");

		// FILL_PARENT on both axes makes it cover the dialog's content area.
		dialog.addContentView(this, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public void register() {
		preferences.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(preferences, "");
	}

	public void unregister() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Returning false here and in the other touch callbacks lets touches reach the views beneath
	 * the overlay.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		// drawPaint fills the whole clip, tinting the entire area the view covers.
		c.drawPaint(tintPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Read regardless of key, so any preference change rechecks the flag.
		nightEnabled = sharedPreferences.getBoolean(
				"NIGHTLAYOUT_PREFERENCE", false);
		if (nightEnabled)
			this.setVisibility(View.VISIBLE);
		else
			this.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	// Lays the night-mode filter over the dialog's window.
	public void apply(Dialog dialog) {
		showOverDialog(dialog);
	}

	// The activity resumed: follow the night-mode preference again.
	public void activate() {
		register();
	}

	// The activity paused: stop following the preference.
	public void deactivate() {
		unregister();
	}
}
