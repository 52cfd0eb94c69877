/*
 * Compound view that inflates description_toggler, holds an object's HTML info text, and flips a
 * two-state mode kept in default shared preferences under DescriptionTogglePreference on each
 * click of its image button. setCelestialObject loads the text and hides the view when there is
 * none. getStatus then reports 1 for a hidden view, otherwise the stored mode. The click handler
 * writes the new mode before it notifies the listener, so the listener can read it back through
 * getStatus.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class DescriptionToggler extends LinearLayout {
	interface OnToggleListener {
		void onToggle(int status);
	}

	private OnToggleListener listener;
	private String description;
	private final Context context;

	private final ImageView toggleButton;

	public DescriptionToggler(Context context_, AttributeSet attrs) {
		super(context_, attrs);

		this.context = context_;
		final LayoutInflater inflater = LayoutInflater.from(context_);
		inflater.inflate(R.layout.description_toggler, this);
		toggleButton = (ImageView) findViewById(R.id.imageViewButton);

		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int status = toggleState();
				if (listener != null)
					listener.onToggle(status);
			}
		});
	}

	/**
	 * Cycles the stored mode 0 → 1 → 0 with (mode + 1) % 2 and commits synchronously, so the value
	 * is saved before the listener runs; a missing key counts as 0, so the first click yields 1.
	 */
	private int toggleState() {
		final SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
		int mode = s.getInt("DescriptionTogglePreference", 0);
		mode = (mode + 1) % 2;
		final SharedPreferences.Editor e = s.edit();
		e.putInt("DescriptionTogglePreference", mode);
		e.commit();
		return mode;
	}

	@SuppressWarnings("deprecation")
	public Spanned getDescription() {
		// description stays null until setCelestialObject has run.
		return Html.fromHtml(description);
	}

	public int getStatus() {
		// A view with no description counts as mode 1 whatever the stored preference says.
		if (this.getVisibility() == View.GONE)
			return 1;
		final SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
		return s.getInt("DescriptionTogglePreference", 0);
	}

	public void setCelestialObject(CelestialObject celestialObject) {
		description = celestialObject.getInfoText(context);
		// Null or empty info text hides the whole toggler, and nothing in this class makes it
		// visible again.
		if (description == null || description.length() == 0)
			this.setVisibility(View.GONE);
	}

	/**
	 * Overloads View's setOnClickListener by parameter type: it only stores the listener called
	 * after each button click, and null stops notification.
	 */
	public void setOnClickListener(OnToggleListener listener_) {
		this.listener = listener_;
	}
}
